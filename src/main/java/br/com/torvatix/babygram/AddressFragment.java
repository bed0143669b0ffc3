/*
 * Lets the user create or edit a delivery address, fill street, district, city and state from a
 * postal code lookup, save it, make it the default, or delete it. onCreateView binds the controls
 * and reads the address and mode flag from the arguments; onViewCreated then fills the state
 * spinner, wires the listeners, applies fonts and loads the address into the controls. Lookup,
 * save and delete each run on a new worker thread and post a finish runnable back through
 * runOnUiThread, because views may only change on the UI thread. The fields mAddress and
 * mCepResult are shared between these threads. In order-confirmation mode a successful save
 * attaches the address to the order and returns to that screen, and onPause resumes the screen
 * below.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.AddressTypeEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AddressHelper;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.KeyboardHelper;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Model.Address;
import br.com.torvatix.babygram.cep.CepClient;
import br.com.torvatix.babygram.cep.CepResult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment that shows the details of a specific address
 */
public class AddressFragment extends Fragment {

    //region Fields
    private CepResult mCepResult;
    /**
     * Address being edited; null means a new address. SaveAddressRunnable creates it when null
     * and, after a successful save, replaces it with the stored result, so later steps read the
     * saved id from here.
     */
    private Address mAddress;
    ProgressBar indeterminateProgressBar;
    Context mContext;
    Activity mActivity;
    private CurrentUserInfo mCurrentUserInfo;
    /**
     * True only when the arguments carry the order-confirmation flag set to true. It changes where
     * a successful save navigates and makes onPause resume the screen below.
     */
    private boolean mIsOrderConfirmationModeOn;
    //endregion

    //region Controls
    EditText txtRecipient;
    EditText txtCEP;
    EditText txtAddress;
    EditText txtAddressNumber;
    EditText txtAddressExtraInfo;
    EditText txtCounty;
    EditText txtCity;
    Spinner spinnerState;
    TextView txtHeaderTitle;
    TextView txtHeaderSubtitle;
    TextView txtRecipientTitle;
    TextView txtCEPTitle;
    TextView txtAddressTitle;
    TextView txtAddressNumberTitle;
    TextView txtAddressExtraInfoTitle;
    TextView txtCountyTitle;
    TextView txtCityTitle;
    TextView txtStateTitle;
    TextView txtDeleteAddress;
    TextView txtDeliveryDisclaimer;
    ImageView btCEPHelp;
    Button btSaveAddress;
    /**
     * Postal code text for which the last lookup was started. A focus loss with the same text
     * starts no new lookup, so the number and complement typed after a lookup are not cleared
     * again. It starts as null, so the first valid code always triggers a lookup.
     */
    String mLastCep;
    //endregion

    //region Life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached here (attachToRoot false) because the fragment manager adds it.
        // Only controls and arguments are read at this point; filling them waits for
        // onViewCreated, which relies on the fields set here.
        View rootView = inflater.inflate(R.layout.fragment_address, container, false);

        // Cached because every worker runnable uses it to post its finish step back to the UI
        // thread and to build toasts and dialogs.
        mActivity = getActivity();

        // Get controls
        indeterminateProgressBar = (ProgressBar) rootView.findViewById(R.id.indeterminateProgressBar);
        txtHeaderTitle = (TextView) rootView.findViewById(R.id.txtHeaderTitle);
        txtHeaderSubtitle = (TextView) rootView.findViewById(R.id.txtHeaderSubtitle);
        txtRecipientTitle = (TextView) rootView.findViewById(R.id.txtRecipientTitle);
        txtCEPTitle = (TextView) rootView.findViewById(R.id.txtCEPTitle);
        txtAddressTitle = (TextView) rootView.findViewById(R.id.txtAddressTitle);
        txtAddressNumberTitle = (TextView) rootView.findViewById(R.id.txtAddressNumberTitle);
        txtAddressExtraInfoTitle = (TextView) rootView.findViewById(R.id.txtAddressExtraInfoTitle);
        txtCountyTitle = (TextView) rootView.findViewById(R.id.txtCountyTitle);
        txtCityTitle = (TextView) rootView.findViewById(R.id.txtCityTitle);
        txtStateTitle = (TextView) rootView.findViewById(R.id.txtStateTitle);
        txtRecipient = (EditText) rootView.findViewById(R.id.txtRecipient);
        txtCEP = (EditText) rootView.findViewById(R.id.txtCEP);
        txtAddress = (EditText) rootView.findViewById(R.id.txtAddress);
        txtAddressNumber = (EditText) rootView.findViewById(R.id.txtAddressNumber);
        txtAddressExtraInfo = (EditText) rootView.findViewById(R.id.txtAddressExtraInfo);
        txtCounty = (EditText) rootView.findViewById(R.id.txtCounty);
        txtCity = (EditText) rootView.findViewById(R.id.txtCity);
        spinnerState = (Spinner) rootView.findViewById(R.id.spinnerState);
        txtDeleteAddress = (TextView) rootView.findViewById(R.id.txtDeleteAddress);
        txtDeliveryDisclaimer = (TextView) rootView.findViewById(R.id.txtDeliveryDisclaimer);
        btSaveAddress = (Button) rootView.findViewById(R.id.btSaveAddress);
        btCEPHelp = (ImageView) rootView.findViewById(R.id.btCEPHelp);

        // Read once per view creation; the save button refuses to save while this is null.
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        // getArguments is null when the fragment was created without arguments; both reads below
        // guard against that, giving a new address in normal mode.
        Bundle bundle = getArguments();

        // Get the address sent as parameter
        mAddress = bundle != null && bundle.containsKey("ARG_ADDRESS") ?
                (Address) bundle.getParcelable("ARG_ADDRESS") : null;

        // Validate if we're running this fragment on "Order Confirmation" mode
        mIsOrderConfirmationModeOn = bundle != null && bundle.containsKey("ARG_IN_ORDER_CONFIRMATION_MODE")
                && bundle.getBoolean("ARG_IN_ORDER_CONFIRMATION_MODE");

        return rootView;
    }

    /**
     * Order matters: the spinner adapter must exist before loadAddress searches its items for the
     * saved state, and the listeners must be attached before loadAddress sets the postal code, so
     * the text watcher formats it. For example, a stored zip of 01310100 is shown as 01310-100.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Populate spinnerState
        ArrayList<String> states = AddressHelper.getStates();

        // Subclass that applies the regular font to each item view. A new Typeface is built from
        // the asset on every call.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                R.layout.support_simple_spinner_dropdown_item, states) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
                return v;
            }

            // Dropdown rows are also built through super.getView, so they use the same item view
            // and font as the closed spinner.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinnerState.setAdapter(adapter);
        // Start on the first state; loadAddress may then select the saved one.
        spinnerState.setSelection(0);

        // Set view visibility
        txtDeleteAddress.setVisibility(mAddress == null ? View.GONE : View.VISIBLE);

        // Add events
        addListeners();

        // Set control's type face
        setControlsTypeFace();

        // Load address (if exists)
        loadAddress();
    }

    /**
     * Field titles and the header title get the bold face; inputs, subtitle, links and the button
     * get the regular one. Each call builds a new Typeface from the assets.
     */
    private void setControlsTypeFace() {

        // Set texts type face
        txtHeaderTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtHeaderSubtitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtRecipientTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCEPTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtAddressTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtAddressNumberTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtAddressExtraInfoTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCountyTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtCityTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtStateTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtRecipient.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCEP.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtAddress.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtAddressNumber.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtAddressExtraInfo.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCounty.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtCity.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtDeleteAddress.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtDeliveryDisclaimer.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        btSaveAddress.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
    }

    /**
     * Each field is checked when it loses focus, so its error mark appears as the user leaves it.
     * The postal code field is also reformatted while typing and triggers the lookup on focus
     * loss.
     */
    private void addListeners() {

        txtCEP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Only leaving the field counts; gaining focus does nothing.
                if (!hasFocus) {

                    // A lookup needs text that differs from mLastCep and passes validateCep, which
                    // also sets or clears the error mark. For example, 0131 fails, shows the error
                    // and starts nothing, leaving mLastCep unchanged.
                    if (txtCEP != null && txtCEP.getText() != null && !txtCEP.getText().toString().equals(mLastCep)
                            && validateCep()) {

                        // Recorded before the thread starts, so a quick refocus and blur with the
                        // same text does not start a second lookup.
                        mLastCep = txtCEP.getText().toString();
                        loadAddressByCep();
                    }
                }
            }
        });

        txtCEP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reformat on every change. The watcher is removed while setting the text, because
                // setText would call onTextChanged again and recurse. The cursor then moves to the
                // end. For example, typing 013101 becomes 01310-1.
                String formattedText = formatCep(s.toString());
                txtCEP.removeTextChangedListener(this);
                txtCEP.setText(formattedText);
                txtCEP.setSelection(formattedText.length());
                txtCEP.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Recipient, street, number, district and city are checked the same way on focus loss;
        // each check only sets or clears that field's error mark.
        txtRecipient.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    validateRecipient();
                }
            }
        });

        txtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    validateAddress();
                }
            }
        });

        txtAddressNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    validateNumber();
                }
            }
        });

        txtCounty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    validateCounty();
                }
            }
        });

        txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    validateCity();
                }
            }
        });

        btSaveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: network first, then user info, then the fields.
                // validateFields marks every invalid field before the toast.
                if (!NetworkHelper.isOnline(mActivity)) {

                    Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();

                } else if (mCurrentUserInfo == null) {

                    Toast.makeText(mActivity, getString(R.string.user_data_unavailable),
                            Toast.LENGTH_SHORT).show();

                } else if (!validateFields()) {

                    Toast.makeText(mActivity, getString(R.string.address_invalid_info_error),
                            Toast.LENGTH_SHORT).show();

                } else {

                    // Save address
                    SaveAddressRunnable runnable = new SaveAddressRunnable();
                    // The runnable's constructor runs here on the UI thread, so it reads the
                    // controls and disables the button before the thread starts; only the database
                    // save runs on the worker.
                    new Thread(runnable).start();
                }
            }
        });

        // Opens an external help page in a browser. If no activity can handle the intent,
        // startActivity throws and a toast reports it.
        btCEPHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://m.correios.com.br/movel/buscaCep.do"));
                    startActivity(browserIntent);

                } catch (Exception e) {
                    Toast.makeText(mActivity, getString(R.string.browser_error_opening), Toast.LENGTH_SHORT)
                            .show();

                    e.printStackTrace();
                }
            }
        });

        // Shown only when an address was passed in, as set in onViewCreated.
        txtDeleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Hides the spinner when the screen stops; a finish runnable that later returns does
        // nothing once the fragment is no longer added.
        if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.GONE);

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // If we're on "Order Confirmation" mode, resume the previous screen
        // so it can reload the address
        if (mIsOrderConfirmationModeOn) {
            // The host must be MainActivity. The screen below is found by tag, using the class
            // simple name: the addresses list first, otherwise the order confirmation screen.
            // Calling its onResume lets it reload the address.
            FragmentManager fm = ((MainActivity) mActivity).getSupportFragmentManager();
            if (fm != null) {
                Fragment fragment = fm.findFragmentByTag(AddressesFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.onResume();
                } else {
                    fragment = fm.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
                    if (fragment != null) {
                        fragment.onResume();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be an ActionBarActivity; passing null clears any subtitle left by the
        // previous screen.
        ActionBarHelper.setActionBarTitle((ActionBarActivity) mActivity, getString(R.string.title_section_address));
        ActionBarHelper.setActionBarSubtitle((ActionBarActivity) mActivity, null);
    }
    //endregion

    //region Private methods
    private void loadAddress() {

        // The number goes through String.valueOf, so a stored 0 shows as 0. Setting the postal
        // code fires the text watcher, which adds the hyphen.
        if (mAddress != null) {
            txtRecipient.setText(mAddress.getName());
            txtCEP.setText(mAddress.getZip_code());
            txtAddress.setText(mAddress.getStreet());
            txtAddressNumber.setText(String.valueOf(mAddress.getNumber()));
            txtAddressExtraInfo.setText(mAddress.getComplement());
            txtCounty.setText(mAddress.getNeighborhood());
            txtCity.setText(mAddress.getCity());

            // The saved state is matched case-insensitively against the spinner items. If none
            // matches, the selection stays at the first item set in onViewCreated.
            int spinnerCount = spinnerState.getCount();
            for (int i = 0; i < spinnerCount; i++) {
                String opcao = spinnerState.getItemAtPosition(i).toString();
                if (opcao.equalsIgnoreCase(mAddress.getState())) {
                    spinnerState.setSelection(i);
                    break;
                }
            }
        } else {
            // New address: every field starts empty and the state starts at the first item.
            txtRecipient.setText("");
            txtCEP.setText("");
            txtAddress.setText("");
            txtAddressNumber.setText("");
            txtAddressExtraInfo.setText("");
            txtCounty.setText("");
            txtCity.setText("");
            spinnerState.setSelection(0);
        }
    }

    private void loadAddressByCep() {

        // Shown here on the UI thread because the worker cannot touch views;
        // finishLoadAddressByCep hides it.
        if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.VISIBLE);

        new Thread(loadAddressByCep).start();
    }
    //endregion

    //region Private runnables
    private Runnable loadAddressByCep = new Runnable() {
        // Runs on a worker thread. mCepResult is reset to null first, so the finish step never
        // sees an older result. The hyphen is removed before the request, so 01310-100 is sent as
        // 01310100. A result whose isErro is true is treated the same as no result.
        @Override
        public void run() {

            String cep = null;

            mCepResult = null;

            if (txtCEP != null) cep = txtCEP.getText().toString().replaceAll("-", "");
            if (!TextUtils.isEmpty(cep)) mCepResult = CepClient.requestAddressDetails(cep);
            if (mCepResult != null && mCepResult.isErro()) mCepResult = null;

            // The result reaches the views only through the UI thread.
            if (mActivity != null) mActivity.runOnUiThread(finishLoadAddressByCep);
        }
    };

    /**
     * Runs on the UI thread. With a result, it fills street, district and city and selects the
     * state whose text matches the result's state field, ignoring case. Without one, it clears
     * those fields and resets the state to the first item.
     */
    private Runnable finishLoadAddressByCep = new Runnable() {
        @Override
        public void run() {

            if (mCepResult != null) {

                //region Success
                txtAddress.setText(mCepResult.getLogradouro());
                txtCounty.setText(mCepResult.getBairro());
                txtCity.setText(mCepResult.getLocalidade());

                int spinnerCount = spinnerState.getCount();
                for (int i = 0; i < spinnerCount; i++) {
                    String opcao = spinnerState.getItemAtPosition(i).toString();
                    if (opcao.equalsIgnoreCase(mCepResult.getUf())) {
                        spinnerState.setSelection(i);
                        break;
                    }
                }
                //endregion

            } else {

                //region Error
                txtAddress.setText("");
                txtCounty.setText("");
                txtCity.setText("");
                spinnerState.setSelection(0);

                //endregion
            }

            // Number and complement are cleared in both cases, so they are re-entered for the new
            // code.
            txtAddressNumber.setText("");
            txtAddressExtraInfo.setText("");

            // Marks every field still empty, the recipient included, right after the lookup.
            validateFields();

            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.GONE);
        }
    };
    //endregion

    //region Private methods
    private String formatCep(String cep) {

        // Strips every hyphen, then inserts one after the fifth character if the text is longer
        // than five. For example, 01310100 becomes 01310-100 and 01310 stays as is. There is no
        // length cap, so 013101008 becomes 01310-1008. A null or empty input is returned
        // unchanged.
        if (!TextUtils.isEmpty(cep)) {
            cep = cep.replace("-", "");

            if (cep.length() > 5) {
                cep = new StringBuilder(cep).insert(5, "-").toString();
            }
        }
        return cep;
    }

    /**
     * Every check runs, with no short-circuit, so each invalid field gets its own error mark, not
     * just the first one found.
     */
    private boolean validateFields() {

        boolean valid = true;

        if (!validateRecipient()) valid = false;
        if (!validateCep()) valid = false;
        if (!validateAddress()) valid = false;
        if (!validateNumber()) valid = false;
        if (!validateCounty()) valid = false;
        if (!validateCity()) valid = false;

        return valid;
    }

    /**
     * The text is formatted first, so input without a hyphen is accepted: 01310100 becomes
     * 01310-100 and matches. 0131010 becomes 01310-10 and fails, as does any letter. If the
     * control is missing, the result is false and no error is set.
     */
    private boolean validateCep() {

        boolean valid = false;

        if (txtCEP != null && txtCEP.getText() != null) {
            String cepTmp = formatCep(txtCEP.getText().toString());

            if (!cepTmp.matches("[0-9]{5}-[0-9]{3}")) {
                txtCEP.setError(getString(R.string.address_invalid_zipcode));
            } else {
                txtCEP.setError(null);
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Only emptiness is checked, so text made only of spaces counts as filled. The street, number,
     * district and city checks below follow the same rule.
     */
    private boolean validateRecipient() {

        boolean valid = false;

        if (TextUtils.isEmpty(txtRecipient.getText().toString())) {
            txtRecipient.setError(getString(R.string.address_invalid_recipient));
        } else {
            txtRecipient.setError(null);
            valid = true;
        }

        return valid;
    }

    private boolean validateAddress() {

        boolean valid = false;

        if (TextUtils.isEmpty(txtAddress.getText().toString())) {
            txtAddress.setError(getString(R.string.address_invalid));
        } else {
            txtAddress.setError(null);
            valid = true;
        }

        return valid;
    }

    /**
     * Only emptiness is checked here; converting the text to a number happens later, in
     * SaveAddressRunnable.
     */
    private boolean validateNumber() {

        boolean valid = false;

        if (TextUtils.isEmpty(txtAddressNumber.getText().toString())) {
            txtAddressNumber.setError(getString(R.string.address_invalid_number));
        } else {
            txtAddressNumber.setError(null);
            valid = true;
        }

        return valid;
    }

    private boolean validateCounty() {

        boolean valid = false;

        if (TextUtils.isEmpty(txtCounty.getText().toString())) {
            txtCounty.setError(getString(R.string.address_invalid_county));
        } else {
            txtCounty.setError(null);
            valid = true;
        }

        return valid;
    }

    private boolean validateCity() {

        boolean valid = false;

        if (TextUtils.isEmpty(txtCity.getText().toString())) {
            txtCity.setError(getString(R.string.address_invalid_city));
        } else {
            txtCity.setError(null);
            valid = true;
        }

        return valid;
    }

    /**
     * Stores the address id as the user's default on a worker thread; nothing reports back to the
     * UI.
     */
    private void setAddressAsDefault(Address address) {
        SetAddressAsDefaultRunnable runnable = new SetAddressAsDefaultRunnable(address);
        new Thread(runnable).start();
    }

    /**
     * Closes the keyboard, then pops this fragment's back stack if it has entries, otherwise hands
     * the back action to the activity.
     */
    private void goBackToPreviousScreen() {

        if (mActivity != null) {

            KeyboardHelper.closeSoftKeyboard(mActivity);

            FragmentManager fm = getFragmentManager();
            if (fm != null && fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                mActivity.onBackPressed();
            }
        }
    }

    /**
     * Pops entries from the top until the top entry's name equals the order confirmation
     * fragment's tag, ignoring case. That entry is kept, so its screen shows.
     * popBackStackImmediate updates the count before the loop checks it again. If the fragment is
     * not found, nothing is popped; if no entry matches, every entry is popped. Exceptions are
     * printed and the screen stays.
     */
    private void goBackToOrderConfirmationScreen() {

        if (mActivity != null) {

            try {
                KeyboardHelper.closeSoftKeyboard(mActivity);

                FragmentManager fm = getFragmentManager();
                if (fm != null) {

                    Fragment orderConfirmationFragment = fm.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
                    if (orderConfirmationFragment != null) {

                        while (fm.getBackStackEntryCount() > 0) {
                            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);

                            if (!TextUtils.isEmpty(orderConfirmationFragment.getTag()) && !TextUtils.isEmpty(backStackEntry.getName())
                                    && orderConfirmationFragment.getTag().equalsIgnoreCase(backStackEntry.getName())) {
                                break;
                            }

                            fm.popBackStackImmediate();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the confirmation dialog was shown, not when the address was deleted.
     * Deletion happens only after the positive button, on a worker thread. Offline, a toast
     * appears and no dialog is shown.
     */
    private boolean deleteAddress() {

        boolean success = false;

        if (!NetworkHelper.isOnline(mActivity)) {

            Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();

        } else {

            try {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the negative button falls through the
                        // switch and the dialog just closes.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                DeleteAddressRunnable runnable = new DeleteAddressRunnable();
                                new Thread(runnable).start();

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getString(R.string.address_delete_confirmation))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();

                success = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }
    //endregion

    //region Private runnables
    private class SetAddressAsDefaultRunnable implements Runnable {

        /**
         * Set by the constructor on the UI thread and read by run on the worker thread.
         */
        Address address;

        public SetAddressAsDefaultRunnable(Address address) {
            this.address = address;
        }

        @Override
        public void run() {

            // A null address stores nothing.
            if (address != null) {
                Globals.saveUserDefaultAddress(address.getId());
            }
        }
    }

    /**
     * Runs on the UI thread after a save; savedAddress is what DbManager.saveAddress returned,
     * possibly null.
     */
    private class FinishSaveAddressRunnable implements Runnable {

        Address savedAddress;

        public FinishSaveAddressRunnable(Address savedAddress) {
            this.savedAddress = savedAddress;
        }

        @Override
        public void run() {

            // The user may have left this screen while the save ran.
            if (!isAdded()) return;

            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.GONE);
            // Re-enabled on both outcomes, so a failed save can be retried.
            btSaveAddress.setEnabled(true);

            String message;
            // A saved address with an id of at least 1 is the only sign of success here; anything
            // else shows the saving error and stays on this screen.
            if (savedAddress != null && savedAddress.getId() >= 1) {

                try {
                    JSONObject props = new JSONObject();
                    // mAddress was replaced by the saved address before this runnable was posted,
                    // so this is the stored id.
                    props.put("AddressId", mAddress.getId());

                    //Track event Save Address
                    AnalyticsHelper.trackEvent("Save Address",
                            "AddressPage", props);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                message = getString(R.string.address_saved);

                // Each successful save also makes this address the user's default.
                setAddressAsDefault(mAddress);

                ((MainActivity) mActivity).reloadAddresses();

                // In order-confirmation mode the saved id is first attached to the order, then the
                // back stack is popped down to that screen instead of going back by one step.
                if (mIsOrderConfirmationModeOn) {
                    ((MainActivity) mActivity).setAddressOnOrderConfirmation(mAddress.getId());
                    goBackToOrderConfirmationScreen();
                } else {
                    goBackToPreviousScreen();
                }

            } else {
                message = getString(R.string.address_error_saving);
            }

            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread after a delete, with the flag from DeleteAddressRunnable.
     */
    private class FinishDeleteAddressRunnable implements Runnable {

        boolean success;

        public FinishDeleteAddressRunnable(boolean success) {
            this.success = success;
        }

        @Override
        public void run() {

            // The user may have left this screen while the delete ran.
            if (!isAdded()) return;

            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.GONE);

            String message;
            // On success the host reloads its addresses and is told which id was removed before
            // leaving; on failure the screen stays so the user can try again.
            if (success) {
                message = getString(R.string.address_deleted);
                ((MainActivity) mActivity).reloadAddresses();
                ((MainActivity) mActivity).notifyAddressDeleted(mAddress.getId());
                goBackToPreviousScreen();
            } else {

                message = getString(R.string.address_delete_error);
            }

            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    private class DeleteAddressRunnable implements Runnable {

        /**
         * Built on the UI thread from the dialog's click handler, so showing the progress bar here
         * is allowed.
         */
        public DeleteAddressRunnable() {

            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {

            boolean success = false;

            try {
                // With no address, or when DbManager throws, success stays false and the finish
                // step shows the delete error.
                if (mAddress != null) success = DbManager.deleteAddress(mAddress.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The outcome is handed to the UI thread, where FinishDeleteAddressRunnable updates
            // the views and navigation.
            if (mActivity != null) {
                FinishDeleteAddressRunnable runnable = new FinishDeleteAddressRunnable(success);
                mActivity.runOnUiThread(runnable);
            }
        }
    }

    private class SaveAddressRunnable implements Runnable {

        /**
         * Built on the UI thread by the save button, after validateFields passed, so the control
         * values are copied here before the worker thread starts.
         */
        public SaveAddressRunnable() {

            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.VISIBLE);
            // One save at a time: a second tap would save a second new address.
            btSaveAddress.setEnabled(false);

            // A new address is created with the Delivery type; an edited one keeps its type and
            // id.
            if (mAddress == null) {
                mAddress = new Address();
                mAddress.setAddress_type(AddressTypeEnum.Delivery.getTypeValue());
            }

            // Copy controls values to the address object
            mAddress.setName(txtRecipient.getText() != null ? txtRecipient.getText().toString() : null);
            mAddress.setStreet(txtAddress.getText() != null ? txtAddress.getText().toString() : null);
            // An empty number is stored as 0; otherwise the text is parsed as an int.
            mAddress.setNumber(!TextUtils.isEmpty(txtAddressNumber.getText().toString())
                    ? Integer.parseInt(txtAddressNumber.getText().toString()) : 0);
            // The zip is stored without its hyphen, so 01310-100 becomes 01310100; loadAddress
            // shows it again with the hyphen through the text watcher.
            mAddress.setZip_code(txtCEP.getText() != null ? txtCEP.getText().toString().replace("-", "") : null);
            mAddress.setComplement(txtAddressExtraInfo.getText() != null ? txtAddressExtraInfo.getText().toString() : null);
            mAddress.setNeighborhood(txtCounty.getText() != null ? txtCounty.getText().toString() : null);
            mAddress.setCity(txtCity.getText() != null ? txtCity.getText().toString() : null);
            // The state is stored as the text of the selected spinner item, the same text
            // loadAddress later matches against.
            mAddress.setState(spinnerState.getSelectedItem() != null ? spinnerState.getSelectedItem().toString() : null);
        }

        /**
         * Runs on the worker thread; the result is posted back to the UI thread to finish.
         */
        @Override
        public void run() {

            // mAddress is replaced by the saved address; a failed save returns null and keeps it,
            // with its id, for a retry. FinishSaveAddressRunnable reads a null result, or an id
            // below 1, as a failed save.
            Address savedAddress = DbManager.saveAddress(mAddress);
            if (savedAddress != null) mAddress = savedAddress;

            if (mActivity != null) {
                FinishSaveAddressRunnable runnable = new FinishSaveAddressRunnable(savedAddress);
                mActivity.runOnUiThread(runnable);
            }
        }
    }
    //endregion
}
