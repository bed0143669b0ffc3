/*
 * Shows a credit card form that either collects a new card or, when given an existing payment
 * method, offers to make it the customer's default or delete it. onCreateView reads the arguments
 * into fields, and onViewCreated fills the expiry spinners and wires the listeners. Saving and
 * deleting each start a new thread from a Runnable whose constructor runs on the UI thread and
 * shows the progress bar. The worker calls IuguApiClient, then posts a Finish runnable through
 * runOnUiThread, which reports the result, reloads the activity's cards and navigates back. In
 * order-confirmation mode the fragment hides the activity's internal notification when it pauses
 * and shows the coupon message again on resume if it had been visible.
 */
package br.com.torvatix.babygram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.CreditCardEnum;
import br.com.torvatix.babygram.Enums.FragmentTransactionTypeEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CreditCardHelper;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.KeyboardHelper;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.controls.CreditCardEditText;
import br.com.torvatix.babygram.iugu.ApiModel.CreditCard;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;
import br.com.torvatix.babygram.iugu.IuguApiClient;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CreditCardFragment extends Fragment {
    /**
     * Cast from getActivity in onCreateView; both worker threads use it to post their results back
     * to the UI thread.
     */
    MainActivity mActivity;
    CurrentUserInfo mCurrentUserInfo;
    CreditCardHelper mCreditCardHelper;
    /**
     * Set only from the arguments. It decides whether the bank slip link is shown, whether onPause
     * touches the underlying fragments and notification, and which screen a successful save
     * returns to.
     */
    private boolean mIsOrderConfirmationModeOn;
    private boolean mHasFirstCreditCardPurchaseCoupon;
    /**
     * Captured just before the notification is hidden, in onPause or on the bank slip link. It
     * starts false, so the first onResume never shows the message; the delayed post in
     * onCreateView covers the first showing.
     */
    private boolean mWasInternalNotificationVisible;
    Customer mCustomer;
    /**
     * A non-null value with an id puts the screen in existing-card mode: the new-card layout is
     * hidden, validation is skipped and saving only sends the id.
     */
    PaymentMethod mPaymentMethod;
    private Handler mHandler;

    ProgressBar indeterminateProgressBar;
    View layoutNewCard;
    TextView txtHeaderTitle;
    TextView txtHeaderSubtitle;
    TextView txtNameTitle;
    TextView txtCreditCardNumberTitle;
    TextView txtExpiryDateTitle;
    TextView txtCVVTitle;
    EditText txtName;
    CreditCardEditText txtCreditCardNumber;
    Spinner spinnerCreditCardMonth;
    Spinner spinnerCreditCardYear;
    EditText txtCVV;
    Button btSaveCard;
    ImageView btCVVHelp;
    TextView txtDeleteCreditCard;
    TextView txtInvalidExpiryDate;
    TextView txtDontHaveCreditCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card, container, false);

        // Throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = (MainActivity) getActivity();
        indeterminateProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateProgressBar);
        layoutNewCard = view.findViewById(R.id.layoutNewCard);
        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeaderTitle);
        txtHeaderSubtitle = (TextView) view.findViewById(R.id.txtHeaderSubtitle);
        txtNameTitle = (TextView) view.findViewById(R.id.txtNameTitle);
        txtCreditCardNumberTitle = (TextView) view.findViewById(R.id.txtCreditCardNumberTitle);
        txtExpiryDateTitle = (TextView) view.findViewById(R.id.txtExpiryDateTitle);
        txtCVVTitle = (TextView) view.findViewById(R.id.txtCVVTitle);
        txtName = (EditText) view.findViewById(R.id.txtName);
        txtCreditCardNumber = (CreditCardEditText) view.findViewById(R.id.txtCreditCardNumber);
        spinnerCreditCardMonth = (Spinner) view.findViewById(R.id.spinnerCreditCardMonth);
        spinnerCreditCardYear = (Spinner) view.findViewById(R.id.spinnerCreditCardYear);
        txtCVV = (EditText) view.findViewById(R.id.txtCVV);
        btSaveCard = (Button) view.findViewById(R.id.btSaveCard);
        btCVVHelp = (ImageView) view.findViewById(R.id.btCVVHelp);
        txtDeleteCreditCard = (TextView) view.findViewById(R.id.txtDeleteCreditCard);
        txtInvalidExpiryDate = (TextView) view.findViewById(R.id.txtInvalidExpiryDate);
        txtDontHaveCreditCard = (TextView) view.findViewById(R.id.txtDontHaveCreditCard);

        mCurrentUserInfo = Globals.getCurrentUserInfo();
        mCreditCardHelper = new CreditCardHelper();

        Bundle bundle = getArguments();
        // A missing argument leaves the customer null, and deleting then always fails with the
        // error toast.
        mCustomer = bundle != null && bundle.containsKey("ARG_CUSTOMER") ? bundle.<Customer>getParcelable("ARG_CUSTOMER") : null;
        mPaymentMethod = bundle != null && bundle.containsKey("ARG_PAYMENT_METHOD") ? bundle.<PaymentMethod>getParcelable("ARG_PAYMENT_METHOD") : null;
        mIsOrderConfirmationModeOn = bundle != null && bundle.containsKey("ARG_IN_ORDER_CONFIRMATION_MODE") && bundle.getBoolean("ARG_IN_ORDER_CONFIRMATION_MODE");
        // The double negation is true only when the bundle exists, holds the key and the stored
        // value is true.
        mHasFirstCreditCardPurchaseCoupon = !(bundle == null || !bundle.containsKey("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON") || !bundle.getBoolean("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON"));
        // The way out to a bank slip is offered only when a new card is being entered during order
        // confirmation.
        txtDontHaveCreditCard.setVisibility(mPaymentMethod == null && mIsOrderConfirmationModeOn ? View.VISIBLE : View.GONE);

        mHandler = new Handler();
        if (mHasFirstCreditCardPurchaseCoupon) {
            // The 300 ms delay can outlast the fragment, so isAdded stops the notification from
            // being raised for a screen that is already gone.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (isAdded())
                        mActivity.showInternalNotification(getString(R.string.credit_card_first_purchase_discount), true);
                }
            }, 300L);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For a card that already exists, only the delete link and the save button stay useful,
        // because the entry fields are hidden.
        if (mPaymentMethod != null && !TextUtils.isEmpty(mPaymentMethod.getId())) {
            txtDeleteCreditCard.setVisibility(View.VISIBLE);
            layoutNewCard.setVisibility(View.GONE);
        }

        // The month labels are read back with Integer.parseInt during validation and saving, so
        // the format must produce digits that parseInt accepts.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        List<String> listMonths = new ArrayList<>();
        for (int month = 1; month <= 12; month++)
            listMonths.add(formatter.format(month));
        // Both overrides apply the regular font asset to every row they return, creating a new
        // Typeface on each call.
        ArrayAdapter<String> monthArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.support_simple_spinner_dropdown_item, listMonths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
                return v;
            }
        };
        monthArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinnerCreditCardMonth.setAdapter(monthArrayAdapter);
        // Index 11 is the twelfth month, so the form starts on the last month of the year.
        spinnerCreditCardMonth.setSelection(listMonths.size() - 1);

        List<String> listYears = new ArrayList<>();
        // The range runs from year Y to Y + 20, which gives 21 entries; index 0 is the current
        // year. Combined with month 12, the default expiry is December of the current year.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int maxYear = currentYear + 20;
        for (int year = currentYear; year <= maxYear; year++)
            listYears.add(String.valueOf(year));
        ArrayAdapter<String> yearArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.support_simple_spinner_dropdown_item, listYears) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
                return v;
            }
        };
        yearArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinnerCreditCardYear.setAdapter(yearArrayAdapter);
        spinnerCreditCardYear.setSelection(0);

        // Called once the adapters are in place, because the spinner listeners read the selected
        // items when validating.
        addListeners();
        setControlsTypeFace();
    }

    /**
     * Titles get the bold font asset and the input fields get the regular one; each call loads the
     * asset again.
     */
    private void setControlsTypeFace() {
        txtHeaderTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtHeaderSubtitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtNameTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCreditCardNumberTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtExpiryDateTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCVVTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtName.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCreditCardNumber.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCVV.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        btSaveCard.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtInvalidExpiryDate.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtDeleteCreditCard.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtDontHaveCreditCard.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only in confirmation mode, this calls onResume directly on the fragment underneath: the
        // card list if one is tagged, otherwise the order confirmation.
        if (mIsOrderConfirmationModeOn) {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(CreditCardsFragment.class.getSimpleName());
                if (fragment != null)
                    fragment.onResume();
                else {
                    fragment = fragmentManager.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
                    if (fragment != null)
                        fragment.onResume();
                }
            }

            // The visibility must be read before the hide call on the next line, or it would
            // always record false.
            mWasInternalNotificationVisible = mActivity.isInternalNotificationVisible();
            mActivity.showInternalNotification(null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is restored after returning from the bank slip
        // screen.
        ActionBarHelper.setActionBarTitle(mActivity, getString(R.string.title_section_credit_card));
        ActionBarHelper.setActionBarSubtitle(mActivity, null);

        // The coupon message comes back only if it was showing when this screen was last paused or
        // left for the bank slip.
        if (mHasFirstCreditCardPurchaseCoupon && mWasInternalNotificationVisible) {
            String message = getString(R.string.credit_card_first_purchase_discount);
            if (!TextUtils.isEmpty(message))
                mActivity.showInternalNotification(message, true);
        }
    }

    private void addListeners() {
        // Either spinner changing revalidates the expiry date at once, toggling the invalid-date
        // label.
        spinnerCreditCardMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validateCreditCardExpiryDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerCreditCardYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validateCreditCardExpiryDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The name is checked only when focus leaves the field, not on each keystroke.
        txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    validateCreditCardName();
            }
        });
        // The CVV rule depends on the card type detected from the number, so a filled CVV is
        // checked again after the number changes.
        txtCreditCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateCreditCardNumber();
                    if (!TextUtils.isEmpty(txtCVV.getText().toString()))
                        validateCreditCardCvv();
                }
            }
        });
        txtCVV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    validateCreditCardCvv();
            }
        });
        btSaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: offline first, then full validation only for a new
                // card. An existing card goes straight to saving with no field checks.
                if (!NetworkHelper.isOnline(mActivity))
                    Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                else if ((mPaymentMethod == null || TextUtils.isEmpty(mPaymentMethod.getId())) && !validateFields())
                    Toast.makeText(mActivity, getString(R.string.credit_card_invalid_info_error), Toast.LENGTH_SHORT).show();
                else {
                    // The constructor runs here on the UI thread, so the progress bar and the
                    // disabled button are in place before the worker starts.
                    SaveCreditCardRunnable saveCreditCardRunnable = new SaveCreditCardRunnable();
                    new Thread(saveCreditCardRunnable).start();
                }
            }
        });
        btCVVHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity, getString(R.string.credit_card_cvv_button_hint), Toast.LENGTH_SHORT).show();
            }
        });
        txtDeleteCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCreditCard();
            }
        });
        // Opens the bank slip screen as an added fragment with a down-to-up transition, and passes
        // the coupon flag on.
        txtDontHaveCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOrderConfirmationModeOn) {
                    mWasInternalNotificationVisible = mActivity.isInternalNotificationVisible();
                    mActivity.showInternalNotification(null, false);
                }
                // An analytics failure is only printed, so the bank slip screen still opens.
                try {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("HasFirstCreditCardPurchaseCoupon", mHasFirstCreditCardPurchaseCoupon);
                    AnalyticsHelper.trackEvent("Open Bank Slip Screen", "CreditCardPage", jsonParams);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Globals.getInstance().openBankSlipFragment(new AnimationParams(TransitionAnimationEnum.DownToUp), mHasFirstCreditCardPurchaseCoupon, true, FragmentTransactionTypeEnum.Add);
            }
        });
    }

    /**
     * Each check runs without short-circuiting, so every invalid field shows its error at the same
     * time; the result is false if any one fails.
     */
    private boolean validateFields() {
        boolean result = true;
        if (!validateCreditCardName()) result = false;
        if (!validateCreditCardNumber()) result = false;
        if (!validateCreditCardCvv()) result = false;
        if (!validateCreditCardExpiryDate()) result = false;
        return result;
    }

    /**
     * Sets or clears the EditText error, so a corrected name loses its earlier error on the next
     * check.
     */
    private boolean validateCreditCardName() {
        String name = txtName.getText().toString();
        if (!mCreditCardHelper.isCreditCardNameValid(name)) {
            txtName.setError(getString(R.string.credit_card_invalid_name));
            return false;
        } else {
            txtName.setError(null);
            return true;
        }
    }

    /**
     * Validity depends on the card type the custom field detects, so the same digits can pass for
     * one brand and fail for another.
     */
    private boolean validateCreditCardNumber() {
        CreditCardEnum currentCreditCard = txtCreditCardNumber.getCurrentCreditCard();
        String creditCardNumber = txtCreditCardNumber.getText().toString();
        if (!mCreditCardHelper.isNumberValid(currentCreditCard, creditCardNumber)) {
            txtCreditCardNumber.setError(getString(R.string.credit_card_invalid_number));
            return false;
        } else {
            txtCreditCardNumber.setError(null);
            return true;
        }
    }

    private boolean validateCreditCardCvv() {
        CreditCardEnum currentCreditCard = txtCreditCardNumber.getCurrentCreditCard();
        String creditCardCvv = txtCVV.getText().toString();
        if (!mCreditCardHelper.isCvvValid(currentCreditCard, creditCardCvv)) {
            txtCVV.setError(getString(R.string.credit_card_invalid_cvv));
            return false;
        } else {
            txtCVV.setError(null);
            return true;
        }
    }

    /**
     * A missing spinner or selection yields 0 for that part, which goes to the helper unchanged.
     * Errors appear through the separate label, not setError.
     */
    private boolean validateCreditCardExpiryDate() {
        boolean result = false;
        int expiryMonth = spinnerCreditCardMonth != null && spinnerCreditCardMonth.getSelectedItem() != null ? Integer.parseInt(spinnerCreditCardMonth.getSelectedItem().toString()) : 0;
        int expiryYear = spinnerCreditCardYear != null && spinnerCreditCardYear.getSelectedItem() != null ? Integer.parseInt(spinnerCreditCardYear.getSelectedItem().toString()) : 0;
        if (!mCreditCardHelper.isCreditCardExpiryDateValid(expiryMonth, expiryYear))
            txtInvalidExpiryDate.setVisibility(View.VISIBLE);
        else {
            txtInvalidExpiryDate.setVisibility(View.GONE);
            result = true;
        }

        return result;
    }

    /**
     * Closes the keyboard first. It pops one back stack entry if there is any, and otherwise falls
     * back to the activity's back handling.
     */
    private void goBackToPreviousScreen() {
        if (mActivity != null) {
            KeyboardHelper.closeSoftKeyboard(mActivity);

            FragmentManager fm = getFragmentManager();
            if (fm != null && fm.getBackStackEntryCount() > 0)
                fm.popBackStack();
            else
                mActivity.onBackPressed();
        }
    }

    /**
     * Pops entries one at a time until the top entry's name matches the order confirmation
     * fragment's tag, ignoring case. If that fragment is not found nothing is popped, and if no
     * name matches the whole stack is emptied.
     */
    private void goBackToOrderConfirmationScreen() {
        if (mActivity != null) {
            try {
                KeyboardHelper.closeSoftKeyboard(mActivity);

                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    Fragment frg = fm.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
                    // Pop the back stack until the order confirmation entry is on top
                    if (frg != null) while (fm.getBackStackEntryCount() > 0) {
                        // The last index, count minus one, is the top of the back stack.
                        FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                        if (!TextUtils.isEmpty(frg.getTag()) && !TextUtils.isEmpty(backStackEntry.getName()) && frg.getTag().equalsIgnoreCase(backStackEntry.getName()))
                            break;
                        else
                            fm.popBackStackImmediate();
                    }
                }
            } catch (Exception ex) {
                // Any exception from the immediate pops is only printed, which leaves the back
                // stack wherever the loop stopped.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the confirmation dialog is shown, not when the card is deleted; the click
     * listener ignores the result.
     */
    private boolean deleteCreditCard() {
        boolean result = false;
        if (!NetworkHelper.isOnline(mActivity))
            Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        else
            try {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only the Yes button starts the delete. No uses the same listener,
                            // matches no case and just dismisses the dialog.
                            case DialogInterface.BUTTON_POSITIVE:
                                DeleteCreditCardRunnable deleteCreditCardRunnable = new DeleteCreditCardRunnable();
                                new Thread(deleteCreditCardRunnable).start();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getString(R.string.credit_card_delete_confirmation))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener)
                        .show();
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        return result;
    }

    /**
     * Reads the form fields and the arguments on the worker thread and never changes them; its
     * only output is the PaymentMethod passed to the finish runnable.
     */
    private class SaveCreditCardRunnable implements Runnable {
        public SaveCreditCardRunnable() {
            if (indeterminateProgressBar != null)
                indeterminateProgressBar.setVisibility(View.VISIBLE);
            // One save at a time: a second tap would create the same card twice.
            btSaveCard.setEnabled(false);
        }

        /**
         * Runs on the thread started from the save button.
         */
        public void run() {
            PaymentMethod result = null;
            try {
                // Without a user whose customer id is filled in, nothing is sent and the null
                // result leads to the error toast.
                boolean success = mCurrentUserInfo != null & !TextUtils.isEmpty(mCurrentUserInfo.getIuguCustomerId());
                if (success) {
                    CreditCard creditCard = new CreditCard();
                    // Existing card: only its id is sent. If the customer's default payment method
                    // is a different one, the customer is saved with this id first.
                    if (mPaymentMethod != null && !TextUtils.isEmpty(mPaymentMethod.getId())) {
                        creditCard.setPaymentMethodId(mPaymentMethod.getId());
                        if (mCustomer != null && !mPaymentMethod.getId().equals(mCustomer.getDefault_payment_method_id())) {
                            mCustomer.setDefault_payment_method_id(mPaymentMethod.getId());
                            IuguApiClient.saveCustomer(mCustomer);
                        }
                    } else {
                        String name = txtName != null && txtName.getText() != null ? txtName.getText().toString() : "";
                        String firstName = "";
                        String lastName = "";
                        // Split the full name at the first space into first and last name
                        int firstSpace = TextUtils.isEmpty(name) ? -1 : name.indexOf(" ");
                        // Example: "First Middle Last" gives firstSpace 5, first name "First" and
                        // last name "Middle Last". With no space, or a leading space at index 0,
                        // the whole text becomes the first name and the last name stays empty.
                        if (firstSpace > 0) {
                            firstName = name.substring(0, firstSpace);
                            lastName = name.substring(firstSpace + 1);
                        } else
                            firstName = name;
                        String creditCardNumber = txtCreditCardNumber != null && txtCreditCardNumber.getText() != null ? txtCreditCardNumber.getText().toString() : "";
                        int expiryMonth = spinnerCreditCardMonth != null && spinnerCreditCardMonth.getSelectedItem() != null ? Integer.parseInt(spinnerCreditCardMonth.getSelectedItem().toString()) : 0;
                        int expiryYear = spinnerCreditCardYear != null && spinnerCreditCardYear.getSelectedItem() != null ? Integer.parseInt(spinnerCreditCardYear.getSelectedItem().toString()) : 0;
                        // Kept as typed, so a security code that begins with zero keeps its zero.
                        String creditCardCvv = txtCVV != null && txtCVV.getText() != null ? txtCVV.getText().toString() : "";
                        creditCard.setFirst_name(firstName);
                        creditCard.setLast_name(lastName);
                        creditCard.setNumber(creditCardNumber);
                        creditCard.setMonth(expiryMonth);
                        creditCard.setYear(expiryYear);
                        creditCard.setVerification_value(creditCardCvv);
                        // Every newly entered card is requested as the default.
                        creditCard.setSet_as_default(true);
                    }
                    // Both modes end in this call with the user's customer id. An exception from
                    // it, or from the steps before it, leaves the result null.
                    result = IuguApiClient.createOrUpdatePaymentMethod(mCurrentUserInfo.getIuguCustomerId(), creditCard);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Posts the result, null or not, to the UI thread, where all view and navigation work
            // happens.
            if (mActivity != null) {
                FinishSaveCreditCardRunnable finishSaveCreditCardRunnable = new FinishSaveCreditCardRunnable(result);
                mActivity.runOnUiThread(finishSaveCreditCardRunnable);
            }
        }
    }

    /**
     * Runs on the UI thread with the worker's result, which is null when nothing was sent or the
     * call failed.
     */
    private class FinishSaveCreditCardRunnable implements Runnable {
        PaymentMethod paymentMethod;

        public FinishSaveCreditCardRunnable(PaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public void run() {
            // The user may have left this screen while the save ran.
            if (!isAdded()) return;

            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.GONE);
            // Turns the save button back on, matching the disable done in the save runnable's
            // constructor.
            btSaveCard.setEnabled(true);

            // Analytics records the card id and the server errors joined by newlines, so errors
            // "a" and "b" become "a\nb". Failures here are only printed, and the outcome below is
            // still shown.
            try {
                JSONObject jsonParams = new JSONObject();
                if (!TextUtils.isEmpty(paymentMethod.getId()))
                    jsonParams.put("CreditCardId", paymentMethod.getId());
                if (paymentMethod.getErrors() != null && paymentMethod.getErrors().getData() != null && paymentMethod.getErrors().getData().size() > 0) {
                    String errors = "";
                    for (String error : paymentMethod.getErrors().getData()) {
                        if (!TextUtils.isEmpty(errors))
                            errors = errors + "\n";
                        errors = errors + error;
                    }
                    jsonParams.put("CreditCardErrors", errors);
                }
                AnalyticsHelper.trackEvent("Save Credit Card", "CreditCardPage", jsonParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String message;
            // Success means the result has an id. The card list is reloaded first, then in
            // confirmation mode the method is handed to the order screen and the stack is popped
            // back to it; otherwise one entry is popped.
            if (paymentMethod != null && !TextUtils.isEmpty(paymentMethod.getId())) {
                message = getString(R.string.credit_card_saved);

                mActivity.reloadCreditCards();

                if (mIsOrderConfirmationModeOn) {
                    mActivity.setPaymentMethodOnOrderConfirmation(paymentMethod);
                    goBackToOrderConfirmationScreen();
                } else
                    goBackToPreviousScreen();
            } else message = getString(R.string.credit_card_error_processing_credit_card);

            // The toast uses the activity context, so it still shows after the navigation above.
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike saving, this shows the progress bar but disables nothing.
     */
    private class DeleteCreditCardRunnable implements Runnable {
        public DeleteCreditCardRunnable() {
            if (indeterminateProgressBar != null)
                indeterminateProgressBar.setVisibility(View.VISIBLE);
        }

        public void run() {
            boolean result = false;
            try {
                // Both the customer id and the payment method id are required; if either is
                // missing, no request is made and the error toast follows.
                if (mCustomer != null && !TextUtils.isEmpty(mCustomer.getId()) && mPaymentMethod != null && !TextUtils.isEmpty(mPaymentMethod.getId()))
                    result = IuguApiClient.deleteCreditCard(mCustomer.getId(), mPaymentMethod.getId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (mActivity != null) {
                FinishDeleteCreditCardRunnable finishDeleteCreditCardRunnable = new FinishDeleteCreditCardRunnable(result);
                mActivity.runOnUiThread(finishDeleteCreditCardRunnable);
            }
        }
    }

    /**
     * Runs on the UI thread with the delete outcome from the worker.
     */
    private class FinishDeleteCreditCardRunnable implements Runnable {
        boolean success;

        public FinishDeleteCreditCardRunnable(boolean success) {
            this.success = success;
        }

        public void run() {
            // The user may have left this screen while the delete ran.
            if (!isAdded()) return;

            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.GONE);

            String message;
            if (success) {
                message = getString(R.string.credit_card_deleted);
                // On success it reloads the cards, tells the activity which id was removed and
                // pops one screen. On failure it stays on this screen with the error toast.
                mActivity.reloadCreditCards();
                mActivity.notifyCreditCardDeleted(mPaymentMethod.getId());
                goBackToPreviousScreen();
            } else message = getString(R.string.credit_card_delete_error);
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
