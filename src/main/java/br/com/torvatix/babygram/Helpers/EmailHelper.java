/*
 * Opens the user's mail app with a new message addressed to the support contact constant and
 * carrying the given subject.
 */
package br.com.torvatix.babygram.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EmailHelper {

    public static final String STR_CONTACT_EMAIL = "contato@app-support.example";

    public static void composeEmail(Activity activity, String emailSubject) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{STR_CONTACT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // If no app can handle the intent, nothing happens, which avoids the exception
        // startActivity would throw.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

}
