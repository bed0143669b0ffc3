package br.com.torvatix.babygram;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseBooleanArray;

import br.com.torvatix.babygram.Comparators.PriceRangeComparator;
import br.com.torvatix.babygram.Enums.FragmentTransactionTypeEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.LoginHelper;
import br.com.torvatix.babygram.Helpers.PostTypeAdapter;
import br.com.torvatix.babygram.Helpers.RelationshipRow;
import br.com.torvatix.babygram.Model.Address;
import br.com.torvatix.babygram.Model.Category;
import br.com.torvatix.babygram.Model.Kid;
import br.com.torvatix.babygram.Model.Mother;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.Price;
import br.com.torvatix.babygram.Model.PrintOrder;
import br.com.torvatix.babygram.Model.Relationship;
import br.com.torvatix.babygram.Model.SubCategory;
import br.com.torvatix.babygram.Model.User;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;
import br.com.torvatix.babygram.notification.InAppMessage;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.Parse;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The application: the signed-in user's session, kept across starts in SharedPreferences, and
 * what the screens share: the Gson that reads and writes the backend's JSON, the prices and
 * categories loaded from the backend, the queue of photos to upload, the saved selections, the
 * last in-app message, and the Mixpanel, Parse and Volley set-up. It also holds the resumed
 * MainActivity and hands it the open* calls of screens that reach it through here.
 */
public class Globals extends Application {

    // The services' real keys are not part of the source: placeholders stand in for them.
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    private static final String PREFERENCES_NAME = "babygram";
    private static final String PREF_CURRENT_USER_INFO = "CurrentUserInfo";
    private static final String PREF_USER_DEFAULT_ADDRESS = "UserDefaultAddress";
    private static final String PREF_SELECTED_POSTS = "SelectedPosts";
    private static final String PREF_SELECTED_PICTURES = "SelectedPictures";
    private static final String PREF_LAST_IN_APP_MESSAGE = "LastInAppMessage";
    private static final String PREF_HAS_VIEWED_VERSION_TRANSITION_SCREEN = "HasViewedVersionTransitionScreen";
    private static final String PREF_HAS_CREATED_ACCOUNT = "HasCreatedAccount";

    private static final int IMAGE_CACHE_SIZE = 4 * 1024 * 1024;

    private static Globals mInstance;
    private static Gson mGson;
    private static MixpanelAPI mMixpanel;
    private static CurrentUserInfo mCurrentUserInfo;
    private static LinkedHashMap<Integer, HybridPost> mUnsavedPosts = new LinkedHashMap<>();

    private MainActivity mMainActivity;
    private ArrayList<Price> mCurrentPhotoPrices = new ArrayList<>();
    private ArrayList<Price> mCurrentShippingPrices = new ArrayList<>();
    private HashMap<Integer, Category> mCategoriesHash = new HashMap<>();
    private HashMap<Integer, SubCategory> mSubCategoriesHash = new HashMap<>();
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        mCurrentUserInfo = null;
        mUnsavedPosts = new LinkedHashMap<>();

        mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);

        // Parse makes its own SSLSocketFactory the default of every HttpsURLConnection in the
        // process; the default it replaces is put back, for the app's own connections.
        SSLSocketFactory defaultSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
            ParseInstallation.getCurrentInstallation().saveInBackground();
        } catch (IllegalStateException e) {
            // Parse can be initialized once per process only.
            e.printStackTrace();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslSocketFactory);
        }

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static Globals getInstance() {
        return mInstance;
    }

    private static SharedPreferences getPreferences() {
        return mInstance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Gson getGsonInstance() {
        if (mGson == null) {
            mGson = new GsonBuilder().serializeNulls().registerTypeAdapter(Post.class, new PostTypeAdapter()).create();
        }
        return mGson;
    }

    public static MixpanelAPI getMixPanelInstance() {
        return mMixpanel;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    //region Session

    /**
     * Never null: with nobody signed in, an empty CurrentUserInfo whose user id is 0.
     */
    public static synchronized CurrentUserInfo getCurrentUserInfo() {
        loadCurrentUserInfo();
        return mCurrentUserInfo;
    }

    /**
     * Reads the saved session once per start. After that the CurrentUserInfo in memory is the
     * current one (every change to it is saved), so the screens that hold it keep seeing changes.
     */
    public static synchronized void loadCurrentUserInfo() {
        if (mCurrentUserInfo == null) {
            String json = getPreferences().getString(PREF_CURRENT_USER_INFO, null);
            CurrentUserInfo savedUserInfo = json == null ? null : getGsonInstance().fromJson(json, CurrentUserInfo.class);
            mCurrentUserInfo = savedUserInfo != null ? savedUserInfo : new CurrentUserInfo();
        }
    }

    public static synchronized void saveCurrentUserInfo() {
        getPreferences().edit().putString(PREF_CURRENT_USER_INFO, getGsonInstance().toJson(getCurrentUserInfo())).apply();
    }

    /**
     * Makes the user the signed-in one and loads the mother and kids from the backend. Blocks on
     * the network, so it runs off the UI thread. True when the user, with its auth token, is
     * stored.
     */
    public static boolean updateCurrentUserInfo(User user) {
        if (!setSessionUser(user)) return false;

        Mother mother = DbManager.getMotherByUserId(user.getId());
        ArrayList<Kid> kids = mother != null ? DbManager.getKidsByMotherId(mother.getId()) : null;
        setSessionMother(mother, kids);
        return true;
    }

    /**
     * Same as updateCurrentUserInfo through DbManager's Async calls, which may be made from the UI
     * thread.
     */
    public static boolean updateCurrentUserInfoAsync(User user) {
        if (!setSessionUser(user)) return false;

        Mother mother = DbManager.getMotherByUserIdAsync(user.getId());
        ArrayList<Kid> kids = mother != null ? DbManager.getKidsByMotherIdAsync(mother.getId()) : null;
        setSessionMother(mother, kids);
        return true;
    }

    /**
     * Stores the user and its token first, since the backend calls that follow send that token.
     * Another user's session is dropped rather than updated.
     */
    private static synchronized boolean setSessionUser(User user) {
        if (user == null || user.getId() < 1 || TextUtils.isEmpty(user.getAuthentication_token())) {
            return false;
        }

        if (getCurrentUserInfo().getUserId() != user.getId()) {
            mCurrentUserInfo = new CurrentUserInfo();
        }

        mCurrentUserInfo.setUserId(user.getId());
        mCurrentUserInfo.setUserToken(user.getAuthentication_token());
        mCurrentUserInfo.setUserEmail(user.getEmail());
        mCurrentUserInfo.setUserName(user.getName());
        saveCurrentUserInfo();

        getPreferences().edit().putBoolean(PREF_HAS_CREATED_ACCOUNT, true).apply();
        return true;
    }

    private static synchronized void setSessionMother(Mother mother, ArrayList<Kid> kids) {
        CurrentUserInfo currentUserInfo = getCurrentUserInfo();

        currentUserInfo.setMotherId(mother != null ? mother.getId() : 0);
        currentUserInfo.setCpf(mother != null ? mother.getCpf() : null);
        currentUserInfo.setIuguCustomerId(mother != null ? mother.getIugu_id() : null);
        setSessionKids(kids);
    }

    /**
     * Reloads the signed-in mother's kids from the backend, through DbManager's Async call (the
     * callers are on the UI thread), and saves the session.
     */
    public static void reloadCurrentUserKids() {
        int motherId = getCurrentUserInfo().getMotherId();
        setSessionKids(motherId > 0 ? DbManager.getKidsByMotherIdAsync(motherId) : null);
    }

    /**
     * The selected kid stays selected while it is still among the kids; otherwise the first kid is
     * selected, or none (0) when there are no kids.
     */
    private static synchronized void setSessionKids(ArrayList<Kid> kids) {
        CurrentUserInfo currentUserInfo = getCurrentUserInfo();
        currentUserInfo.setKids(kids != null ? kids : new ArrayList<Kid>());

        int selectedKidId = 0;
        for (Kid kid : currentUserInfo.getKids()) {
            if (selectedKidId == 0 || kid.getId() == currentUserInfo.getSelectedKidId()) {
                selectedKidId = kid.getId();
            }
        }
        currentUserInfo.setSelectedKidId(selectedKidId);

        saveCurrentUserInfo();
    }

    /**
     * True once any account has signed in on this device.
     */
    public static boolean getHasCreatedAccount() {
        return getPreferences().getBoolean(PREF_HAS_CREATED_ACCOUNT, false);
    }

    /**
     * Signs the user out on the backend and forgets the session and what belonged to it: the
     * upload queue, the selections and the default address. Called from the UI thread, so the
     * sign-out request runs in LoginHelper's signOutUserTask, which nothing waits on.
     */
    public static void logout() {
        String token = getCurrentUserInfo().getUserToken();
        if (!TextUtils.isEmpty(token)) {
            new LoginHelper.signOutUserTask().execute(token);
        }

        synchronized (Globals.class) {
            mCurrentUserInfo = new CurrentUserInfo();
        }
        mUnsavedPosts.clear();

        getPreferences().edit()
                .remove(PREF_CURRENT_USER_INFO)
                .remove(PREF_USER_DEFAULT_ADDRESS)
                .remove(PREF_SELECTED_POSTS)
                .remove(PREF_SELECTED_PICTURES)
                .apply();
    }

    //endregion

    //region Prices and categories

    /**
     * Loads the prices from the backend into the photo and the shipping price lists, each sorted
     * by its tiers' min_size. Blocks on the network, so it runs off the UI thread.
     */
    public ArrayList<Price> getCurrentPrices() {
        ArrayList<Price> prices = DbManager.getCurrentPrices(1, Integer.MAX_VALUE);
        // An answer without the list (such as with nobody signed in) gives none.
        if (prices == null) prices = new ArrayList<>();

        ArrayList<Price> photoPrices = new ArrayList<>();
        ArrayList<Price> shippingPrices = new ArrayList<>();
        for (Price price : prices) {
            if (price.isShipping()) {
                shippingPrices.add(price);
            } else {
                photoPrices.add(price);
            }
        }

        Collections.sort(photoPrices, new PriceRangeComparator());
        Collections.sort(shippingPrices, new PriceRangeComparator());

        mCurrentPhotoPrices = photoPrices;
        mCurrentShippingPrices = shippingPrices;

        return prices;
    }

    public ArrayList<Price> getCurrentPhotoPrices() {
        return mCurrentPhotoPrices;
    }

    public ArrayList<Price> getCurrentShippingPrices() {
        return mCurrentShippingPrices;
    }

    /**
     * The moments' categories by id, loaded from the backend on first use through DbManager's Async
     * call (the caller is on the UI thread).
     */
    public HashMap<Integer, Category> getCategoriesHash() {
        if (mCategoriesHash.isEmpty()) {
            ArrayList<Category> categories = DbManager.getCategoriesAsync();
            if (categories != null) {
                for (Category category : categories) {
                    mCategoriesHash.put(category.getId(), category);
                }
            }
        }
        return mCategoriesHash;
    }

    /**
     * The moments (sub-categories) by id, loaded like the categories.
     */
    public HashMap<Integer, SubCategory> getSubCategoriesHash() {
        if (mSubCategoriesHash.isEmpty()) {
            ArrayList<SubCategory> subCategories = DbManager.getSubCategoriesAsync();
            if (subCategories != null) {
                for (SubCategory subCategory : subCategories) {
                    mSubCategoriesHash.put(subCategory.getId(), subCategory);
                }
            }
        }
        return mSubCategoriesHash;
    }

    //endregion

    //region Upload queue, selections and saved values

    /**
     * The photos chosen to be sent, by local image id, in the order they were queued. The screens
     * change this map itself.
     */
    public static LinkedHashMap<Integer, HybridPost> getUnsavedPosts() {
        return mUnsavedPosts;
    }

    /**
     * Saves the ids of the posts selected to print, replacing the saved ones. An empty list clears
     * the selection.
     */
    public static void saveSelectedPosts(ArrayList<Integer> selectedPostIds) {
        getPreferences().edit().putString(PREF_SELECTED_POSTS, TextUtils.join(",", selectedPostIds)).apply();
    }

    public static SparseBooleanArray getSavedSelectedPosts() {
        return getSavedIds(PREF_SELECTED_POSTS);
    }

    /**
     * Saves the local image ids of the device pictures selected to send.
     */
    public static void saveSelectedPictures(ArrayList<Integer> selectedPictureIds) {
        getPreferences().edit().putString(PREF_SELECTED_PICTURES, TextUtils.join(",", selectedPictureIds)).apply();
    }

    public static SparseBooleanArray getSavedSelectedPictures() {
        return getSavedIds(PREF_SELECTED_PICTURES);
    }

    /**
     * The saved ids as a SparseBooleanArray holding true for each; an id never saved reads false.
     */
    private static SparseBooleanArray getSavedIds(String key) {
        SparseBooleanArray savedIds = new SparseBooleanArray();
        String ids = getPreferences().getString(key, "");

        if (!TextUtils.isEmpty(ids)) {
            for (String id : TextUtils.split(ids, ",")) {
                savedIds.put(Integer.parseInt(id), true);
            }
        }
        return savedIds;
    }

    public static void saveUserDefaultAddress(int addressId) {
        getPreferences().edit().putInt(PREF_USER_DEFAULT_ADDRESS, addressId).apply();
    }

    /**
     * The id of the address chosen as default, or 0 when none was chosen.
     */
    public static int loadUserDefaultAddress() {
        return getPreferences().getInt(PREF_USER_DEFAULT_ADDRESS, 0);
    }

    /**
     * Keeps the last in-app message pushed, to be shown once; null forgets it.
     */
    public static void saveLastInAppMessage(InAppMessage inAppMessage) {
        if (inAppMessage == null) {
            getPreferences().edit().remove(PREF_LAST_IN_APP_MESSAGE).apply();
        } else {
            getPreferences().edit().putString(PREF_LAST_IN_APP_MESSAGE, getGsonInstance().toJson(inAppMessage)).apply();
        }
    }

    public static InAppMessage loadLastInAppMessage() {
        String json = getPreferences().getString(PREF_LAST_IN_APP_MESSAGE, null);
        return json == null ? null : getGsonInstance().fromJson(json, InAppMessage.class);
    }

    public static void saveHasViewedVersionTransitionScreen(boolean hasViewed) {
        getPreferences().edit().putBoolean(PREF_HAS_VIEWED_VERSION_TRANSITION_SCREEN, hasViewed).apply();
    }

    //endregion

    //region MainActivity and the open* calls handed to it

    public void setMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public MainActivity getMainActivityInstance() {
        return mMainActivity;
    }

    public void openTutorialActivity() {
        if (mMainActivity != null) mMainActivity.openTutorialActivity();
    }

    public void openPicturePreviewActivity(Post post, boolean canEditPost) {
        if (mMainActivity != null) mMainActivity.openPicturePreviewActivity(post, canEditPost);
    }

    public void openPhotoViewerActivity(ArrayList<Uri> items, int position) {
        if (mMainActivity != null) mMainActivity.openPhotoViewerActivity(items, position);
    }

    public void openEditKidFragment(int kidId, AnimationParams animationParams) {
        if (mMainActivity != null) mMainActivity.openEditKidFragment(kidId, animationParams);
    }

    public void openPicturesFragment(AnimationParams animationParams, boolean hasPrintOrders) {
        if (mMainActivity != null) mMainActivity.openPicturesFragment(animationParams, hasPrintOrders);
    }

    /**
     * The grouped timeline has one form for viewing and for choosing photos to print.
     */
    public void openGroupedTimelineFragmentOnViewMode(AnimationParams animationParams, boolean hasPrintOrders) {
        if (mMainActivity != null) mMainActivity.openGroupedTimelineFragment(animationParams, hasPrintOrders);
    }

    public void openGroupedTimelineFragmentOnPrintMode(AnimationParams animationParams, boolean hasPrintOrders) {
        if (mMainActivity != null) mMainActivity.openGroupedTimelineFragment(animationParams, hasPrintOrders);
    }

    /**
     * The detailed timeline from its first post.
     */
    public void openDetailedTimelineFragment(AnimationParams animationParams) {
        if (mMainActivity != null) mMainActivity.openDetailedTimelineFragment(animationParams, 0);
    }

    public void openDetailedTimelineFragment(AnimationParams animationParams, int postId) {
        if (mMainActivity != null) mMainActivity.openDetailedTimelineFragment(animationParams, postId);
    }

    public void openDetailedTimelineFragment(AnimationParams animationParams, Relationship inviteeRelationship) {
        if (mMainActivity != null) mMainActivity.openDetailedTimelineFragment(animationParams, inviteeRelationship);
    }

    public void openRelationshipsFragment(AnimationParams animationParams, boolean isNewUser) {
        if (mMainActivity != null) mMainActivity.openRelationshipsFragment(animationParams, isNewUser);
    }

    public void openFriendsFragment(AnimationParams animationParams) {
        if (mMainActivity != null) mMainActivity.openFriendsFragment(animationParams);
    }

    public void openRelationshipPermissionFragment(AnimationParams animationParams, RelationshipRow relationship, boolean isNewUser, boolean shouldAddToBackstack) {
        if (mMainActivity != null) mMainActivity.openRelationshipPermissionsFragment(animationParams, relationship, isNewUser, shouldAddToBackstack);
    }

    public void openPrintHistoryFragment(AnimationParams animationParams) {
        if (mMainActivity != null) mMainActivity.openPrintHistoryFragment(animationParams);
    }

    public void openPrintOrderViewerFragment(AnimationParams animationParams, PrintOrder printOrder, boolean shouldAddToBackstack) {
        if (mMainActivity != null) mMainActivity.openPrintOrderViewerFragment(animationParams, printOrder, shouldAddToBackstack);
    }

    public void openOrderPreviewFragment(AnimationParams animationParams, ArrayList<Post> postList, boolean shouldAddToBackstack) {
        if (mMainActivity != null) mMainActivity.openOrderPreviewFragment(animationParams, postList, shouldAddToBackstack);
    }

    public void openOrderConfirmationFragment(AnimationParams animationParams, ArrayList<Post> postList, boolean shouldAddToBackstack) {
        if (mMainActivity != null) mMainActivity.openOrderConfirmationFragment(animationParams, postList, shouldAddToBackstack);
    }

    public void openCreditCardsFragment(AnimationParams animationParams, boolean hasFirstCreditCardPurchaseCoupon, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        if (mMainActivity != null) mMainActivity.openCreditCardsFragment(animationParams, hasFirstCreditCardPurchaseCoupon, shouldAddToBackstack, transactionType);
    }

    public void openCreditCardFragment(AnimationParams animationParams, Customer customer, PaymentMethod paymentMethod, boolean hasFirstCreditCardPurchaseCoupon, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        if (mMainActivity != null) mMainActivity.openCreditCardFragment(animationParams, customer, paymentMethod, hasFirstCreditCardPurchaseCoupon, shouldAddToBackstack, transactionType);
    }

    public void openBankSlipFragment(AnimationParams animationParams, boolean hasFirstCreditCardPurchaseCoupon, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        if (mMainActivity != null) mMainActivity.openBankSlipFragment(animationParams, hasFirstCreditCardPurchaseCoupon, shouldAddToBackstack, transactionType);
    }

    public void openAddressesFragment(AnimationParams animationParams, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        if (mMainActivity != null) mMainActivity.openAddressesFragment(animationParams, shouldAddToBackstack, transactionType);
    }

    public void openAddressFragment(AnimationParams animationParams, Address address, boolean shouldAddToBackstack, FragmentTransactionTypeEnum transactionType) {
        if (mMainActivity != null) mMainActivity.openAddressFragment(animationParams, address, shouldAddToBackstack, transactionType);
    }

    public void openPrintOrderSuccessFragment(AnimationParams animationParams, PrintOrder printOrder, boolean shouldAddToBackstack) {
        if (mMainActivity != null) mMainActivity.openPrintOrderSuccessFragment(animationParams, printOrder, shouldAddToBackstack);
    }

    //endregion
}
