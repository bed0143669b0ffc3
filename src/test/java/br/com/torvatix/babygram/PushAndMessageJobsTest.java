/*
 * Tests push handling under Robolectric by sending the app a push broadcast carrying in-app
 * message JSON. Each test then checks the notification it raises and what the next MainActivity
 * launch does with the kept message. The helpers build the payload, deliver it and drain the main
 * looper so that the receiver has run before any assertion. The second test covers a message with
 * no image, a payload with no id and one whose expiry day has passed.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class PushAndMessageJobsTest extends AppTestBase {

    private static String day(int fromToday) {
        // The offset is in days, multiplied by 86400000L milliseconds as a long so the product
        // cannot overflow int: day(1) is tomorrow's date and day(-1) yesterday's. Locale.ENGLISH
        // keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** Parse's push broadcast, as its push service hands it to the app's receiver. */
    private static void push(JSONObject data) {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, and the payload travels as a JSON
        // string under the com.parse.Data extra.
        context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // The broadcast is only queued, so idling the main looper runs the receiver before the
        // caller inspects notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject inAppPush(String photo, String expiry) throws Exception {
        // The id "77" is the one the tests look up as the notification id. The photo and expiry
        // values vary per case.
        return new JSONObject().put("message", "Nova mensagem").put("type", "in_app_message").put("name", "promo")
                .put("in_app_message_id", "77").put("iam_title", "Promoção").put("iam_message", "Fotos pela metade do preço")
                .put("iam_photo", photo).put("iam_expiry_date", expiry);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent startedActivity(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pushShowsNotificationAndTheNextStartShowsItsMessageOnce() throws Exception {
        signUp("Push Mother");
        push(inAppPush(photo(1, 1).getPhoto(), day(1)));

        // The notification is found under 77, the payload's in_app_message_id.
        Notification notification = shadowOf(notifications()).getNotification(77);
        assertEquals("Nova mensagem", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());

        // A launch that starts InAppMessageActivity shows that the message from the push was kept
        // for the next start.
        Intent message = startedActivity(launch());
        assertEquals(InAppMessageActivity.class.getName(), message.getComponent().getClassName());
        InAppMessageActivity activity = Robolectric.buildActivity(InAppMessageActivity.class, message).setup().get();
        View spinner = activity.findViewById(R.id.indeterminateProgressBar);
        ImageView image = (ImageView) activity.findViewById(R.id.imgMainImage);
        // Picasso hands its results over after a delay: the clock moves on while waiting.
        waitFor("the image to load", () -> {
            // Each poll moves the clock on by 250 ms, so delayed image callbacks come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return spinner.getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("Promoção", "Fotos pela metade do preço")));

        activity.findViewById(R.id.btClose).performClick();
        assertTrue(activity.isFinishing());
        // After closing, a second launch must start no activity, because the message is shown only
        // once.
        assertNull("shown once", startedActivity(launch()));
    }

    @Test
    public void messageWithoutImageHidesSpinnerAndExpiredOrIncompletePushesShowNothing() throws Exception {
        signUp("Push Rules Mother");
        // A null photo and an empty expiry still give a message, so an empty expiry is not treated
        // as expired.
        push(inAppPush(null, ""));
        Intent message = startedActivity(launch());
        InAppMessageActivity activity = Robolectric.buildActivity(InAppMessageActivity.class, message).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.indeterminateProgressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgMainImage).getVisibility());
        assertTrue(visibleTexts(activity).contains("Fotos pela metade do preço"));

        // Clearing earlier notifications first lets the size check count only what the next push
        // adds.
        notifications().cancelAll();
        JSONObject noId = inAppPush(null, day(1));
        // Without an id, the push must raise no notification and store no message.
        noId.remove("in_app_message_id");
        push(noId);
        assertEquals(0, shadowOf(notifications()).size());
        assertNull("nothing kept", Globals.loadLastInAppMessage());

        // With yesterday as the expiry, the next launch starts nothing.
        push(inAppPush(null, day(-1)));
        assertNull("expired", startedActivity(launch()));
    }
}
