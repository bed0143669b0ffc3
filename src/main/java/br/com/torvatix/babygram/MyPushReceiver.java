/*
 * Handles Parse push broadcasts: for the RECEIVE action it parses the JSON payload, posts a system
 * notification, and reports the push to analytics. In-app-message pushes are also stored through
 * Globals. The static notification id is shared state: onReceive sets it from the payload before
 * showNotification reads it. Exceptions are logged or printed and then swallowed, so a bad push
 * never escapes the receiver.
 */
package br.com.torvatix.babygram;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.notification.InAppMessage;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends ParsePushBroadcastReceiver {
    private static final String TAG = "MyPushReceiver";
    /**
     * Read by showNotification as the notification id. Pushes with the same numeric id replace
     * each other's notification, and pushes whose id is not numeric all share 54321.
     */
    private static int mNotificationId = 54321;

    /**
     * Does not call super, so Parse's own handling of the push does not run. Anything thrown below
     * is caught by the outer catch and only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
            } else {
                String action = intent.getAction();
                Log.d(TAG, "got action " + action);

                if (action.equals("com.parse.push.intent.RECEIVE")) {
                    Bundle extras = intent.getExtras();

                    if (extras != null) {
                        // Parse delivers the push payload as a JSON string under this extra.
                        String data = extras.getString("com.parse.Data");

                        try {
                            JSONObject jsonObject = new JSONObject(data);

                            // getString throws JSONException when message, type, name or the id
                            // key is absent, which skips both the notification and the analytics.
                            String message = jsonObject.getString("message");
                            String type = jsonObject.getString("type");
                            String name = jsonObject.getString("name");
                            // The id key depends on the type. For example, type "photo" reads
                            // "photo_id", and the same key is reused as an analytics property
                            // name.
                            String typeId = String.format("%1$s_id", type);
                            String id = jsonObject.getString(typeId);
                            // Status is optional; isNull is true both for a missing key and for a
                            // JSON null.
                            String status = jsonObject.isNull("status") ? null : jsonObject.getString("status");

                            if (!TextUtils.isEmpty(message)
                                    && !TextUtils.isEmpty(type)
                                    && !TextUtils.isEmpty(name)
                                    && !TextUtils.isEmpty(id)) {
                                try {
                                    // For example, "42" gives notification id 42. "abc" fails to
                                    // parse and resets the field to the default, so an id left
                                    // over from an earlier push is not reused.
                                    mNotificationId = Integer.parseInt(id);
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                    mNotificationId = 54321;
                                }

                                // Must come after the id assignment above, since showNotification
                                // reads the static field.
                                showNotification(context, message);

                                /* Create the analytics data. */
                                JSONObject properties = new JSONObject();

                                properties.put("Type", type);
                                properties.put("Name", name);
                                properties.put(typeId, id);

                                if (!TextUtils.isEmpty(status))
                                    properties.put("Status", status);

                                /* Save the in-app message if exists. */
                                if (type.equalsIgnoreCase("in_app_message")) {
                                    String iamTitle = jsonObject.isNull("iam_title") ? null : jsonObject.getString("iam_title");
                                    String iamMessage = jsonObject.isNull("iam_message") ? null : jsonObject.getString("iam_message");
                                    String iamPhoto = jsonObject.isNull("iam_photo") ? null : jsonObject.getString("iam_photo");
                                    String iamExpire = jsonObject.isNull("iam_expiry_date") ? null : jsonObject.getString("iam_expiry_date");

                                    InAppMessage iam = new InAppMessage(iamTitle, iamMessage, iamExpire, iamPhoto);

                                    // Stored even when every field is null; only non-empty fields
                                    // are copied into the analytics properties below.
                                    Globals.saveLastInAppMessage(iam);

                                    if (!TextUtils.isEmpty(iamTitle)) properties.put("IamTitle", iamTitle);
                                    if (!TextUtils.isEmpty(iamMessage)) properties.put("IamMessage", iamMessage);
                                    if (!TextUtils.isEmpty(iamPhoto)) properties.put("IamPhoto", iamPhoto);
                                    if (!TextUtils.isEmpty(iamExpire)) properties.put("IamExpiryDate", iamExpire);
                                }

                                // Only reached when message, type, name and id are all non-empty.
                                AnalyticsHelper.trackEvent("Push Notification", "", properties);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ee) {
            // Logged at debug level only, and no notification is posted.
            Log.d(TAG, "Exception: " + ee.getMessage());
        }
    }

    /**
     * Returns without posting anything if the context is null or the message is empty.
     */
    private void showNotification(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message))
            return;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_white)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setTicker(context.getString(R.string.app_name))
                .setWhen(0)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);

        // Tapping opens SplashScreenActivity with the parent chain declared for MainActivity
        // beneath it on the back stack.
        Intent resultIntent = new Intent(context, SplashScreenActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent. Its extras are overwritten on each post, and this intent carries none.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }
}
