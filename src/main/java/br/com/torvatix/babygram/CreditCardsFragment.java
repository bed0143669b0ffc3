/*
 * Lists the signed-in user's saved credit cards in a sectioned RecyclerView and lets the user
 * pick, set as default or delete one. onViewCreated sets up the layout manager and starts
 * loadPaymentMethods, which fetches the customer and cards on a worker thread and posts
 * finishLoadPaymentMethodsRunnable back to the UI thread to build the adapter. Clicking a card
 * marks it default in the adapter at once and saves the customer on another worker thread. In
 * order-confirmation mode, the click also hands the card to MainActivity and leaves the screen. A
 * long-press menu deletes a card after a confirmation dialog and then reloads the list. mCustomer
 * and mItemList are written on worker threads and read on the UI thread.
 */
package br.com.torvatix.babygram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.FragmentTransactionTypeEnum;
import br.com.torvatix.babygram.Enums.PaymentMethodItemTypeEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;
import br.com.torvatix.babygram.iugu.IuguApiClient;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.util.ArrayList;

public class CreditCardsFragment extends Fragment {

    /**
     * Static, so code holding no reference to this fragment can attach them to item views; each
     * onCreateView replaces them with listeners bound to the newest instance.
     */
    public static View.OnClickListener myOnClickListener;
    public static View.OnClickListener onBtDefaultCreditCardClickListener;
    public static View.OnCreateContextMenuListener myOnCreateContextMenuListener;

    /**
     * Both IDs are 1 but never clash: the group ID marks this fragment's menu items in
     * onContextItemSelected, and the item ID picks the action inside that group.
     */
    private final int INT_MENU_CONTEXT_GROUP_CREDIT_CARDS_ID = 1;
    private final int INT_MENU_CONTEXT_DELETE_ID = 1;

    private MainActivity mMainActivity;
    private CurrentUserInfo mCurrentUserInfo;
    private ProgressBar mIndeterminateProgressBar;
    private Button btNewCreditCard;
    /**
     * Set when the context menu is built and read when an entry is chosen, because the MenuItem
     * does not carry the adapter position of the pressed row.
     */
    private int mLastContextMenuClickedPosition;
    private RecyclerView mRecyclerView;
    private SectionLayoutManager mLinearSectionLayoutManager;
    private ArrayList<PaymentMethodItem> mItemList;
    private CreditCardsAdapter mAdapter;
    private ViewHolder mViews;
    private View creditCardsEmptyContent;
    private TextView txtCreditCardEmptyMessage;
    private TextView txtCreditCardEmptyCallToAction;
    /**
     * Records whether the in-app notification was showing before this screen hid it, so onResume
     * only brings the coupon message back if it was visible.
     */
    private boolean mWasInternalNotificationVisible;
    private boolean mIsOrderConfirmationModeOn;
    private boolean mHasFirstCreditCardPurchaseCoupon;
    private Handler mHandler;
    /**
     * Stays null until the background load returns; the new-card button and the delete and
     * default-card runnables all check for it.
     */
    private Customer mCustomer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_credit_cards, container, false);
        mMainActivity = (MainActivity) getActivity();
        mCurrentUserInfo = Globals.getCurrentUserInfo();
        Bundle args = getArguments();
        // Missing arguments or a missing key count as false, so the fragment defaults to plain
        // list mode.
        mIsOrderConfirmationModeOn = (args != null && args.containsKey("ARG_IN_ORDER_CONFIRMATION_MODE") && args.getBoolean("ARG_IN_ORDER_CONFIRMATION_MODE"));
        mHasFirstCreditCardPurchaseCoupon = (args != null && args.containsKey("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON") && args.getBoolean("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON"));
        creditCardsEmptyContent = view.findViewById(R.id.creditCardsEmptyContent);
        btNewCreditCard = (Button) view.findViewById(R.id.btNewCreditCard);
        txtCreditCardEmptyMessage = (TextView) view.findViewById(R.id.txtCreditCardEmptyMessage);
        txtCreditCardEmptyCallToAction = (TextView) view.findViewById(R.id.txtCreditCardEmptyCallToAction);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.addressesRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Routes long-press menu choices on the list to this fragment's onContextItemSelected.
        registerForContextMenu(mRecyclerView);
        myOnClickListener = new MyOnClickListener();
        onBtDefaultCreditCardClickListener = new OnBtDefaultCreditCardClickListener();
        myOnCreateContextMenuListener = new MyOnCreateContextMenuListener();
        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.addressesIndeterminateProgressBar);

        btNewCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer is loaded asynchronously, so a tap before the load finishes, or
                // after it failed, only shows a toast.
                if (mCustomer == null) {
                    Toast.makeText(mMainActivity, getString(R.string.user_data_unavailable), Toast.LENGTH_SHORT).show();
                } else {

                    // The card form is added on top in this mode, so the notification is hidden
                    // first and its visibility saved for when this screen comes back.
                    if (mIsOrderConfirmationModeOn) {
                        mWasInternalNotificationVisible = mMainActivity.isInternalNotificationVisible();
                        mMainActivity.showInternalNotification(null, false);
                    }

                    // Add keeps this fragment and the order confirmation beneath it in place;
                    // outside that mode the form replaces this screen.
                    FragmentTransactionTypeEnum ftte = (mIsOrderConfirmationModeOn ? FragmentTransactionTypeEnum.Add : FragmentTransactionTypeEnum.Replace);
                    Globals.getInstance().openCreditCardFragment(new AnimationParams(TransitionAnimationEnum.DownToUp), mCustomer, null, mHasFirstCreditCardPurchaseCoupon, true, ftte);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The SuperSLiM LayoutManager needs a section layout manager registered under the key "0"
        // before the RecyclerView gets it.
        LayoutManager lm = new LayoutManager(mMainActivity);
        mLinearSectionLayoutManager = new LinearSLM(lm);
        lm.addSlm("0", mLinearSectionLayoutManager);
        mItemList = new ArrayList<>();
        mViews = new ViewHolder(view);
        mViews.initViews(lm);

        setControlsTypeFace();
        // Starts the asynchronous load; the spinner shows and the new-card button hides until the
        // result is posted back.
        loadPaymentMethods();

        mHandler = new Handler();

        if (mHasFirstCreditCardPurchaseCoupon) {
            // After 300 ms the fragment may already be detached, so isAdded guards getString and
            // the activity call.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (isAdded()) {
                        mMainActivity.showInternalNotification(getString(R.string.credit_cards_first_purchase_discount), true);
                    }
                }
            }, 300);
        }
    }

    private void setControlsTypeFace() {
        // Each call reads the font file from the assets again.
        txtCreditCardEmptyMessage.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCreditCardEmptyCallToAction.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against onPause running before onCreateView has set the activity field.
        if (mMainActivity != null) {

            if (mIsOrderConfirmationModeOn) {
                FragmentManager fm = mMainActivity.getSupportFragmentManager();
                if (fm != null) {
                    Fragment fragment = fm.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());

                    if (fragment != null) {
                        // Calls onResume on OrderConfirmationFragment by hand, so it can refresh
                        // as this screen, added on top of it, goes away.
                        fragment.onResume();
                    }
                }
            }

            // Saves the notification state before hiding it, so the coupon message does not stay
            // over the next screen.
            mWasInternalNotificationVisible = mMainActivity.isInternalNotificationVisible();
            mMainActivity.showInternalNotification(null, false);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        if (mMainActivity != null) {

            if (mIsOrderConfirmationModeOn) {
                ActionBarHelper.setActionBarTitle(mMainActivity, getString(R.string.title_section_credit_cards));
            }

            ActionBarHelper.setActionBarSubtitle(mMainActivity, null);

            // The coupon message is restored only when it was visible at pause time, so a
            // notification the user dismissed stays hidden.
            if (mHasFirstCreditCardPurchaseCoupon && mWasInternalNotificationVisible) {
                String message = getString(R.string.credit_cards_first_purchase_discount);

                if (!TextUtils.isEmpty(message)) {
                    mMainActivity.showInternalNotification(message, true);
                }
            }
        }
    }

    private class OnBtDefaultCreditCardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The button's tag must hold the adapter position as an Integer; a missing tag would
            // throw when unboxed.
            int position = (Integer) v.getTag();
            PaymentMethodItem item = null;

            if (mAdapter != null) {
                item = (PaymentMethodItem) mAdapter.getItem(position);
            }

            if (item != null) {
                treatPaymentMethodItemClick(item);
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Stays -1 if the RecyclerView is gone; getChildAdapterPosition also returns -1 for a
            // view with no adapter position.
            int position = -1;

            if (mRecyclerView != null) {
                position = mRecyclerView.getChildAdapterPosition(v);
            }

            PaymentMethodItem item = null;

            if (mAdapter != null) {
                item = (PaymentMethodItem) mAdapter.getItem(position);
            }

            if (item != null) {
                treatPaymentMethodItemClick(item);
            }
        }
    }

    private class MyOnCreateContextMenuListener implements View.OnCreateContextMenuListener {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The position is captured here because the menu item chosen later does not say which
            // row was long-pressed.
            mLastContextMenuClickedPosition = mRecyclerView.getChildAdapterPosition(v);
            menu.add(INT_MENU_CONTEXT_GROUP_CREDIT_CARDS_ID, INT_MENU_CONTEXT_DELETE_ID, 0, getString(R.string.credit_cards_delete));
        }
    }

    public void loadPaymentMethods() {

        // The runnable's constructor runs here on the caller's thread, so the spinner shows and
        // the button hides before the worker thread starts.
        LoadPaymentMethodsRunnable loadPaymentMethodsRunnable = new LoadPaymentMethodsRunnable();
        new Thread(loadPaymentMethodsRunnable).start();
    }

    /**
     * Runs on the UI thread after each load and builds a new adapter from mItemList rather than
     * updating the old one.
     */
    private Runnable finishLoadPaymentMethodsRunnable = new Runnable() {

        @Override
        public void run() {

            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.GONE);
            }

            if (btNewCreditCard != null) {
                btNewCreditCard.setVisibility(View.VISIBLE);
            }

            String defaultPaymentMethodId = null;

            // With no customer the default id stays null.
            if (mCustomer != null) {
                defaultPaymentMethodId = mCustomer.getDefault_payment_method_id();
            }

            mAdapter = new CreditCardsAdapter(mMainActivity, mItemList, defaultPaymentMethodId);
            mViews.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // An empty list can also mean the load failed; the offline toast is the only hint of a
            // network cause.
            if (mItemList.size() == 0) {
                creditCardsEmptyContent.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);

                if (!NetworkHelper.isOnline(mMainActivity)) {
                    Toast.makeText(mMainActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                creditCardsEmptyContent.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean result = false;

        // Choices from other groups, a row without a usable payment method id, or an unknown item
        // ID all fall through to the superclass.
        if (item != null && item.getGroupId() == INT_MENU_CONTEXT_GROUP_CREDIT_CARDS_ID) {

            PaymentMethodItem paymentMethodItem = (PaymentMethodItem) mAdapter.getItem(mLastContextMenuClickedPosition);

            if (paymentMethodItem != null &&
                    paymentMethodItem.paymentMethod != null &&
                    !TextUtils.isEmpty(paymentMethodItem.paymentMethod.getId())) {

                switch (item.getItemId()) {
                    case INT_MENU_CONTEXT_DELETE_ID:
                        // Returns true once the confirmation dialog is shown, which marks the menu
                        // choice as handled before any deletion happens.
                        result = deleteCreditCard(paymentMethodItem.paymentMethod);
                        break;

                    default:
                        result = super.onContextItemSelected(item);
                        break;
                }
            } else {
                result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    private void treatPaymentMethodItemClick(PaymentMethodItem paymentMethodItem) {

        if (paymentMethodItem != null) {

            // Only credit-card items are made default; other item types skip that step but can
            // still be chosen in confirmation mode.
            if (paymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.CreditCard && paymentMethodItem.paymentMethod != null) {
                setCreditCardAsDefault(paymentMethodItem.paymentMethod);
            }

            if (mIsOrderConfirmationModeOn) {
                // The chosen item goes to MainActivity before leaving, so the order screen can
                // pick it up when it shows again.
                mMainActivity.setPaymentMethodOnOrderConfirmation(paymentMethodItem);
                FragmentManager fm = getFragmentManager();
                // Pops the back stack when there is an entry, otherwise falls back to the
                // activity's back handling.
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    mMainActivity.onBackPressed();
                }
            }
        }
    }

    private void setCreditCardAsDefault(PaymentMethod paymentMethod) {

        if (mAdapter != null && paymentMethod != null) {
            // The adapter switches its default marker immediately on the UI thread, before the
            // server save completes.
            mAdapter.updateDefaultPaymentMethodId(paymentMethod.getId());
        }

        CreditCardsFragment.SetCreditCardAsDefaultRunnable setCreditCardAsDefaultRunnable = new CreditCardsFragment.SetCreditCardAsDefaultRunnable(paymentMethod);
        // The save runs on a worker thread and reports no result, so a failed save leaves the
        // adapter showing the new default.
        new Thread(setCreditCardAsDefaultRunnable).start();
    }

    private boolean deleteCreditCard(PaymentMethod paymentMethod) {
        boolean result = false;

        // A null card or no network shows a toast and returns false, so the menu choice is not
        // treated as handled.
        if (paymentMethod == null) {
            Toast.makeText(mMainActivity, R.string.credit_card_delete_error, Toast.LENGTH_SHORT).show();
        } else if (!NetworkHelper.isOnline(mMainActivity)) {
            Toast.makeText(mMainActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {

            try {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts the delete; the negative button shares
                        // this listener and does nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                DeleteCreditCardRunnable deleteCreditCardRunnable = new DeleteCreditCardRunnable(paymentMethod);
                                new Thread(deleteCreditCardRunnable).start();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
                builder.setMessage(getString(R.string.credit_card_delete_confirmation)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Holds the same RecyclerView as mRecyclerView, found again by its ID in the fragment's view.
     */
    private static class ViewHolder {

        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.addressesRecyclerView);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

        public void invalidate() {
            mRecyclerView.invalidate();
        }
    }

    /**
     * Must be constructed on the UI thread, since the constructor changes view visibility.
     */
    private class LoadPaymentMethodsRunnable implements Runnable {

        public LoadPaymentMethodsRunnable() {

            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            }

            if (btNewCreditCard != null) {
                btNewCreditCard.setVisibility(View.GONE);
            }
        }

        @Override
        public void run() {

            // A new list replaces the old one, so the adapter built from the previous list is not
            // changed while this thread fills the new one.
            mItemList = new ArrayList<>();

            try {
                // Any exception leaves the list empty or partly filled, yet the finish runnable
                // still runs below, so the spinner always hides.
                mCustomer = IuguApiClient.loadOrCreateCustomer(mCurrentUserInfo);

                // Cards are fetched with the id held in mCurrentUserInfo, not with mCustomer's id.
                if (mCurrentUserInfo != null && !TextUtils.isEmpty(mCurrentUserInfo.getIuguCustomerId())) {
                    ArrayList<PaymentMethod> creditCards = IuguApiClient.getCreditCardsByCustomerId(mCurrentUserInfo.getIuguCustomerId());

                    if (creditCards != null && creditCards.size() > 0) {
                        for (PaymentMethod creditCard : creditCards) {
                            PaymentMethodItem item = new PaymentMethodItem(PaymentMethodItemTypeEnum.CreditCard, creditCard);
                            mItemList.add(item);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Posted whether or not the load succeeded, so the UI leaves the loading state in
            // every case.
            mMainActivity.runOnUiThread(finishLoadPaymentMethodsRunnable);
        }
    }

    private class FinishDeleteCreditCardRunnable implements Runnable {

        boolean success;
        PaymentMethod deletedPaymentMethod;

        /**
         * success is true only when DeleteCreditCardRunnable had a non-null card with an id, so
         * deletedPaymentMethod.getId() is safe on the success path.
         */
        public FinishDeleteCreditCardRunnable(PaymentMethod deletedPaymentMethod, boolean success) {
            this.deletedPaymentMethod = deletedPaymentMethod;
            this.success = success;
        }

        @Override
        public void run() {

            // The user may have left this screen while the delete ran.
            if (!isAdded()) return;

            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.GONE);
            }

            String message = null;

            if (success) {
                message = getString(R.string.credit_card_deleted);
                // On success the list reloads from the server instead of removing the row locally,
                // and MainActivity is told the deleted card's id.
                loadPaymentMethods();
                mMainActivity.notifyCreditCardDeleted(deletedPaymentMethod.getId());
            } else {
                message = getString(R.string.credit_card_delete_error);
            }

            Toast.makeText(mMainActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    private class DeleteCreditCardRunnable implements Runnable {

        PaymentMethod paymentMethod;

        /**
         * Built on the UI thread inside the dialog listener, so showing the spinner here is
         * allowed.
         */
        public DeleteCreditCardRunnable(PaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;

            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void run() {

            boolean success = false;

            try {

                // A missing customer id or card id skips the request and reports failure, which
                // shows the delete-error toast.
                if (mCustomer != null && !TextUtils.isEmpty(mCustomer.getId()) && paymentMethod != null && !TextUtils.isEmpty(paymentMethod.getId())) {
                    success = IuguApiClient.deleteCreditCard(mCustomer.getId(), paymentMethod.getId());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The finish step is posted only if the activity field is set; otherwise the spinner
            // stays visible.
            if (mMainActivity != null) {
                FinishDeleteCreditCardRunnable finishDeleteCreditCardRunnable = new FinishDeleteCreditCardRunnable(paymentMethod, success);
                mMainActivity.runOnUiThread(finishDeleteCreditCardRunnable);
            }
        }
    }

    private class SetCreditCardAsDefaultRunnable implements Runnable {

        PaymentMethod paymentMethod;

        public SetCreditCardAsDefaultRunnable(PaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        @Override
        public void run() {

            // Skips the request when the card is already default: with a default "A", tapping "A"
            // sends nothing, while tapping "B" sets "B" on mCustomer and saves it.
            if (mCustomer != null &&
                    paymentMethod != null &&
                    !TextUtils.isEmpty(paymentMethod.getId()) &&
                    !paymentMethod.getId().equals(mCustomer.getDefault_payment_method_id()))
            {
                // mCustomer is changed on this worker thread before the save, so the UI thread can
                // read the new default even if the save then fails.
                mCustomer.setDefault_payment_method_id(paymentMethod.getId());
                IuguApiClient.saveCustomer(mCustomer);
            }
        }
    }
}
