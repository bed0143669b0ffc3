/*
 * Stores a user id on this device's Parse installation record and saves it in the background.
 */
package br.com.torvatix.babygram.Helpers;

import com.parse.ParseInstallation;

public class ParseHelper {

    public static final String STR_PARSE_PROP_USER_ID = "UserId";
    public static final String STR_PARSE_PROP_GCM_SENDER_ID = "GCMSenderId";

    public static void updateUserId(final int userId) {

        ParseInstallation.getCurrentInstallation().put(STR_PARSE_PROP_USER_ID, userId);
        // Returns before the save has finished.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
