/*
 * Robolectric tests that drive MainActivity as a user would: pictures shared into the app through
 * send intents, the navigation drawer's buttons and log-out, and the my-data screens with a
 * profile save. Helpers serve fake gallery pictures through the shadow content resolver, wrap them
 * in single or multiple send intents, read uploaded bytes back by URL and read the message of the
 * newest showing dialog. Each test signs up first, launches activities, and then waits with
 * waitFor until the backend or the Globals state shows the result, because uploads and saves
 * finish after the click returns.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import br.com.torvatix.babygram.ApiParameters.IdKey;
import br.com.torvatix.babygram.ApiParameters.PrintOrderParam;
import br.com.torvatix.babygram.Enums.PostStatusEnum;
import br.com.torvatix.babygram.Model.Address;
import br.com.torvatix.babygram.Model.Mother;
import br.com.torvatix.babygram.Model.Post;

public class DrawerJobsTest extends AppTestBase {

    /** A gallery picture; its bytes wait for the latch, if one is given, as a slow provider would. */
    static Uri picture(int id, CountDownLatch latch) throws Exception {
        // The numeric id becomes the last path segment of the Uri, and the tests look up
        // Globals.getUnsavedPosts() by that same number, as in get(911).
        return picture("content://media/external/images/media/" + id, latch);
    }

    static Uri picture(String address, CountDownLatch latch) throws Exception {
        Uri uri = Uri.parse(address);
        // Every picture serves a 40x30 PNG, and the first test compares the uploaded bytes with
        // png(40, 30), so both sizes must stay equal.
        byte[] bytes = png(40, 30);
        // A supplier is registered rather than a single stream, so each open gets a fresh stream
        // that starts at the first byte.
        shadowOf(Globals.getInstance().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new FilterInputStream(new ByteArrayInputStream(bytes)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        try {
                            // With a latch, each bulk read blocks until countDown, which holds an
                            // upload at its first read so the test can watch it in progress; a
                            // null latch reads straight through.
                            if (latch != null) latch.await();
                        } catch (InterruptedException e) {
                            // Interruption is rethrown as IOException because read may throw only
                            // that checked type.
                            throw new IOException(e);
                        }
                        return super.read(b, off, len);
                    }
                });
        return uri;
    }

    static Intent share(Uri... pictures) {
        // One picture gives ACTION_SEND with one Uri extra, and any other count gives
        // ACTION_SEND_MULTIPLE with an ArrayList; zero pictures also takes the multiple branch,
        // with an empty list.
        Intent intent = new Intent(pictures.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/png");
        if (pictures.length == 1) intent.putExtra(Intent.EXTRA_STREAM, pictures[0]);
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(pictures)));
        return intent;
    }

    static byte[] download(String url) throws Exception {
        // Reads the whole body at the URL so the stored photo can be compared with what was
        // shared.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is dismissed, so an assertEquals
        // against an expected message fails on the value rather than on a cast or a null view.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void sharedImagesAreQueuedAndUploadedFromTheTimeline() throws Exception {
        signUp("Eva Share");
        // One shared picture opens the grouped timeline and yields exactly one post whose bytes
        // match the shared image.
        MainActivity main = launch(share(picture(901, null)));
        assertTrue(shown(main) instanceof GroupedTimelineFragment);
        waitFor("the shared photo on the server", () -> DbManager.getPosts(1, 10).size() == 1);
        assertArrayEquals(png(40, 30), download(DbManager.getPosts(1, 1).get(0).getPhoto()));

        // Two more pictures bring the total to three posts, and the queue of unsaved posts must
        // then drain.
        MainActivity again = launch(share(picture(902, null), picture(903, null)));
        assertTrue(shown(again) instanceof GroupedTimelineFragment);
        waitFor("both shared photos on the server", () -> DbManager.getPosts(1, 10).size() == 3);
        waitFor("the queue to empty", () -> Globals.getUnsavedPosts().isEmpty());

        // photos whose Uris end in no number are not taken for one another
        launch(share(picture("content://media/external/shared/first.png", null), picture("content://media/external/shared/second.png", null)));
        waitFor("both named photos on the server", () -> DbManager.getPosts(1, 10).size() == 5);
    }

    @Test
    public void aShareWaitsForRunningUploadsAndAsksAboutDuplicates() throws Exception {
        signUp("Flor Share");
        CountDownLatch slow = new CountDownLatch(1);
        // Only a's stream waits on the latch, so a stays InProgress while b is shared.
        Uri a = picture(911, slow), b = picture(912, null);
        MainActivity first = launch(share(a));
        waitFor("a's upload to start", () -> Globals.getUnsavedPosts().get(911).getStatus() == PostStatusEnum.InProgress);
        first.findViewById(R.id.btNavDrawerMyData).performClick();

        MainActivity second = launch(share(b));
        // While a is still uploading, the new share is answered by a dialog and b never enters the
        // queue.
        assertEquals(second.getString(R.string.pictures_should_wait_current_uploads), dialogMessage());
        assertFalse(Globals.getUnsavedPosts().containsKey(912));
        second.findViewById(R.id.btNavDrawerMyData).performClick();
        // Releasing the latch lets a's reads finish and its status reach Completed.
        slow.countDown();
        waitFor("a's upload to end", () -> Globals.getUnsavedPosts().get(911).getStatus() == PostStatusEnum.Completed);

        MainActivity third = launch(share(a, b));
        // Sharing a again together with b counts a as a duplicate; the positive button continues
        // without it, so only b uploads, for two posts in all.
        assertEquals(third.getString(R.string.pictures_continue_whitout_duplicated), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("only b uploaded next", () -> Globals.getUnsavedPosts().isEmpty() && DbManager.getPosts(1, 10).size() == 2);
    }

    @Test
    public void drawerButtonsOpenTheirScreensAndLogOutEndsTheSession() throws Exception {
        signUp("Gabi Drawer");
        MainActivity empty = launch();
        // With no posts yet, the print and print-history buttons start disabled.
        assertFalse(empty.findViewById(R.id.btNavDrawerPrint).isEnabled());
        assertFalse(empty.findViewById(R.id.btNavDrawerPrintOrders).isEnabled());

        // One photo and one print order on an address are enough for the next launch to enable
        // both buttons.
        Post post = photo(40, 30);
        Address address = new Address();
        address.setName("Casa");
        address.setStreet("Rua A");
        address.setNumber(10);
        address.setCity("Recife");
        address.setState("PE");
        address.setZip_code("50000000");
        PrintOrderParam order = new PrintOrderParam(new ArrayList<>(Arrays.asList(new IdKey(post.getId()))));
        order.setAddress_id(DbManager.saveAddress(address).getId());
        assertNotNull(DbManager.createNewPrintOrder(order));

        MainActivity main = launch();
        assertTrue(main.findViewById(R.id.btNavDrawerPrint).isEnabled());
        assertTrue(main.findViewById(R.id.btNavDrawerPrintOrders).isEnabled());
        // Parallel arrays: the button at each index must open the fragment at the same index, and
        // the print button is expected to show GroupedTimelineFragment.
        int[] buttons = {R.id.btNavDrawerSendPhoto, R.id.btNavDrawerPrint, R.id.btNavDrawerPrintOrders, R.id.btNavDrawerMyData};
        Class<?>[] screens = {PicturesFragment.class, GroupedTimelineFragment.class, PrintHistoryFragment.class, MyDataFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Copied into a local so the lambda captures an effectively final value while i keeps
            // changing.
            Class<?> screen = screens[i];
            waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)));
        }

        // an older MainActivity that ends does not take the newer one's place in Globals
        ActivityController<MainActivity> older = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(older.get()).clearNextStartedActivities();
        MainActivity newer = launch();
        older.destroy();
        assertSame(newer, Globals.getInstance().getMainActivityInstance());

        // The token is kept before log-out so the test can later check that the server no longer
        // knows it.
        String token = Globals.getCurrentUserInfo().getUserToken();
        main.findViewById(R.id.btNavDrawerLogout).performClick();
        // Log-out finishes the activity and resets the user id to 0 at once, while the server-side
        // sign-out is awaited separately.
        assertTrue(main.isFinishing());
        assertEquals(0, Globals.getCurrentUserInfo().getUserId());
        waitFor("the sign-out", () -> DbManager.getUserByAuthenticationToken(token) == null);
        // A launch after log-out sends the user on to LoginActivity.
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myDataOpensItsScreensAndMyProfileSavesNameAndPhoto() throws Exception {
        signUp("Hana Perfil");
        MainActivity main = launch();
        // Parallel arrays again; each pass reopens my data first because each button replaces that
        // screen.
        int[] buttons = {R.id.btMyDataKids, R.id.btMyDataInvites, R.id.btMyDataFriends, R.id.btMyDataProfile};
        Class<?>[] screens = {KidSelectorFragment.class, RelationshipsFragment.class, FriendsFragment.class, MyProfileFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(R.id.btNavDrawerMyData).performClick();
            waitFor("my data", () -> shown(main) instanceof MyDataFragment);
            main.findViewById(buttons[i]).performClick();
            Class<?> screen = screens[i];
            waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)));
        }

        EditText firstName = (EditText) main.findViewById(R.id.txtMyProfileFirstName);
        EditText lastName = (EditText) main.findViewById(R.id.txtMyProfileLastName);
        // The form fills in after the screen shows, so the first name is awaited before the last
        // name is read.
        waitFor("the mother's name", () -> "Hana".equals(firstName.getText().toString()));
        assertEquals("Perfil", lastName.getText().toString());
        firstName.setText("Hanna");
        main.findViewById(R.id.txtMyProfileChangePhoto).performClick();
        // The change-photo click starts a chooser, which is answered with RESULT_OK and the
        // picture's Uri as data, as a gallery pick would answer it.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(picture(921, null)));
        main.findViewById(R.id.btMyProfileSave).performClick();

        int motherId = Globals.getCurrentUserInfo().getMotherId();
        // The saved name is the first and last names joined by a space, here the edited first name
        // with the unchanged last name.
        waitFor("the saved profile", () -> "Hanna Perfil".equals(DbManager.getMotherById(motherId).getName()));
        Mother mother = DbManager.getMotherById(motherId);
        // The avatar must point at the backend's photos path and download as non-empty content.
        assertTrue(mother.getAvatar(), mother.getAvatar().startsWith("http://api.babyphotos.example/photos/"));
        assertTrue(download(mother.getAvatar()).length > 0);

        // a save cancelled before it runs says so, and the button is on again
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        main.findViewById(R.id.btMyProfileSave).performClick();
        // Cancelling that dialog must bring up the cancelled toast and turn the save button back
        // on.
        ShadowDialog.getLatestDialog().cancel();
        waitForToast(R.string.my_profile_cancelled_by_user);
        assertTrue(main.findViewById(R.id.btMyProfileSave).isEnabled());
    }
}
