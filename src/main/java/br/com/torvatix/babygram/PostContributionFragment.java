/*
 * Lists the current user's pending post contributions in a sectioned RecyclerView and lets the
 * user accept or reject each one. onCreateView binds the views and creates the click listeners,
 * and onViewCreated attaches a layout manager with linear and two-column grid sections and starts
 * LoadContributionsAsync. That task builds rows in the background, hands each one to the UI
 * thread, then creates the adapter and switches between the content and empty views. Accept and
 * reject clicks check connectivity and run static tasks that update the database; on success the
 * task removes the item and asks the main fragment to reload. Those static tasks reach the
 * progress bar, adapter, activity and main fragment only through static fields, so onCreateView
 * and a finished load must come before any of them runs.
 */
package br.com.torvatix.babygram;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.GroupedTimelineSelectionTypeEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Helpers.PostContributionRow;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PostContribution;
import br.com.torvatix.babygram.Model.Relationship;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostContributionFragment extends Fragment {

    /**
     * Static so the static task classes can reach them; each onCreateView, or each finished load
     * for mAdapter, replaces the value, so they always point at the most recently created
     * fragment's objects.
     */
    private static PostContributionAdapter mAdapter;
    private static RecyclerView mRecyclerView;
    private static ProgressBar mIndeterminateProgressBar;
    private static NumberProgressBar mProgressBar;
    private static FragmentActivity mActivity;
    /**
     * Filled on the UI thread by onProgressUpdate, one row per published contribution, then passed
     * to the adapter in onPostExecute.
     */
    private ArrayList<PostContributionRow> mItemList;
    private SectionLayoutManager mLinearSectionLayoutManager;
    private GridSLM mGridSectionLayoutManager;
    private ViewHolder mViews;
    private GroupedTimelineSelectionTypeEnum mSelectionType;
    private static GroupedTimelineMainFragment mMainFragment;
    /**
     * Count of items toggled to selected while the selection state is not None; each click adds or
     * subtracts one and the toolbar subtitle shows it.
     */
    private int mSelectedCount;
    /**
     * Public and static, so they can be reached without a fragment instance; each onCreateView
     * assigns new instances.
     */
    public static View.OnClickListener myOnClickListener;
    public static View.OnLongClickListener myOnLongClickListener;
    public static View.OnCreateContextMenuListener myOnCreateContextMenuListener;
    private CurrentUserInfo mCurrentUserInfo;
    public static View.OnClickListener onPostContributionAcceptClickListener;
    public static View.OnClickListener onPostContributionRejectClickListener;
    private int mUpdatingPostsCount;
    private View viewContent;
    private View viewEmptyContent;

    public PostContributionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_contribution, container, false);

        setHasOptionsMenu(true);

        // get activity
        mActivity = getActivity();
        // If the container holds any other kind of fragment, mMainFragment stays null, and the
        // tasks check for null before asking it to reload.
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        mMainFragment = (fragment instanceof GroupedTimelineMainFragment) ? (GroupedTimelineMainFragment) fragment : null;
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        myOnClickListener = new MyOnClickListener();
        myOnLongClickListener = new MyOnLongClickListener();
        onPostContributionAcceptClickListener = new OnPostContributionAcceptClickListener();
        onPostContributionRejectClickListener = new OnPostContributionRejectClickListener();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.postContributionRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Lets the list's items raise a context menu through this fragment.
        registerForContextMenu(mRecyclerView);

        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.postContributionIndeterminateProgressBar);
        mProgressBar = (NumberProgressBar) view.findViewById(R.id.postContributionProgressBar);

        viewContent = view.findViewById(R.id.postContributionContent);
        viewEmptyContent = view.findViewById(R.id.postContributionEmptyContent);

        // Starting in None makes a click open the detailed timeline and a long click open the
        // preview; the state reaches the adapter only if a static adapter already exists from an
        // earlier load.
        setSelectingState(GroupedTimelineSelectionTypeEnum.None);

        mSelectedCount = 0;

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers a linear section manager under key "0" and a two-column grid section manager
        // under key "1", so each section can pick its layout by key.
        LayoutManager lm = new LayoutManager(mActivity);
        mLinearSectionLayoutManager = new LinearSLM(lm);
        lm.addSlm("0", mLinearSectionLayoutManager);
        mGridSectionLayoutManager = new GridSLM(lm, mActivity);
        mGridSectionLayoutManager.setNumColumns(2);
        lm.addSlm("1", mGridSectionLayoutManager);


        // The list must exist before the load starts, because progress updates append to it.
        mItemList = new ArrayList<>();
        mViews = new ViewHolder(view);
        mViews.initViews(lm);

        // Loading starts only after the layout manager is attached, so the adapter set in
        // onPostExecute has a layout to use.
        loadContributions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.grouped_timeline, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.go_to_timeline:
                Globals.getInstance().openDetailedTimelineFragment(null);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void loadContributions() {
        new LoadContributionsAsync().execute();
    }

    /**
     * Appends the rows in the order given; the load task publishes one row per call.
     */
    private void addPost(PostContributionRow... value) {
        for (PostContributionRow item : value) {
            mItemList.add(item);
        }
    }

    /**
     * Indexes relationships by id; when an id repeats the first one is kept, and a null result
     * gives an empty map rather than an error.
     */
    private HashMap<Integer, Relationship> getRelationshipsMap() {
        ArrayList<Relationship> relationships = DbManager.getRelationships(1, Integer.MAX_VALUE);
        HashMap<Integer, Relationship> relationshipsMap = new HashMap<>();

        if (relationships != null) {
            for (Relationship relationship : relationships) {
                if (!relationshipsMap.containsKey(relationship.getId())) {
                    relationshipsMap.put(relationship.getId(), relationship);
                }
            }
        }
        return relationshipsMap;
    }

    /**
     * Stores the state and forwards it to the adapter when one exists, so the adapter can render
     * items for the current selection mode.
     */
    private void setSelectingState(GroupedTimelineSelectionTypeEnum selectionType) {
        mSelectionType = selectionType;
        if (mAdapter != null) {
            mAdapter.setSelectingState(mSelectionType);
        }
    }

    private GroupedTimelineSelectionTypeEnum getSelectingState() {
        return mSelectionType;
    }

    /**
     * getString and the activity's action bar are only used while the fragment is attached; for
     * example a count of 0, or shouldHide true, clears the subtitle.
     */
    private void updateSelectedCountOnToolbar(boolean shouldHide) {
        if (isAdded()) {
            if(!shouldHide && mSelectedCount >= 1) {
                ((ActionBarActivity) mActivity).getSupportActionBar().setSubtitle(String.format(getString(R.string.pictures_selected), mSelectedCount));
            } else {
                ((ActionBarActivity) mActivity).getSupportActionBar().setSubtitle(null);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes an item and shifts the section start of every later item that belongs to another
     * section. Example: removing the item at index 5 whose section starts at 3 turns a later
     * item's sectionFirstPosition 7 into 6, while later items with 3 keep it.
     */
    private static void removeItemFromGrid(PostContributionItem timelineItem) {
        int deletedItemSectionFirstPosition, itemPosition, i, sectionDecrement;
        PostContributionItem item;

        // A result of -1 means the item is no longer in the adapter, and then nothing is removed
        // or renumbered.
        itemPosition = mAdapter.lastIndexOf(timelineItem);

        if(itemPosition > -1) {
            deletedItemSectionFirstPosition = timelineItem.sectionFirstPosition;

            mAdapter.removeItem(timelineItem);

            // Exactly one item is removed, so later section starts move back by one.
            sectionDecrement = 1;

            ArrayList<PostContributionItem> items = mAdapter.getItems();

            // After removal, index itemPosition holds the item that used to follow the removed
            // one, so the scan covers every shifted item.
            for(i = itemPosition; i < items.size(); i++) {
                item = items.get(i);
                if(item.sectionFirstPosition != deletedItemSectionFirstPosition) {
                    item.sectionFirstPosition -= sectionDecrement;
                }
            }
        }
    }

   private class OnPostContributionRejectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The row's position comes from the view's tag, so the tag must hold an Integer; a
            // null tag makes the unboxing throw.
            int position = (Integer) v.getTag();
            PostContributionItem item = (PostContributionItem) mAdapter.getItem(position);

            if (item != null) {
                // Offline, only a toast is shown and no task starts, so the item stays in the
                // list.
                if (!NetworkHelper.isOnline(mActivity)) {
                    Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    RejectContributionTask rejectContributionTask = new RejectContributionTask(item);
                    rejectContributionTask.execute();
                }
            }
        }
    }

    private class OnPostContributionAcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            PostContributionItem item = (PostContributionItem) mAdapter.getItem(position);

            if (item != null) {
                if (!NetworkHelper.isOnline(mActivity)) {
                    Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    AcceptContributionTask acceptContributionTask = new AcceptContributionTask(item);
                    acceptContributionTask.execute();
                }
            }
        }
    }

    /**
     * Static, so the task holds no fragment reference and reaches views and the adapter through
     * the fragment's static fields.
     */
    public static class RejectContributionTask extends AsyncTask<String, Void, Boolean> {
        PostContributionItem timelineItem;

        public RejectContributionTask(PostContributionItem timelineItem) {
            this.timelineItem = timelineItem;
        }

        @Override
        protected void onPreExecute() {
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;

            // Both the item and its post must be present; a row whose post was missing returns
            // false and shows the rejection error.
            if (timelineItem != null && timelineItem.postContributionRow.getPost() != null) {
                int postContributionId = timelineItem.postContributionRow.getPostContribution().getId();

                // Ids of zero or less skip the database call and count as a failure.
                if (postContributionId > 0) {
                    success = DbManager.rejectContribution(postContributionId);
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mIndeterminateProgressBar.setVisibility(View.GONE);
            // A reviewed item leaves the list here, on the UI thread that reads it.
            if (result) {
                removeItemFromGrid(timelineItem);
            }
            // The adapter is refreshed on both outcomes, after any removal.
            mAdapter.notifyDataSetChanged();

            if (result) {
                if (mMainFragment != null) {
                    // Flags the main fragment so its posts are reloaded, since the contribution's
                    // review state changed.
                    mMainFragment.setShouldReloadPosts(true);
                }

                // show success message
                Toast.makeText(mActivity, mActivity.getString(R.string.post_contribution_rejected), Toast.LENGTH_LONG).show();

                // track analytics event
                try {
                    JSONObject props = new JSONObject();
                    props.put("ContributionId", timelineItem.postContributionRow.getPostContribution().getId());
                    AnalyticsHelper.trackEvent("Contribution Rejected", "PostContributionsPage", props);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.post_contribution_rejection_error), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Mirrors RejectContributionTask but calls DbManager.acceptContribution and reports with the
     * acceptance strings and event.
     */
    public static class AcceptContributionTask extends AsyncTask<String, Void, Boolean> {
        PostContributionItem timelineItem;

        public AcceptContributionTask(PostContributionItem timelineItem) {
            this.timelineItem = timelineItem;
        }

        @Override
        protected void onPreExecute() {
            // show progress bar
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;

            // Same guards as rejection: a missing item or post, or an id of zero or less, yields
            // false and the acceptance error toast.
            if (timelineItem != null && timelineItem.postContributionRow.getPost() != null) {
                int postContributionId = timelineItem.postContributionRow.getPostContribution().getId();

                if (postContributionId > 0) {
                    success = DbManager.acceptContribution(postContributionId);
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mIndeterminateProgressBar.setVisibility(View.GONE);
            if (result) {
                // Removal happens only on success, so a failed acceptance leaves the item visible
                // for another try.
                removeItemFromGrid(timelineItem);
            }
            mAdapter.notifyDataSetChanged();

            if (result) {
                if (mMainFragment != null) {
                    mMainFragment.setShouldReloadPosts(true);
                }

                // show success message
                Toast.makeText(mActivity, mActivity.getString(R.string.post_contribution_accepted), Toast.LENGTH_LONG).show();

                // track analytics event
                try {
                    JSONObject props = new JSONObject();
                    props.put("ContributionId", timelineItem.postContributionRow.getPostContribution().getId());
                    AnalyticsHelper.trackEvent("Contribution Accepted", "PostContributionsPage", props);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.post_contribution_acceptance_error), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    private class MyOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // The position comes from the RecyclerView, not from the tag as in the accept and
            // reject listeners.
            int selectedItemPosition = mRecyclerView.getChildAdapterPosition(v);
            PostContributionItem item = (PostContributionItem) mAdapter.getItem(selectedItemPosition);

            if (item != null) {
                // Only the None state opens the preview, and returning true consumes the long
                // press in every state.
                switch (getSelectingState()) {
                    case None:
                        Globals.getInstance().openPicturePreviewActivity(item.postContributionRow.getPost(), false);
                        break;
                    default:
                        break;
                }
            }

            return true;
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int selectedItemPosition = mRecyclerView.getChildAdapterPosition(v);
            PostContributionItem item = (PostContributionItem) mAdapter.getItem(selectedItemPosition);

            AnimationParams animationParams;

            if (item != null) {
                // In None a click navigates; in any other state it toggles the item's selection.
                switch (getSelectingState()) {
                    case None:
                        animationParams = new AnimationParams(TransitionAnimationEnum.UpToDown);
                        // A row whose post was missing from the posts map has nothing to open.
                        if (item.postContributionRow.getPost() != null)
                            Globals.getInstance().openDetailedTimelineFragment(animationParams, item.postContributionRow.getPost().getId());
                        break;
                    default:
                        // Example: with two selected, clicking an unselected item makes the count
                        // 3 and marks it selected; clicking it again returns to 2.
                        boolean currentSelectedState = item.isSelected;
                        mSelectedCount += (currentSelectedState ? -1 : 1);
                        item.isSelected = !item.isSelected;
                        mAdapter.notifyDataSetChanged();
                        updateSelectedCountOnToolbar(false);
                        break;
                }

            }
        }
    }

    class LoadContributionsAsync extends AsyncTask<Object, PostContributionRow, Object> {

        @Override
        protected void onPreExecute() {
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Posts and relationships are looked up by id, so each contribution costs map lookups
            // instead of further database queries.
            LinkedHashMap<Integer, Post> postsMap = PostHelper.getPostsMap();
            HashMap<Integer, Relationship> relationshipsMap = getRelationshipsMap();

            // Called with the same pair of arguments as getRelationships.
            ArrayList<PostContribution> postContributions = DbManager.getPostContributions(1, Integer.MAX_VALUE);

            Relationship relationship;
            Post post;
            for (PostContribution postContribution : postContributions) {
                relationship = relationshipsMap.containsKey(postContribution.getRelationship_id()) ? relationshipsMap.get(postContribution.getRelationship_id()) : null;
                // A row is kept only when its relationship exists, names the current user's mother
                // id as the invited id, and the contribution has not been reviewed.
                if (relationship != null && relationship.getInvited_id() == mCurrentUserInfo.getMotherId() && !postContribution.isReviewed()) {
                    // The post stays null when it is not in the posts map; the row is still
                    // published, and the click and task guards handle the missing post.
                    post = postsMap.containsKey(postContribution.getPost_id()) ? postsMap.get(postContribution.getPost_id()) : null;
                    PostContributionRow row = new PostContributionRow(postContribution, post);
                    // publishProgress hands the row to onProgressUpdate on the UI thread, so
                    // mItemList is only changed on that thread.
                    publishProgress(row);
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(PostContributionRow... value) {
            addPost(value);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The same value goes to the constructor and to setHeaderDisplay.
            int headerDisplay = 17;

            // A new adapter is built on each load and replaces the static one that the listeners
            // and tasks use.
            mAdapter = new PostContributionAdapter(mActivity, headerDisplay, mItemList);
            mAdapter.setMarginsFixed(false);
            mAdapter.setHeaderDisplay(headerDisplay);


            mViews.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // if there are contributions, show content. If not, show empty content
            if(mItemList.size() == 0) {
                viewEmptyContent.setVisibility(View.VISIBLE);
                viewContent.setVisibility(View.GONE);
            } else {
                viewContent.setVisibility(View.VISIBLE);
                viewEmptyContent.setVisibility(View.GONE);
            }

            mIndeterminateProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the same RecyclerView as mRecyclerView, found by the same id, to attach the layout
     * manager and adapter.
     */
    private static class ViewHolder {

        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.postContributionRecyclerView);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

        public void invalidate() {
            mRecyclerView.invalidate();
        }
    }
}
