/*
 * Stand-in for the UserVoice SDK (com.uservoice.uservoicesdk), which the package registry does not
 * serve: instead of the SDK's own feedback screens it opens the app's feedback page in a browser.
 */
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice {

    private static final String FEEDBACK_URL = "https://babyphotos.example/feedback";

    public static void launchUserVoice(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FEEDBACK_URL)));
    }
}
