/*
 * Runs MainActivity's grouped and detailed timelines, the photo preview and the photo viewer end
 * to end under Robolectric with native graphics, so bitmaps read back from shared or saved files
 * keep their real sizes. Each test signs up a mother, saves 300x200 photo posts through posts,
 * launches MainActivity and then polls with waitFor, because the views may not be filled in when
 * launch returns. The grid lists posts newest first after one extra leading item, so grid position
 * p holds the post saved p-th from the end. isPhoto and the size checks rely on the 300x200 shape
 * that posts gives every photo.
 */
package br.com.torvatix.babygram;

import static br.com.torvatix.babygram.PictureAndUploadJobsTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Helpers.TouchImageView;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.Relationship;
import br.com.torvatix.babygram.Model.User;

/**
 * The grouped timeline (GroupedTimelineFragment) and the detailed one (DetailedTimelineFragment)
 * over posts uploaded as TransferController uploads them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineJobsTest extends AppTestBase {

    @Before
    public void device() throws Exception {
        // Runs before each test, so every test starts with the gallery that
        // PictureAndUploadJobsTest installs.
        PictureAndUploadJobsTest.Gallery.install();
    }

    @Test
    public void theGroupedTimelineSelectsWithTheRunningCostAndSharesDownloadsAndDeletes() throws Exception {
        signUp("Grouped Mother");
        // Saved in order "1" to "11", so index 10 is the newest post and sits first in the grid.
        ArrayList<Post> posts = posts("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        MainActivity main = launch();
        // Waits for 11 posts, which is 12 adapter items counting the leading one.
        RecyclerView grid = grid(main, 11);
        TextView notice = (TextView) main.findViewById(R.id.txtInternalNotification);

        // one photo selected costs the first tier's price
        cell(grid, 1).performClick();
        // One photo at 2.50 formats the notice with 1 and brl(2.5).
        assertEquals(cost(main, 1, 2.50), notice.getText().toString());
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btShareSelectedPosts).isVisible());
        // Position 1 is the first post after the leading item, which is the newest, posts.get(10).
        assertEquals(posts.get(10).getId(), item(grid, 1).getId());

        // share: its file goes out with ACTION_SEND, and is deleted when the chooser returns
        shadowOf(main).clickMenuItem(R.id.btShareSelectedPosts);
        // Polls with peek so the chooser intent stays queued for getNextStartedActivity to take.
        waitFor("the share chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Intent.createChooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so that is where
        // the file is found.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // A width of 300 shows that the file holds the photo at the size photo(300, 200) gave it.
        assertEquals(300, decode(shared).getWidth());
        // Feeds the chooser's result back into the activity; the next assertion proves that this
        // result is what deletes the shared file.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(shared.exists());

        // download: saved under Pictures
        shadowOf(main).clickMenuItem(R.id.btDownloadSelectedPosts);
        waitForToast(R.string.grouped_timeline_download_completed);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "babygram").listFiles();
        // Exactly one file, because exactly one post is selected.
        assertEquals(1, saved.length);
        assertEquals(200, decode(saved[0]).getHeight());

        // delete: hidden on the server, gone after a reload
        shadowOf(main).clickMenuItem(R.id.btDeleteSelectedPosts);
        // Confirms the delete dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.timeline_delete_posts_success);
        // Ten of the eleven posts are left once the selected one is hidden.
        assertEquals(10, DbManager.getPosts(1, Integer.MAX_VALUE).size());
        // After the delete the selection is empty, so the share action and the print button are
        // hidden.
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btShareSelectedPosts).isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.fabPrint).getVisibility());
        // The drawer's print entry reloads the grouped timeline, which is why grid is looked up
        // again.
        main.findViewById(R.id.btNavDrawerPrint).performClick();
        grid = grid(main, 10);
        // With posts.get(10) gone, the newest post left is posts.get(9).
        assertEquals(posts.get(9).getId(), item(grid, 1).getId());

        // completing the selection takes all ten, at the ten-photo tier's price
        shadowOf(main).clickMenuItem(R.id.btCompletePhotosSelection);
        // Ten photos at the ten-photo tier's 2.00 format as 10 and brl(20.0), a lower unit price
        // than the 2.50 of one photo.
        assertEquals(cost(main, 10, 2.00), notice.getText().toString());
    }

    @Test
    public void theDetailedTimelinePagesThroughHerPostsAndAFriendsAndATapOpensThePreview() throws Exception {
        User mother = signUp("Detailed Mother");
        // From here the friend is the signed-in user, so "at the beach" is her post and the
        // invitation goes from her to the mother's e-mail.
        signUp("Detailed Friend");
        posts("at the beach");
        Relationship invitation = new Relationship();
        invitation.setInvitee_name("Mother");
        invitation.setInvitee_email(mother.getEmail());
        invitation = DbManager.saveRelationship(invitation);
        // Switches the current user back to the mother before she accepts, so the acceptance and
        // the later posts are hers.
        Globals.updateCurrentUserInfo(mother);
        DbManager.acceptRelationship(invitation.getId());
        ArrayList<Post> posts = posts("first bath", "first smile");
        MainActivity main = launch();

        // her timeline, newest first; a tap on the photo opens the preview, where she may edit
        Globals.getInstance().openDetailedTimelineFragment(null);
        ViewPager pager = pager(main, 2);
        // Newest first, so "first smile", the later of her two posts, is on the visible page.
        assertTrue(visibleTexts(pager).contains("first smile"));
        pager.findViewById(R.id.detailedTimelineImage).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview carries posts.get(1), the "first smile" post on the current page.
        assertEquals(posts.get(1).getId(), ((Post) preview.getParcelableExtra("ARG_POST")).getId());
        // The default is false, so only an extra that was actually set to true passes.
        assertTrue(preview.getBooleanExtra("ARG_CAN_EDIT_POST", false));

        // the friend's timeline through the relationship she accepted
        Relationship friends = null;
        // Keeps the last relationship whose inviter is not the mother, which is the friend's
        // invitation to her; accepting it can add a second record, which this loop passes over.
        for (Relationship r : DbManager.getRelationships(1, Integer.MAX_VALUE)) {
            if (r.getInvited_id() != Globals.getCurrentUserInfo().getMotherId()) friends = r;
        }
        Globals.getInstance().openDetailedTimelineFragment(null, friends);
        // The friend has a single post, so the pager waits for exactly one page.
        pager = pager(main, 1);
        assertTrue(visibleTexts(pager).contains("at the beach"));
        assertEquals(String.format(main.getString(R.string.friend_timeline_subtitle), "Detailed Friend"),
                PictureAndUploadJobsTest.subtitle(main));
        pager.findViewById(R.id.detailedTimelineImage).performClick();
        // The default is true, so this passes only if the preview was started with the extra set
        // to false.
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("ARG_CAN_EDIT_POST", true));
    }

    @Test
    public void thePreviewZoomsAndTheViewerPagesThroughTheUrisFromItsPosition() throws Exception {
        signUp("Viewer Mother");
        ArrayList<Post> posts = posts("a", "b", "c");
        MainActivity main = launch();
        RecyclerView grid = grid(main, 3);

        // the preview of a post shows its original photo, fitted; a double tap zooms it and another fits it again
        main.openPicturePreviewActivity(posts.get(0), false);
        // Robolectric records started intents without launching them, so the preview is built here
        // from the intent MainActivity queued.
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TouchImageView photo = (TouchImageView) preview.findViewById(R.id.imgPicturePreview);
        // Polls with the clock running, since the image arrives after a delay and the placeholder
        // comes first.
        waitWhileTimePasses("the photo", () -> isPhoto(photo));
        float fitted = scale(photo);
        doubleTap(photo);
        // One double tap multiplies the fitted scale by 2.5, compared within 0.001.
        assertEquals(fitted * 2.5f, scale(photo), 0.001f);
        doubleTap(photo);
        assertEquals(fitted, scale(photo), 0.001f);

        // a long press on the grid opens the viewer over the posts' original photos, at the one pressed
        cell(grid, 2).performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra("ARG_URI_LIST");
        // The URI list follows the grid order without the leading item, so the pressed position 2
        // is index 1 in the list.
        assertEquals(PostHelper.getOriginalPhoto(posts.get(1).getPhoto()), uris.get(1).toString());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.photoViewerPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Visits pages 1 and 2 in turn and waits until each shows its own photo, not just any
        // loaded page.
        for (int position : new int[]{1, 2}) {
            pager.setCurrentItem(position);
            waitWhileTimePasses("page " + position, () -> {
                // The null check skips empty slots that the fragment manager's list can hold.
                for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
                    if (page != null && uris.get(position).equals(page.getArguments().getParcelable("ARG_URI")) && page.getView() != null
                            && isPhoto((ImageView) page.getView().findViewById(R.id.imgPhotoViewerItem))) return true;
                }
                return false;
            });
        }
        // Ends on the last page that was set.
        assertEquals(2, pager.getCurrentItem());
    }

    /** Posts of the signed-in mother with these descriptions. */
    static ArrayList<Post> posts(String... descriptions) throws Exception {
        // Returns the saved posts in save order, so index 0 is the oldest and carries the id the
        // app assigned.
        ArrayList<Post> posts = new ArrayList<>();
        for (String description : descriptions) {
            Post post = photo(300, 200);
            post.setDescription(description);
            posts.add(DbManager.savePost(post, false));
        }
        return posts;
    }

    /** The grouped timeline's grid once it shows this many posts. */
    static RecyclerView grid(MainActivity main, int posts) {
        RecyclerView grid = shown(main, GroupedTimelineFragment.class).getView().findViewById(R.id.recyclerView);
        // Expects posts + 1 adapter items, the posts plus the leading item; grid(main, 11) waits
        // for 12.
        waitFor(posts + " posts", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == posts + 1);
        return grid;
    }

    static Post item(RecyclerView grid, int position) {
        // Positions count the leading item too, so post positions start at 1.
        return ((GroupedTimelineAdapter) grid.getAdapter()).getItems().get(position).hybridPost.getPost();
    }

    /** waitFor, while the clock runs on: Picasso delivers its images in batches it delays on its own thread. */
    private static void waitWhileTimePasses(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the shadowed clock on 50 ms, so delayed deliveries fall due; with a
            // paused clock the condition could never turn true.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** A 300x200 photo is shown, not the square placeholder. */
    private static boolean isPhoto(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Accepts a 3:2 shape within a small tolerance: 300x200 gives |600 - 600| = 0, a scaled
        // 301x200 gives 2, and a 100x100 square gives 100, which is rejected.
        return bitmap != null && Math.abs(bitmap.getWidth() * 2 - bitmap.getHeight() * 3) <= 3;
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Reads the horizontal scale from the 3x3 image matrix; fitted and zoomed scales are
        // compared on this value alone.
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        // Taps at the view's centre, so both taps land on the same point.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The second tap comes down 150 ms after the first, inside Android's default double-tap
        // timeout; the times are carried in the events, so no real waiting is needed.
        view.dispatchTouchEvent(MotionEvent.obtain(start + 150, start + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start + 150, start + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream input = new FileInputStream(file)) {
            // decodeStream gives null for bytes it cannot decode, and callers then fail on
            // getWidth or getHeight.
            return BitmapFactory.decodeStream(input);
        }
    }

    static String cost(MainActivity main, int photos, double unit) {
        // The total is photos × unit, so cost(main, 10, 2.00) formats with 10 and brl(20.0).
        return String.format(main.getString(R.string.grouped_timeline_order_photos_cost), photos, OrderJobsTest.brl(photos * unit));
    }

    private static ViewPager pager(MainActivity main, int posts) {
        ViewPager pager = shown(main, DetailedTimelineFragment.class).getView().findViewById(R.id.detailedTimelineViewPager);
        // Also waits for at least one laid-out child, because findViewById on the pager finds an
        // image only once a page view exists.
        waitFor(posts + " pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == posts && pager.getChildCount() > 0);
        return pager;
    }
}
