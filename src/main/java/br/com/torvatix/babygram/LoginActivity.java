/*
 * Hosts the login flow: on first creation it opens the tutorial screen for a result, then fills
 * its container with either the new-user fragment or the login fragment, depending on the
 * tutorial's answer. Back presses use a two-step exit. On the root fragment, the first press shows
 * a hint and arms the exit flag for three seconds, and a second press within that window closes
 * the app through the main activity.
 */
package br.com.torvatix.babygram;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

public class LoginActivity extends ActionBarActivity {

    private Globals globals;
    private FragmentManager mFragmentManager;
    /**
     * Request code that ties the tutorial's result back to onActivityResult.
     */
    private static int RESULT_LOGIN = 1;
    private Boolean exit = false;
    private Boolean hasUserClickedDontHaveAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        globals = (Globals) getApplication();

        // A recreated activity gets its fragment back from the saved state, not the tutorial again.
        if (savedInstanceState == null) {
            Intent loginIntent = new Intent(this, LoginTutorialActivity.class);
            startActivityForResult(loginIntent, RESULT_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null && requestCode == RESULT_LOGIN) {
            // The tutorial's flag picks the fragment and is kept so onBackPressed knows which
            // fragment counts as the root.
            hasUserClickedDontHaveAccount = data.getBooleanExtra("ARG_IS_NEW_USER", false);
            Fragment fragment;
            if(hasUserClickedDontHaveAccount)
                fragment = new NewUserFragment();
            else
                fragment = new LoginFragment();
            mFragmentManager = getSupportFragmentManager();
            mFragmentManager.beginTransaction().replace(R.id.loginContainer, fragment).commit();
        }
    }

    /**
     * Called when the activity has detected the user's press of the back
     * key.  The default implementation simply finishes the current activity,
     * but you can override this to do whatever you want.
     */
    @Override
    public void onBackPressed() {
        // A second press within the window closes through the live main activity if Globals has
        // one. Otherwise it starts MainActivity with CLEAR_TOP and ARG_EXIT, so that activity is
        // brought forward with the stack above it cleared and handles the exit itself.
        if(exit){
            MainActivity mainActivity = globals.getMainActivityInstance();
            if(mainActivity != null){
                mainActivity.logoutAndClose();
                finish();
            }
            else{
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ARG_EXIT", true);
                startActivity(intent);
            }
        }
        else{
            int backStackCount = mFragmentManager.getBackStackEntryCount();
            if (backStackCount == 0) {
                Fragment fragment = mFragmentManager.findFragmentById(R.id.loginContainer);
                Boolean isRoot = hasUserClickedDontHaveAccount ? fragment instanceof NewUserFragment :
                        fragment instanceof LoginFragment;
                if(isRoot){
                    Toast.makeText(this, getString(R.string.login_back_message), Toast.LENGTH_SHORT).show();
                    exit = true;
                    // The flag resets after 3000 ms, so a later press starts the two-step exit
                    // over.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {exit = false;}
                    }, 3000);
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    public Boolean getUserClickedDontHaveAccount() { return hasUserClickedDontHaveAccount; }
}
