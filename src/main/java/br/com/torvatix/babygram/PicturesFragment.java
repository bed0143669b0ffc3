/*
 * Shows the device's images as a sectioned two-column grid grouped by file month, lets the user
 * toggle selections, and hands the selected pictures to the upload list. onViewCreated sets up the
 * layout manager, reads the saved selection and starts a background thread. That thread reads the
 * media store into mPictureList and then posts finishLoadingImagesFromSDCard to the UI thread,
 * which builds the adapter. Taps flip a row's selection and keep selectedCount, the toolbar
 * subtitle and the action button in step; a long press opens a photo viewer. The action button
 * merges new selections into the global unsaved-post map unless an upload is still running.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Enums.PostStatusEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PicturesFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Replaced with new listener instances each time the view is created.
     */
    public static View.OnClickListener myOnClickListener;
    public static View.OnLongClickListener myOnLongClickListener;

    private ArrayList<Picture> mPictureList;
    private PicturesAdapter mAdapter;
    private ViewHolder mViews;
    private Activity mActivity;
    private FloatingActionButton mActionButton;
    /**
     * Running number of selected items; the loader adds restored selections, and taps move it up
     * or down by one.
     */
    private int selectedCount;
    /**
     * Set in onPause so onResume can show the hint again only if it was showing before.
     */
    private boolean mWasInternalNotificationVisible;

    private Handler mHandler;
    private boolean mHasPrintOrders;
    private ProgressBar picturesIndeterminateProgressBar;
    /**
     * Image ids selected in an earlier session, looked up by the loader to restore each picture's
     * state.
     */
    private SparseBooleanArray savedSelectedPicturesArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pictures, container, false);

        mActivity = getActivity();
        ActionBarHelper.setActionBarTitle((ActionBarActivity)mActivity, getString(R.string.title_section_send_pictures));
        ActionBarHelper.setActionBarSubtitle((ActionBarActivity)mActivity, getString(R.string.grouped_timeline_select_photos));

        Bundle args = getArguments();
        // The flag is true only when the argument exists and is true, and is later passed on when
        // the timeline opens.
        mHasPrintOrders = (args != null && args.containsKey("ARG_HAS_PRINT_ORDERS") && args.getBoolean("ARG_HAS_PRINT_ORDERS"));

        myOnClickListener = new MyOnClickListener();
        myOnLongClickListener = new MyOnLongClickListener();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Gives the grid the two section layouts; the adapter picks one per row through the layout
        // params it sets on bind.
        recyclerView.setHasFixedSize(true);

        picturesIndeterminateProgressBar = (ProgressBar)view.findViewById(R.id.picturesIndeterminateProgressBar);

        mActionButton = (FloatingActionButton)view.findViewById(R.id.action_button);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareUnsavedPosts();
            }
        });

        selectedCount = 0;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the RecyclerView's layout manager with a linear ("0") and a grid ("1") section layout.

        final LayoutManager lm = new LayoutManager(mActivity);
        final SectionLayoutManager linearSectionLayoutManager = new LinearSLM(lm);
        final SectionLayoutManager gridSectionLayoutManager;

        lm.addSlm("0", linearSectionLayoutManager);
        gridSectionLayoutManager = new GridSLM(lm, mActivity);
        ((GridSLM)gridSectionLayoutManager).setNumColumns(2);
        lm.addSlm("1", gridSectionLayoutManager);

        mPictureList = new ArrayList<Picture>();

        mViews = new ViewHolder(view);
        mViews.initViews(lm);

        // Read before loadImages starts the thread, because the loader looks up each image id in
        // this array.
        savedSelectedPicturesArray = Globals.getSavedSelectedPictures();

        loadImages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    private void loadImages() {
        final Runnable loadImagesFromSDCard = new RunnableLoadImagesFromSDCard();
        // The runnable's constructor runs here on the calling thread and shows the progress bar
        // before the query starts.
        new Thread(loadImagesFromSDCard).start();
    }

    /**************************************/
    /***********[ ActionButton ]***********/

    private void refreshActionButtonState(){
        if(mActionButton != null) {
            // The button is only shown while at least one picture is selected.
            if (selectedCount > 0) {
                mActionButton.setVisibility(View.VISIBLE);
            } else {
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    /**************************************/
    /*********[ Selected counter ]*********/

    private void updateSelectedCountOnToolbar(boolean shouldHide){
        // getString needs the fragment to be attached, so nothing is updated otherwise.
        if(isAdded()) {
            // Hiding clears the subtitle by passing null; with nothing selected the subtitle shows
            // the prompt; otherwise it shows the count, for example "3" in the pictures_selected
            // format.
            if (shouldHide || selectedCount < 1) {
                String subtitle = shouldHide ? null : getString(R.string.grouped_timeline_select_photos);
                ActionBarHelper.setActionBarSubtitle((ActionBarActivity)mActivity, subtitle);
            } else {
                ActionBarHelper.setActionBarSubtitle((ActionBarActivity)mActivity, String.format(getString(R.string.pictures_selected), selectedCount));
            }
        }
    }

    @Override
    public void onStop() {
        // Selection is saved before the subtitle is cleared; if loading hasn't finished the
        // adapter is null, so the previously saved selection is left as it was.
        saveSelectedPictures();
        updateSelectedCountOnToolbar(true);
        super.onStop();
    }

    private void saveSelectedPictures(){
        ArrayList<LineItem> items = (mAdapter!=null)?mAdapter.getItems():null;
        final ArrayList<Integer> selectedPictureIdList = new ArrayList<>();
        if(items!=null) {
            for (LineItem item : items) {
                // Only picture rows count; headers are skipped even if they carry a selected flag.
                if(item!=null && item.gridItemTypeEnum == GridItemTypeEnum.Item && item.isSelected) {
                    selectedPictureIdList.add(item.imageId);
                }
            }
            Globals.saveSelectedPictures(selectedPictureIdList);
        }
    }

    /**************************************/
    /*********[ On Add Pictures ]**********/

    private void prepareUnsavedPosts() {
        ArrayList<LineItem> items = (mAdapter!=null)?mAdapter.getItems():null;

        // Verify if a selected LineItem is already in the unsavedPosts collection (avoiding duplication)
        LinkedHashMap<Integer,HybridPost> unsavedPosts = Globals.getUnsavedPosts();
        final LinkedHashMap<Integer,HybridPost> newPictures = new LinkedHashMap<>();
        boolean hasUploadsRunning = false;

        // Check if there is some upload in progress
        for (Iterator<Map.Entry<Integer,HybridPost>> it = unsavedPosts.entrySet().iterator(); it.hasNext() && !hasUploadsRunning; ) {
            Map.Entry<Integer,HybridPost> pair = it.next();
            HybridPost post = pair.getValue();
            if(post.getStatus() != PostStatusEnum.Completed && post.getStatus() != PostStatusEnum.Failed){
                hasUploadsRunning=true;

                // Show alert informing that the user must wait
                // Before add new pictures on GroupedTimeline there should be no uploads going on
                try {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(getString(R.string.pictures_should_wait_current_uploads))
                            .setPositiveButton(getString(R.string.ok), dialogClickListener)
                            .show();
                }catch (Exception e){
                    e.printStackTrace();
                }

                return;
            }
        }

        // If the code has reached this point, then there aren't uploads in progress
        if(!hasUploadsRunning) {
            Boolean hasDuplicatedItems = false;
            Date today = new Date();
            if(items!=null) {
                for (LineItem item : items) {
                    if(item!=null && item.gridItemTypeEnum == GridItemTypeEnum.Item && item.isSelected) {
                        // Pictures are keyed by image id, so one already in the unsaved map is
                        // left out and only flagged as a duplicate.
                        if (unsavedPosts.containsKey(item.imageId)) {
                            hasDuplicatedItems = true;
                        } else {
                            newPictures.put(item.imageId,new HybridPost(item.imageId, item.uri.toString(),today));
                        }
                    }
                }
            }

            // If found some duplicated LineItems
            if(hasDuplicatedItems) {
                // Ask the user whether to continue adding only the pictures that
                // were not already selected before
                try {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    sendNewPicturesToBeUploaded(unsavedPosts, newPictures);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(getString(R.string.pictures_continue_whitout_duplicated))
                            .setPositiveButton(getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // If none LineItem was already submitted to be uploaded
            else {
                // With nothing selected, newPictures is empty and the timeline still opens.
                sendNewPicturesToBeUploaded(unsavedPosts, newPictures);
            }
        }
    }

    private void sendNewPicturesToBeUploaded(LinkedHashMap<Integer,HybridPost> selectedPictures, LinkedHashMap<Integer,HybridPost> newPictures) {
        // Set the new picture list with the new selected pictures
        selectedPictures.putAll(newPictures);
        // Clears the selected flag on the adapter rows, but selectedCount is not changed here.
        clearSelectedPictureList();
        AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.UpToDown);
        Globals.getInstance().openGroupedTimelineFragmentOnViewMode(animationParams, mHasPrintOrders);
    }

    private void clearSelectedPictureList() {
        ArrayList<LineItem> items = (mAdapter!=null)?mAdapter.getItems():null;
        if(items!=null) {
            for (LineItem item : items) {
                if(item!=null && item.gridItemTypeEnum == GridItemTypeEnum.Item && item.isSelected) {
                    item.isSelected = false;
                }
            }
        }
    }

    /**************************************/
    /**************[ Handler ]*************/

    private Runnable finishLoadingImagesFromSDCard = new Runnable() {
        @Override
        public void run() {
            updateSelectedCountOnToolbar(false);
            if (picturesIndeterminateProgressBar != null) {
                picturesIndeterminateProgressBar.setVisibility(View.GONE);
            }

            // Create a custom adapter to perform the populating task
            // Header display flags for the section headers
            int headerDisplay = 17;
            // The adapter is built only now, from the completed list, so mAdapter stays null while
            // loading runs.
            mAdapter = new PicturesAdapter(mActivity, headerDisplay,mPictureList);
            // Each setter re-notifies the header rows; the adapter is attached after them, and
            // notifyDataSetChanged then rebinds every row.
            mAdapter.setMarginsFixed(false);
            mAdapter.setHeaderDisplay(headerDisplay);
            mViews.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            refreshActionButtonState();

            mHandler = new Handler();
            // After 300 ms the hint is shown only if the fragment is still visible by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Verify if the user stayed on this fragment
                    if(isVisible()) {
                        ((MainActivity) mActivity).showInternalNotification(getString(R.string.pictures_hint), true);
                    }
                }
            }, 300);
        }
    };

    /**************************************/
    /*****************[ Life ]*************/

    @Override
    public void onPause() {
        MainActivity mainActivity = ((MainActivity) mActivity);
        // Records whether the notification was showing before it is hidden, for onResume to use.
        mWasInternalNotificationVisible = mainActivity.isInternalNotificationVisible();
        mainActivity.showInternalNotification(null, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        updateSelectedCountOnToolbar(false);
        if(mWasInternalNotificationVisible) {
            ((MainActivity) mActivity).showInternalNotification(getString(R.string.pictures_hint), true);
        }
        super.onResume();
    }

    /**************************************/
    /****************[ Classes ]***********/

    /**********[ Runnable Class ]**********/

    private class RunnableLoadImagesFromSDCard implements Runnable {
        public RunnableLoadImagesFromSDCard(){
            if(picturesIndeterminateProgressBar!=null) {
                picturesIndeterminateProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void run() {
            // The thread does nothing, and the UI callback is never posted, if the fragment had no
            // activity when the view was created.
            if(mActivity!=null) {
                final ContentResolver contentResolver = mActivity.getContentResolver();
                final String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
                // No sort order is passed, so rows come in the provider's default order.
                final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

                // A null cursor, where the media store cannot be read, gives no pictures.
                int idColumnIndex = cursor != null ? cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID) : -1;
                int dataColumnindex = cursor != null ? cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA) : -1;
                // A null cursor gives a size of 0, so the loop below never runs and no cursor
                // method is called.
                int size = cursor != null ? cursor.getCount() : 0;
                int lastItemIndex = size - 1;
                String strFileUri;
                int imageID;
                boolean isSelected;

                // Walks the cursor from last row to first, so mPictureList holds the images in
                // reverse query order.
                for (int i = lastItemIndex; i >= 0; i--) {
                    cursor.moveToPosition(i);

                    strFileUri = cursor.getString(dataColumnindex);
                    imageID = cursor.getInt(idColumnIndex);

                    // The picture's URI is the media-store content URI with the image id appended,
                    // not the file path.
                    final Uri thumbnailUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageID);
                    Picture picture = new Picture();
                    picture.setImageId(imageID);
                    picture.setUri(thumbnailUri);

                    // Ids missing from the saved array come back false, so only earlier-selected
                    // images start selected.
                    isSelected = savedSelectedPicturesArray.get(imageID);
                    picture.setSelected(isSelected);
                    if(isSelected) {
                        // selectedCount is raised on this background thread, before the UI
                        // callback reads it.
                        selectedCount++;
                    }

                    // Get the info of this picture to place at the right section of the grid
                    File file = new File(strFileUri != null ? strFileUri : "");
                    // File.lastModified returns 0 for a missing file or path, so such a picture is
                    // dated at the epoch and grouped under that month.
                    Date date = new Date(file.lastModified());
                    String month = (String) DateFormat.format("MMM", date);
                    String year = (String) DateFormat.format("yyyy", date);
                    picture.setDateTaken(date);
                    // The month and year are based on the last modified date of the file
                    picture.setFormattedMonthTaken(String.format("%s %s", month.toUpperCase(), year));

                    mPictureList.add(picture);
                }

                if (cursor != null) cursor.close();

                if (mActivity != null) {
                    // The adapter and views are only touched from the UI thread, through this
                    // posted runnable.
                    mActivity.runOnUiThread(finishLoadingImagesFromSDCard);
                }
            }
        }
    }

    /**********[ Click Listener ]**********/

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Converts the tapped view into its adapter row index, which includes header rows.
            int selectedItemPosition = (recyclerView!=null)?recyclerView.getChildAdapterPosition(v):-1;
            LineItem item = (mAdapter!=null)?(LineItem)mAdapter.getItem(selectedItemPosition):null;
            if(item!=null) {
                // Check if already added in selected list (to remove or add)
                selectedCount = selectedCount + (item.isSelected?-1:1);
                refreshActionButtonState();

                // Change isSelected state
                item.isSelected = !item.isSelected;

                if(mAdapter!=null) {
                    // Rebinds every row so the tapped cell shows its new selection state.
                    mAdapter.notifyDataSetChanged();
                }

                updateSelectedCountOnToolbar(false);
            }
        }
    }

    /**********[ LongClick Listener ]**********/

    private class MyOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            int selectedItemPosition = (recyclerView != null) ? recyclerView.getChildAdapterPosition(v) : -1;
            LineItem item = (mAdapter != null) ? (LineItem) mAdapter.getItem(selectedItemPosition) : null;
            if (item != null && mPictureList != null) {
                // Send all pictures to the photo viewer starting at the selected one
                // (so it is able to scroll between photos from the selected one)
                int position = -1;
                ArrayList<Uri> uriList = new ArrayList<>();
                Picture picture;

                // The viewer gets every picture in mPictureList order, so the start index is found
                // by matching image id, not by adapter position, which also counts headers.
                for (int i = 0; i < mPictureList.size(); i++) {
                    picture = mPictureList.get(i);
                    if (picture != null) {
                        uriList.add(picture.getUri());
                        if (picture.getImageId() == item.imageId) {
                            position = i;
                        }
                    }else{
                        // A null picture still takes a slot, so list indexes stay aligned with
                        // mPictureList.
                        uriList.add(null);
                    }
                }

                if(uriList.size() > 0) {
                    // If no picture matches the long-pressed row's id, the viewer is opened with
                    // position -1.
                    Globals.getInstance().openPhotoViewerActivity(uriList, position);
                }
            }
            // Always returns true, so the long press is consumed.
            return true;
        }
    }

    /**********[ ViewHolder Class ]**********/

    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            // This is the same recycler view that onCreateView stores in recyclerView.
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }
}
