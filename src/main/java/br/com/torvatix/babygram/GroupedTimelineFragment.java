/*
 * Shows the user's photos as a sectioned two-column grid, merging uploads still pending with saved
 * posts, and lets the user select, share, download, delete or send a selection to the order
 * preview priced through PricesHelper. Loading runs on a worker thread that builds mItemList,
 * hands the UI step to runnableFinishLoadingPosts and then starts the pending uploads. After that,
 * updatePostStatus receives each finished upload and drives the running count, auto-selection and
 * toolbar progress. The shared counters mSelectedCount and mRunningPostsCount gate the print
 * button, the menu groups and item taps. Share, download and delete each show the one static
 * progress dialog, do their work off the UI thread and report back through a finishing Runnable or
 * onPostExecute.
 */
package br.com.torvatix.babygram;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Enums.PostStatusEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.FileUploadManager.network.TransferController;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.FileHelper;
import br.com.torvatix.babygram.Helpers.ImageHelper;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Helpers.PricesHelper;
import br.com.torvatix.babygram.Model.Post;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support-library fragment whose host is cast to MainActivity for notifications and drawer
 * updates, and to ActionBarActivity for the toolbar title and subtitle.
 */
public class GroupedTimelineFragment extends Fragment {

    private NumberProgressBar mGroupedTimelineProgressBar;
    private ProgressBar mIndeterminateProgressBar;
    private RecyclerView mRecyclerView;
    private FragmentActivity mActivity;
    private GroupedTimelineAdapter mAdapter;
    /**
     * Static and replaced on each onCreateView, so these listeners refer to whichever instance
     * last created its view.
     */
    public static View.OnClickListener myOnClickListener;
    public static View.OnLongClickListener myOnLongClickListener;
    private ViewHolder mViews;
    private FloatingActionButton mFabPrint;
    /**
     * Ordered source for the adapter and the photo viewer: pending uploads newest first, then
     * saved posts in the saved map's order. Each RunnableLoadPosts run rebuilds it from scratch.
     */
    private ArrayList<HybridPost> mItemList;
    private NumberFormat mNumberFormat;
    /**
     * Count of grid items flagged isSelected, kept in step by hand: selectGridItem,
     * completePhotosSelection, updatePostStatus and the load path add to it, and
     * clearSelectedPosts resets it. It drives the subtitle, the cost text, the share/delete menu
     * group and the print button.
     */
    private int mSelectedCount;
    /**
     * Cap used by completePhotosSelection; auto-selection stops once mSelectedCount reaches it.
     */
    private int mPrintOrderCompleteSelectionSize;
    private boolean mHasPrintOrders;
    /**
     * Request codes passed to startActivityForResult so that onActivityResult knows a share
     * chooser has returned and the temp copies can be removed.
     */
    private static final int RESULT_SHARE = 1;
    private static final int RESULT_SHARE_MULTIPLE = 2;
    private Handler mHandler;
    /**
     * True from the construction of RunnableLoadPosts until runnableFinishLoadingPosts ends; while
     * it is set, the complete-selection menu item refuses to act.
     */
    private boolean mIsLoadingPhotos;
    /**
     * Uploads still pending in this session. The load counts them and updatePostStatus decrements
     * the count on each terminal status. Any value above zero blocks selection, share, download
     * and delete, and hides the print button.
     */
    private int mRunningPostsCount;
    /**
     * Temp copies made for sharing. A non-empty list means a share is still waiting for its
     * chooser result, so a new share is refused.
     */
    private ArrayList<Uri> mLocalUrisToShare;
    private Menu mMenu;
    private static CurrentUserInfo mCurrentUserInfo;
    /**
     * Snapshot taken in onPause of whether MainActivity's internal notification was showing;
     * onResume reads it to decide whether to show a hint again.
     */
    private boolean mWasInternalNotificationVisible;
    /**
     * Static and shared by share, download and delete. Each new operation replaces the reference,
     * and the finishing code dismisses whichever dialog is current.
     */
    private static ProgressDialog progressDialog;
    private View groupedTimelineContent;
    private View groupedTimelineEmptyContent;
    private Button btGroupedTimelineAddPictures;
    private TextView txtGroupedTimelineEmptyCallToAction;
    private TextView txtGroupedTimelineEmptyMessage;
    /**
     * Uploads in the current batch that ended with a usable photo; reported to analytics and reset
     * when the batch closes.
     */
    private int mPhotosUploadedCount;
    /**
     * System.nanoTime() value taken when loading starts; the batch's elapsed time is measured from
     * it.
     */
    private long mUploadStartTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grouped_timeline,
                container, false);
        // Needed so that onCreateOptionsMenu is called, which is where mMenu is captured for the
        // selection groups.
        setHasOptionsMenu(true);
        mActivity = getActivity();
        mCurrentUserInfo = Globals.getCurrentUserInfo();
        myOnClickListener = new MyOnClickListener();
        myOnLongClickListener = new MyOnLongClickListener();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        registerForContextMenu(mRecyclerView);
        mIndeterminateProgressBar = (ProgressBar) view
                .findViewById(R.id.indeterminateProgressBar);
        mGroupedTimelineProgressBar = (NumberProgressBar) view
                .findViewById(R.id.progressBar);
        mFabPrint = (FloatingActionButton) view.findViewById(R.id.fabPrint);
        groupedTimelineContent = view.findViewById(R.id.layoutContent);
        groupedTimelineEmptyContent = view
                .findViewById(R.id.layoutEmptyContent);
        txtGroupedTimelineEmptyMessage = (TextView) view
                .findViewById(R.id.txtGroupedTimelineEmptyMessage);
        txtGroupedTimelineEmptyCallToAction = (TextView) view
                .findViewById(R.id.txtGroupedTimelineEmptyCallToAction);
        btGroupedTimelineAddPictures = (Button) view
                .findViewById(R.id.btAddPicture);
        // Prices are formatted as Brazilian Portuguese currency by updatePhotosCost.
        Locale br = new Locale("pt", "BR");
        mNumberFormat = NumberFormat.getCurrencyInstance(br);
        Bundle args = getArguments();
        // False unless the arguments exist and carry ARG_HAS_PRINT_ORDERS as true. The value is
        // passed on whenever the pictures screen is opened.
        mHasPrintOrders = (args != null
                && args.containsKey("ARG_HAS_PRINT_ORDERS") && args
                .getBoolean("ARG_HAS_PRINT_ORDERS"));
        ActionBarHelper.setActionBarTitle((ActionBarActivity) mActivity,
                getString(R.string.title_section_print));
        ActionBarHelper.setActionBarSubtitle((ActionBarActivity) mActivity,
                getString(R.string.grouped_timeline_select_photos));
        mPrintOrderCompleteSelectionSize = getResources().getInteger(
                R.integer.print_order_complete_selection_size);
        // The print button collects every selected item whose post has a photo path that is
        // neither empty nor the missing-image placeholder, compared case-insensitively. It then
        // opens the order preview with those posts; when offline it only shows a toast.
        mFabPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<Post> selectedPosts = new ArrayList<>();
                    if (mAdapter != null && mAdapter.getItems() != null) {
                        ArrayList<GroupedTimelineItem> items = mAdapter
                                .getItems();
                        for (GroupedTimelineItem item : items) {
                            if (item != null
                                    && item.isSelected
                                    && item.hybridPost != null
                                    && item.hybridPost.getPost() != null
                                    && !TextUtils.isEmpty(item.hybridPost
                                    .getPost().getPhoto())
                                    && !item.hybridPost
                                    .getPost()
                                    .getPhoto()
                                    .equalsIgnoreCase(
                                            "/photos/medium/missing.png"))
                                selectedPosts.add(item.hybridPost.getPost());
                        }
                    }
                    // The list is built before the network check but is only used when the device
                    // is online.
                    if (!NetworkHelper.isOnline(mActivity)) {
                        Toast.makeText(mActivity,
                                R.string.network_unavailable, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Analytics errors are caught here so that they never stop the navigation
                        // below.
                        try {
                            JSONObject props = new JSONObject();
                            props.put("SelectedPhotos", selectedPosts.size());
                            AnalyticsHelper.trackEvent(
                                    "Open Order Preview Screen",
                                    "PhotoManagerPage", props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // go to order preview screen
                        AnimationParams animationParams = new AnimationParams(
                                TransitionAnimationEnum.DownToUp);
                        Globals.getInstance().openOrderPreviewFragment(
                                animationParams, selectedPosts, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btGroupedTimelineAddPictures
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPicturesFragment();
                    }
                });
        // Reset before onViewCreated starts loading, because the load path adds restored
        // selections on top of this value.
        mSelectedCount = 0;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sectioned layout: a linear section manager is registered under the key "0" and a
        // two-column grid under "1", and sections are laid out by whichever manager their key
        // names.
        LayoutManager lm = new LayoutManager(mActivity);
        SectionLayoutManager linearSectionLayoutManager = new LinearSLM(lm);
        lm.addSlm("0", linearSectionLayoutManager);
        GridSLM gridSectionLayoutManager = new GridSLM(lm, mActivity);
        gridSectionLayoutManager.setNumColumns(2);
        lm.addSlm("1", gridSectionLayoutManager);
        // The layout manager is attached before loadPosts starts the worker, whose UI step ends by
        // setting the adapter.
        mViews = new ViewHolder(view);
        mViews.initViews(lm);
        setControlsTypeFace();
        loadPosts();
    }

    /**
     * Applies the same asset font to the three empty-state views, loading the typeface from assets
     * again for each call.
     */
    private void setControlsTypeFace() {
        txtGroupedTimelineEmptyMessage.setTypeface(Typeface.createFromAsset(
                mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtGroupedTimelineEmptyCallToAction.setTypeface(Typeface
                .createFromAsset(mActivity.getAssets(),
                        "fonts/Dosis-Regular.ttf"));
        btGroupedTimelineAddPictures.setTypeface(Typeface.createFromAsset(
                mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept so that updateSelectionButtons can toggle its groups later. That method
        // also runs here so a menu created after loading matches the current selection.
        mMenu = menu;
        inflater.inflate(R.menu.grouped_timeline, menu);
        updateSelectionButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every known item is reported as handled; unknown ids are passed to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.btPrintHelp:
                Globals.getInstance().openTutorialActivity();
                break;
            case R.id.btAddPhotos:
                goToPicturesFragment();
                break;
            case R.id.btShareSelectedPosts:
                // Any running upload blocks the selection actions, because items are still
                // changing status and selection.
                if (mRunningPostsCount > 0) {
                    Toast.makeText(mActivity,
                            getString(R.string.grouped_timeline_cannot_select),
                            Toast.LENGTH_SHORT).show();
                } else if (mLocalUrisToShare != null
                        && mLocalUrisToShare.size() > 0) {
                    // A previous share's temp files remain until its chooser returns to
                    // onActivityResult, so a second share is refused until then.
                    Toast.makeText(mActivity,
                            getString(R.string.grouped_timeline_cannot_share),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Original-size photo URLs of the selected items. An empty list, which is also
                    // what an error produces, leads to the empty-share toast.
                    ArrayList<Uri> selectedPostsUris = getSelectedPostsUris();
                    if (selectedPostsUris != null
                            && selectedPostsUris.size() != 0) {
                        sharePhotos(selectedPostsUris);
                    } else {
                        Toast.makeText(mActivity,
                                getString(R.string.share_empty_list),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Same guard as share but without the pending-temp-files check, since downloads are
            // saved through getDownloadedBitmapUri rather than the share temp list.
            case R.id.btDownloadSelectedPosts:
                if (mRunningPostsCount > 0) {
                    Toast.makeText(mActivity,
                            getString(R.string.grouped_timeline_cannot_select),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<Uri> selectedPostsUris = getSelectedPostsUris();
                    if (selectedPostsUris != null
                            && selectedPostsUris.size() != 0) {
                        downloadPhotos(selectedPostsUris);
                    } else {
                        Toast.makeText(mActivity,
                                getString(R.string.download_empty_list),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btDeleteSelectedPosts:
                if (mRunningPostsCount > 0) {
                    Toast.makeText(mActivity,
                            getString(R.string.grouped_timeline_cannot_select),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Delete passes every selected item that has a post, whatever its photo path;
                    // deletePosts asks for confirmation first.
                    ArrayList<GroupedTimelineItem> selectedPosts = getSelectedPosts();
                    deletePosts(selectedPosts);
                }
                break;
            // Auto-fill also waits until loading ends, because it walks the adapter items that
            // runnableFinishLoadingPosts creates.
            case R.id.btCompletePhotosSelection:
                if (mRunningPostsCount > 0) {
                    Toast.makeText(mActivity,
                            getString(R.string.grouped_timeline_cannot_select),
                            Toast.LENGTH_SHORT).show();
                } else if (mIsLoadingPhotos) {
                    Toast.makeText(
                            mActivity,
                            getString(R.string.grouped_timeline_wait_load_photos_to_select),
                            Toast.LENGTH_SHORT).show();
                } else {
                    completePhotosSelection();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Opens the pictures screen with the up-to-down transition and forwards mHasPrintOrders. Both
     * the menu item and the empty-state button use it.
     */
    private void goToPicturesFragment() {
        AnimationParams animationParams = new AnimationParams(
                TransitionAnimationEnum.UpToDown);
        Globals.getInstance().openPicturesFragment(animationParams,
                mHasPrintOrders);
    }

    /**
     * Nothing extra is stored in the bundle; selection is instead handed to Globals by
     * saveSelectedPosts in onStop.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The RunnableLoadPosts constructor runs here on the calling thread, so its timer, flag and
     * visibility changes happen before the worker thread starts.
     */
    public void loadPosts() {
        RunnableLoadPosts runnableLoadPosts = new RunnableLoadPosts();
        new Thread(runnableLoadPosts).start();
    }

    private void refreshActionButtonState() {
        if (mFabPrint != null) {
            // The print button needs at least one selection and no upload in flight. For example,
            // 4 selected with 1 upload running keeps it hidden.
            if (mSelectedCount > 0 && mRunningPostsCount < 1) {
                mFabPrint.setVisibility(View.VISIBLE);
            } else {
                mFabPrint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called for each upload status change. It finds the photo item with the matching image id,
     * and only Completed or Failed end that upload. The item is auto-selected when the post's own
     * stored status (not the status argument) is Completed and its photo path is usable; the
     * running count drops by one in either case.
     */
    public void updatePostStatus(int imageId, PostStatusEnum status) {
        ArrayList<GroupedTimelineItem> items = null;
        if (mAdapter != null)
            items = mAdapter.getItems();
        if (items != null) {
            for (GroupedTimelineItem item : items) {
                if (item != null
                        && item.gridItemTypeEnum == GridItemTypeEnum.Item
                        && item.hybridPost != null
                        && item.hybridPost.getImageId() == imageId) {
                    if (status == PostStatusEnum.Completed
                            || status == PostStatusEnum.Failed) {
                        if (item.hybridPost.getStatus() == PostStatusEnum.Completed
                                && item.hybridPost.getPost() != null
                                && !TextUtils.isEmpty(item.hybridPost.getPost()
                                .getPhoto())
                                && !item.hybridPost.getPost().getPhoto()
                                .equalsIgnoreCase(
                                        "/photos/medium/missing.png")) {
                            // Counts toward PhotosUploaded. The item is selected unless the user
                            // already selected it, which keeps mSelectedCount from counting it
                            // twice.
                            mPhotosUploadedCount += 1;
                            if (!item.isSelected) {
                                item.isSelected = true;
                                mSelectedCount += 1;
                            }
                        }
                        mRunningPostsCount -= 1;
                        refreshRunningPostsCountOnToolbar(false);
                    }
                    // Image ids are matched once; the first matching item ends the search whatever
                    // the status.
                    break;
                }
            }
        }
        // Also runs when nothing matched, so the toolbar and print button refresh whenever no
        // uploads remain.
        if (mRunningPostsCount == 0) {
            LinkedHashMap<Integer, HybridPost> unsavedPosts = Globals
                    .getUnsavedPosts();
            // The size is read before clear() because it is the batch total reported below. For
            // example, 12 queued posts of which 10 ended with good photos give PhotosCount 12 and
            // PhotosUploaded 10.
            int totalPosts = unsavedPosts.size();
            unsavedPosts.clear();
            if (totalPosts > 0) {
                try {
                    long elapsedTimeInNanoSeconds = System.nanoTime() - mUploadStartTime;
                    // TimeUnit truncates: a difference of 95,400,000,000 ns becomes 95 seconds.
                    long elapsedTimeInSeconds = TimeUnit.NANOSECONDS.toSeconds(elapsedTimeInNanoSeconds);
                    JSONObject props = new JSONObject();
                    props.put("PhotosCount", totalPosts);
                    props.put("PhotosUploaded", mPhotosUploadedCount);
                    props.put("ElapsedTime", elapsedTimeInSeconds);
                    AnalyticsHelper.trackEvent("Upload Photos",
                            "PhotoManagerPage", props);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            mPhotosUploadedCount = 0;
            updateSelectedCountOnToolbar(false);
            refreshActionButtonState();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The help and selection groups are shown whenever the fragment is added and a menu exists.
     * Share/delete appears only with at least one selection; with none, the subtitle falls back to
     * the select-photos prompt.
     */
    private void updateSelectionButtons() {
        if (isAdded() && mMenu != null) {
            mMenu.setGroupVisible(R.id.groupPrintHelp, true);
            mMenu.setGroupVisible(R.id.groupPhotosSelection, true);
            boolean shouldShowShareAndDelete = mSelectedCount > 0;
            mMenu.setGroupVisible(R.id.groupShareAndDelete,
                    shouldShowShareAndDelete);
            if (shouldShowShareAndDelete) {
                MenuItem btShareSelectedPosts = mMenu.findItem(R.id.btShareSelectedPosts);
                if (btShareSelectedPosts != null) {
                    btShareSelectedPosts.setVisible(true);
                }
            } else {
                ActionBarHelper.setActionBarSubtitle(
                        (ActionBarActivity) mActivity,
                        getString(R.string.grouped_timeline_select_photos));
            }
        }
    }

    /**
     * Single-photo share: ACTION_SEND with one stream URI and read permission granted to the
     * receiver, wrapped in a chooser whose result returns as RESULT_SHARE. Analytics counts 1 as
     * soon as the chooser opens, not when a share completes.
     */
    private void openSharePhotoIntent(Uri photoUri) {
        if (photoUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.share_photo_subtitle));
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(
                    Intent.createChooser(shareIntent,
                            getResources().getText(R.string.share_intent_via)),
                    RESULT_SHARE);
            trackSharePhotos(1);
        }
    }

    /**
     * Same as the single share but uses ACTION_SEND_MULTIPLE with a URI list; analytics records
     * the list size, for example 5.
     */
    private void openShareMultiplePhotosIntent(ArrayList<Uri> photoUriList) {
        if (photoUriList != null && photoUriList.size() != 0) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.share_photo_subtitle));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    photoUriList);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(
                    Intent.createChooser(shareIntent,
                            getString(R.string.share_intent_via)),
                    RESULT_SHARE_MULTIPLE);
            trackSharePhotos(photoUriList.size());
        }
    }

    /**
     * JSON errors are only logged, and the share itself goes ahead regardless.
     */
    private void trackSharePhotos(int photosCount) {
        try {
            JSONObject props = new JSONObject();
            props.put("SharedPhotos", photosCount);
            AnalyticsHelper.trackEvent("Share Photos", "PhotoManagerPage",
                    props);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
    }

    /**
     * Requires a connection because each photo is fetched from its URL before sharing. The work
     * runs on a new thread, while the runnable's constructor shows the dialog on this one.
     */
    private void sharePhotos(ArrayList<Uri> externalUris) {
        if (!NetworkHelper.isOnline(mActivity)) {
            Toast.makeText(mActivity, R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (externalUris != null && externalUris.size() != 0) {
                RunnableSharePhotos runnableSharePhotos = new RunnableSharePhotos(
                        externalUris);
                new Thread(runnableSharePhotos).start();
            }
        }
    }

    /**
     * Deletes every temp file created for sharing and then empties the list, which allows a new
     * share. An exception is only logged and leaves the list as it was.
     */
    private void deteleLocalFilesToShare() {
        try {
            if (mLocalUrisToShare != null && mLocalUrisToShare.size() > 0) {
                for (Uri uri : mLocalUrisToShare) {
                    if (uri != null) {
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                mLocalUrisToShare.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both share request codes end the same way whatever resultCode says: the temp copies are
     * removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SHARE:
            case RESULT_SHARE_MULTIPLE:
                deteleLocalFilesToShare();
                break;
        }
    }

    /**
     * Same network gate as sharing; the files are saved by RunnableDownloadPhotos on its own
     * thread.
     */
    private void downloadPhotos(ArrayList<Uri> externalUris) {
        if (!NetworkHelper.isOnline(mActivity)) {
            Toast.makeText(mActivity, R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (externalUris != null && externalUris.size() != 0) {
                RunnableDownloadPhotos runnableDownloadPhotos = new RunnableDownloadPhotos(
                        externalUris);
                new Thread(runnableDownloadPhotos).start();
            }
        }
    }

    /**
     * Fills the selection in adapter order up to mPrintOrderCompleteSelectionSize, skipping
     * headers, items already selected, failed uploads and items without a usable photo. For
     * example, with a cap of 20 and 5 already selected, at most 15 more items are picked, and the
     * loop stops as soon as the count reaches 20.
     */
    private void completePhotosSelection() {
        if (mAdapter != null) {
            if (mAdapter.getItems() != null) {
                ArrayList<GroupedTimelineItem> items = mAdapter.getItems();
                for (int i = 0; i < items.size()
                        && mSelectedCount < mPrintOrderCompleteSelectionSize; i++) {
                    GroupedTimelineItem item = items.get(i);
                    if (item != null
                            && item.gridItemTypeEnum == GridItemTypeEnum.Item
                            && !item.isSelected
                            && item.hybridPost != null
                            && item.hybridPost.getStatus() != PostStatusEnum.Failed
                            && item.hybridPost.getPost() != null
                            && !TextUtils.isEmpty(item.hybridPost.getPost()
                            .getPhoto())
                            && !item.hybridPost
                            .getPost()
                            .getPhoto()
                            .equalsIgnoreCase(
                                    "/photos/medium/missing.png")) {
                        item.isSelected = true;
                        mSelectedCount += 1;
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // The toolbar, menu and print button are refreshed from the new count.
                updateSelectedCountOnToolbar(false);
                updateSelectionButtons();
                refreshActionButtonState();
            }
        }
    }

    /**
     * Progress comes from the size of the unsaved-posts map and the running count. With 10 queued
     * and 3 running, completed is 7, the subtitle gets post 8 of 10, and the bar shows floor(7 /
     * 10 * 100) = 70. When hiding, or when nothing is running, the subtitle becomes null or the
     * select prompt, and the bar is hidden and reset.
     */
    private void refreshRunningPostsCountOnToolbar(boolean shouldHide) {
        LinkedHashMap<Integer, HybridPost> unsavedPosts = Globals
                .getUnsavedPosts();
        int totalPosts = unsavedPosts.size();
        int completedPosts = totalPosts - mRunningPostsCount;
        int currentPost = completedPosts + 1;
        if (isAdded()) {
            if (!shouldHide && mRunningPostsCount >= 1) {
                ActionBarHelper.setActionBarSubtitle(
                        (ActionBarActivity) mActivity,
                        String.format(
                                getString(R.string.running_uploads),
                                currentPost, totalPosts));
                // With zero queued posts the progress is set to 0 directly instead of being
                // computed by the division.
                int progress = (totalPosts > 0) ? (int) Math.floor((double) completedPosts
                        / totalPosts * 100) : 0;
                if (mGroupedTimelineProgressBar != null) {
                    mGroupedTimelineProgressBar.setProgress(progress);
                    mGroupedTimelineProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                String subtitle = shouldHide ? null
                        : getString(R.string.grouped_timeline_select_photos);
                ActionBarHelper.setActionBarSubtitle(
                        (ActionBarActivity) mActivity, subtitle);
                if (mGroupedTimelineProgressBar != null) {
                    mGroupedTimelineProgressBar.setVisibility(View.GONE);
                    mGroupedTimelineProgressBar.setProgress(0);
                }
            }
        }
    }

    /**
     * Builds a URI list index for index with mItemList, so the viewer can page through every photo
     * and start at the tapped one. Saved posts (id above 0) use their original-size photo URL and
     * are matched by post id; pending ones use their local URI and are matched by image id. Empty
     * values add null to keep later indexes aligned, and position stays -1 if nothing matches.
     */
    private void openPhotoViewerActivity(GroupedTimelineItem selectedItem) {
        if (selectedItem != null && selectedItem.hybridPost != null
                && selectedItem.hybridPost.getPost() != null) {
            if (mItemList != null) {
                int position = -1;
                ArrayList<Uri> uriList = new ArrayList<>();
                for (int i = 0; i < mItemList.size(); i++) {
                    HybridPost hybridPost = mItemList.get(i);
                    if (hybridPost != null) {
                        if (hybridPost.getPost() != null
                                && hybridPost.getPost().getId() > 0) {
                            if (hybridPost.getPost().getId() == selectedItem.hybridPost
                                    .getPost().getId()) {
                                position = i;
                            }
                            String originalUrl = PostHelper
                                    .getOriginalPhoto(hybridPost.getPost()
                                            .getPhoto());
                            if (TextUtils.isEmpty(originalUrl)) {
                                uriList.add(null);
                            } else {
                                uriList.add(Uri.parse(originalUrl));
                            }
                        } else {
                            if (hybridPost.getImageId() == selectedItem.hybridPost
                                    .getImageId()) {
                                position = i;
                            }
                            if (TextUtils.isEmpty(hybridPost.getUri())) {
                                uriList.add(null);
                            } else {
                                uriList.add(Uri.parse(hybridPost.getUri()));
                            }
                        }
                    }
                }
                Globals.getInstance().openPhotoViewerActivity(uriList, position);
            }
        }
    }

    /**
     * Toggles one photo item, ignoring headers and failed uploads. The count moves first, based on
     * the old flag; for example, deselecting an item takes 3 down to 2. Then the flag flips and
     * the toolbar, menu and print button follow.
     */
    private void selectGridItem(GroupedTimelineItem selectedItem) {
        if (selectedItem != null
                && selectedItem.gridItemTypeEnum == GridItemTypeEnum.Item
                && selectedItem.hybridPost != null
                && selectedItem.hybridPost.getStatus() != PostStatusEnum.Failed) {
            mSelectedCount = selectedItem.isSelected ? mSelectedCount - 1
                    : mSelectedCount + 1;
            selectedItem.isSelected = !selectedItem.isSelected;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            updateSelectedCountOnToolbar(false);
            updateSelectionButtons();
            refreshActionButtonState();
        }
    }

    /**
     * While the fragment is added, the subtitle shows the selection count when at least one photo
     * is selected, and otherwise shows the prompt, or nothing when hiding. The cost notification
     * is updated in every case.
     */
    private void updateSelectedCountOnToolbar(boolean shouldHide) {
        if (isAdded()) {
            if (!shouldHide && mSelectedCount >= 1) {
                ActionBarHelper
                        .setActionBarSubtitle((ActionBarActivity) mActivity,
                                String.format(
                                        getString(R.string.pictures_selected),
                                        mSelectedCount));
            } else {
                String subtitle = shouldHide ? null
                        : getString(R.string.grouped_timeline_select_photos);
                ActionBarHelper.setActionBarSubtitle(
                        (ActionBarActivity) mActivity, subtitle);
            }
            updatePhotosCost();
        }
    }

    /**
     * The unit price is looked up for the selected quantity and then multiplied: 3 photos at a
     * unit value of 1.5 give 4.5, formatted as pt-BR currency. With no selection, the text stays
     * null and is passed on unchanged.
     */
    private void updatePhotosCost() {
        String text = null;
        if (mSelectedCount > 0) {
            double photoUnitCost = PricesHelper.getPhotoValue(mSelectedCount);
            double photosCost = mSelectedCount * photoUnitCost;
            String formatted = mNumberFormat != null ? mNumberFormat
                    .format(photosCost) : String.valueOf(photosCost);
            text = String.format(
                    getString(R.string.grouped_timeline_order_photos_cost),
                    mSelectedCount, formatted);
        }
        ((MainActivity) mActivity).showInternalNotification(text, true);
    }

    @Override
    public void onStop() {
        // Selected ids are handed to Globals before stopping, and the running-uploads subtitle and
        // progress bar are hidden.
        saveSelectedPosts();
        refreshRunningPostsCountOnToolbar(true);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subtitle shows upload progress while uploads run; otherwise it shows the selection
        // count and cost.
        if (mRunningPostsCount > 0) {
            refreshRunningPostsCountOnToolbar(false);
        } else {
            updateSelectedCountOnToolbar(false);
        }
        // A hint is restored only if a notification was visible at pause time: the sending hint
        // while uploads run, the sent hint when nothing is selected, and none otherwise.
        if (mWasInternalNotificationVisible) {
            String message = null;
            if (mRunningPostsCount > 0) {
                message = getString(R.string.grouped_timeline_sending_pictures_hint);
            } else if (mSelectedCount == 0) {
                message = getString(R.string.grouped_timeline_pictures_sent_hint);
            }
            if (!TextUtils.isEmpty(message)) {
                ((MainActivity) mActivity).showInternalNotification(message,
                        true);
            }
        }
    }

    @Override
    public void onPause() {
        MainActivity mainActivity = ((MainActivity) mActivity);
        // Visibility is captured before the notification is hidden, so onResume can tell whether
        // it was showing.
        mWasInternalNotificationVisible = mainActivity
                .isInternalNotificationVisible();
        mainActivity.showInternalNotification(null, false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * UI-thread half of loading, posted by RunnableLoadPosts once mItemList is built. It sets the
     * toolbar state, creates a fresh adapter over mItemList, switches between the empty and
     * content layouts, hides the spinner and refreshes the buttons. mIsLoadingPhotos is cleared in
     * finally, so an exception cannot leave auto-fill blocked.
     */
    private Runnable runnableFinishLoadingPosts = new Runnable() {
        @Override
        public void run() {
            try {
                if (mRunningPostsCount > 0) {
                    refreshRunningPostsCountOnToolbar(false);
                    // The hint is delayed 300 ms and checks isAdded, because the fragment may be
                    // detached by then, and the running count, because the uploads may have ended.
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && mRunningPostsCount > 0) {
                                ((MainActivity) mActivity)
                                        .showInternalNotification(
                                                getString(R.string.grouped_timeline_sending_pictures_hint),
                                                true);
                            }
                        }
                    }, 300);
                } else {
                    updateSelectedCountOnToolbar(false);
                }
                // The same value is given to the adapter constructor and to setHeaderDisplay, and
                // margins are marked as not fixed.
                final int headerDisplay = 17;
                mAdapter = new GroupedTimelineAdapter(mActivity, headerDisplay,
                        mItemList);
                mAdapter.setMarginsFixed(false);
                mAdapter.setHeaderDisplay(headerDisplay);
                mViews.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                ((MainActivity) mActivity)
                        .updateNavDrawerViewAndPrintPhotosButtons(mItemList
                                .size() > 0);
                // An empty list shows the add-pictures layout instead of the grid.
                if (mItemList.size() == 0) {
                    if (groupedTimelineEmptyContent != null) {
                        groupedTimelineEmptyContent.setVisibility(View.VISIBLE);
                    }
                    if (groupedTimelineContent != null) {
                        groupedTimelineContent.setVisibility(View.GONE);
                    }
                } else {
                    if (groupedTimelineContent != null) {
                        groupedTimelineContent.setVisibility(View.VISIBLE);
                    }
                    if (groupedTimelineEmptyContent != null) {
                        groupedTimelineEmptyContent.setVisibility(View.GONE);
                    }
                }
                if (mIndeterminateProgressBar != null) {
                    mIndeterminateProgressBar.setVisibility(View.GONE);
                }
                refreshActionButtonState();
                updateSelectionButtons();
                // Loading still completes offline from whatever posts are stored; a toast is the
                // only warning.
                if (!NetworkHelper.isOnline(mActivity)) {
                    Toast.makeText(mActivity, R.string.network_unavailable,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mIsLoadingPhotos = false;
            }
        }
    };

    /**
     * Builds mItemList off the UI thread from two sources: the unsaved-posts map from Globals and
     * the saved-posts map from PostHelper. Unsaved entries without a server id (below 1) are
     * always listed, and any still Undefined are marked InProgress and queued for upload. Entries
     * that have an id are listed only if the saved map lacks them; saved posts follow in map order
     * with their stored selection restored.
     */
    private class RunnableLoadPosts implements Runnable {

        public RunnableLoadPosts() {
            // The batch timer and loading flag are set here, on the thread that creates the
            // runnable, before any worker code runs.
            mUploadStartTime = System.nanoTime();
            mIsLoadingPhotos = true;
            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            }
            if (mFabPrint != null) {
                mFabPrint.setVisibility(View.GONE);
            }
        }

        @Override
        public void run() {
            mItemList = new ArrayList<>();
            // gets the saved posts as a map
            LinkedHashMap<Integer, Post> postsMap = PostHelper.getPostsMap();
            // iterate unsaved posts map in reverse order
            ArrayList<HybridPost> postsToSave = new ArrayList<>();
            mRunningPostsCount = 0;
            LinkedHashMap<Integer, HybridPost> unsavedPosts = Globals
                    .getUnsavedPosts();
            // The entry set is copied into a list so it can be walked backwards with a
            // ListIterator that starts past the last entry.
            ListIterator<Map.Entry<Integer, HybridPost>> unsavedPostsIterator = new ArrayList<>(
                    unsavedPosts.entrySet())
                    .listIterator(unsavedPosts.size());
            while (unsavedPostsIterator.hasPrevious()) {
                Map.Entry<Integer, HybridPost> pair = unsavedPostsIterator
                        .previous();
                HybridPost unsavedPost = pair.getValue();
                // Both Undefined and InProgress count as running, so a reload during an upload
                // keeps the count; only Undefined entries are queued again.
                if (unsavedPost.getPost().getId() < 1) {
                    if (unsavedPost.getStatus() == PostStatusEnum.Undefined) {
                        postsToSave.add(unsavedPost);
                        unsavedPost.setStatus(PostStatusEnum.InProgress);
                        mRunningPostsCount += 1;
                    } else if (unsavedPost.getStatus() == PostStatusEnum.InProgress) {
                        mRunningPostsCount += 1;
                    }
                    mItemList.add(unsavedPost);
                } else if (!postsMap.containsKey(unsavedPost.getPost().getId())) {
                    // add unsaved post only if it is not in the saved posts map yet
                    mItemList.add(unsavedPost);
                }
            }
            // add the saved posts to the grid view
            // also, sync selected posts
            SparseBooleanArray savedSelectedPosts = Globals
                    .getSavedSelectedPosts();
            for (Iterator<Map.Entry<Integer, Post>> it = postsMap.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Post> pair = it.next();
                Post post = pair.getValue();
                HybridPost existingPost = new HybridPost(0, post.getPhoto(),
                        post);
                // SparseBooleanArray returns false for ids never stored, so unknown posts start
                // unselected; each selected post adds one to mSelectedCount.
                boolean isSelected = savedSelectedPosts.get(post.getId());
                existingPost.setSelected(isSelected);
                if (isSelected) {
                    mSelectedCount += 1;
                }
                mItemList.add(existingPost);
            }
            Globals.getInstance().getCurrentPrices();
            if (mActivity != null) {
                mActivity.runOnUiThread(runnableFinishLoadingPosts);
            }
            // start uploading the pending posts, once the adapter that their end broadcasts
            // update is posted ahead of them
            if (postsToSave.size() > 0) {
                HybridPost[] selectedArray = new HybridPost[postsToSave.size()];
                // postsToSave was filled newest first, and reversing it restores the map's
                // insertion order for the upload. For example, entries A, B, C were collected as
                // C, B, A and are sent as A, B, C.
                Collections.reverse(postsToSave);
                postsToSave.toArray(selectedArray);
                TransferController.upload(mActivity, selectedArray);
            }
        }
    }

    /**
     * Fetches each selected photo as a bitmap, writes it to a temp file and shares the resulting
     * local URIs. The dialog's cancel listener sets wasCancelled, which is checked before each
     * photo. On cancel or on an exception the temp files are deleted, and the finishing step runs
     * on the UI thread to dismiss the dialog.
     */
    private class RunnableSharePhotos implements Runnable {

        ArrayList<Uri> externalUris;
        boolean wasCancelled;

        public RunnableSharePhotos(ArrayList<Uri> externalUris) {
            this.externalUris = externalUris;
            // Built and shown in the constructor, which runs on the caller's thread before the
            // worker starts.
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.progress));
            progressDialog
                    .setMessage(getString(R.string.grouped_timeline_preparing_to_share));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            wasCancelled = true;
                        }
                    });
            wasCancelled = false;
        }

        @Override
        public void run() {
            try {
                // Each run starts a fresh temp list; onOptionsItemSelected treats a non-empty one
                // as a share still in progress.
                mLocalUrisToShare = new ArrayList<>();
                if (externalUris != null) {
                    for (Uri externalUri : externalUris) {
                        if (wasCancelled) {
                            break;
                        }
                        if (externalUri != null) {
                            Bitmap bitmap = ImageHelper
                                    .getBitmapFromUrl(externalUri.toString());
                            Uri localUri = FileHelper
                                    .getTempLocalBitmapUri(bitmap);
                            // A photo whose bitmap does not become a temp file is skipped, so
                            // there can be fewer URIs than selections.
                            if (localUri != null) {
                                mLocalUrisToShare.add(localUri);
                            }
                        }
                    }
                    // One URI uses the single-item share, several use the multiple share, and zero
                    // shares nothing.
                    if (wasCancelled) {
                        deteleLocalFilesToShare();
                    } else if (mLocalUrisToShare.size() == 1) {
                        openSharePhotoIntent(mLocalUrisToShare.get(0));
                    } else if (mLocalUrisToShare.size() > 1) {
                        openShareMultiplePhotosIntent(mLocalUrisToShare);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                deteleLocalFilesToShare();
            }
            // The finishing step is posted after success, cancel or error alike, as long as
            // mActivity is set.
            if (mActivity != null) {
                RunnableFinishSharePhotos runnableFinishSharePhotos = new RunnableFinishSharePhotos(
                        wasCancelled);
                mActivity.runOnUiThread(runnableFinishSharePhotos);
            }
        }
    }

    /**
     * Closes the current progress dialog on the UI thread and tells the user when the share was
     * cancelled.
     */
    private class RunnableFinishSharePhotos implements Runnable {

        private boolean wasCancelled;

        public RunnableFinishSharePhotos(boolean wasCancelled) {
            this.wasCancelled = wasCancelled;
        }

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (wasCancelled) {
                Toast.makeText(
                        mActivity,
                        getString(R.string.grouped_timeline_share_photos_cancelled_by_user),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves each selected photo through getDownloadedBitmapUri, then passes the saved paths to
     * MediaScannerConnection.scanFile so they are added to the device's media store. A cancel
     * stops before the next photo; files already saved stay and are still scanned.
     */
    private class RunnableDownloadPhotos implements Runnable {

        ArrayList<Uri> externalUris;
        boolean wasCancelled;

        public RunnableDownloadPhotos(ArrayList<Uri> externalUris) {
            this.externalUris = externalUris;
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.progress));
            progressDialog
                    .setMessage(getString(R.string.grouped_timeline_downloading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            wasCancelled = true;
                        }
                    });
            wasCancelled = false;
        }

        @Override
        public void run() {
            ArrayList<String> downloadedUris = new ArrayList<>();
            try {
                if (externalUris != null) {
                    for (Uri externalUri : externalUris) {
                        if (wasCancelled) {
                            break;
                        }
                        if (externalUri != null) {
                            Bitmap bitmap = ImageHelper
                                    .getBitmapFromUrl(externalUri.toString());
                            Uri localUri = FileHelper
                                    .getDownloadedBitmapUri(bitmap);
                            if (localUri != null) {
                                downloadedUris.add(localUri.getPath());
                            }
                        }
                    }
                    String[] downloadedArray = new String[downloadedUris.size()];
                    downloadedArray = downloadedUris.toArray(downloadedArray);
                    MediaScannerConnection.scanFile(mActivity, downloadedArray,
                            null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                deteleLocalFilesToShare();
            }
            if (mActivity != null) {
                // Counts for the summary: 5 selected with one bitmap not saved gives 5 and 4, and
                // a cancel after two saves gives 5 and 2.
                int selectedCount = externalUris != null ? externalUris.size() : 0;
                int downloadedCount = downloadedUris.size();
                RunnableFinishDownloadPhotos runnableFinishDownloadPhotos = new RunnableFinishDownloadPhotos(
                        selectedCount, downloadedCount, wasCancelled);
                mActivity.runOnUiThread(runnableFinishDownloadPhotos);
            }
        }
    }

    /**
     * Dismisses the dialog, records analytics when anything was selected, and shows a toast with
     * the selected and saved counts, worded for either a cancel or a completion.
     */
    private class RunnableFinishDownloadPhotos implements Runnable {

        private int selectedCount;
        private int downloadedCount;
        private boolean wasCancelled;

        public RunnableFinishDownloadPhotos(int selectedCount,
                                            int downloadedCount, boolean wasCancelled) {
            this.selectedCount = selectedCount;
            this.downloadedCount = downloadedCount;
            this.wasCancelled = wasCancelled;
        }

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (selectedCount > 0) {
                try {
                    JSONObject props = new JSONObject();
                    props.put("SelectedPhotos", selectedCount);
                    props.put("DownloadedPhotos", downloadedCount);
                    AnalyticsHelper.trackEvent("Download Photos",
                            "PhotoManagerPage", props);
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            }
            if (wasCancelled) {
                Toast.makeText(
                        mActivity,
                        String.format(
                                getString(R.string.grouped_timeline_download_cancelled_by_user),
                                selectedCount, downloadedCount),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        mActivity,
                        String.format(
                                getString(R.string.grouped_timeline_download_completed),
                                selectedCount, downloadedCount),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides each selected post through DbManager.hidePost on the background thread, removing each
     * success from the adapter on the UI thread as it goes. The overall result is true only if
     * every processed item succeeded, and a null or empty list gives false. onPostExecute reports
     * the outcome, clears the selection and updates MainActivity from the remaining item count.
     */
    public class DeletePostsTask extends AsyncTask<String, Void, Boolean> {

        ArrayList<GroupedTimelineItem> timelineItems;
        /**
         * Written by the dialog's cancel listener on the UI thread and read by doInBackground
         * before each item.
         */
        boolean wasCancelled;
        int selectedCount;
        int itemsNotDeleted;

        public DeletePostsTask(ArrayList<GroupedTimelineItem> timelineItems) {
            this.timelineItems = timelineItems;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog can be built and shown
            // here.
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.progress));
            progressDialog
                    .setMessage(getString(R.string.timeline_delete_posts_running));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            wasCancelled = true;
                        }
                    });
            wasCancelled = false;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            if (timelineItems != null && timelineItems.size() != 0) {
                selectedCount = timelineItems.size();
                itemsNotDeleted = 0;
                for (GroupedTimelineItem timelineItem : timelineItems) {
                    if (wasCancelled) {
                        break;
                    }
                    boolean currentResult = false;
                    if (timelineItem != null
                            && timelineItem.hybridPost != null
                            && timelineItem.hybridPost.getPost() != null
                            && DbManager.hidePost(timelineItem.hybridPost
                            .getPost().getId())) {
                        currentResult = true;
                    }
                    // Once any item fails, result stays false. For example, three items with the
                    // second one failing end with false and itemsNotDeleted 1.
                    if (result && currentResult) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (currentResult) {
                        // The adapter's list is changed on the UI thread that reads it, and the
                        // list is told of it.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int i = -1;
                                if (mAdapter != null) {
                                    i = mAdapter.lastIndexOf(timelineItem);
                                }
                                if (i > -1) {
                                    // After the removal, i indexes the item that followed the
                                    // removed one. Every later item outside the removed item's
                                    // section has its section start moved back by one: items whose
                                    // section starts at 10 get 9, while items in the removed
                                    // item's own section keep their value.
                                    int deletedItemSectionFirstPosition = timelineItem.sectionFirstPosition;
                                    mAdapter.removeItem(timelineItem);
                                    int sectionDecrement = 1;
                                    ArrayList<GroupedTimelineItem> items = mAdapter
                                            .getItems();
                                    if (items != null) {
                                        for (; i < items.size(); i++) {
                                            GroupedTimelineItem item = items.get(i);
                                            if (item != null
                                                    && item.sectionFirstPosition != deletedItemSectionFirstPosition) {
                                                item.sectionFirstPosition -= sectionDecrement;
                                            }
                                        }
                                    }
                                }
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        itemsNotDeleted += 1;
                    }
                }
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A cancel takes precedence over the result when choosing the message.
            if (wasCancelled) {
                Toast.makeText(
                        mActivity,
                        getString(R.string.timeline_delete_posts_cancelled_by_user),
                        Toast.LENGTH_SHORT).show();
            } else if (result) {
                Toast.makeText(mActivity,
                        getString(R.string.timeline_delete_posts_success),
                        Toast.LENGTH_SHORT).show();
                if (timelineItems != null) {
                    // This branch is reached only when every processed item succeeded without a
                    // cancel. itemsNotDeleted is therefore 0 here, and DeletedPhotos equals
                    // SelectedPhotos.
                    int completedPosts = selectedCount - itemsNotDeleted;
                    if (selectedCount > 0) {
                        try {
                            JSONObject props = new JSONObject();
                            props.put("SelectedPhotos", selectedCount);
                            props.put("DeletedPhotos", completedPosts);
                            AnalyticsHelper.trackEvent("Delete Photos",
                                    "PhotoManagerPage", props);
                        } catch (JSONException jse) {
                            jse.printStackTrace();
                        }
                    }
                }
            } else {
                Toast.makeText(mActivity,
                        getString(R.string.timeline_delete_posts_error),
                        Toast.LENGTH_SHORT).show();
            }
            // The selection is cleared whatever the outcome, including items that were not
            // deleted.
            clearSelectedPosts();
            // The drawer and print-photos buttons follow whether any adapter items remain.
            if (mActivity != null && mAdapter != null) {
                ((MainActivity) mActivity).updateNavDrawerViewAndPrintPhotosButtons(
                        mAdapter.getItemCount() > 0);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Asks for confirmation, and only the positive button starts DeletePostsTask. The return value
     * means the dialog was shown, not that anything was deleted; it is false when offline or after
     * an exception.
     */
    private boolean deletePosts(final ArrayList<GroupedTimelineItem> timelineItems) {
        boolean result = false;
        if (!NetworkHelper.isOnline(mActivity)) {
            Toast.makeText(mActivity, R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                tryToDeletePosts(timelineItems);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(
                        getString(R.string.timeline_delete_posts_confirmation))
                        .setPositiveButton(getString(R.string.yes),
                                dialogClickListener)
                        .setNegativeButton(getString(R.string.no),
                                dialogClickListener).show();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void tryToDeletePosts(final ArrayList<GroupedTimelineItem> timelineItems) {
        DeletePostsTask deletePostsTask = new DeletePostsTask(timelineItems);
        deletePostsTask.execute();
    }

    /**
     * Collects selected items that have a post, in adapter order. Unlike the print button, it does
     * not filter by item type or photo path.
     */
    private ArrayList<GroupedTimelineItem> getSelectedPosts() {
        ArrayList<GroupedTimelineItem> selectedPosts = new ArrayList<>();
        if (mAdapter != null) {
            if (mAdapter.getItems() != null) {
                ArrayList<GroupedTimelineItem> items = mAdapter.getItems();
                for (GroupedTimelineItem item : items) {
                    if (item != null && item.isSelected
                            && item.hybridPost != null
                            && item.hybridPost.getPost() != null)
                        selectedPosts.add(item);
                }
            }
        }
        return selectedPosts;
    }

    /**
     * Maps each selected post's photo to its original-size URL through PostHelper. Any exception
     * empties the list, so callers see no selection rather than a partial one.
     */
    private ArrayList<Uri> getSelectedPostsUris() {
        ArrayList<Uri> selectedPostsUris = new ArrayList<>();
        try {
            if (mAdapter != null) {
                if (mAdapter.getItems() != null) {
                    ArrayList<GroupedTimelineItem> items = mAdapter.getItems();
                    for (GroupedTimelineItem item : items) {
                        if (item != null && item.isSelected
                                && item.hybridPost != null
                                && item.hybridPost.getPost() != null) {
                            Post post = item.hybridPost.getPost();
                            String originalUrl = PostHelper.getOriginalPhoto(post
                                    .getPhoto());
                            selectedPostsUris.add(Uri.parse(originalUrl));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            selectedPostsUris.clear();
        }
        return selectedPostsUris;
    }

    /**
     * Unflags every photo item and zeroes the counter, then refreshes the subtitle, cost, menu,
     * print button and grid.
     */
    public void clearSelectedPosts() {
        if (mAdapter != null) {
            if (mAdapter.getItems() != null) {
                ArrayList<GroupedTimelineItem> items = mAdapter.getItems();
                for (GroupedTimelineItem item : items) {
                    if (item != null
                            && item.gridItemTypeEnum == GridItemTypeEnum.Item) {
                        if (item.isSelected) {
                            item.isSelected = false;
                        }
                    }
                }
            }
        }
        mSelectedCount = 0;
        updateSelectedCountOnToolbar(false);
        updateSelectionButtons();
        refreshActionButtonState();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the post ids of selected photo items and hands them to Globals; RunnableLoadPosts
     * restores selection from Globals.getSavedSelectedPosts. Nothing is saved while there is no
     * adapter.
     */
    private void saveSelectedPosts() {
        if (mAdapter != null && mAdapter.getItems() != null) {
            ArrayList<GroupedTimelineItem> items = mAdapter.getItems();
            ArrayList<Integer> selectedPostIdList = new ArrayList<>();
            for (GroupedTimelineItem item : items) {
                if (item != null
                        && item.gridItemTypeEnum == GridItemTypeEnum.Item) {
                    if (item.isSelected && item.hybridPost != null
                            && item.hybridPost.getPost() != null) {
                        selectedPostIdList.add(item.hybridPost.getPost()
                                .getId());
                    }
                }
            }
            Globals.saveSelectedPosts(selectedPostIdList);
        }
    }

    /**
     * Holds the recycler view found in the fragment layout and passes the layout manager and the
     * adapter on to it.
     */
    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view
                    .findViewById(R.id.recyclerView);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void invalidate() {
            mRecyclerView.invalidate();
        }
    }

    /**
     * Maps the tapped view to its adapter position and item. A tap toggles selection, except while
     * uploads run, when it only shows a toast.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int selectedItemPosition = mRecyclerView != null ? mRecyclerView
                    .getChildAdapterPosition(view) : -1;
            GroupedTimelineItem selectedItem = mAdapter != null ? (GroupedTimelineItem) mAdapter
                    .getItem(selectedItemPosition) : null;
            if (selectedItem != null) {
                if (mRunningPostsCount > 0) {
                    Toast.makeText(mActivity, getString(R.string.grouped_timeline_cannot_select), Toast.LENGTH_SHORT).show();
                } else {
                    selectGridItem(selectedItem);
                }
            }
        }
    }

    /**
     * A long press opens the full-screen viewer for the pressed item; returning true consumes the
     * event, so no click toggle follows.
     */
    private class MyOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            int selectedItemPosition = mRecyclerView != null ? mRecyclerView
                    .getChildAdapterPosition(view) : -1;
            GroupedTimelineItem selectedItem = mAdapter != null ? (GroupedTimelineItem) mAdapter
                    .getItem(selectedItemPosition) : null;
            if (selectedItem != null) {
                openPhotoViewerActivity(selectedItem);
            }
            return true;
        }
    }

}
