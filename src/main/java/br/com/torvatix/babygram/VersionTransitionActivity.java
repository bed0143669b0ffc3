/*
 * Shows a notice screen with styled text and two exits, a tutorial button and a close text. Every
 * exit, including the back key, goes through closeActivity, which saves through Globals that the
 * screen was viewed and then finishes. The tutorial button also asks the Globals singleton to open
 * the tutorial once this screen is finishing.
 */
package br.com.torvatix.babygram;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VersionTransitionActivity extends ActionBarActivity {

    TextView txtTitle;
    TextView txtSubtitle;
    TextView txtMessage;
    Button btTutorial;
    /**
     * Declared and cast as a TextView, so the close control is tappable text rather than a Button.
     */
    TextView btClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_version_transition);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        btTutorial = (Button) findViewById(R.id.btTutorial);
        btClose = (TextView) findViewById(R.id.btClose);

        txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));
        txtSubtitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Dosis-Bold.ttf"));
        txtMessage.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));
        btTutorial.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));
        btClose.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Chewy.ttf"));

        // Parses the message string resource as HTML, so markup inside it is shown as formatting.
        txtMessage.setText(Html.fromHtml(getString(R.string.version_transition_message)));

        btTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // closeActivity runs first, so the viewed flag is saved and this screen is
                // finishing before the tutorial opens.
                closeActivity();
                Globals.getInstance().openTutorialActivity();
            }
        });

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
    }

    /**
     * Shared by both click handlers and the back key, so the viewed flag is saved on every way out
     * before the activity finishes.
     */
    private void closeActivity() {
        Globals.saveHasViewedVersionTransitionScreen(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so leaving with the back key also saves the flag;
        // super is not called, because closeActivity already finishes the activity.
        closeActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_version_transition, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything; all other items go to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
