package br.com.torvatix.babygram;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.squareup.picasso.Picasso;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.Upload;
import br.com.torvatix.babygram.Model.User;
import br.com.torvatix.babygram.stubs.StubServers;

/**
 * What the job tests share: the stub servers, new accounts made through the app's own sign-up,
 * the app started from its launcher, and waiting for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final AtomicInteger sAccounts = new AtomicInteger();

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    /**
     * Picasso's singleton outlives the test's application, and Robolectric drops its stats
     * thread's queued messages at the end of a test, which can leave that thread dead for the
     * next test: each test gets its own.
     */
    @After
    public void forgetPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * The MainActivities of earlier tests are never destroyed, so their receivers stay registered
     * with the support library's LocalBroadcastManager, a singleton kept across tests: a new one
     * lets only this test's MainActivity receive the uploads' broadcasts.
     */
    @Before
    public void forgetEarlierActivities() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the latest toast shows this message. */
    public static void waitForToast(int messageId) {
        String message = Globals.getInstance().getString(messageId);
        waitFor("the message " + message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An e-mail address no other test has used in this run. */
    public static String newEmail(String name) {
        return name.toLowerCase().replace(' ', '.') + "." + System.nanoTime() + "." + sAccounts.incrementAndGet() + "@example.com";
    }

    /** A new account on the backend, signed in as NewUserFragment signs it in. */
    public static User signUp(String name) {
        User user = new User();
        user.setName(name);
        user.setEmail(newEmail(name));
        user.setPassword("secret123");
        User saved = DbManager.saveUser(user, false);
        assertNotNull("sign-up refused", saved);
        saved.setEmail(user.getEmail());
        saved.setPassword(user.getPassword());
        assertTrue(Globals.updateCurrentUserInfo(saved));
        return saved;
    }

    /** Starts SplashScreenActivity with the intent and follows it to the MainActivity it opens. */
    public static MainActivity launch(Intent intent) {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        waitFor("the splash screen to open MainActivity",
                () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The fragment MainActivity shows in its container. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until MainActivity shows a fragment of this type, with its view, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return (T) shown(main);
    }

    /** A black PNG picture of this size. */
    public static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** A photo on the signed-in user's timeline, stored as TransferController stores one. */
    public static Post photo(int width, int height) throws Exception {
        Upload upload = new Upload();
        upload.setPhoto(Base64.getEncoder().encodeToString(png(width, height)));
        Post post = PostHelper.saveNewPost(PostHelper.getNewDefaultPost(), DbManager.saveUpload(upload).getId());
        assertNotNull(post);
        return post;
    }

    /** The texts of the shown TextViews (buttons included) under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }
}
