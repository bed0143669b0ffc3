/*
 * Shows the current user's accepted relationships as friend cards, merging the relationships with
 * the same person into one row. onCreateView stores the views, the activity and the click
 * listeners in static fields. onViewCreated installs the SuperSLiM layout manager and starts a
 * background load through a static nested task that reads and writes those same statics. The task
 * loads relationships from DbManager off the main thread and groups them by the other user. On the
 * main thread it then builds a FriendsAdapter and switches between the list and the empty
 * invitation content. onDestroyView cancels the task and clears the statics.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.torvatix.babygram.Enums.RelationshipStatusEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.RelationshipRow;
import br.com.torvatix.babygram.Model.Relationship;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FriendsFragment extends Fragment {

    /**
     * Static so that the static LoadRelationshipsTask can reach it; onDestroyView sets it back to
     * null.
     */
    private static Activity mActivity;
    private static CurrentUserInfo mCurrentUserInfo;
    private static ViewHolder mViews;
    private static RecyclerView mRecyclerView;
    /**
     * Keyed by the other user's id and rebuilt from scratch on each load.
     */
    private static LinkedHashMap<Integer, RelationshipRow> mRelationshipMap;
    private static FriendsAdapter mAdapter;
    private static Button btInviteFriends;
    private SectionLayoutManager mLinearSectionLayoutManager;
    private LoadRelationshipsTask mLoadRelationshipsTask;
    private static ArrayList<RelationshipRow> mItemList;
    private static View friendsEmptyContent;
    /**
     * Public statics, null between onDestroyView and the next onCreateView.
     */
    public static View.OnClickListener onFriendPermissionsClickListener;
    public static View.OnClickListener onViewFriendTimelineClickListener;
    public static View.OnClickListener onContributeToFriendTimelineClickListener;
    private static ProgressBar mIndeterminateProgressBar;

    public FriendsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        mActivity = getActivity();
        mCurrentUserInfo = Globals.getCurrentUserInfo();
        ((ActionBarActivity) mActivity).getSupportActionBar().setTitle(
                getString(R.string.title_section_my_friends));

        friendsEmptyContent = rootView.findViewById(R.id.friendsEmptyContent);
        btInviteFriends = (Button) rootView.findViewById(R.id.btInviteFriends);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.friendsRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        this.registerForContextMenu(mRecyclerView);

        // Built again for each view, so each listener belongs to the current fragment instance.
        onFriendPermissionsClickListener = new OnFriendPermissionsClickListener();
        onViewFriendTimelineClickListener = new OnViewFriendTimelineClickListener();
        onContributeToFriendTimelineClickListener = new OnContributeToFriendTimelineClickListener();
        mIndeterminateProgressBar = (ProgressBar) rootView.findViewById(R.id.friendsIndeterminateProgressBar);

        btInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.DownToUp);
                // Opens the relationships screen sliding in from the bottom; false is passed
                // through unchanged.
                Globals.getInstance().openRelationshipsFragment(animationParams, false);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutManager layoutManager = new LayoutManager(mActivity);
        mLinearSectionLayoutManager = new LinearSLM(layoutManager);
        // The linear section manager is registered under the key "0" before initViews hands the
        // layout manager to the RecyclerView.
        layoutManager.addSlm("0", mLinearSectionLayoutManager);

        // carregando a lista de items
        mItemList = new ArrayList<RelationshipRow>();

        // Looks up the same RecyclerView as mRecyclerView, so both wrap one view.
        mViews = new ViewHolder(view);
        mViews.initViews(layoutManager);
        // Runs after initViews, so the layout manager is in place before the task attaches an
        // adapter.
        loadFriends();

    }

    private void loadFriends() {
        LoadRelationshipsTask loadRelationshipsTask = new LoadRelationshipsTask();
        // Kept so that onDestroyView can cancel it.
        mLoadRelationshipsTask = loadRelationshipsTask;
        loadRelationshipsTask.execute();
    }

    /**
     * The load no longer runs into this view once it is gone, and the static fields no longer keep
     * it, its activity or its listeners; onCreateView and onViewCreated set them and load again.
     */
    @Override
    public void onDestroyView() {
        // After cancel(false), AsyncTask calls onCancelled instead of onPostExecute, so the post
        // step never touches the views nulled below.
        if (mLoadRelationshipsTask != null) mLoadRelationshipsTask.cancel(false);
        mActivity = null;
        mViews = null;
        mRecyclerView = null;
        mAdapter = null;
        btInviteFriends = null;
        friendsEmptyContent = null;
        mIndeterminateProgressBar = null;
        onFriendPermissionsClickListener = null;
        onViewFriendTimelineClickListener = null;
        onContributeToFriendTimelineClickListener = null;
        super.onDestroyView();
    }

    private static class LoadRelationshipsTask extends AsyncTask<String, Void, Boolean> {

        public LoadRelationshipsTask() {

        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, so onCreateView must already have
            // found the progress bar.
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);

            // call the base implementation
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread, so nothing from here on touches views until onPostExecute.
            ArrayList<Relationship> relationshipsList =
                    DbManager.getRelationships(1, Integer.MAX_VALUE);
            mRelationshipMap = new LinkedHashMap<Integer, RelationshipRow>();

            // list down to pairs of relationships
            // paired relationship means a person that has 2 relationship with you
            for (Relationship relationship : relationshipsList) {
                // Only accepted relationships form rows; any other status is skipped.
                boolean isAccepted = relationship.getStatus() == RelationshipStatusEnum.Accepted.getTypeValue();
                boolean isCurrentUserInvitee = false;
                int linkedUserId = 0;

                if (isAccepted) {
                    // The current user is the invitee when their mother id matches invitee_id, and
                    // the linked user is then the other side of the relationship.
                    isCurrentUserInvitee = mCurrentUserInfo.getMotherId() == relationship.getInvitee_id();

                    if (isCurrentUserInvitee) {
                        linkedUserId = relationship.getInvited_id();
                    } else {
                        linkedUserId = relationship.getInvitee_id();
                    }

                    // Merge example: with current mother id 5, an accepted relationship with
                    // invitee 5 and invited 9 creates row 9 holding its invitee relationship. A
                    // later one with invitee 9 and invited 5 fills the invited slot of that same
                    // row. A second relationship in the same direction replaces the first.
                    if (!mRelationshipMap.containsKey(linkedUserId)) {
                        RelationshipRow row = new RelationshipRow();

                        if (isCurrentUserInvitee) {
                            row.setInviteeRelationship(relationship);
                        } else {
                            row.setInvitedRelationship(relationship);
                        }

                        mRelationshipMap.put(linkedUserId, row);

                    } else {
                        if (isCurrentUserInvitee) {
                            mRelationshipMap.get(linkedUserId).setInviteeRelationship(relationship);
                        } else {
                            mRelationshipMap.get(linkedUserId).setInvitedRelationship(relationship);
                        }
                    }
                }
            }

            // The map keeps first-seen order, so rows appear in the order their first relationship
            // came back from DbManager.
            mItemList = new ArrayList<RelationshipRow>();
            mItemList.addAll(mRelationshipMap.values());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            mIndeterminateProgressBar.setVisibility(View.GONE);
            // Needs mActivity and the views set in onCreateView; the cancel in onDestroyView keeps
            // this from running after they are cleared.
            mAdapter = new FriendsAdapter(mActivity, mItemList);
            mViews.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // An empty list, as when no relationship is accepted, shows the invite content instead
            // of the list.
            if (mItemList.size() == 0) {
                friendsEmptyContent.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                friendsEmptyContent.setVisibility(View.GONE);
            }

            super.onPostExecute(aBoolean);
        }

    }

    private static class ViewHolder {

        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.friendsRecyclerView);
        }

        public void initViews(LayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void scrollToPosition(final int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(final int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

        public void invalidate() {
            mRecyclerView.invalidate();
        }
    }

    private class OnFriendPermissionsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Expects the clicked view's tag to hold the adapter position as an Integer; a missing
            // tag fails when unboxed.
            int position = (Integer) view.getTag();
            RelationshipRow relationshipRow = (RelationshipRow) mAdapter.getItem(position);

            if (relationshipRow != null) {
                // Opens the permissions screen sliding in from the right; the two booleans are
                // passed as is.
                Globals.getInstance().openRelationshipPermissionFragment(
                        new AnimationParams(TransitionAnimationEnum.RightToLeft),
                        relationshipRow, false, true);
            }
        }
    }

    private class OnViewFriendTimelineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag();
            RelationshipRow item = (RelationshipRow) mAdapter.getItem(position);

            if (item != null) {
                Relationship inviteeRelationship = item.getInviteeRelationship();

                // Only the relationship in which the current user is the invitee opens a timeline,
                // so rows holding just the invited side do nothing.
                if (inviteeRelationship != null) {
                    AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.DownToUp);
                    Globals.getInstance().openDetailedTimelineFragment(animationParams, inviteeRelationship);
                }
            }
        }
    }

    private class OnContributeToFriendTimelineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            RelationshipRow item = (RelationshipRow) mAdapter.getItem(position);

            if (item != null) {
                item.getInviteeRelationship();
            }
        }
    }

}
