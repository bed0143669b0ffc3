/*
 * Checks and requests the Facebook publish_actions permission on the SDK's active session.
 * checkPermissions is false when no session exists. requestPermissions asks for the permission
 * only on an opened session and otherwise shows a short toast saying the session is closed.
 */
package br.com.torvatix.babygram.Helpers;

import android.app.Activity;
import android.widget.Toast;

import br.com.torvatix.babygram.R;

import com.facebook.Session;

import java.util.Arrays;
import java.util.List;

public class FacebookHelper {

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    public static boolean checkPermissions() {

        Session s = Session.getActiveSession();

        if (s != null) {
            return s.getPermissions().contains("publish_actions");
        } else
            return false;

    }

    public static void requestPermissions(Activity mActivity) {

        Session session = Session.getActiveSession();

        // The request needs an opened session; a session that exists but is not open also gets the
        // toast.
        if (session != null && session.isOpened()) {

            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(mActivity, PERMISSIONS);
            session.requestNewPublishPermissions(newPermissionsRequest);

        } else {
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.facebook_share_session_closed),
                    Toast.LENGTH_SHORT)
                    .show();
        }

    }

}
