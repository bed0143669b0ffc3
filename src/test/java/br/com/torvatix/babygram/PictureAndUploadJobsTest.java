/*
 * Tests choosing device pictures and uploading them. A ContentProvider registered under
 * MediaStore's authority answers the app's image queries and reads from temporary JPEG files the
 * tests create. The provider keeps its files in a static list; each file's 1-based position is its
 * image id and the last segment of its content Uri, and the list is emptied before each test. A
 * per-Uri latch can hold an upload's read so a test sees the timeline mid-upload, then releases
 * it. Small static helpers read the action bar's subtitle, the grid's header texts and a
 * scrolled-to row's view.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Model.Post;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * Choosing device pictures (PicturesFragment) and uploading them (TransferController), with the
 * grouped timeline showing the uploads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureAndUploadJobsTest extends AppTestBase {

    @Before
    public void gallery() throws Exception {
        // Runs before each test, so files and holds from an earlier test are gone and the provider
        // is registered afresh.
        Gallery.install();
    }

    @Test
    public void theChosenPicturesAreQueuedByMonthAndTheirUploadShowsItsProgress() {
        signUp("Pictures Mother");
        // One image two months ago and two this month give two month sections; ids follow
        // insertion order, 1 to 3.
        Uri older = Gallery.add(300, 200, 2);
        Gallery.add(300, 200, 0);
        Gallery.add(300, 200, 0);
        MainActivity main = launch();
        PicturesFragment pictures = shown(main, PicturesFragment.class);
        RecyclerView grid = pictures.getView().findViewById(R.id.recycler_view);
        waitFor("the pictures", () -> grid.getAdapter() != null);

        // newest first: this month's two, then the older one, each month under its header
        List<String> rows = new ArrayList<>();
        for (LineItem item : ((PicturesAdapter) grid.getAdapter()).getItems()) rows.add(item.gridItemTypeEnum + " " + item.imageId);
        // Worked: images 3 and 2 are this month, newest id first, and image 1 is two months back;
        // each header row carries the id of the first item under it.
        assertEquals(Arrays.asList("SectionHeader 3", "Item 3", "Item 2", "SectionHeader 1", "Item 1"), rows);
        assertEquals(Arrays.asList(month(0), month(2)), headers(grid));

        // Positions 1 and 4 are images 3 and 1, one from each month, skipping the header rows at 0
        // and 3.
        cell(grid, 1).performClick();
        cell(grid, 4).performClick();
        assertEquals(String.format(main.getString(R.string.pictures_selected), 2), subtitle(main));
        // Holding image 1 before the uploads start keeps its upload from finishing, so the state
        // after the first upload can be checked.
        Gallery.hold(older);
        pictures.getView().findViewById(R.id.action_button).performClick();
        // The queue must hold both ids in the order they were picked, 3 then 1.
        assertEquals(Arrays.asList(3, 1), new ArrayList<>(Globals.getUnsavedPosts().keySet()));

        // the grouped timeline sends them one by one, refusing a selection meanwhile
        GroupedTimelineFragment timeline = shown(main, GroupedTimelineFragment.class);
        NumberProgressBar bar = timeline.getView().findViewById(R.id.progressBar);
        // With image 3 sent and image 1 still held, one of two uploads is done and the bar stands
        // at 50.
        waitFor("the first upload's end", () -> subtitle(main).equals(String.format(main.getString(R.string.running_uploads), 2, 2)));
        assertEquals(50, bar.getProgress());
        RecyclerView timelineGrid = timeline.getView().findViewById(R.id.recyclerView);
        // While uploads run, both a cell tap and the complete-selection menu item are refused with
        // the same toast.
        cell(timelineGrid, 1).performClick();
        assertEquals(main.getString(R.string.grouped_timeline_cannot_select), ShadowToast.getTextOfLatestToast());
        // The toast is reset between the two checks so the second cannot pass on the first one's
        // text.
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.btCompletePhotosSelection);
        assertEquals(main.getString(R.string.grouped_timeline_cannot_select), ShadowToast.getTextOfLatestToast());
        // Releasing the latch lets image 1's read go on; once both uploads end, the queue empties,
        // the subtitle counts the selected pictures again and the bar hides.
        Gallery.release(older);
        waitFor("the uploads' end", () -> Globals.getUnsavedPosts().isEmpty());
        assertEquals(String.format(main.getString(R.string.pictures_selected), 2), subtitle(main));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void eachQueuedPhotoIsUploadedAndOneGoneFromTheDeviceEndsAsFailed() throws Exception {
        signUp("Upload Mother");
        // The second image gets id 2 and is the one deleted later.
        Uri photo = Gallery.add(1200, 900, 0), deleted = Gallery.add(300, 200, 0);
        MainActivity main = launch();
        // queued as the pictures screen queues them; the first is deleted from the device before its upload
        Globals.getUnsavedPosts().put(2, new HybridPost(2, deleted.toString(), new Date()));
        Globals.getUnsavedPosts().put(1, new HybridPost(1, photo.toString(), new Date()));
        // Deleting the file after queueing makes opening its Uri throw, so that upload fails.
        Gallery.delete(deleted);
        // The grouped timeline is opened directly, since the queue was filled by hand rather than
        // from the pictures screen.
        Globals.getInstance().openGroupedTimelineFragmentOnViewMode(null, false);
        RecyclerView grid = shown(main, GroupedTimelineFragment.class).getView().findViewById(R.id.recyclerView);

        // the broadcast of each end reaches the timeline, which marks its post: the sent one selected, the other failed
        waitFor("the uploads' end", () -> Globals.getUnsavedPosts().isEmpty());
        List<String> items = new ArrayList<>();
        for (GroupedTimelineItem item : ((GroupedTimelineAdapter) grid.getAdapter()).getItems()) {
            if (item.gridItemTypeEnum == GridItemTypeEnum.Item) items.add(item.hybridPost.getImageId() + " " + item.hybridPost.getStatus() + " " + item.isSelected);
        }
        // Of the Item rows, post 1 ends completed and selected and post 2 failed and unselected,
        // so one picture counts as selected.
        assertEquals(Arrays.asList("1 Completed true", "2 Failed false"), items);
        assertEquals(String.format(main.getString(R.string.pictures_selected), 1), subtitle(main));
        // past the "being sent" hint's delay, the notice keeps the selection's cost
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The cost is for one photo at 2.50, formatted by TimelineJobsTest.cost.
        assertEquals(TimelineJobsTest.cost(main, 1, 2.50), ((TextView) main.findViewById(R.id.txtInternalNotification)).getText().toString());

        // the post comes back from the backend, with its photo
        ArrayList<Post> posts = DbManager.getPosts(1, Integer.MAX_VALUE);
        assertEquals(1, posts.size());
        // The backend keeps one post, from the 1200 by 900 image: its meta keeps the width, and
        // the photo fetched from its URL decodes 900 high.
        assertEquals(1200, posts.get(0).getMeta().getWidth());
        assertEquals(900, BitmapFactory.decodeStream(new URL(posts.get(0).getPhoto()).openStream()).getHeight());
    }

    @Test
    public void aGalleryRowWithoutAFilePathIsStillListed() {
        signUp("Path Mother");
        Gallery.add(300, 200, 0);
        // A null entry gives row id 2 a null DATA column, because query writes null for a null
        // file.
        Gallery.FILES.add(null);
        MainActivity main = launch();
        RecyclerView grid = shown(main, PicturesFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the pictures", () -> grid.getAdapter() != null);
        // its picture dated by no file, under a header of its own
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    private static String month(int monthsAgo) {
        // Counts back this many months from now and formats the date with the app's formatter, so
        // the text matches a header's.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -monthsAgo);
        return DateFormatHelper.getFormattedMonthFromDate(date.getTime());
    }

    static String subtitle(MainActivity main) {
        // String.valueOf turns a null subtitle into the text "null" rather than throwing.
        return String.valueOf(main.getSupportActionBar().getSubtitle());
    }

    /** The texts of the grid's header rows, as laid out. */
    static List<String> headers(RecyclerView grid) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // View type 1 is taken as the header type; each header row is scrolled to before its
            // texts are gathered.
            if (grid.getAdapter().getItemViewType(i) == 1) texts.addAll(visibleTexts(cell(grid, i)));
        }
        return texts;
    }

    /** The view of the grid's row at this position, scrolled to. */
    static View cell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        // A row off screen has no view holder, so the grid is scrolled and the holder waited for
        // before its view is returned.
        waitFor("row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The device's gallery: MediaStore's images, as a test gives them. Each image is a JPEG file
     * (its last-modified date some months ago) whose content Uri opens it.
     */
    public static class Gallery extends ContentProvider {

        /**
         * Position i holds the file of image id i + 1; an entry may be null.
         */
        private static final List<File> FILES = new ArrayList<>();
        /**
         * A latch per held Uri; while one is present, reads of that Uri off the main thread wait
         * on it.
         */
        private static final Map<Uri, CountDownLatch> HOLDS = new ConcurrentHashMap<>();

        /** Puts an empty gallery in place of MediaStore's images. */
        static void install() {
            FILES.clear();
            // Counting down leftover latches first frees any thread still waiting from an earlier
            // test.
            HOLDS.values().forEach(CountDownLatch::countDown);
            HOLDS.clear();
            // Registers this provider under MediaStore's authority so the app's image queries come
            // here.
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }

        /** A new image of this size dated this many months ago; its content Uri. */
        static Uri add(int width, int height, int monthsAgo) {
            try {
                File file = File.createTempFile("photo", ".jpg");
                file.deleteOnExit();
                writeImage(file, width, height);
                Calendar date = Calendar.getInstance();
                date.add(Calendar.MONTH, -monthsAgo);
                // The file's last-modified time carries the picture's date, set back monthsAgo
                // months.
                file.setLastModified(date.getTimeInMillis());
                FILES.add(file);
                // The Uri ends in the 1-based position just added, which delete parses back to
                // find the file.
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + FILES.size());
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        // Only reads off the main thread wait on a hold, so the UI thread is never
                        // blocked by one.
                        if (HOLDS.containsKey(uri) && Looper.myLooper() != Looper.getMainLooper()) HOLDS.get(uri).await();
                        // Each call opens a new stream; once the file is deleted this throws
                        // FileNotFoundException, rethrown as a RuntimeException.
                        return new FileInputStream(file);
                    } catch (IOException | InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                });
                return uri;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** The image's file leaves the device; its Uri no longer opens. */
        static void delete(Uri uri) {
            // Only the file is deleted; its list entry stays, so query still lists the row with
            // its path and later ids keep their positions.
            FILES.get(Integer.parseInt(uri.getLastPathSegment()) - 1).delete();
        }

        /** Until released, these images are slow to read off the main thread (as an upload reads them). */
        static void hold(Uri... uris) {
            // A latch of one, counted down by a single release.
            for (Uri uri : uris) HOLDS.put(uri, new CountDownLatch(1));
        }

        static void release(Uri uri) {
            // A Uri that was never held has no latch, so this throws NullPointerException.
            HOLDS.get(uri).countDown();
        }

        static void writeImage(File file, int width, int height) throws IOException {
            // A blank RGB image written as JPEG, so its decoded size matches the one asked for.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query returns all rows with just the id and DATA columns, ignoring projection,
            // selection and sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA});
            for (int i = 0; i < FILES.size(); i++) {
                // Ids are 1-based positions, and a null file gives a null path.
                cursor.addRow(new Object[]{i + 1, FILES.get(i) != null ? FILES.get(i).getPath() : null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert adds nothing and returns null, and delete and update change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
