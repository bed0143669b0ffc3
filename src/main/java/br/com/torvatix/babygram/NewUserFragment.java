/*
 * Reads a name, email and password and checks them on the UI thread, then registers the user on a
 * background thread. If DbManager.saveUser returns a user and Globals.updateCurrentUserInfo
 * accepts it, LoginFragment.completeSignIn builds the result Intent with the new-user flag set.
 * Back on the UI thread, LoginFragment.finishSignIn gets that Intent or null, plus the error
 * message, and the progress bar is hidden.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Model.User;

/**
 * Account creation inside LoginActivity. The registration signs the new user in, and LoginActivity
 * ends as LoginFragment ends it, marked as a new user.
 */
public class NewUserFragment extends Fragment {

    private Activity mActivity;

    EditText txtNewUserName, txtNewUserEmail, txtNewUserPassword;
    Button btNewUserCreate;
    TextView txtNewUserHaveAccount;
    ProgressBar newUserProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_user, container, false);

        mActivity = getActivity();

        txtNewUserName = (EditText) view.findViewById(R.id.txtNewUserName);
        txtNewUserEmail = (EditText) view.findViewById(R.id.txtNewUserEmail);
        txtNewUserPassword = (EditText) view.findViewById(R.id.txtNewUserPassword);
        btNewUserCreate = (Button) view.findViewById(R.id.btNewUserCreate);
        txtNewUserHaveAccount = (TextView) view.findViewById(R.id.txtNewUserHaveAccount);
        newUserProgressBar = (ProgressBar) view.findViewById(R.id.newUserProgressBar);

        btNewUserCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });

        txtNewUserHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginFragment is under this one unless the tutorial chose the new-user path.
                FragmentManager fm = getFragmentManager();
                // The cast requires LoginActivity as host; a true flag puts a fresh LoginFragment,
                // kept on the back stack, in place of this one.
                if (((LoginActivity) mActivity).getUserClickedDontHaveAccount())
                    fm.beginTransaction().replace(R.id.loginContainer, new LoginFragment()).addToBackStack(null).commit();
                else
                    fm.popBackStack();
            }
        });

        AnalyticsHelper.trackScreenOpening(AnalyticsHelper.STR_ANALYTICS_PAGE_NEW_USER);

        return view;
    }

    private void createAccount() {
        // Name and email are trimmed, so spaces typed around them neither pass the empty check nor
        // break the email pattern. The password is kept exactly as typed, spaces included.
        final String name = txtNewUserName.getText().toString().trim();
        final String email = txtNewUserEmail.getText().toString().trim();
        final String password = txtNewUserPassword.getText().toString();

        // The checks run in order and stop at the first failure, so one field shows an error at a
        // time; an empty name, for example, hides a bad email until the name is filled.
        if (TextUtils.isEmpty(name)) {
            txtNewUserName.setError(getString(R.string.new_user_invalid_name));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtNewUserEmail.setError(getString(R.string.login_invalid_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            txtNewUserPassword.setError(getString(R.string.login_empty_password));
            return;
        }

        // Also disables the create button, so a second tap cannot start a second registration
        // while this one runs.
        showProgress(true);
        // The network save runs off the UI thread; the Runnable captures the final name, email and
        // password.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = new User();
                user.setName(name);
                user.setEmail(email);
                user.setPassword(password);

                // A user without id is posted to registrations; the answer is the saved user.
                User savedUser = DbManager.saveUser(user, false);
                // The && short-circuits: updateCurrentUserInfo runs only on a non-null user, and
                // its false gives a null result, the same as a failed save.
                final Intent result = savedUser != null && Globals.updateCurrentUserInfo(savedUser) ?
                        LoginFragment.completeSignIn(savedUser, true) : null;
                // View changes must run on the main thread, so the result is handed back through
                // runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gets either the Intent or null together with the error string id, so
                        // success and failure both pass through this one call.
                        LoginFragment.finishSignIn(mActivity, result, R.string.new_user_error);
                        showProgress(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Called around the background save: true shows the spinner and disables the create button,
     * and false restores both.
     */
    private void showProgress(boolean show) {
        newUserProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        btNewUserCreate.setEnabled(!show);
    }
}
