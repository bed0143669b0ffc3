package br.com.torvatix.babygram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The README's start command (mvn -B test -Dtest=AppStart; the plain test run skips it): launches
 * SplashScreenActivity as its users do, against the stub servers, follows each activity it starts
 * (and each result one hands back), prints each screen's visible texts and saves a PNG of it under
 * target/screens. A first-time user ends on the sign-in screens: the welcome screen's "enter" is
 * tapped, as a user would, to reach the sign-in form.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    private int mScreen;

    @Test
    public void start() throws Exception {
        Deque<Activity> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get());
        boolean entered = false;
        while (!stack.isEmpty() && mScreen < 8) {
            Activity activity = stack.peek();
            Intent next = waitForNextActivity(activity);
            if (next != null) {
                show(activity);
                if (activity.isFinishing()) stack.pop();
                stack.push(Robolectric.buildActivity(classOf(next), next).setup().get());
                continue;
            }
            show(activity);
            if (activity instanceof LoginTutorialActivity && !entered) {
                entered = true;
                activity.findViewById(R.id.btEnter).performClick();
            }
            if (!activity.isFinishing()) break;
            stack.pop();
            ShadowActivity finished = shadowOf(activity);
            if (!stack.isEmpty()) {
                shadowOf(stack.peek()).receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The next activity the app starts from this one, or null when it starts none within a few seconds. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(activity).peekNextStartedActivity() != null) break;
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        mScreen++;
        String name = activity.getClass().getSimpleName();
        System.out.println("=== Screen " + mScreen + ": " + name);
        for (String text : visibleTexts(activity)) {
            System.out.println("    " + text);
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + mScreen + "-" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    (saved " + png + ")");
    }
}
