/*
 * Shows the login tutorial with custom fonts and returns RESULT_OK with a boolean ARG_IS_NEW_USER
 * extra. The extra tells LoginActivity whether to show the new-user form (true) or the login form
 * (false).
 */
package br.com.torvatix.babygram;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LoginTutorialActivity extends ActionBarActivity {

    TextView txtHighlight, txtDontHaveAccountButton, txtBottom;
    Button btEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_tutorial);

        txtHighlight = (TextView) findViewById(R.id.txtHighlight);
        txtDontHaveAccountButton = (TextView) findViewById(R.id.txtDontHaveAccountButton);
        txtBottom = (TextView) findViewById(R.id.txtBottom);
        btEnter = (Button) findViewById(R.id.btEnter);

        txtHighlight.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));
        txtDontHaveAccountButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Dosis-Bold.ttf"));
        txtBottom.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Dosis-Bold.ttf"));
        btEnter.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Dosis-Bold.ttf"));

        // Enter means an existing user, so it returns false.
        btEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(false);
            }
        });

        txtDontHaveAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(true);
            }
        });
    }

    /**
     * Both buttons and the back key go through here, so each of them returns RESULT_OK with the
     * flag set rather than a cancelled result.
     */
    private void closeActivity(boolean isNewUser){
        Intent data = new Intent();
        data.putExtra("ARG_IS_NEW_USER", isNewUser);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called when the activity has detected the user's press of the back
     * key.  The default implementation simply finishes the current activity,
     * but you can override this to do whatever you want.
     */
    @Override
    public void onBackPressed() {
        // Back acts like a choice. It sends the new-user form if Globals reports that no account
        // has been created yet, and the login form otherwise.
        closeActivity(!Globals.getHasCreatedAccount());
    }
}
