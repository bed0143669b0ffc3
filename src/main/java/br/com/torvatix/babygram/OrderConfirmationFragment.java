/*
 * Runs the order confirmation screen for a list of posts passed in the fragment arguments. It lets
 * the user pick an address, a payment method (credit card or bank slip), a discount coupon and a
 * CPF, shows the resulting costs, and then creates a print order and pays for it. onViewCreated
 * starts two chains. One loads the default address, then the payment customer and cards. The other
 * loads the coupons and then computes the costs. Each step does its data work on a plain thread
 * and hands the view update back through runOnUiThread. The m-prefixed fields are shared state,
 * written by those worker threads and read by the click handlers and by CreatePrintOrderAsync,
 * which builds the order and charges the card or issues a bank slip invoice.
 */
package br.com.torvatix.babygram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.ApiParameters.IdKey;
import br.com.torvatix.babygram.ApiParameters.PrintOrderParam;
import br.com.torvatix.babygram.ApiParameters.PrintOrderUpdateParam;
import br.com.torvatix.babygram.Enums.BillingTypeEnum;
import br.com.torvatix.babygram.Enums.CreditCardEnum;
import br.com.torvatix.babygram.Enums.DiscountTypeEnum;
import br.com.torvatix.babygram.Enums.FragmentTransactionTypeEnum;
import br.com.torvatix.babygram.Enums.InvoicePayableWithEnum;
import br.com.torvatix.babygram.Enums.OrderStatusEnum;
import br.com.torvatix.babygram.Enums.PaymentMethodItemTypeEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CPFHelper;
import br.com.torvatix.babygram.Helpers.CreditCardHelper;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Helpers.KeyboardHelper;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Helpers.NumberHelper;
import br.com.torvatix.babygram.Helpers.PricesHelper;
import br.com.torvatix.babygram.Model.Address;
import br.com.torvatix.babygram.Model.Billing;
import br.com.torvatix.babygram.Model.DiscountCoupon;
import br.com.torvatix.babygram.Model.Meta;
import br.com.torvatix.babygram.Model.Mother;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;
import br.com.torvatix.babygram.controls.EditTextBackEvent;
import br.com.torvatix.babygram.controls.EditTextImeBackListener;
import br.com.torvatix.babygram.iugu.ApiModel.ChargeItem;
import br.com.torvatix.babygram.iugu.ApiModel.ChargeResult;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.ApiModel.InvoiceItem;
import br.com.torvatix.babygram.iugu.ApiModel.InvoiceResult;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;
import br.com.torvatix.babygram.iugu.IuguApiClient;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment that must be hosted by MainActivity. Its public methods setSelectedAddress,
 * reloadAddresses, notifyAddressDeleted, setSelectedPaymentMethod and notifyCreditCardDeleted let
 * other code push a changed selection back into this screen, and each of them except
 * reloadAddresses re-renders the affected section.
 */
public class OrderConfirmationFragment extends Fragment {
    /**
     * Static, so it holds the bar of whichever instance's view was inflated last; showProgressBar
     * toggles it against the content layout and the confirm button.
     */
    private static ProgressBar mIndeterminateProgressBar;

    /**
     * Address the order ships to, set on a worker thread by LoadDefaultAddressRunnable and cleared
     * by NotifyAdressDeletedRunnable; confirming requires it to be non-null with an id of at least
     * 1.
     */
    private Address mAddress;

    /**
     * Every address the user has; when it is non-empty, editing opens the address list, otherwise
     * it opens an empty address form.
     */
    private ArrayList<Address> mAddresses;

    /**
     * Chosen payment method, either a credit card with its PaymentMethod or a bank slip; null
     * means nothing is chosen yet, which blocks confirming whenever the total is above zero.
     */
    private PaymentMethodItem mPaymentMethodItem;

    /**
     * Cards saved for the payment customer; when it is non-empty, selectPaymentMethod opens the
     * card list instead of the new card form.
     */
    private ArrayList<PaymentMethod> mPaymentMethods;

    /**
     * Payment customer loaded or created by SetSelectedPaymentMethodRunnable; for credit cards its
     * default payment method id must be present before an order can be confirmed.
     */
    private Customer mCustomer;

    /**
     * Coupon currently applied to the costs. It is set by the coupon switch listener or
     * automatically in finishSetPaymentMethodRunnable, and every change is followed by
     * initializeCosts so the totals match it.
     */
    private DiscountCoupon mDiscountCoupon;

    /**
     * Coupons loaded once by loadDiscountCouponsRunnable; codes typed by the user are matched only
     * against this list.
     */
    private ArrayList<DiscountCoupon> mDiscountCoupons;

    /**
     * Posts from the ARG_POST_LIST argument; its size is the photo count used for prices, and it
     * stays null when the argument is absent.
     */
    private ArrayList<Post> mPostList;

    private CurrentUserInfo mCurrentUserInfo;

    private MainActivity mMainActivity;

    private View mLayoutOrderConfirmationContent;

    private ImageView imgCreditCardIcon;

    private View viewEditAddress;

    private View viewEditCreditCard;

    private View viewDiscount;

    private View viewCreditCardsIcons;

    private View viewCreditCardDetails;

    private TextView txtHeaderTitle;

    private TextView txtHeaderSubtitle;

    private TextView txtDeadline;

    private TextView txtCloudStep1;

    private TextView txtCloudStep1Title;

    private TextView txtAddress;

    private TextView txtAddressDetails;

    private TextView txtCreditCard;

    private TextView txtCreditCardBrand;

    private TextView txtCreditCardNumber;

    private TextView txtCloudStep2;

    private TextView txtCloudStep2Title;

    private TextView txtCouponTitle;

    private EditTextBackEvent txtCoupon;

    private TextView txtCloudStep3;

    private TextView txtCloudStep3Title;

    private TextView txtCPFTitle;

    private EditTextBackEvent txtCPF;

    private TextView txtCloudStep4Title;

    private TextView txtPhotos;

    private TextView txtShipping;

    private TextView txtTotal;

    private TextView txtPhotoCost;

    private TextView txtShippingCost;

    private TextView txtDiscount;

    private TextView txtDiscountValue;

    private TextView txtTotalCost;

    private SwitchCompat switchApplyCoupon;

    private SwitchCompat switchCPF;

    private Button btConfirm;

    private View layoutSmallSizeWarning;

    private TextView txtSmallSizeWarning;

    /**
     * Parses coupon expiration dates, which carry only year, month and day, so each parsed date
     * falls at midnight in the default time zone.
     */
    private static SimpleDateFormat readFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Order created by the last confirm. It is kept so that a second confirm can reuse a still
     * pending order when the coupon, the posts and the address have not changed.
     */
    PrintOrder mPrintOrder;
    /**
     * Cost fields written by LoadCostsRunnable. mDiscount is zero or negative, and mTotalOrderCost
     * is mPhotosCost + mOrderShippingPrice + mDiscount. All stay 0 until the first cost run
     * finishes.
     */
    double mTotalOrderCost;
    int mPhotoCount;
    double mPhotoUnitCost;
    double mOrderShippingPrice;
    double mPhotosCost;
    double mDiscount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_confirmation, container, false);

        // Casts the host activity, so hosting this fragment anywhere other than MainActivity
        // throws a ClassCastException here.
        mMainActivity = (MainActivity) getActivity();
        mMainActivity.enableBackOnMenu(true);

        // Starts each new view with no order, so the first confirm always creates a fresh one.
        mPrintOrder = null;

        mPostList = null;
        Bundle arguments = getArguments();
        // Without the argument mPostList stays null: the small-photo check is skipped and
        // initializeCosts never computes prices, which leaves the prices at 0 and blocks
        // confirming.
        if(arguments != null && arguments.containsKey("ARG_POST_LIST")) {
            mPostList = arguments.getParcelableArrayList("ARG_POST_LIST");
        }

        mCurrentUserInfo = Globals.getCurrentUserInfo();

        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateProgressBar);
        mLayoutOrderConfirmationContent = view.findViewById(R.id.layoutOrderConfirmationContent);

        viewEditAddress = view.findViewById(R.id.viewEditAddress);
        viewEditCreditCard = view.findViewById(R.id.viewEditCreditCard);
        viewCreditCardsIcons = view.findViewById(R.id.viewCreditCardsIcons);
        viewCreditCardDetails = view.findViewById(R.id.viewCreditCardDetails);
        viewDiscount = view.findViewById(R.id.viewDiscount);

        imgCreditCardIcon = (ImageView) view.findViewById(R.id.imgCreditCardIcon);

        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeaderTitle);
        txtHeaderSubtitle = (TextView) view.findViewById(R.id.txtHeaderSubtitle);
        txtDeadline = (TextView) view.findViewById(R.id.txtDeadline);

        txtCloudStep1 = (TextView) view.findViewById(R.id.txtCloudStep1);
        txtCloudStep1Title = (TextView) view.findViewById(R.id.txtCloudStep1Title);
        txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        txtAddressDetails = (TextView) view.findViewById(R.id.txtAddressDetails);
        txtCreditCard = (TextView) view.findViewById(R.id.txtCreditCard);
        txtCreditCardBrand = (TextView) view.findViewById(R.id.txtCreditCardBrand);
        txtCreditCardNumber = (TextView) view.findViewById(R.id.txtCreditCardNumber);

        txtCloudStep2 = (TextView) view.findViewById(R.id.txtCloudStep2);
        txtCloudStep2Title = (TextView) view.findViewById(R.id.txtCloudStep2Title);
        txtCouponTitle = (TextView) view.findViewById(R.id.txtCouponTitle);
        txtCoupon = (EditTextBackEvent) view.findViewById(R.id.txtCoupon);

        txtCloudStep3 = (TextView) view.findViewById(R.id.txtCloudStep3);
        txtCloudStep3Title = (TextView) view.findViewById(R.id.txtCloudStep3Title);
        txtCPFTitle = (TextView) view.findViewById(R.id.txtCPFTitle);
        txtCPF = (EditTextBackEvent) view.findViewById(R.id.txtCPF);

        txtCloudStep4Title = (TextView) view.findViewById(R.id.txtCloudStep4Title);
        txtPhotos = (TextView) view.findViewById(R.id.txtPhotos);
        txtShipping = (TextView) view.findViewById(R.id.txtShipping);
        txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        txtPhotoCost = (TextView) view.findViewById(R.id.txtPhotoCost);
        txtShippingCost = (TextView) view.findViewById(R.id.txtShippingCost);
        txtDiscount = (TextView) view.findViewById(R.id.txtDiscount);
        txtDiscountValue = (TextView) view.findViewById(R.id.txtDiscountValue);
        txtTotalCost = (TextView) view.findViewById(R.id.txtTotalCost);

        switchApplyCoupon = (SwitchCompat) view.findViewById(R.id.switchApplyCoupon);
        switchCPF = (SwitchCompat) view.findViewById(R.id.switchCPF);

        btConfirm = (Button) view.findViewById(R.id.btConfirm);

        txtSmallSizeWarning = (TextView) view.findViewById(R.id.txtSmallSizeWarning);
        layoutSmallSizeWarning = view.findViewById(R.id.layoutSmallSizeWarning);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each call loads a new Typeface from the assets; the bold and regular faces mark titles
        // and body text respectively.
        txtHeaderTitle.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtHeaderSubtitle.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtDeadline.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCloudStep1.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCloudStep1Title.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtAddress.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtAddressDetails.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCreditCard.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCreditCardBrand.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCreditCardNumber.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));

        txtCloudStep2.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCloudStep2Title.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCouponTitle.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCoupon.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));

        txtCloudStep3.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCloudStep3Title.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCPFTitle.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCPF.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));

        txtCloudStep4Title.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtPhotos.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtShipping.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtTotal.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtPhotoCost.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtShippingCost.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtDiscount.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtDiscountValue.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtTotalCost.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));

        btConfirm.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Chewy.ttf"));

        txtSmallSizeWarning.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        // A post raises the warning only when both dimensions are known (above 0) and at least one
        // is under 800. For example, 1200x600 shows the warning, 0x0 is ignored as unknown, and
        // the loop stops at the first match.
        boolean hasSmallSizePhoto = false;
        if(mPostList != null && mPostList.size() > 0) {
            for(Post post : mPostList) {
                if(post != null && post.getMeta() != null) {
                    Meta meta = post.getMeta();
                    if(meta.getWidth() > 0 && meta.getHeight() > 0 && (meta.getWidth() < 800 || meta.getHeight() < 800)) {
                        hasSmallSizePhoto = true;
                        break;
                    }
                }
            }
        }
        layoutSmallSizeWarning.setVisibility(hasSmallSizePhoto ? View.VISIBLE : View.GONE);

        // setListeners must run before loadDefaultPaymentInfo, because that method checks
        // switchCPF and relies on the CPF listener to validate, format and lock the stored CPF.
        setListeners();
        loadDefaultPaymentInfo();
        loadDiscountCoupons();
    }

    private void setListeners() {
        // Checks run in a fixed order: network, user info, prices, address, payment and coupon,
        // and then CPF. Only the first failing check shows its toast, and nothing is sent.
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!NetworkHelper.isOnline(mMainActivity)) {
                        Toast.makeText(mMainActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    } else if(mCurrentUserInfo == null) {
                        Toast.makeText(mMainActivity, R.string.user_data_unavailable, Toast.LENGTH_SHORT).show();
                    } else if(mPhotoUnitCost < 0.01 || mOrderShippingPrice < 0.01) {
                        Toast.makeText(mMainActivity, getString(R.string.confirm_order_invalid_prices), Toast.LENGTH_SHORT).show();
                    } else if(mAddress == null || mAddress.getId() < 1) {
                        Toast.makeText(mMainActivity, getString(R.string.confirm_order_empty_address), Toast.LENGTH_SHORT).show();
                    } else {
                        // With a coupon, its expiration is checked again, because
                        // validateCouponExpiration also rejects the fixed credit-card coupon once
                        // a bank slip is chosen, and the payment method may have changed since the
                        // coupon was applied.
                        if(mDiscountCoupon == null) {
                            if(!checkRequiredPaymentInfo(mPaymentMethodItem, mCustomer)) {
                                Toast.makeText(mMainActivity, getString(R.string.confirm_order_empty_credit_card), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if(!validateCouponExpiration(mDiscountCoupon)) {
                                Toast.makeText(mMainActivity, getString(R.string.confirm_order_invalid_coupon), Toast.LENGTH_SHORT).show();
                                return;
                            } else if(!checkRequiredPaymentInfo(mPaymentMethodItem, mCustomer)) {
                                Toast.makeText(mMainActivity, getString(R.string.confirm_order_empty_credit_card), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Validates the digits only, through getNumericCPF, so a formatted CPF
                        // passes the same as a plain one; the CPF switch does not have to be
                        // checked.
                        if(txtCPF == null || txtCPF.getText() == null || !CPFHelper.isCPF(CPFHelper.getNumericCPF(txtCPF.getText().toString()))) {
                            Toast.makeText(mMainActivity, getString(R.string.confirm_order_empty_cpf), Toast.LENGTH_SHORT).show();
                        } else if(mPaymentMethodItem != null && mPaymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.BankSlip) {
                            try {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                createPrintOrder(mPostList);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                selectPaymentMethod();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

                                // The dialog text depends on whether the fixed credit-card coupon
                                // is among the loaded coupons. It is formatted with the user's
                                // email and rendered as HTML.
                                DiscountCoupon discountCoupon = getFirstCreditCardPurchaseCoupon();
                                Spanned message = Html.fromHtml(String.format(getString(discountCoupon == null ? R.string.confirm_order_with_bank_slip : R.string.confirm_order_with_bank_slip_no_credit_card), mCurrentUserInfo.getUserEmail()));
                                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
                                builder.setMessage(message)
                                        .setPositiveButton(getString(R.string.confirm_order_send_bank_slip), dialogClickListener)
                                        .setNegativeButton(getString(R.string.confirm_order_change_payment_method), dialogClickListener).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // Credit card payments, and orders with no payment item, go straight
                            // to order creation; the payment checks above have already passed.
                            createPrintOrder(mPostList);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        viewEditAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddress();
            }
        });

        viewEditCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentMethod();
            }
        });

        // The coupon field applies its code in three ways: the Done key, the back key with text,
        // or losing focus with text. Each one checks switchApplyCoupon, and the switch listener
        // does the actual matching.
        txtCoupon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    switchApplyCoupon.setChecked(true);
                    handled = true;
                }

                return handled;
            }
        });

        txtCoupon.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                if (!TextUtils.isEmpty(text)) {
                    switchApplyCoupon.setChecked(true);
                }
            }
        });

        txtCoupon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && !TextUtils.isEmpty(txtCoupon.getText().toString())) {
                    switchApplyCoupon.setChecked(true);
                }
            }
        });

        // Clears the coupon first, so unchecking removes the discount. When checked, it looks for
        // a loaded coupon whose trimmed code equals the trimmed input ignoring case (for example
        // "abc " matches "ABC") and that passes validateCouponExpiration. The loop does not break,
        // so the last match wins.
        switchApplyCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDiscountCoupon = null;
                if (isChecked) {
                    String userDiscountCoupon = txtCoupon.getText().toString();
                    if (!TextUtils.isEmpty(userDiscountCoupon) && mDiscountCoupons != null && mDiscountCoupons.size() > 0) {
                        for (DiscountCoupon discountCoupon : mDiscountCoupons) {
                            if (discountCoupon != null && !TextUtils.isEmpty(discountCoupon.getCode())
                                    && discountCoupon.getCode().trim().equalsIgnoreCase(userDiscountCoupon.trim())
                                    && validateCouponExpiration(discountCoupon)) {
                                mDiscountCoupon = discountCoupon;
                            }
                        }
                    }
                    // No match: setChecked(false) re-enters this listener with isChecked false,
                    // which re-enables the field, hides the discount row and recomputes the costs;
                    // the return then skips the rest of this outer call.
                    if (mDiscountCoupon == null) {
                        Toast.makeText(mMainActivity, getString(R.string.confirm_order_invalid_coupon), Toast.LENGTH_SHORT).show();
                        switchApplyCoupon.setChecked(false);
                        return;
                    }
                }
                // The field is locked while a coupon is applied, so its text always matches the
                // applied code until the switch is turned off.
                txtCoupon.setEnabled(!isChecked);
                viewDiscount.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                initializeCosts();
            }
        });

        // Same three triggers as the coupon field: Done, back with text, or losing focus with text
        // each check switchCPF so that the CPF is validated and formatted.
        txtCPF.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    switchCPF.setChecked(true);
                    handled = true;
                }

                return handled;
            }
        });

        txtCPF.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                if (!TextUtils.isEmpty(text)) {
                    switchCPF.setChecked(true);
                }
            }
        });

        txtCPF.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && !TextUtils.isEmpty(txtCPF.getText().toString())) {
                    switchCPF.setChecked(true);
                }
            }
        });

        // Checking validates the raw text. A valid CPF gets a 14-character limit and the formatted
        // text, while unchecking restores an 11-character limit and the digits only. The filter is
        // set before setText because TextView applies its input filters to setText, so the old
        // limit could cut the new text.
        switchCPF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String cpf =  (txtCPF != null && !TextUtils.isEmpty(txtCPF.getText()) ? txtCPF.getText().toString() : null);
                if (isChecked) {
                    boolean isCPF = CPFHelper.isCPF(cpf);
                    if(!isCPF) {
                        Toast.makeText(mMainActivity, getString(R.string.confirm_order_invalid_cpf), Toast.LENGTH_SHORT).show();
                        // Re-enters this listener with isChecked false, which converts the text
                        // back to digits and re-enables the field before the return.
                        switchCPF.setChecked(false);
                        return;
                    } else {
                        txtCPF.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                        txtCPF.setText(CPFHelper.getFormattedCPF(cpf));
                        switchCPF.setChecked(true);
                    }
                } else {
                    txtCPF.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    txtCPF.setText(CPFHelper.getNumericCPF(cpf));
                }
                // The CPF stays read-only while accepted, so the value sent with the order is the
                // validated one.
                txtCPF.setEnabled(!isChecked);
            }
        });
    }

    /**
     * Returns the first loaded coupon whose code equals the fixed code, ignoring case. Returns
     * null when the coupons have not loaded yet or none match. The result decides dialog texts,
     * the flag passed to the card screens, and automatic coupon application.
     */
    private DiscountCoupon getFirstCreditCardPurchaseCoupon() {
        if (mDiscountCoupons != null && mDiscountCoupons.size() > 0) {
            for (DiscountCoupon discCoupon : mDiscountCoupons) {
                if (discCoupon != null && discCoupon.getCode().equalsIgnoreCase("PATRAOFICOUMALUCO01")) {
                    return discCoupon;
                }
            }
        }
        return null;
    }

    /**
     * A coupon is valid only when it is not the fixed credit-card coupon combined with a bank
     * slip, and its expiration date is not before today's midnight. A coupon expiring today parses
     * to today's midnight, which is not before it, so it stays valid for the whole day. A null
     * coupon or an unparsable date gives false.
     */
    private boolean validateCouponExpiration(DiscountCoupon discountCoupon) {
        boolean isCouponValid = false;
        boolean bankSlipWithCreditCardCoupon = (discountCoupon != null && mPaymentMethodItem != null
                && mPaymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.BankSlip
                && discountCoupon.getCode().equalsIgnoreCase("PATRAOFICOUMALUCO01"));

        if(!bankSlipWithCreditCardCoupon) {
            Date expirationDate = null;
            try {
                if (discountCoupon != null) {
                    expirationDate = readFormatter.parse(discountCoupon.getExpiration_date());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (expirationDate != null) {
                long currentTime = System.currentTimeMillis();
                // Truncates the current time to local midnight so the comparison is by whole days
                // only.
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(currentTime);
                currentDate.set(Calendar.HOUR_OF_DAY, 0);
                currentDate.set(Calendar.MINUTE, 0);
                currentDate.set(Calendar.SECOND, 0);
                currentDate.set(Calendar.MILLISECOND, 0);
                isCouponValid = (!expirationDate.before(currentDate.getTime()));
            }
        }

        return isCouponValid;
    }

    /**
     * onPreExecute runs on the UI thread, capturing the CPF text and showing the progress bar.
     * doInBackground saves a changed CPF, creates or reuses the order and pays for it.
     * onPostExecute turns the result into a message or opens the success screen. A null result
     * means the CPF could not be saved or the required info was missing.
     */
    class CreatePrintOrderAsync extends AsyncTask<Object, CurrentPrintBaseItem, OrderResult> {
        ArrayList<Post> selectedPosts;
        String cpf;

        public CreatePrintOrderAsync(ArrayList<Post> selectedPosts) {
            this.selectedPosts = selectedPosts;
        }

        @Override
        protected void onPreExecute() {
            showProgressBar(true);
            // Read here, on the UI thread, because doInBackground must not touch views.
            cpf =  (txtCPF != null && !TextUtils.isEmpty(txtCPF.getText()) ? txtCPF.getText().toString() : null);
        }

        @Override
        protected OrderResult doInBackground(Object[] params) {
            OrderResult orderResult = new OrderResult();
            try {
                String numericCPF = CPFHelper.getNumericCPF(cpf);
                // When the stored CPF is empty or differs from the entered digits, the new CPF is
                // written to the mother record. The user info and the payment customer are updated
                // only if the saved record returns the same CPF; otherwise the task returns null.
                // If no mother record is found, it carries on without saving.
                if(TextUtils.isEmpty(mCurrentUserInfo.getCpf()) || (!mCurrentUserInfo.getCpf().equals(numericCPF))) {
                    if(mCurrentUserInfo != null && CPFHelper.isCPF(numericCPF)) {
                        Mother mother = DbManager.getMotherById(mCurrentUserInfo.getMotherId());
                        if(mother != null) {
                            mother.setCpf(numericCPF);
                            mother = DbManager.saveMother(mother, false);
                            if(mother != null && mother.getCpf() != null && mother.getCpf().equalsIgnoreCase(numericCPF)) {
                                mCurrentUserInfo.setCpf(numericCPF);
                                Globals.saveCurrentUserInfo();
                                if(mCustomer != null) {
                                    mCustomer.setCpf_cnpj(numericCPF);
                                    IuguApiClient.saveCustomer(mCustomer);
                                }
                            } else {
                                return null;
                            }
                        }
                    }
                }
                // The payment check is repeated here with the current field values; a failure
                // produces a null result, and onPostExecute reports it.
                if(!checkRequiredUserAndPaymentInfo(selectedPosts, mCurrentUserInfo, mPaymentMethodItem, mCustomer)) {
                    orderResult = null;
                } else {
                    ArrayList<IdKey> postIdList = new ArrayList<>();
                    // Only posts with a positive id and a non-empty photo path other than the
                    // fixed path are sent. mPhotoCount still counts every post, so prices are
                    // based on the full list.
                    for(Post selectedPost : selectedPosts) {
                        if(selectedPost != null && selectedPost.getId() > 0 && !TextUtils.isEmpty(selectedPost.getPhoto())
                                && !selectedPost.getPhoto().equalsIgnoreCase("/photos/medium/missing.png")) {
                            postIdList.add(new IdKey(selectedPost.getId()));
                        }
                    }

                    // A pending order is reused when the coupon id, the set of post ids and the
                    // address id all match. For example, stored ids [5, 3] and selected ids [3, 5]
                    // compare equal after sorting. Arrays.sort reorders the order's own id array
                    // in place.
                    boolean isPrintOrderAlreadyCreated = false;
                    if (mPrintOrder != null && mPrintOrder.getStatus() == OrderStatusEnum.Pending.getTypeValue()) {
                        boolean hasCouponChanged = false;
                        if (mDiscountCoupon != null) {
                            // The coupon counts as changed if the applied coupon's id differs from
                            // the order's, or if no coupon is applied but the order has one.
                            if (mDiscountCoupon.getId() != mPrintOrder.getDiscount_coupon_id()) {
                                hasCouponChanged = true;
                            }
                        } else if (mPrintOrder.getDiscount_coupon_id() > 0) {
                            hasCouponChanged = true;
                        }

                        int[] selectedPostsIds = new int[postIdList.size()];
                        for (int i = 0; i < postIdList.size(); i++) {
                            IdKey idKey = postIdList.get(i);
                            selectedPostsIds[i] = idKey.getId();
                        }
                        boolean isPostsTheSame = false;
                        // Without stored post ids the posts never match, so a new order is
                        // created.
                        if (mPrintOrder.getPosts_ids() != null) {
                            Arrays.sort(mPrintOrder.getPosts_ids());
                            Arrays.sort(selectedPostsIds);
                            isPostsTheSame = Arrays.equals(mPrintOrder.getPosts_ids(), selectedPostsIds);
                        }

                        boolean isAddressTheSame = (mAddress != null && mAddress.getId() == mPrintOrder.getAddress_id());

                        if (!hasCouponChanged && isPostsTheSame && isAddressTheSame) {
                            isPrintOrderAlreadyCreated = true;
                        } else {
                            isPrintOrderAlreadyCreated = false;
                        }
                    }
                    if (!isPrintOrderAlreadyCreated) {
                        PrintOrderParam printOrderParam = new PrintOrderParam();
                        printOrderParam.setPosts(postIdList);
                        printOrderParam.setAddress_id(mAddress.getId());
                        if (mDiscountCoupon != null && mDiscountCoupon.getId() > 0) {
                            printOrderParam.setDiscount_coupon_id(mDiscountCoupon.getId());
                        }
                        // May return null or an order without a positive id; in either case the
                        // payment step is skipped and printOrder stays null in the result.
                        mPrintOrder = DbManager.createNewPrintOrder(printOrderParam);
                    }
                    if (mPrintOrder != null && mPrintOrder.getId() > 0) {
                        orderResult.printOrder = mPrintOrder;

                        // Converts the total to whole cents by formatting it with no decimals; for
                        // example 45.90 becomes "4590" and then 4590. A total of 0 skips payment
                        // entirely.
                        final int priceCents = Integer.parseInt(String.format("%.0f", mTotalOrderCost * 100));
                        if (priceCents > 0 && mPaymentMethodItem != null) {
                            // Credit card path: one charge item for the whole total. When the
                            // gateway answers, the order is marked Paid or Cancelled by the
                            // result, and the billing record stores the LR code with the message
                            // and the invoice id. With no answer the order is left unchanged and
                            // chargeResult stays null.
                            if (mPaymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.CreditCard
                                    && mPaymentMethodItem.paymentMethod != null) {
                                ChargeItem chargeItem = new ChargeItem();
                                chargeItem.setDescription(String.format(getString(R.string.print_order_item_text), mPrintOrder.getId(), mPhotoCount));
                                chargeItem.setQuantity(1);
                                chargeItem.setPriceCents(priceCents);
                                Billing billing = new Billing();
                                billing.setBilling_type(BillingTypeEnum.CreditCard.getTypeValue());
                                billing.setActive(true);
                                ArrayList<Billing> billings = new ArrayList<>();
                                billings.add(billing);
                                PrintOrderUpdateParam printOrderUpdateParam = new PrintOrderUpdateParam();
                                printOrderUpdateParam.setBillings(billings);

                                ChargeResult result = IuguApiClient.createCharge(mCurrentUserInfo.getUserEmail(), mPaymentMethodItem.paymentMethod.getId(), chargeItem);
                                if (result != null) {
                                    orderResult.chargeResult = result;

                                    printOrderUpdateParam.setStatus(result.isSuccess() ? OrderStatusEnum.Paid.getTypeValue() : OrderStatusEnum.Cancelled.getTypeValue());
                                    billing.setDescription(String.format("LR%1$s: %2$s", result.getLR(), result.getMessage()));
                                    if (!TextUtils.isEmpty(result.getInvoice_id())) {
                                        billing.setCode(result.getInvoice_id());
                                    }

                                    DbManager.updatePrintOrder(mPrintOrder.getId(), printOrderUpdateParam);
                                }
                            } else {
                                // Every other case, including a card item without a saved card,
                                // issues a bank slip invoice due a resource-defined number of
                                // business days from now. The billing record stores the invoice
                                // id, and the order status is not changed here.
                                InvoiceItem invoiceItem = new InvoiceItem();

                                if (mCustomer != null && !TextUtils.isEmpty(mCustomer.getId())) {
                                    invoiceItem.setCustomerId(mCustomer.getId());
                                }
                                invoiceItem.setDueDate(DateFormatHelper.addBusinessDays(new Date(), getResources().getInteger(R.integer.bank_slip_business_days)));
                                invoiceItem.setDescription(String.format(getString(R.string.print_order_item_text), mPrintOrder.getId(), mPhotoCount));
                                invoiceItem.setQuantity(1);
                                invoiceItem.setPriceCents(priceCents);
                                invoiceItem.setPayable_with(InvoicePayableWithEnum.BankSlip.getTypeName());

                                InvoiceResult result = IuguApiClient.createInvoice(mCurrentUserInfo.getUserEmail(), invoiceItem);
                                if (result != null) {
                                    orderResult.invoiceResult = result;

                                    ArrayList<Billing> billings = new ArrayList<>();
                                    Billing billing = new Billing();
                                    billing.setBilling_type(BillingTypeEnum.Invoice.getTypeValue());
                                    if (!TextUtils.isEmpty(result.getId())) {
                                        billing.setCode(result.getId());
                                    }
                                    billing.setActive(true);
                                    billings.add(billing);

                                    PrintOrderUpdateParam printOrderUpdateParam = new PrintOrderUpdateParam();
                                    printOrderUpdateParam.setBillings(billings);

                                    DbManager.updatePrintOrder(mPrintOrder.getId(), printOrderUpdateParam);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // After an exception the partly filled result is still returned, so an order that was
            // created but not paid reaches onPostExecute with no payment result.
            return orderResult;
        }

        @Override
        protected void onPostExecute(OrderResult result) {
            showProgressBar(false);
            try {
                // With a null result, a toast appears only if the required info is still missing;
                // when the CPF save is what failed, nothing is shown.
                if(result == null) {
                    if(!checkRequiredUserAndPaymentInfo(selectedPosts, mCurrentUserInfo, mPaymentMethodItem, mCustomer)) {
                        Toast.makeText(mMainActivity, getString(R.string.current_print_error_sending_photos_to_print), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final int priceCents = Integer.parseInt(String.format("%.0f", mTotalOrderCost * 100));

                    // No order was created, so the message is chosen by the first cause found: CPF
                    // not saved, no payment item for a non-zero total, no address, or a generic
                    // send error.
                    if(result.printOrder == null) {
                        String numericCPF = CPFHelper.getNumericCPF(cpf);
                        if(TextUtils.isEmpty(mCurrentUserInfo.getCpf()) || (!mCurrentUserInfo.getCpf().equals(numericCPF))) {
                            Toast.makeText(mMainActivity, getString(R.string.confirm_order_empty_cpf), Toast.LENGTH_SHORT).show();
                        } else if(priceCents > 0 && mPaymentMethodItem == null) {
                            Toast.makeText(mMainActivity, getString(R.string.confirm_order_empty_credit_card), Toast.LENGTH_SHORT).show();
                        } else if(mAddress == null) {
                            Toast.makeText(mMainActivity, getString(R.string.confirm_order_empty_address), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mMainActivity, getString(R.string.current_print_error_sending_photos_to_print), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mMainActivity.updateNavDrawerPrintOrdersButton(true);

                        boolean chargeWasSuccessful = false;
                        // Analytics properties use en-US number formatting, so the decimal
                        // separator does not follow the device locale. chargeWasSuccessful is only
                        // set inside this block.
                        if (mPhotoCount > 0) {
                            Locale locale = new Locale("en", "US");
                            NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

                            JSONObject props = new JSONObject();
                            props.put("OrderId", result.printOrder.getId());
                            props.put("PhotosCount", mPhotoCount);
                            props.put("PhotoPrice", numberFormat.format(mPhotoUnitCost));
                            props.put("PhotoAmount", numberFormat.format(mPhotosCost));
                            props.put("ShippingAndHandling", numberFormat.format(mOrderShippingPrice));
                            if (mDiscountCoupon != null && mDiscountCoupon.getId() > 0) {
                                props.put("DiscountCouponId", mDiscountCoupon.getId());
                                props.put("DiscountCouponCode", mDiscountCoupon.getCode());
                                props.put("Discount", numberFormat.format(mDiscount));
                            }
                            props.put("TotalAmount", numberFormat.format(mTotalOrderCost));
                            props.put("IsCreditCard", (result.chargeResult != null));

                            // Success means one of three things: a zero total, a successful card
                            // charge (which is also tracked as a charge), or an invoice with an
                            // id. A failed charge adds its LR code and message to the event, and
                            // an invoice without an id adds the bank slip error.
                            if (priceCents == 0) {
                                chargeWasSuccessful = true;
                            } else if (result.chargeResult != null) {
                                if (result.chargeResult.isSuccess()) {
                                    chargeWasSuccessful = true;
                                    AnalyticsHelper.trackCharge(mTotalOrderCost, props);
                                } else {
                                    props.put("ChargeErrorCode", result.chargeResult.getLR());
                                    props.put("ChargeErrorDetails", result.chargeResult.getMessage());
                                }
                            } else if (result.invoiceResult != null) {
                                if (!TextUtils.isEmpty(result.invoiceResult.getId())) {
                                    chargeWasSuccessful = true;
                                } else {
                                    props.put("BankSlipError", getString(R.string.confirm_order_bank_slip_error));
                                }
                            }

                            AnalyticsHelper.trackEvent("Print Order", "OrderConfirmationPage", props);
                        }

                        // On success the post selection is cleared and the success screen opens;
                        // otherwise treatPaymentError offers another payment method.
                        if (chargeWasSuccessful) {
                            clearSelectedPosts();

                            AnimationParams printOrderSuccessAnimParams = new AnimationParams(TransitionAnimationEnum.DownToUp);
                            Globals.getInstance().openPrintOrderSuccessFragment(printOrderSuccessAnimParams, result.printOrder, true);
                        } else {
                            treatPaymentError(result);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holder for one confirm run. The card and invoice branches exclude each other, so at most one
     * of chargeResult and invoiceResult is set.
     */
    private class OrderResult {
        public ChargeResult chargeResult;
        public InvoiceResult invoiceResult;
        public PrintOrder printOrder;
    }

    /**
     * Runs on a worker thread and only reads mAddresses; the fragment transaction is handed back
     * to the UI thread. Known addresses open the list, and none opens an empty address form.
     */
    private Runnable editAddressRunnable = new Runnable() {
        @Override
        public void run() {
            boolean shouldOpenAddressList = (mAddresses != null && mAddresses.size() > 0);

            if(mMainActivity != null) {
                FinishEditAddressRunnable finishEditAddressRunnable = new FinishEditAddressRunnable(shouldOpenAddressList);
                mMainActivity.runOnUiThread(finishEditAddressRunnable);
            }
        }
    };

    private class FinishEditAddressRunnable implements Runnable {
        boolean shouldOpenAddressList;

        public FinishEditAddressRunnable(boolean shouldOpenAddressList) {
            this.shouldOpenAddressList = shouldOpenAddressList;
        }

        @Override
        public void run() {
            // Closes the keyboard before the next screen slides in over this one.
            KeyboardHelper.closeSoftKeyboard(mMainActivity);

            if(shouldOpenAddressList) {
                Globals.getInstance().openAddressesFragment(new AnimationParams(TransitionAnimationEnum.UpToDown), true, FragmentTransactionTypeEnum.Add);
            } else {
                Globals.getInstance().openAddressFragment(new AnimationParams(TransitionAnimationEnum.UpToDown), null, true, FragmentTransactionTypeEnum.Add);
            }
        }
    }

    /**
     * Renders the address on the UI thread as "street, number - complement", then "neighborhood,
     * city, state", then the zip code. An empty complement leaves that part blank. It then
     * continues the startup chain: with no payment item it starts loading the payment data, which
     * keeps the progress bar up until that finishes; otherwise it hides the bar.
     */
    private Runnable finishLoadDefaultAddressRunnable = new Runnable() {
        @Override
        public void run() {
            if(mAddress != null && mAddress.getId() > 0) {
                txtAddress.setText(mAddress.getName());

                String addressComplement = String.format("%1$s, %2$s %3$s\n%4$s, %5$s, %6$s\n%7$s",
                        mAddress.getStreet(), mAddress.getNumber(), (!TextUtils.isEmpty(mAddress.getComplement()) ? "- " + mAddress.getComplement() : ""),
                        mAddress.getNeighborhood(), mAddress.getCity(), mAddress.getState(), mAddress.getZip_code());
                txtAddressDetails.setText(addressComplement);
                txtAddressDetails.setVisibility(View.VISIBLE);
            } else {
                // isAdded guards getString, which needs the fragment attached; this runnable can
                // arrive after the fragment has been detached.
                txtAddress.setText(isAdded() ? getString(R.string.confirm_order_empty_address) : "");
                txtAddressDetails.setText(null);
                txtAddressDetails.setVisibility(View.GONE);
            }
            if(mPaymentMethodItem == null) {
                setSelectedPaymentMethod(null);
            } else {
                showProgressBar(false);
            }
        }
    };

    /**
     * The constructor runs on the caller's thread, so the progress bar is shown there. run()
     * reloads every address on a worker thread and picks the one with the default id; an id of 0
     * or less, no match, or an exception leaves mAddress null.
     */
    private class LoadDefaultAddressRunnable implements Runnable {
        private int defaultAddressId;

        public LoadDefaultAddressRunnable(int defaultAddressId) {
            showProgressBar(true);
            this.defaultAddressId = defaultAddressId;
        }

        @Override
        public void run() {
            mAddress = null;
            try {
                mAddresses = DbManager.getAddresses(1, Integer.MAX_VALUE);
                if(mAddresses != null && mAddresses.size() > 0 && defaultAddressId > 0) {
                    for (Address address : mAddresses) {
                        if (address != null && address.getId() == defaultAddressId) {
                            mAddress = address;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(mMainActivity != null) {
                mMainActivity.runOnUiThread(finishLoadDefaultAddressRunnable);
            }
        }
    }

    /**
     * Clears the selection only when the deleted address is the selected one, then re-renders the
     * address section, which also hides the bar shown by the constructor.
     */
    private class NotifyAdressDeletedRunnable implements Runnable {
        private int deletedAddressId;

        public NotifyAdressDeletedRunnable(int deletedAddressId) {
            showProgressBar(true);
            this.deletedAddressId = deletedAddressId;
        }

        @Override
        public void run() {
            if(mAddress != null && mAddress.getId() > 0 && mAddress.getId() == deletedAddressId) {
                mAddress = null;
            }

            if(mMainActivity != null) {
                mMainActivity.runOnUiThread(finishLoadDefaultAddressRunnable);
            }
        }
    }

    /**
     * A thread is used only so that editAddressRunnable can read mAddresses off the UI thread
     * before switching screens.
     */
    private void editAddress() {
        Thread editAddressThread = new Thread(editAddressRunnable);
        editAddressThread.start();
    }

    /**
     * Opens the card list when cards are known, otherwise the new card form for mCustomer. Both
     * receive whether the fixed credit-card coupon is loaded.
     */
    private void selectPaymentMethod() {
        KeyboardHelper.closeSoftKeyboard(mMainActivity);

        boolean hasFirstCreditCardPurchaseCoupon = (getFirstCreditCardPurchaseCoupon() != null);
        if(mPaymentMethods != null && mPaymentMethods.size() > 0) {
            Globals.getInstance().openCreditCardsFragment(new AnimationParams(TransitionAnimationEnum.UpToDown), hasFirstCreditCardPurchaseCoupon, true, FragmentTransactionTypeEnum.Add);
        } else {
            Globals.getInstance().openCreditCardFragment(new AnimationParams(TransitionAnimationEnum.UpToDown), mCustomer, null, hasFirstCreditCardPurchaseCoupon, true, FragmentTransactionTypeEnum.Add);
        }
    }

    /**
     * Shows either the bar or the content and confirm button, never both. The null checks let it
     * run before views are bound. Each show is paired with a hide in the matching finish runnable
     * or in onPostExecute.
     */
    private void showProgressBar(boolean shouldShow) {
        if(shouldShow) {
            if (mLayoutOrderConfirmationContent != null) {
                mLayoutOrderConfirmationContent.setVisibility(View.GONE);
            }
            if(btConfirm != null) {
                btConfirm.setVisibility(View.GONE);
            }
            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLayoutOrderConfirmationContent != null) {
                mLayoutOrderConfirmationContent.setVisibility(View.VISIBLE);
            }
            if(btConfirm != null) {
                btConfirm.setVisibility(View.VISIBLE);
            }
            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A stored CPF is placed in the field and the switch is checked, which validates, formats and
     * locks it through the switch listener; then the default address load starts.
     */
    private void loadDefaultPaymentInfo() {
        if (mCurrentUserInfo != null && !TextUtils.isEmpty(mCurrentUserInfo.getCpf())) {
            txtCPF.setText(mCurrentUserInfo.getCpf());
            switchCPF.setChecked(true);
        }

        int defaultAddressId = Globals.loadUserDefaultAddress();
        setSelectedAddress(defaultAddressId);
    }

    /**
     * Must be called on the UI thread, because the runnable's constructor shows the progress bar
     * on the calling thread.
     */
    public void setSelectedAddress(int defaultAddressId) {
        LoadDefaultAddressRunnable loadDefaultAddressRunnable = new LoadDefaultAddressRunnable(defaultAddressId);
        Thread loadDefaultAddressThread = new Thread(loadDefaultAddressRunnable);
        loadDefaultAddressThread.start();
    }

    /**
     * Queries the addresses synchronously on the calling thread and does not re-render or change
     * mAddress.
     */
    public void reloadAddresses() {
        mAddresses = DbManager.getAddresses(1, Integer.MAX_VALUE);
    }

    public void notifyAddressDeleted(int deletedAddressId) {
        NotifyAdressDeletedRunnable notifyAdressDeletedRunnable = new NotifyAdressDeletedRunnable(deletedAddressId);
        Thread notifyAdressDeletedThread = new Thread(notifyAdressDeletedRunnable);
        notifyAdressDeletedThread.start();
    }

    /**
     * Stores the given item, then loads or creates the payment customer and its cards. When no
     * item is given, or a card item without a card, it selects the card whose id matches the
     * customer's default payment method id, ignoring case. Otherwise the given item stays. After
     * an exception the finish runnable still runs.
     */
    private class SetSelectedPaymentMethodRunnable implements Runnable {
        PaymentMethodItem paymentMethodItem;

        public SetSelectedPaymentMethodRunnable(PaymentMethodItem paymentMethodItem) {
            this.paymentMethodItem = paymentMethodItem;
            showProgressBar(true);
        }

        @Override
        public void run() {
            mPaymentMethodItem = paymentMethodItem;
            try {
                mCustomer = IuguApiClient.loadOrCreateCustomer(mCurrentUserInfo);
                mPaymentMethods = IuguApiClient.getCreditCardsByCustomerId(mCurrentUserInfo.getIuguCustomerId());

                if((paymentMethodItem == null || (paymentMethodItem.paymentMethod == null && paymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.CreditCard))
                        && mCurrentUserInfo != null && !TextUtils.isEmpty(mCurrentUserInfo.getIuguCustomerId())
                        && mPaymentMethods != null && mPaymentMethods.size() > 0) {
                    for (PaymentMethod paymentMethod : mPaymentMethods) {
                        if (paymentMethod != null
                                && !TextUtils.isEmpty(mCustomer.getDefault_payment_method_id())
                                && mCustomer.getDefault_payment_method_id().equalsIgnoreCase(paymentMethod.getId())) {
                            mPaymentMethodItem = new PaymentMethodItem(PaymentMethodItemTypeEnum.CreditCard, paymentMethod);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(mMainActivity != null) {
                mMainActivity.runOnUiThread(finishSetPaymentMethodRunnable);
            }
        }
    }

    public void setSelectedPaymentMethod(PaymentMethodItem paymentMethodItem) {
        SetSelectedPaymentMethodRunnable setSelectedPaymentMethodRunnable = new SetSelectedPaymentMethodRunnable(paymentMethodItem);
        Thread setSelectedPaymentMethodThread = new Thread(setSelectedPaymentMethodRunnable);
        setSelectedPaymentMethodThread.start();
    }

    /**
     * On the UI thread, renders the chosen payment method with its brand icon, brand name and
     * display number, or the bank slip icon and text. When nothing is set, it shows the brand
     * icons row and clears the details. A card applies the fixed coupon if no coupon is applied,
     * and a bank slip removes it.
     */
    private Runnable finishSetPaymentMethodRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isPaymentMethodSet = false;
            if(mPaymentMethodItem != null) {
                if(mPaymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.CreditCard && mPaymentMethodItem.paymentMethod != null) {
                    String displayNumber = "";
                    String brand = "";
                    if (mPaymentMethodItem.paymentMethod.getData() != null) {
                        displayNumber = mPaymentMethodItem.paymentMethod.getData().getDisplay_number();
                        brand = mPaymentMethodItem.paymentMethod.getData().getBrand();
                    }
                    CreditCardEnum creditCardEnum = CreditCardEnum.getTypeByName(brand);
                    imgCreditCardIcon.setImageResource(CreditCardHelper.getCreditCardResource(creditCardEnum));
                    txtCreditCardBrand.setText(brand);
                    txtCreditCardBrand.setVisibility(View.VISIBLE);
                    txtCreditCardNumber.setText(displayNumber);

                    isPaymentMethodSet = true;

                    if (mDiscountCoupon == null) {
                        mDiscountCoupon = getFirstCreditCardPurchaseCoupon();
                        if (mDiscountCoupon != null) {
                            // Checking the switch runs its listener, which clears mDiscountCoupon
                            // and finds the coupon again by its code, validating it and
                            // recomputing the costs.
                            txtCoupon.setText(mDiscountCoupon.getCode());
                            switchApplyCoupon.setChecked(true);
                        }
                    }
                } else if(mPaymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.BankSlip) {
                    imgCreditCardIcon.setImageResource(R.drawable.boleto);
                    txtCreditCardBrand.setText("");
                    txtCreditCardBrand.setVisibility(View.GONE);
                    txtCreditCardNumber.setText(isAdded() ? getString(R.string.credit_cards_select_boleto) : "");

                    isPaymentMethodSet = true;

                    // Unchecking the switch runs its listener, which re-enables the coupon field,
                    // hides the discount row and recomputes the costs without the coupon.
                    if(mDiscountCoupon != null && mDiscountCoupon.getCode().equalsIgnoreCase("PATRAOFICOUMALUCO01")) {
                        mDiscountCoupon = null;
                        txtCoupon.setText("");
                        switchApplyCoupon.setChecked(false);
                    }
                }
            }
            if(isPaymentMethodSet) {
                viewCreditCardsIcons.setVisibility(View.GONE);
                viewCreditCardDetails.setVisibility(View.VISIBLE);
            } else {
                viewCreditCardsIcons.setVisibility(View.VISIBLE);
                viewCreditCardDetails.setVisibility(View.GONE);

                txtCreditCardBrand.setText(null);
                txtCreditCardBrand.setVisibility(View.VISIBLE);
                txtCreditCardNumber.setText(null);
                imgCreditCardIcon.setImageBitmap(null);
            }

            showProgressBar(false);
        }
    };

    /**
     * Clears the selection only when the deleted card is the selected one, then reloads the
     * customer's cards on a worker thread and re-renders. A cleared selection shows the brand
     * icons row.
     */
    private class NotifyCreditCardDeletedRunnable implements Runnable {
        String deletedCreditCard;

        public NotifyCreditCardDeletedRunnable(String deletedCreditCard) {
            this.deletedCreditCard = deletedCreditCard;
            showProgressBar(true);
        }

        @Override
        public void run() {
            if(mPaymentMethodItem != null && mPaymentMethodItem.paymentMethod != null &&
                    !TextUtils.isEmpty(mPaymentMethodItem.paymentMethod.getId()) &&
                    !TextUtils.isEmpty(deletedCreditCard) && mPaymentMethodItem.paymentMethod.getId().equals(deletedCreditCard)) {
                mPaymentMethodItem = null;
            }
            mPaymentMethods = IuguApiClient.getCreditCardsByCustomerId(mCurrentUserInfo.getIuguCustomerId());

            if(mMainActivity != null) {
                mMainActivity.runOnUiThread(finishSetPaymentMethodRunnable);
            }
        }
    }

    public void notifyCreditCardDeleted(String deletedCreditCard) {
        NotifyCreditCardDeletedRunnable notifyCreditCardDeletedRunnable = new NotifyCreditCardDeletedRunnable(deletedCreditCard);
        Thread notifyCreditCardDeletedThread = new Thread(notifyCreditCardDeletedRunnable);
        notifyCreditCardDeletedThread.start();
    }

    private void loadDiscountCoupons() {
        Thread loadDiscountCouponsThread = new Thread(loadDiscountCouponsRunnable);
        loadDiscountCouponsThread.start();
    }

    /**
     * Loads the current coupons once and then computes the costs on the UI thread, so any coupon
     * applied before this finishes is priced correctly only after this run.
     */
    private Runnable loadDiscountCouponsRunnable = new Runnable() {
        @Override
        public void run() {
            mDiscountCoupons = DbManager.getCurrentDiscountCoupons(1, Integer.MAX_VALUE);

            mMainActivity.runOnUiThread(finishLoadDiscountCouponsRunnable);
        }
    };

    private Runnable finishLoadDiscountCouponsRunnable = new Runnable() {
        @Override
        public void run() {
            initializeCosts();
        }
    };

    /**
     * Renders the costs in pt-BR currency and skips everything when the fragment is detached. The
     * discount label uses "#.##", which drops trailing zeros (2.0 shows "2"). Units and Free
     * labels are capped at the photo count, and a Rate of "0.15" shows as "15". An unknown type
     * gets the generic label.
     */
    private class FinishLoadCostsRunnable implements Runnable {
        public FinishLoadCostsRunnable() {
        }

        @Override
        public void run() {
            if(isAdded()) {
                Locale ptBr = new Locale("pt", "BR");
                final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(ptBr);

                txtPhotos.setText(String.format(getString(R.string.confirm_order_photos), mPhotoCount, currencyFormatter.format(mPhotoUnitCost)));
                txtPhotoCost.setText(currencyFormatter.format(mPhotosCost));
                txtShippingCost.setText(currencyFormatter.format(mOrderShippingPrice));

                if (mDiscountCoupon != null) {
                    final DecimalFormat numberFormat = new DecimalFormat("#.##");
                    double discountValue = 0.0;
                    try {
                        // An unparsable value leaves 0 in the label; LoadCostsRunnable parses the
                        // same value on its own for the amount.
                        discountValue = Double.parseDouble(mDiscountCoupon.getDiscount_value());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (mDiscountCoupon.getDiscount_type() == DiscountTypeEnum.Units.getTypeValue()) {
                        if (discountValue > mPhotoCount) {
                            discountValue = mPhotoCount;
                        }
                        String formattedValue = numberFormat.format(discountValue);
                        txtDiscount.setText(String.format(getString(R.string.confirm_order_discount_type_units), formattedValue));
                    } else if (mDiscountCoupon.getDiscount_type() == DiscountTypeEnum.Rate.getTypeValue()) {
                        String formattedValue = numberFormat.format(discountValue * 100);
                        txtDiscount.setText(String.format(getString(R.string.confirm_order_discount_type_rate), formattedValue));
                    } else if (mDiscountCoupon.getDiscount_type() == DiscountTypeEnum.Free.getTypeValue()) {
                        if (discountValue > mPhotoCount) {
                            discountValue = mPhotoCount;
                        }
                        String formattedValue = numberFormat.format(discountValue);
                        txtDiscount.setText(String.format(getString(R.string.confirm_order_discount_type_free), formattedValue));
                    } else {
                        txtDiscount.setText(getString(R.string.confirm_order_discount));
                    }

                    txtDiscountValue.setText(currencyFormatter.format(mDiscount));
                } else {
                    txtDiscount.setText("");
                    txtDiscountValue.setText("");
                }

                txtTotalCost.setText(currencyFormatter.format(mTotalOrderCost));
            }
        }
    }

    /**
     * Worked example with 10 photos, unit price 2.50 and shipping 10.00, giving photos 25.00. Rate
     * "0.15" gives -3.75, rounded to 2 decimals. Units "3" gives -7.50, capped at -25.00. Free "2"
     * gives -(5.00 + 10.00) = -15.00, capped at -35.00, so the total is 25 + 10 - 15 = 20.00.
     */
    private class LoadCostsRunnable implements Runnable {
        public LoadCostsRunnable() {
        }

        @Override
        public void run() {
            // mPostList is non-null here because initializeCosts only starts this runnable when it
            // is set.
            mPhotoCount = mPostList.size();

            // Unit price and shipping both depend on the photo count through PricesHelper.
            mPhotoUnitCost = PricesHelper.getPhotoValue(mPhotoCount);
            mOrderShippingPrice = PricesHelper.getShippingValue(mPhotoCount);
            mPhotosCost = mPhotoCount * mPhotoUnitCost;

            mDiscount = 0;
            if(mDiscountCoupon != null) {
                if (mDiscountCoupon.getDiscount_type() == DiscountTypeEnum.Rate.getTypeValue()) {
                    double discountRate = 0;
                    try {
                        if (!TextUtils.isEmpty(mDiscountCoupon.getDiscount_value())) {
                            discountRate = Double.parseDouble(mDiscountCoupon.getDiscount_value());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mDiscount = NumberHelper.round(-1 * mPhotosCost * discountRate, 2);
                } else if(mDiscountCoupon.getDiscount_type() == DiscountTypeEnum.Units.getTypeValue()) {
                    double discountValue = 0;
                    try {
                        if (!TextUtils.isEmpty(mDiscountCoupon.getDiscount_value())) {
                            discountValue = Double.parseDouble(mDiscountCoupon.getDiscount_value());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    mDiscount = -1 * mPhotoUnitCost * discountValue;
                    if(Math.abs(mDiscount) > Math.abs(mPhotosCost)) {
                        mDiscount = -1 * mPhotosCost;
                    }
                } else if(mDiscountCoupon.getDiscount_type() == DiscountTypeEnum.Free.getTypeValue()) {
                    double discountValue = 0;
                    try {
                        if (!TextUtils.isEmpty(mDiscountCoupon.getDiscount_value())) {
                            discountValue = Double.parseDouble(mDiscountCoupon.getDiscount_value());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Free discounts the given number of photos plus the whole shipping price,
                    // capped at photos plus shipping so the total cannot go below 0.
                    mDiscount = -1 * ((mPhotoUnitCost * discountValue) + mOrderShippingPrice);
                    double totalCost = mPhotosCost + mOrderShippingPrice;
                    if(Math.abs(mDiscount) > Math.abs(totalCost)) {
                        mDiscount = -1 * totalCost;
                    }
                }
            }

            mTotalOrderCost = mPhotosCost + mOrderShippingPrice + mDiscount;

            if(mMainActivity != null) {
                FinishLoadCostsRunnable finishLoadCostsRunnable = new FinishLoadCostsRunnable();
                mMainActivity.runOnUiThread(finishLoadCostsRunnable);
            }
        }
    }

    /**
     * Each call starts a new thread; nothing happens without a post list.
     */
    private void initializeCosts() {
        if(mPostList != null) {
            LoadCostsRunnable loadCostsRunnable = new LoadCostsRunnable();
            Thread loadCostsThread = new Thread(loadCostsRunnable);
            loadCostsThread.start();
        }
    }

    private void createPrintOrder(ArrayList<Post> selectedPosts) {
        CreatePrintOrderAsync createPrintOrderAsync = new CreatePrintOrderAsync(selectedPosts);
        createPrintOrderAsync.execute();
    }

    /**
     * Requires a non-empty post list and user info, then applies the payment rules of
     * checkRequiredPaymentInfo.
     */
    private boolean checkRequiredUserAndPaymentInfo(ArrayList<Post> selectedPosts, CurrentUserInfo currentUserInfo, PaymentMethodItem paymentMethodItem, Customer customer) {
        return !(selectedPosts == null || selectedPosts.size() == 0 || currentUserInfo == null)
                && checkRequiredPaymentInfo(paymentMethodItem, customer);
    }

    /**
     * A total rounding to 0 cents passes with no payment method, for example when a Free coupon
     * covers everything. Otherwise an item is required, and a credit card item also needs a
     * customer with a default payment method id. A bank slip needs nothing more.
     */
    private boolean checkRequiredPaymentInfo(PaymentMethodItem paymentMethodItem, Customer customer) {
        final int priceCents = Integer.parseInt(String.format("%.0f", mTotalOrderCost * 100));
        return !(priceCents > 0 && (paymentMethodItem == null || (paymentMethodItem.paymentMethodItemTypeEnum == PaymentMethodItemTypeEnum.CreditCard
                && (customer == null || TextUtils.isEmpty(customer.getDefault_payment_method_id())))));
    }

    /**
     * For a failed card charge, the message is the gateway's own text, or the text mapped from the
     * trimmed upper-case LR code, or a generic error, plus a note about contacting the card
     * administrator. A failed invoice gets the bank slip error. Yes reopens payment selection, No
     * just closes the dialog, and a null result shows nothing.
     */
    private void treatPaymentError(OrderResult orderResult) {
        if (orderResult != null) {
            String message = getString(R.string.confirm_order_payment_error);
            String errorMessage = "";

            if (orderResult.chargeResult != null && !orderResult.chargeResult.isSuccess()) {
                if (!TextUtils.isEmpty(orderResult.chargeResult.getMessage())) {
                    message = orderResult.chargeResult.getMessage();
                } else {
                    HashMap<String, String> errorCodesMap = CreditCardHelper.getTransactionErrorCodeMap();
                    if (errorCodesMap.containsKey(orderResult.chargeResult.getLR().trim().toUpperCase())) {
                        message = errorCodesMap.get(orderResult.chargeResult.getLR().trim().toUpperCase());
                    } else {
                        message = getString(R.string.confirm_order_payment_error);
                    }
                }
                errorMessage = getString(R.string.confirm_order_credit_card_administrator_call);
            } else if (orderResult.invoiceResult != null) {
                message = getString(R.string.confirm_order_bank_slip_error);
            }

            try {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                selectPaymentMethod();
                                break;

                            default:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);

                if (!TextUtils.isEmpty(errorMessage)) {
                    message += "\n\n" + errorMessage;
                }
                // Every error dialog ends by asking whether to choose another payment method,
                // which is what the Yes button does.
                message += "\n\n" + getString(R.string.confirm_order_choose_another_payment_method);
                builder.setMessage(message)
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clears the selection in the activity and also persists an empty list, so the cleared
     * selection is saved as well.
     */
    private void clearSelectedPosts() {
        mMainActivity.clearSelectedPosts();
        Globals.saveSelectedPosts(new ArrayList<Integer>());
    }

    /**
     * Turns the back arrow on and sets the title every time the fragment resumes; the subtitle is
     * cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(mMainActivity != null) {
            mMainActivity.enableBackOnMenu(true);
        }

        // Set title
        ActionBarHelper.setActionBarTitle(mMainActivity, getString(R.string.title_section_confirm_order));
        ActionBarHelper.setActionBarSubtitle(mMainActivity, null);
    }

    /**
     * Turns the back arrow off before the fragment stops, undoing what onCreateView and onResume
     * enabled.
     */
    @Override
    public void onStop() {
        if(mMainActivity != null) {
            mMainActivity.enableBackOnMenu(false);
        }

        super.onStop();
    }
}
