/*
 * Hosts the app's main screen: one activity whose fragment container switches between the photo,
 * timeline, relationship, print-order and payment screens, with a navigation drawer and toolbar
 * around it. On launch, or on a new intent, it reads extras that decide one of three things: log
 * out, show the login screen for a result, or send a logged-in user to the pictures list or the
 * grouped timeline, importing photos handed in from outside. Every screen change goes through one
 * openFragment core, which tags each fragment with its class's simple name. Later calls from
 * fragments or broadcasts find their target by that tag, or by whatever currently fills the
 * container. The flags mHasPhotos and mHasPrintOrders come from the launch intent and the login
 * result, and drive both the drawer buttons and back navigation.
 */
package br.com.torvatix.babygram;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.FragmentTransactionTypeEnum;
import br.com.torvatix.babygram.Enums.PaymentMethodItemTypeEnum;
import br.com.torvatix.babygram.Enums.PostStatusEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Helpers.FragmentBackStackHelper;
import br.com.torvatix.babygram.Helpers.RelationshipRow;
import br.com.torvatix.babygram.Model.Address;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;
import br.com.torvatix.babygram.Model.Relationship;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;
import br.com.torvatix.babygram.notification.InAppMessage;

import com.uservoice.uservoicesdk.UserVoice;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extends CameraActivity, so onActivityResult first passes every result to that parent through
 * super before checking for the login request.
 */
public class MainActivity extends CameraActivity {

    /**
     * Request code used when starting LoginActivity; onActivityResult matches incoming results
     * against it.
     */
    private static int RESULT_LOGIN = 1;

    Globals globals;
    /**
     * Support fragment manager taken in onCreate; every open, close and lookup below goes through
     * it, and openFragment and closeFragment do nothing while it is null.
     */
    private FragmentManager mFragmentManager;

    //Layouts and controls:
    private ViewGroup mMainLayout;
    /**
     * Banner container whose visibility showInternalNotification toggles and
     * isInternalNotificationVisible reads.
     */
    private View mInternalNotificationLayout;
    private TextView mTxtInternalNotification;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * Created in initDrawerListener; it swaps the toolbar icon between the drawer indicator and
     * the back arrow, and its indicator state decides what a toolbar navigation tap does.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    //Navigation drawer views:
    TextView txtNavDrawerTitle;
    /**
     * Drawer entries found in initView; initDrawer wires their clicks, and the update methods
     * restyle and enable or disable the print and print-orders entries.
     */
    LinearLayout btNavDrawerSendPhoto, btNavDrawerPrint, btNavDrawerPrintOrders, btNavDrawerMyData;
    ImageView btNavDrawerSendPhotoImage, btNavDrawerPrintImage, btNavDrawerPrintOrdersImage, btNavDrawerMyDataImage;
    TextView btNavDrawerSendPhotoText, btNavDrawerPrintText, btNavDrawerPrintOrdersText, btNavDrawerMyDataText;
    TextView btNavDrawerLogout;
    ImageView imgNavDrawerLogo;

    /**
     * Whether the user already has photos, read from the launch intent or the login result; it
     * picks the first screen and whether back on an empty back stack goes to the timeline.
     */
    private boolean mHasPhotos = false;
    /**
     * Whether the user has print orders; passed on to the pictures and timeline screens and kept
     * in step with the drawer entry by updateNavDrawerPrintOrdersButton.
     */
    private boolean mHasPrintOrders = false;

    /**
     * Photo URIs handed in with the launch intent, or null when the extra is absent;
     * redirectLoggedUser imports them as unsaved posts.
     */
    private ArrayList<Uri> mExternalPhotos;

    /**
     * Filled by redirectLoggedUser right after Globals reloads the current user info.
     */
    private CurrentUserInfo mCurrentUserInfo;

    /**
     * Receives the local broadcasts registered in onCreate and passes each intent unchanged to
     * handleMessage.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMessage(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        globals = (Globals)getApplication();
        mFragmentManager = getSupportFragmentManager();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("br.com.torvatix.babygrambeta.communication.REQUEST_PROCESSED"));

        Intent intent = getIntent();
        // The launch intent goes through the same handling that onNewIntent applies to later
        // intents.
        handleOpenActivityIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity is handled in full again, so views are
        // looked up, listeners set and the drawer toggle rebuilt each time.
        handleOpenActivityIntent(intent);
    }

    /**
     * Decides what to do from the intent extras, then builds the UI. If ARG_IS_USER_LOGGED_IN is
     * false, LoginActivity is started for a result and the redirect waits for onActivityResult. If
     * it is true, the views are built first and redirectLoggedUser then picks the first screen,
     * because it needs the container and drawer in place.
     */
    private void handleOpenActivityIntent(Intent intent) {

        // Stays false when the intent is null or reading the extras throws early, so no redirect
        // happens in those cases.
        Boolean isUserLoggedIn = false;

        if (intent != null) {
            try {
                boolean exit = intent.getBooleanExtra("ARG_EXIT", false);

                if (exit) {
                    // ARG_EXIT logs out and finishes; the return below skips initView,
                    // setupToolbar and initDrawerListener entirely.
                    logoutAndClose();
                    return;
                }

                mHasPhotos = intent.getBooleanExtra("ARG_HAS_PHOTOS", false);
                mHasPrintOrders = intent.getBooleanExtra("ARG_HAS_PRINT_ORDERS", false);
                mExternalPhotos = intent.getParcelableArrayListExtra("ARG_EXTERNAL_PHOTOS");

                isUserLoggedIn = intent.getBooleanExtra("ARG_IS_USER_LOGGED_IN", false);

                if (!isUserLoggedIn) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    // The login screen runs on top of this activity; its result comes back in
                    // onActivityResult under request code RESULT_LOGIN.
                    startActivityForResult(loginIntent, RESULT_LOGIN);
                }
            }
            catch (Exception e) {
                // A failure while reading extras is only printed; the views below are still built.
                e.printStackTrace();
            }
        }

        // Order matters: initView finds the toolbar and drawer that setupToolbar and
        // initDrawerListener then use.
        initView();
        setupToolbar();
        initDrawerListener();

        if (isUserLoggedIn) {
            redirectLoggedUser();
        }
    }

    /**
     * Looks up every view this activity uses and must run before any method that touches them; it
     * ends by calling initDrawer, which needs the drawer views found here.
     */
    private void initView() {

        mMainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        mInternalNotificationLayout = findViewById(R.id.internalNotificationLayout);
        mTxtInternalNotification = (TextView) findViewById(R.id.txtInternalNotification);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        txtNavDrawerTitle = (TextView) findViewById(R.id.txtNavDrawerTitle);

        btNavDrawerSendPhoto = (LinearLayout) findViewById(R.id.btNavDrawerSendPhoto);
        btNavDrawerPrint = (LinearLayout) findViewById(R.id.btNavDrawerPrint);
        btNavDrawerPrintOrders = (LinearLayout) findViewById(R.id.btNavDrawerPrintOrders);
        btNavDrawerMyData = (LinearLayout) findViewById(R.id.btNavDrawerMyData);

        btNavDrawerSendPhotoImage = (ImageView) findViewById(R.id.btNavDrawerSendPhotoImage);
        btNavDrawerPrintImage = (ImageView) findViewById(R.id.btNavDrawerPrintImage);
        btNavDrawerPrintOrdersImage = (ImageView) findViewById(R.id.btNavDrawerPrintOrdersImage);
        btNavDrawerMyDataImage = (ImageView) findViewById(R.id.btNavDrawerMyDataImage);

        btNavDrawerSendPhotoText = (TextView) findViewById(R.id.btNavDrawerSendPhotoText);
        btNavDrawerPrintText = (TextView) findViewById(R.id.btNavDrawerPrintText);
        btNavDrawerPrintOrdersText = (TextView) findViewById(R.id.btNavDrawerPrintOrdersText);
        btNavDrawerMyDataText = (TextView) findViewById(R.id.btNavDrawerMyDataText);

        btNavDrawerLogout = (TextView) findViewById(R.id.btNavDrawerLogout);
        imgNavDrawerLogo = (ImageView) findViewById(R.id.imgNavDrawerLogo);

        //Apply fonts:
        txtNavDrawerTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));

        //Set listeners:
        mTxtInternalNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner passes null text, which hides it with an animated transition.
                showInternalNotification(null, true);
            }
        });

        initDrawer();
    }

    /**
     * Styles the drawer labels, wires each entry's click, and finally applies the current photo
     * and print-order flags to the entry states.
     */
    private void initDrawer() {

        //Apply fonts:
        btNavDrawerSendPhotoText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));
        btNavDrawerPrintText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));
        btNavDrawerPrintOrdersText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));
        btNavDrawerMyDataText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));

        //Configure listeners:
        btNavDrawerSendPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pictures screen as a new root: this openFragment form does not add a
                // back stack entry and clears the existing stack.
                openPicturesFragment(null, mHasPrintOrders);
                closeDrawer();
            }
        });

        btNavDrawerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timeline also opens as a root, with the current print-order flag passed
                // along.
                openGroupedTimelineFragment(null, mHasPrintOrders);
                closeDrawer();
            }
        });

        btNavDrawerPrintOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Print history is opened the same way, without a back stack entry.
                openPrintHistoryFragment(null);
                closeDrawer();
            }
        });

        btNavDrawerMyData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shouldAddToBackstack is false, so the profile screen also replaces the container
                // as a root.
                openUserProfileFragment(null, false);
                closeDrawer();
            }
        });

        btNavDrawerLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logoutAndClose finishes the activity, and closeDrawer still runs on the
                // finishing instance.
                logoutAndClose();
                closeDrawer();
            }
        });

        imgNavDrawerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserVoice.launchUserVoice(MainActivity.this);
                closeDrawer();
            }
        });

        // Uses the flags read from the intent; when no intent was handled they keep their previous
        // values, false on first creation.
        updateNavDrawerButtons(mHasPhotos, mHasPrintOrders);
    }

    /**
     * Applies both flags to the drawer; only the print-orders flag is also stored back into its
     * field.
     */
    public void updateNavDrawerButtons(boolean hasPhotos, boolean hasPrintOrders) {

        updateNavDrawerViewAndPrintPhotosButtons(hasPhotos);
        updateNavDrawerPrintOrdersButton(hasPrintOrders);
    }

    /**
     * Restyles the print entry and enables it only when there are photos. A disabled view does not
     * run its click listener, so the timeline cannot be opened from the drawer without photos.
     * mHasPhotos is left unchanged.
     */
    public void updateNavDrawerViewAndPrintPhotosButtons(boolean hasPhotos) {

        if (hasPhotos) {
            btNavDrawerPrint.setBackgroundResource(R.drawable.nav_drawer_enabled_button_background);
            btNavDrawerPrintText.setTextColor(getResources().getColor(R.color.nav_drawer_enabled_button_text));
            btNavDrawerPrintImage.setImageResource(R.drawable.ic_nav_drawer_print_green);
            btNavDrawerPrint.setEnabled(true);
        }
        else {
            btNavDrawerPrint.setBackgroundResource(R.drawable.nav_drawer_disabled_button_background);
            btNavDrawerPrintText.setTextColor(getResources().getColor(R.color.nav_drawer_disabled_button_text));
            btNavDrawerPrintImage.setImageResource(R.drawable.ic_nav_drawer_print_white);
            btNavDrawerPrint.setEnabled(false);
        }
    }

    /**
     * Stores the flag before styling, so later drawer clicks and back navigation pass the updated
     * value to the pictures and timeline screens.
     */
    public void updateNavDrawerPrintOrdersButton(boolean hasPrintOrders) {

        mHasPrintOrders = hasPrintOrders;

        if (mHasPrintOrders) {
            btNavDrawerPrintOrders.setBackgroundResource(R.drawable.nav_drawer_enabled_button_background);
            btNavDrawerPrintOrdersText.setTextColor(getResources().getColor(R.color.nav_drawer_enabled_button_text));
            btNavDrawerPrintOrdersImage.setImageResource(R.drawable.ic_nav_drawer_orders_green);
            btNavDrawerPrintOrders.setEnabled(true);
        }
        else {
            btNavDrawerPrintOrders.setBackgroundResource(R.drawable.nav_drawer_disabled_button_background);
            btNavDrawerPrintOrdersText.setTextColor(getResources().getColor(R.color.nav_drawer_disabled_button_text));
            btNavDrawerPrintOrdersImage.setImageResource(R.drawable.ic_nav_drawer_orders_white);
            btNavDrawerPrintOrders.setEnabled(false);
        }
    }

    /**
     * Shows the banner with the given text, or hides it when the text is null or empty. With
     * showAnimation true, a new LayoutTransition on the main layout animates the visibility
     * change. With false, the transition is removed and the change is instant.
     */
    public void showInternalNotification(String text, boolean showAnimation) {

        if (showAnimation) {
            LayoutTransition lt = new LayoutTransition();
            mMainLayout.setLayoutTransition(lt);
        }
        else {
            mMainLayout.setLayoutTransition(null);
        }

        if (TextUtils.isEmpty(text)) {
            mInternalNotificationLayout.setVisibility(View.GONE);
        }
        else {
            // The bold font is loaded from assets again each time a banner is shown.
            mTxtInternalNotification.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Dosis-Bold.ttf"));
            mTxtInternalNotification.setText(text);
            mInternalNotificationLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isInternalNotificationVisible() {
        return mInternalNotificationLayout.getVisibility() == View.VISIBLE;
    }

    public void openTutorialActivity() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    public void openVersionTransitionActivity() {
        Intent intent = new Intent(this, VersionTransitionActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the picture as the intent's data URI, while the overload below sends a Post extra
     * plus whether it may be edited.
     */
    public void openPicturePreviewActivity(Uri pictureUri) {
        Intent intent = new Intent(this, PicturePreviewActivity.class);
        intent.setData(pictureUri);
        startActivity(intent);
    }

    public void openPicturePreviewActivity(Post post, boolean canEditPost) {
        Intent intent = new Intent(this, PicturePreviewActivity.class);
        intent.putExtra("ARG_CAN_EDIT_POST", canEditPost);
        intent.putExtra("ARG_POST", post);
        startActivity(intent);
    }

    /**
     * Sends the whole URI list together with the index the viewer should start at.
     */
    public void openPhotoViewerActivity(ArrayList<Uri> items, int position) {
        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra("ARG_URI_LIST", items);
        intent.putExtra("ARG_POSITION", position);
        startActivity(intent);
    }

    public void openInAppMessageActivity(InAppMessage inAppMessage) {
        Intent intent = new Intent(this, InAppMessageActivity.class);
        intent.putExtra("ARG_IN_APP_MESSAGE", inAppMessage);
        startActivity(intent);
    }


    /**
     * A kidId of zero or below sends no arguments at all. A newly built fragment has no arguments,
     * so the bundle is created and attached before the id is put in.
     */
    public void openEditKidFragment(int kidId, AnimationParams animationParams) {
        String tag = EditKidFragment.class.getSimpleName();
        EditKidFragment fragment = new EditKidFragment();

        if (kidId > 0) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putInt("ARG_KID_ID", kidId);
        }

        openFragment(fragment, tag, animationParams);
    }

    public void openKidSelectorFragment(AnimationParams animationParams) {
        String tag = KidSelectorFragment.class.getSimpleName();
        KidSelectorFragment fragment = new KidSelectorFragment();
        openFragment(fragment, tag, animationParams);
    }

    /**
     * The print-orders flag is always passed, so the pictures screen receives it even when false.
     */
    public void openPicturesFragment(AnimationParams animationParams, boolean hasPrintOrders) {
        String tag = PicturesFragment.class.getSimpleName();
        PicturesFragment fragment = new PicturesFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }

        args.putBoolean("ARG_HAS_PRINT_ORDERS", hasPrintOrders);
        openFragment(fragment, tag, animationParams);
    }

    public void openGroupedTimelineFragment(AnimationParams animationParams, boolean hasPrintOrders) {
        String tag = GroupedTimelineFragment.class.getSimpleName();
        GroupedTimelineFragment fragment = new GroupedTimelineFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }

        args.putBoolean("ARG_HAS_PRINT_ORDERS", hasPrintOrders);

        openFragment(fragment, tag, animationParams);
    }

    /**
     * Passes ARG_POST_ID only for a positive post id. The overload below passes a relationship
     * instead; both use the same tag, so either one replaces the other.
     */
    public void openDetailedTimelineFragment(AnimationParams animationParams, int postId) {
        String tag = DetailedTimelineFragment.class.getSimpleName();
        DetailedTimelineFragment fragment = new DetailedTimelineFragment();

        if (postId > 0) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }

            args.putInt("ARG_POST_ID", postId);
        }

        openFragment(fragment, tag, animationParams);
    }

    public void openDetailedTimelineFragment(AnimationParams animationParams, Relationship inviteeRelationship) {
        String tag = DetailedTimelineFragment.class.getSimpleName();
        DetailedTimelineFragment fragment = new DetailedTimelineFragment();

        if (inviteeRelationship != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }

            args.putParcelable("ARG_RELATIONSHIP", inviteeRelationship);
        }

        openFragment(fragment, tag, animationParams);
    }

    /**
     * ARG_IS_NEW_USER is always set, while the relationship list is passed only when it has at
     * least one entry, so a null list and an empty list look the same to the fragment.
     */
    public void openMyProfileFragment(AnimationParams animationParams, ArrayList<Relationship> pendingRelationships, boolean isNewUser) {
        String tag = MyProfileFragment.class.getSimpleName();
        MyProfileFragment fragment = new MyProfileFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }

        args.putBoolean("ARG_IS_NEW_USER", isNewUser);

        if (pendingRelationships != null && pendingRelationships.size() > 0) {
            args.putParcelableArrayList("ARG_RELATIONSHIPS", pendingRelationships);
        }

        openFragment(fragment, tag, animationParams);
    }

    /**
     * Only a new user gets arguments; otherwise the fragment receives none.
     */
    public void openRelationshipsFragment(AnimationParams animationParams, boolean isNewUser) {
        String tag = RelationshipsFragment.class.getSimpleName();
        RelationshipsFragment fragment = new RelationshipsFragment();

        if (isNewUser) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }

            args.putBoolean("ARG_IS_NEW_USER", true);
        }

        openFragment(fragment, tag, animationParams);
    }

    public void openFriendsFragment(AnimationParams animationParams) {
        String tag = FriendsFragment.class.getSimpleName();
        FriendsFragment fragment = new FriendsFragment();
        openFragment(fragment, tag, animationParams);
    }

    /**
     * The new-user flag and the relationship are passed only when a relationship is given, so with
     * null the isNewUser value is dropped. shouldAddToBackstack lets the caller keep the previous
     * screen reachable by back.
     */
    public void openRelationshipPermissionsFragment(AnimationParams animationParams, RelationshipRow relationship, boolean isNewUser, boolean shouldAddToBackstack) {
        String tag = RelationshipPermissionsFragment.class.getSimpleName();
        RelationshipPermissionsFragment fragment = new RelationshipPermissionsFragment();

        if (relationship != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }

            args.putBoolean("ARG_IS_NEW_USER", isNewUser);
            args.putParcelable("ARG_RELATIONSHIP", relationship);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack);
    }

    public void openPrintHistoryFragment(AnimationParams animationParams) {
        String tag = PrintHistoryFragment.class.getSimpleName();
        PrintHistoryFragment fragment = new PrintHistoryFragment();
        openFragment(fragment, tag, animationParams);
    }

    /**
     * The print order is passed only when non-null; otherwise the fragment has no arguments.
     */
    public void openPrintOrderViewerFragment(AnimationParams animationParams, PrintOrder printOrder, boolean shouldAddToBackstack) {
        String tag = PrintOrderViewerFragment.class.getSimpleName();
        PrintOrderViewerFragment fragment = new PrintOrderViewerFragment();

        if (printOrder != null) {

            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putParcelable("ARG_PRINT_ORDER", printOrder);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack);
    }

    /**
     * The post list is passed only when it has entries; with 0 posts the fragment gets no
     * arguments.
     */
    public void openOrderReviewFragment(AnimationParams animationParams, ArrayList<Post> postList, boolean shouldAddToBackstack) {
        String tag = OrderReviewFragment.class.getSimpleName();
        OrderReviewFragment fragment = new OrderReviewFragment();

        if (postList != null && postList.size() > 0) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putParcelableArrayList("ARG_POST_LIST", postList);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack);
    }

    /**
     * Same rule as the review screen: posts go in only when the list is non-empty.
     */
    public void openOrderConfirmationFragment(AnimationParams animationParams, ArrayList<Post> postList, boolean shouldAddToBackstack) {
        String tag = OrderConfirmationFragment.class.getSimpleName();
        OrderConfirmationFragment fragment = new OrderConfirmationFragment();

        if (postList != null && postList.size() > 0) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putParcelableArrayList("ARG_POST_LIST", postList);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack);
    }

    /**
     * Arguments are written only when a transaction type is given. ARG_IN_ORDER_CONFIRMATION_MODE
     * is true just for Add, and the coupon flag travels with it. With a null type the fragment
     * gets no arguments and openFragment replaces the container. With Add it is laid over the
     * current fragment, so an order confirmation underneath stays in place and can be found by its
     * tag.
     */
    public void openCreditCardsFragment(AnimationParams animationParams, boolean hasFirstCreditCardPurchaseCoupon, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        String tag = CreditCardsFragment.class.getSimpleName();
        CreditCardsFragment fragment = new CreditCardsFragment();

        if (transactionType != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            if (transactionType != null) {
                args.putBoolean("ARG_IN_ORDER_CONFIRMATION_MODE", transactionType == FragmentTransactionTypeEnum.Add);
            }
            args.putBoolean("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON", hasFirstCreditCardPurchaseCoupon);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack, transactionType);
    }

    /**
     * Unlike the card list, arguments are always created and the coupon flag is always set. The
     * payment method is passed only together with a customer, so a payment method given without a
     * customer is dropped.
     */
    public void openCreditCardFragment(AnimationParams animationParams, Customer customer, PaymentMethod paymentMethod, boolean hasFirstCreditCardPurchaseCoupon, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        String tag = CreditCardFragment.class.getSimpleName();
        CreditCardFragment fragment = new CreditCardFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        if (transactionType != null) {
            args.putBoolean("ARG_IN_ORDER_CONFIRMATION_MODE", transactionType == FragmentTransactionTypeEnum.Add);
        }
        if (customer != null) {
            args.putParcelable("ARG_CUSTOMER", customer);
            if (paymentMethod != null) {
                args.putParcelable("ARG_PAYMENT_METHOD", paymentMethod);
            }
        }
        args.putBoolean("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON", hasFirstCreditCardPurchaseCoupon);

        openFragment(fragment, tag, animationParams, shouldAddToBackstack, transactionType);
    }

    /**
     * The mode flag is set only when a type is given, and is true just for Add.
     */
    public void openAddressesFragment(AnimationParams animationParams, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        String tag = AddressesFragment.class.getSimpleName();
        AddressesFragment fragment = new AddressesFragment();

        if (transactionType != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putBoolean("ARG_IN_ORDER_CONFIRMATION_MODE", transactionType == FragmentTransactionTypeEnum.Add);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack, transactionType);
    }

    /**
     * Always creates arguments; the mode flag needs a non-null type, and the address is added only
     * when non-null.
     */
    public void openAddressFragment(AnimationParams animationParams, Address address, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        String tag = AddressFragment.class.getSimpleName();
        AddressFragment fragment = new AddressFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        if (transactionType != null) {
            args.putBoolean("ARG_IN_ORDER_CONFIRMATION_MODE", transactionType == FragmentTransactionTypeEnum.Add);
        }
        if (address != null) {
            args.putParcelable("ARG_ADDRESS", address);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack, transactionType);
    }

    public void openUserProfileFragment(AnimationParams animationParams, boolean shouldAddToBackstack) {
        String tag = MyDataFragment.class.getSimpleName();
        MyDataFragment fragment = new MyDataFragment();

        openFragment(fragment, tag, animationParams, shouldAddToBackstack);
    }

    /**
     * Always attaches a bundle, which stays empty when printOrder is null; onBackPressed sends
     * back from this screen to the timeline.
     */
    public void openPrintOrderSuccessFragment(AnimationParams animationParams, PrintOrder printOrder, boolean shouldAddToBackstack) {

        String tag = PrintOrderSuccessFragment.class.getSimpleName();
        PrintOrderSuccessFragment fragment = new PrintOrderSuccessFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }

        if (printOrder != null) {
            args.putParcelable("ARG_PRINT_ORDER", printOrder);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack);
    }

    /**
     * Posts go in only when the list is non-empty.
     */
    public void openOrderPreviewFragment(AnimationParams animationParams, ArrayList<Post> postList, boolean shouldAddToBackstack) {

        String tag = OrderPreviewFragment.class.getSimpleName();
        OrderPreviewFragment fragment = new OrderPreviewFragment();

        if (postList != null && postList.size() > 0) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putParcelableArrayList("ARG_POST_LIST", postList);
        }

        openFragment(fragment, tag, animationParams, shouldAddToBackstack);
    }

    /**
     * Only the coupon flag is passed; the transaction type picks add or replace but is not sent to
     * the fragment.
     */
    public void openBankSlipFragment(AnimationParams animationParams, boolean hasFirstCreditCardPurchaseCoupon, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {

        String tag = BankSlipFragment.class.getSimpleName();
        BankSlipFragment fragment = new BankSlipFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putBoolean("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON", hasFirstCreditCardPurchaseCoupon);

        openFragment(fragment, tag, animationParams, shouldAddToBackstack, transactionType);
    }

    /**
     * Single path for every screen change. Add stacks the fragment over the current one in the
     * container, while Replace or a null type swaps it out. The tag is always the class's simple
     * name, and the lookup methods at the end of the class rely on that.
     */
    private void openFragment(Fragment fragment, String tag, AnimationParams animationParams, boolean shouldAddToBackStack, FragmentTransactionTypeEnum transactionType) {

        if (mFragmentManager != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            if (animationParams != null) {
                // The four animations cover entering and leaving, plus the reverse pair used when
                // this entry is popped from the back stack.
                transaction.setCustomAnimations(animationParams.getAnimEnter(), animationParams.getAnimExit(), animationParams.getAnimPopEnter(), animationParams.getAnimPopExit());
            }

            if (transactionType == FragmentTransactionTypeEnum.Add) {
                transaction.add(R.id.container, fragment, tag);
            }
            else {
                transaction.replace(R.id.container, fragment, tag);
            }

            if (shouldAddToBackStack) {
                // The back stack entry is named with the same tag as the fragment.
                transaction.addToBackStack(tag);
            }
            else {
                // Otherwise the manager is handed to
                // FragmentBackStackHelper.clearFragmentManagerBackStack before this transaction
                // commits.
                FragmentBackStackHelper.clearFragmentManagerBackStack(mFragmentManager);
            }

            transaction.commit();
        }
    }

    /**
     * Default form: replace, without a back stack entry, so the fragment becomes the new root.
     */
    private void openFragment(Fragment fragment, String tag, AnimationParams animationParams) {
        openFragment(fragment, tag, animationParams, false, FragmentTransactionTypeEnum.Replace);
    }

    /**
     * Replace, with the back stack choice left to the caller.
     */
    private void openFragment(Fragment fragment, String tag, AnimationParams animationParams, boolean shouldAddToBackstack) {
        openFragment(fragment, tag, animationParams, shouldAddToBackstack, FragmentTransactionTypeEnum.Replace);
    }

    /**
     * Removes the fragment only if it is the one currently registered under the tag, so a stale
     * reference to a fragment already replaced under that tag removes nothing. The removal is not
     * added to the back stack.
     */
    public void closeFragment(Fragment fragment, String tag, AnimationParams animationParams) {

        if (mFragmentManager != null && fragment != null && fragment == mFragmentManager.findFragmentByTag(tag)) {

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            if (animationParams != null) {
                transaction.setCustomAnimations(animationParams.getAnimEnter(), animationParams.getAnimExit(), animationParams.getAnimPopEnter(), animationParams.getAnimPopExit());
            }

            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Ties the drawer to the toolbar through an ActionBarDrawerToggle and takes over the toolbar's
     * navigation click; the overridden open and close callbacks only call super.
     */
    private void initDrawerListener() {

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Each call replaces the drawer's listener with the freshly built toggle.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // A navigation tap follows the toggle's indicator state: with the drawer icon it opens the
        // left drawer, and with the back arrow set by enableBackOnMenu it runs onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerToggle.isDrawerIndicatorEnabled()){
                    if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
                else {
                    onBackPressed();
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------------------------
    //      Toolbar:
    // ------------------------------------------------------------------------------------------------------

    private void setupToolbar(){
        // Makes the toolbar the support action bar, so the menu inflated in onCreateOptionsMenu
        // appears on it.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * Swaps the toolbar icon between the back arrow and the drawer indicator. It does nothing
     * before initDrawerListener has created the toggle.
     */
    public void enableBackOnMenu(boolean shouldEnable) {

        if (mToolbar != null && mDrawerToggle != null){
            if (shouldEnable) {
                mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_backspace);
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
            else{
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                // syncState redraws the drawer indicator to match whether the drawer is currently
                // open.
                mDrawerToggle.syncState();
            }
        }
    }
    // ------------------------------------------------------------------------------------------------------



    // ------------------------------------------------------------------------------------------------------
    //      Overriden methods:
    // ------------------------------------------------------------------------------------------------------

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after state restore in onCreate, so syncing here lets the indicator match a drawer
        // that was open before recreation.
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the toggle so its indicator updates.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts true, so the home button, the settings item and any item the toggle handles all
        // count as consumed.
        boolean voltar=true;
        int id=item.getItemId();
        if(id==android.R.id.home){
            onBackPressed();
        }else{
            // Only items that are neither settings nor handled by the toggle fall back to the
            // default handling, whose result is then returned.
            if(id != R.id.action_settings && mDrawerToggle.onOptionsItemSelected(item)==false)
                voltar = super.onOptionsItemSelected(item);
        }
        return voltar;
    }
    // ------------------------------------------------------------------------------------------------------



    // ------------------------------------------------------------------------------------------------------
    //      Lifecycle methods:
    // ------------------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this instance in Globals on each resume; clearReferences later removes it only
        // if it is still the registered one.
        globals.setMainActivity(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    // ------------------------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // Order: the Globals reference is dropped first, then events queued on the shared Mixpanel
        // instance are flushed, then the receiver registered in onCreate is unregistered before
        // super runs.
        clearReferences();
        Globals.getMixPanelInstance().flush();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Clears the registered main activity only when it is this instance, so a newer one stays.
     */
    private void clearReferences() {
        MainActivity mainActivity = globals.getMainActivityInstance();
        if (mainActivity == this) {
            globals.setMainActivity(null);
        }
    }

    /**
     * Handles only a successful login result that carries data; cancelled results and other
     * request codes get nothing here beyond super. The login result supplies the photo and
     * print-order flags again, because the launch intent said the user was not logged in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == RESULT_LOGIN) {
                mHasPhotos = data.getBooleanExtra("ARG_HAS_PHOTOS", false);
                mHasPrintOrders = data.getBooleanExtra("ARG_HAS_PRINT_ORDERS", false);

                // Drawer states are refreshed before redirecting, and redirectLoggedUser reads the
                // same two fields.
                updateNavDrawerButtons(mHasPhotos, mHasPrintOrders);
                redirectLoggedUser();
                // For a new user, the profile screen then replaces whatever screen
                // redirectLoggedUser opened, without a back stack entry, and receives the returned
                // relationships.
                if (data.getBooleanExtra("ARG_IS_NEW_USER", false))
                    openMyProfileFragment(null, data.<Relationship>getParcelableArrayListExtra("ARG_RELATIONSHIPS"), true);
            }
        }
    }

    /**
     * Picks the first screen for a logged-in user and imports outside photos. External photos are
     * imported only when no unsaved post is still in progress. Each photo is keyed by
     * getImageIdFromUri, and any id already in the unsaved map counts as a duplicate. The method
     * ends by checking for a pending in-app message.
     */
    private void redirectLoggedUser() {

        Globals.loadCurrentUserInfo();
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        // For example, mHasPhotos false with a null or empty mExternalPhotos opens the pictures
        // screen. mHasPhotos true with no external photos skips the import and goes straight to
        // the timeline.
        if (!mHasPhotos && (mExternalPhotos == null || mExternalPhotos.size() == 0)) {
            openPicturesFragment(null, mHasPrintOrders);
        }
        else {
            if (mExternalPhotos != null && mExternalPhotos.size() > 0) {

                //Check if we already have photos sending or ready to send:
                LinkedHashMap<Integer, HybridPost> unsavedPosts = Globals.getUnsavedPosts();
                // New posts are gathered here first, so the shared unsaved map changes only after
                // the duplicate check, and then through a single putAll.
                LinkedHashMap<Integer, HybridPost> newPictures = new LinkedHashMap<>();

                boolean hasUploadsRunning = false;
                Iterator<Map.Entry<Integer, HybridPost>> unsavedPostsIterator = unsavedPosts.entrySet().iterator();

                // The loop stops at the first post whose status is neither Completed nor Failed;
                // that one post is enough to show the wait dialog and skip the whole import.
                while (unsavedPostsIterator.hasNext() && !hasUploadsRunning) {
                    Map.Entry<Integer, HybridPost> pair = unsavedPostsIterator.next();
                    HybridPost post = pair.getValue();

                    if (post.getStatus() != PostStatusEnum.Completed && post.getStatus() != PostStatusEnum.Failed) {
                        hasUploadsRunning = true;

                        try {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };

                            // The dialog's OK button only closes it; the timeline is still opened
                            // further down.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            builder.setMessage(getString(R.string.pictures_should_wait_current_uploads))
                                    .setPositiveButton(getString(R.string.ok), dialogClickListener)
                                    .show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // If the dialog cannot be shown, the method returns here, so neither
                            // the timeline nor the in-app message check runs.
                            return;
                        }
                    }
                }

                //If we dont have uploads running, we can check if the user wants to import new photos to the list:
                if (!hasUploadsRunning) {
                    Boolean hasDuplicatedItems = false;
                    // All posts imported in this call share this one timestamp.
                    Date today = new Date();

                    // For example, external URIs ending in /10, /11 and /10, with 11 already
                    // unsaved, leave newPictures holding only 10 and set the duplicate flag. The
                    // repeated 10 is not counted as a duplicate, because the second put just
                    // overwrites the first.
                    for (Uri externalPhoto : mExternalPhotos) {
                        int imageId = getImageIdFromUri(externalPhoto);

                        if (unsavedPosts.containsKey(imageId)) {
                            hasDuplicatedItems = true;
                        }
                        else {
                            // A URI that does not end in a numeric id is keyed by a number
                            // made from the whole URI, so each such photo keeps its own entry.
                            newPictures.put(imageId, new HybridPost(imageId, externalPhoto.toString(), today));
                        }
                    }

                    // With duplicates, the user is asked whether to go on without them; without
                    // duplicates, every new picture is added at once.
                    if (hasDuplicatedItems) {
                        try {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // On "yes" only the non-duplicate photos are added; on
                                            // "no" nothing is added. The dialog does not block, so
                                            // the timeline is opened again with the added photos.
                                            unsavedPosts.putAll(newPictures);
                                            openGroupedTimelineFragment(null, mHasPrintOrders);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.pictures_continue_whitout_duplicated))
                                    .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                        }
                        catch (Exception e) {
                            // If this dialog fails, nothing is imported, but the timeline is still
                            // opened below.
                            e.printStackTrace();
                        }
                    }
                    else {
                        unsavedPosts.putAll(newPictures);
                    }
                }

            }
            // Reached in both the has-photos and external-photos cases, whether or not anything
            // was imported.
            openGroupedTimelineFragment(null, mHasPrintOrders);
        }

        checkInAppMessage();
    }

    /**
     * Takes the text after the last slash as an integer id; for example, a URI ending in /42 gives
     * 42. An empty URI string, or one whose last slash sits at index 0 or is missing, yields 0.
     * When the tail is not a number, the id comes from the whole URI string's hash code instead.
     */
    private int getImageIdFromUri(Uri uri) {

        int imageId = 0;

        try {
            String path = uri.toString();

            if (!TextUtils.isEmpty(path)) {
                int lastSlashIndex = path.lastIndexOf('/');
                if (lastSlashIndex > 0) {
                    String idString = path.substring(lastSlashIndex + 1);
                    // parseInt also throws for a tail too large for an int, and such URIs fall
                    // into the hash branch.
                    imageId = Integer.parseInt(idString);
                }
            }
        }
        catch (NumberFormatException e) {
            // Masking with Integer.MAX_VALUE clears the sign bit, so the result always lies from 0
            // to Integer.MAX_VALUE.
            imageId = uri.toString().hashCode() & Integer.MAX_VALUE;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return imageId;
    }

    /**
     * Only a saved message with either message text or an image URL is considered.
     */
    private void checkInAppMessage() {
        //Show the saved in-app message once, unless its expiry date is invalid or has passed.
        InAppMessage inAppMessage = Globals.loadLastInAppMessage();

        // An expiry date that fails to parse, or that has already passed, makes the method return
        // without showing or clearing the message, so it stays saved.
        if (inAppMessage != null && (!TextUtils.isEmpty(inAppMessage.getMessage()) || !TextUtils.isEmpty(inAppMessage.getImage_url()))) {

            String expiryDateText = inAppMessage.getExpiry_date();

            // A message with no expiry date is shown whatever the current date.
            if (!TextUtils.isEmpty(expiryDateText)) {

                Date today = new Date();
                Date expiryDate = DateFormatHelper.getDateFromDateString(expiryDateText, DateFormatHelper.formatter_yyyyMMdd);

                // Date.after compares full timestamps, so the message stays showable until the
                // current time is past the parsed expiry instant.
                if (expiryDate == null || today.after(expiryDate)) {
                    //In-app message has expired:
                    return;
                }
            }

            openInAppMessageActivity(inAppMessage);
            //Clear in-app message from memory to not be displayed again.
            Globals.saveLastInAppMessage(null);
        }
    }

    /**
     * Closes the left drawer if it is open and reports whether it did, which lets onBackPressed
     * spend one back press on closing the drawer.
     */
    public boolean closeDrawer() {

        boolean isDrawerOpened = false;

        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            isDrawerOpened = true;
        }

        return isDrawerOpened;
    }

    /**
     * Back handling in priority order. First, close an open drawer. From the order success screen,
     * go to the timeline as a new root. With an empty back stack and photos, go to the timeline
     * unless it is already showing. Otherwise use the default, which pops the back stack or
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {

        //If drawer is open, we just need close it:
        if (!closeDrawer()) {

            //Check current fragment:
            Fragment fragment = mFragmentManager.findFragmentById(R.id.container);

            //From order success, we go back to the timeline.
            if (fragment instanceof PrintOrderSuccessFragment) {
                // This opens the timeline without a back stack entry, so back cannot return to the
                // success screen.
                openGroupedTimelineFragment(null, mHasPrintOrders);
            }
            //If not, we check if we have back stack and navigate to last page.
            else {
                int backStackCount = mFragmentManager.getBackStackEntryCount();

                // For example, on the profile screen opened from the drawer, with no back stack
                // entries and mHasPhotos true, back shows the timeline; a second back on the
                // timeline reaches super and leaves the activity.
                if (backStackCount == 0 && mHasPhotos && !(fragment instanceof GroupedTimelineFragment)) {
                    openGroupedTimelineFragment(null, mHasPrintOrders);
                }
                else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Logs out through Globals, then finishes; if logout throws, finish is skipped and the error
     * is only printed.
     */
    public void logoutAndClose() {
        try {
            Globals.logout();
            finish();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the COMMAND extra. Command 1 carries a local post id in DATA and a status in
     * STATUS; command 3 carries a Post in DATA. Any other command, including a missing one read as
     * 0, is ignored.
     */
    private void handleMessage(Intent msg) {
        Bundle data = msg.getExtras();

        switch (data.getInt("COMMAND", 0)) {
            case 1: {
                //Mark the uploaded photo with the status its upload ended with:
                int id = data.getInt("DATA", 0);
                // An id of zero or below, including a missing DATA read as 0, is ignored.
                if (id > 0) {
                    updateGroupedTimelineUploadStatus(id, (PostStatusEnum) data.getSerializable("STATUS"));
                }
                break;
            }
            case 3: {
                Post post = (Post) data.getParcelable("DATA");
                if (post != null) {
                    updateDetailedTimelinePost(post);
                }
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reaches only the fragment currently in the container; if the grouped timeline is not there,
     * the status update is dropped.
     */
    private void updateGroupedTimelineUploadStatus(int localId, PostStatusEnum status) {
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof GroupedTimelineFragment) {
            ((GroupedTimelineFragment)fragment).updatePostStatus(localId, status);
        }
    }

    /**
     * Same container rule: the post update reaches the detailed timeline only while it fills the
     * container.
     */
    public void updateDetailedTimelinePost(Post post) {
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof DetailedTimelineFragment) {
            ((DetailedTimelineFragment)fragment).updateCurrentPost(post);
        }
    }

    /**
     * Looks up by the tag openFragment gave the timeline rather than by the container, and does
     * nothing if no fragment holds that tag.
     */
    public void clearSelectedPosts() {
        Fragment fragment = mFragmentManager.findFragmentByTag(GroupedTimelineFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof GroupedTimelineFragment) {
            ((GroupedTimelineFragment)fragment).clearSelectedPosts();
        }
    }

    /**
     * Finds the order confirmation by tag, which still works while a payment screen opened with
     * Add sits over it in the container.
     */
    public void setPaymentMethodOnOrderConfirmation(PaymentMethodItem paymentMethodItem) {
        Fragment fragment = mFragmentManager.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof OrderConfirmationFragment) {
            ((OrderConfirmationFragment)fragment).setSelectedPaymentMethod(paymentMethodItem);
        }
    }

    /**
     * Wraps a card as a CreditCard payment item and forwards it to the overload above.
     */
    public void setPaymentMethodOnOrderConfirmation(PaymentMethod paymentMethod) {
        PaymentMethodItem paymentMethodItem = new PaymentMethodItem(PaymentMethodItemTypeEnum.CreditCard, paymentMethod);
        setPaymentMethodOnOrderConfirmation(paymentMethodItem);
    }

    /**
     * Lets the order confirmation react to a removed card; does nothing when that screen is not
     * registered under its tag.
     */
    public void notifyCreditCardDeleted(String creditCardId) {
        Fragment fragment = mFragmentManager.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof OrderConfirmationFragment) {
            ((OrderConfirmationFragment)fragment).notifyCreditCardDeleted(creditCardId);
        }
    }

    /**
     * Asks the card list, found by tag, to load its payment methods again.
     */
    public void reloadCreditCards() {
        Fragment fragment = mFragmentManager.findFragmentByTag(CreditCardsFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof CreditCardsFragment) {
            ((CreditCardsFragment)fragment).loadPaymentMethods();
        }
    }

    /**
     * Passes the chosen address id to the order confirmation, if it is registered under its tag.
     */
    public void setAddressOnOrderConfirmation(int addressId) {
        Fragment fragment = mFragmentManager.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof OrderConfirmationFragment) {
            ((OrderConfirmationFragment)fragment).setSelectedAddress(addressId);
        }
    }

    /**
     * Lets the order confirmation react to a removed address; does nothing when that screen is
     * absent.
     */
    public void notifyAddressDeleted(int addressId) {
        Fragment fragment = mFragmentManager.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof OrderConfirmationFragment) {
            ((OrderConfirmationFragment)fragment).notifyAddressDeleted(addressId);
        }
    }

    /**
     * Refreshes both the address list and the addresses held by the order confirmation, each one
     * only if present under its tag.
     */
    public void reloadAddresses() {
        Fragment fragment = mFragmentManager.findFragmentByTag(AddressesFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof AddressesFragment) {
            ((AddressesFragment)fragment).loadAddresses();
        }

        Fragment orderConfirmationFragment = mFragmentManager.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
        if (orderConfirmationFragment != null && orderConfirmationFragment instanceof OrderConfirmationFragment) {
            ((OrderConfirmationFragment)orderConfirmationFragment).reloadAddresses();
        }
    }

}
