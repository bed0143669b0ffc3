/*
 * Drives the sign-in screen: onCreateView binds the fields and wires each control to one of three
 * flows, credentials, Facebook and password reset, or to the new-user screen. Each flow checks its
 * input on the UI thread, shows the progress bar, runs the blocking LoginHelper call on a new
 * thread and posts the outcome back with mActivity.runOnUiThread. A Facebook login that needs its
 * own screen comes back through onActivityResult, which hands it to the session so that
 * mFacebookCallback carries on. The static completeSignIn and finishSignIn turn a successful
 * authentication into LoginActivity's result.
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
import android.widget.Toast;

import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.FacebookAuthResult;
import br.com.torvatix.babygram.Helpers.LoginHelper;
import br.com.torvatix.babygram.Helpers.RelationshipHelper;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;
import br.com.torvatix.babygram.Model.User;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sign in inside LoginActivity: e-mail and password, Facebook, and the password reset. A successful
 * sign in ends LoginActivity with RESULT_OK and the extras MainActivity.onActivityResult reads.
 */
public class LoginFragment extends Fragment {

    /**
     * Set in onCreateView before any listener can fire; the worker threads post their results back
     * through this reference.
     */
    private Activity mActivity;

    EditText txtLoginEmail, txtLoginPassword;
    Button btLogin, btLoginFacebook;
    TextView txtLoginForgotPassword, txtLoginNewUser;
    ProgressBar loginProgressBar;

    /**
     * Given to Session.openActiveSession and run on each session state change, not just once.
     */
    private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Only the first opening signs in; token updates call back again with another state.
            if (state == SessionState.OPENED)
                signInWithFacebook(session.getAccessToken());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        mActivity = getActivity();

        txtLoginEmail = (EditText) view.findViewById(R.id.txtLoginEmail);
        txtLoginPassword = (EditText) view.findViewById(R.id.txtLoginPassword);
        btLogin = (Button) view.findViewById(R.id.btLogin);
        btLoginFacebook = (Button) view.findViewById(R.id.btLoginFacebook);
        txtLoginForgotPassword = (TextView) view.findViewById(R.id.txtLoginForgotPassword);
        txtLoginNewUser = (TextView) view.findViewById(R.id.txtLoginNewUser);
        loginProgressBar = (ProgressBar) view.findViewById(R.id.loginProgressBar);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithCredentials();
            }
        });

        btLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                // An already open session reuses its token and skips the Facebook screen;
                // otherwise a session is opened asking for the email permission, and passing this
                // fragment routes the login screen's result to onActivityResult below.
                if (session != null && session.isOpened())
                    signInWithFacebook(session.getAccessToken());
                else
                    Session.openActiveSession(mActivity, LoginFragment.this, true, Arrays.asList("email"), mFacebookCallback);
            }
        });

        txtLoginForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        txtLoginNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NewUserFragment is under this one when the tutorial chose the new-user path.
                FragmentManager fm = getFragmentManager();
                // When the tutorial chose the new-user path, popping the back stack returns to the
                // NewUserFragment already there instead of stacking a second copy.
                if (((LoginActivity) mActivity).getUserClickedDontHaveAccount())
                    fm.popBackStack();
                else
                    fm.beginTransaction().replace(R.id.loginContainer, new NewUserFragment()).addToBackStack(null).commit();
            }
        });

        AnalyticsHelper.trackScreenOpening(AnalyticsHelper.STR_ANALYTICS_PAGE_LOGIN);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands Facebook's login activity result to the session, which then calls mFacebookCallback.
        Session session = Session.getActiveSession();
        if (session != null)
            session.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    private void signInWithCredentials() {
        // The email is trimmed, but the password is not, so leading or trailing spaces in it
        // count.
        final String email = txtLoginEmail.getText().toString().trim();
        final String password = txtLoginPassword.getText().toString();

        // Input is checked before any network call; setError shows the message on the field, and
        // returning keeps the progress bar hidden.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtLoginEmail.setError(getString(R.string.login_invalid_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            txtLoginPassword.setError(getString(R.string.login_empty_password));
            return;
        }

        // Disabling both sign-in buttons keeps a second request from starting while this thread
        // runs.
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // completeSignIn runs here, off the UI thread, because it reads DbManager; a null
                // result stands for failed credentials.
                final Intent result = LoginHelper.authenticateUserByCredentials(email, password) ?
                        completeSignIn(null, false) : null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the activity finishes anyway; hiding the progress afterwards
                        // only matters when the error toast is shown.
                        finishSignIn(mActivity, result, R.string.login_invalid_credentials);
                        showProgress(false);
                    }
                });
            }
        }).start();
    }

    private void signInWithFacebook(final String facebookAccessToken) {
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FacebookAuthResult authResult = LoginHelper.authenticateUserByFacebookAccessToken(facebookAccessToken);
                // A null authResult or a failed authentication both give a null result; isNewUser
                // picks the sign-up path in completeSignIn.
                final Intent result = authResult != null && authResult.isAuthenticated() ?
                        completeSignIn(null, authResult.isNewUser()) : null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishSignIn(mActivity, result, R.string.login_facebook_error);
                        showProgress(false);
                    }
                });
            }
        }).start();
    }

    private void resetPassword() {
        final String email = txtLoginEmail.getText().toString().trim();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtLoginEmail.setError(getString(R.string.login_invalid_email));
            return;
        }

        // The forgot-password screen is tracked only once the email passes the check, so invalid
        // taps are not counted.
        AnalyticsHelper.trackScreenOpening(AnalyticsHelper.STR_ANALYTICS_PAGE_FORGOT_PASSWORD);
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The toast shows success or error either way, so the user always learns the
                // outcome.
                final boolean success = LoginHelper.resetPassword(email);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, success ? R.string.login_reset_password_success :
                                R.string.login_reset_password_error, Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Only the two sign-in buttons are disabled; the forgot-password and new-user texts stay
     * clickable while a request runs.
     */
    private void showProgress(boolean show) {
        loginProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        btLogin.setEnabled(!show);
        btLoginFacebook.setEnabled(!show);
    }

    /**
     * Runs off the UI thread once Globals holds the signed-in user: tracks the sign in or sign up
     * and builds LoginActivity's result. A new user carries ARG_IS_NEW_USER and the invitations
     * waiting for the new mother (ARG_RELATIONSHIPS), for the profile-then-kid path.
     */
    static Intent completeSignIn(User user, boolean isNewUser) {
        // Holds the token of the just-authenticated user, which is used to load the User when the
        // caller passes none.
        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();
        if (user == null)
            user = DbManager.getUserByAuthenticationToken(currentUserInfo.getUserToken());

        if (user != null) {
            if (isNewUser)
                AnalyticsHelper.trackSignUp(user);
            else
                AnalyticsHelper.trackSignIn(user, currentUserInfo.getKids() != null ? currentUserInfo.getKids().size() : 0);
        }

        // Only whether any post or print order exists is used: a null or empty list gives false
        // for the extra.
        ArrayList<Post> posts = DbManager.getPosts(1, 1);
        ArrayList<PrintOrder> printOrders = DbManager.getPrintOrders(1, 1);

        Intent data = new Intent();
        data.putExtra("ARG_HAS_PHOTOS", posts != null && posts.size() > 0);
        data.putExtra("ARG_HAS_PRINT_ORDERS", printOrders != null && printOrders.size() > 0);
        data.putExtra("ARG_IS_NEW_USER", isNewUser);
        // The pending invitations are fetched only for a new user, so an existing user's result
        // has no ARG_RELATIONSHIPS extra.
        if (isNewUser)
            data.putParcelableArrayListExtra("ARG_RELATIONSHIPS", RelationshipHelper.getPendingRelationships());
        return data;
    }

    /**
     * On the UI thread: a result ends LoginActivity with RESULT_OK; none shows the error message.
     */
    static void finishSignIn(Activity activity, Intent result, int errorMessageId) {
        // A null result means the sign in failed, so the activity stays open and only the toast is
        // shown.
        if (result != null) {
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getString(errorMessageId), Toast.LENGTH_SHORT).show();
        }
    }
}
