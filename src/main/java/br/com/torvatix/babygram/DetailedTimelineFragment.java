/*
 * Shows the user's posts, or a friend's posts when a relationship arrives in the arguments, as a
 * horizontally paged timeline. onCreateView reads the arguments, sets the action bar titles and
 * binds the views. onViewCreated then starts LoadTimelinePosts, which reads every post from
 * DbManager off the main thread and publishes them one at a time. On the main thread, addPost
 * appends each post to mItemList and records the selected post's index in the static FIRST_PAGE.
 * When loading ends, the task builds a DetailedTimelinePagerAdapter over that same list, opens
 * FIRST_PAGE and chooses between the pager and one of two empty-state layouts.
 */
package br.com.torvatix.babygram;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.RelationshipPermissionStatusEnum;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.Relationship;

import java.util.ArrayList;

public class DetailedTimelineFragment extends Fragment {

    private FragmentActivity mActivity;
    private Globals globals;

    /**
     * The ViewPager
     */
    public ViewPager pager;

    /**
     * Set to this in onCreateView so the inner task can pass the fragment itself to the adapter;
     * inside the task, this refers to the task.
     */
    public DetailedTimelineFragment mInstance;

    /**
     * The DetailedTimelinePagerAdapter
     */
    public DetailedTimelinePagerAdapter adapter;

    /**
     * The ViewPager background
     */
    public ImageView pagerBackground;

    private FragmentManager mFragmentManager;

    /**
     * Written only on the main thread, by addPost; the adapter keeps this same list object, so its
     * in-place replacements in updateCurrentPost are visible here too.
     */
    private ArrayList<Post> mItemList;

    /**
     * Zero means no post was requested; addPost only looks for a match when the value is positive.
     */
    private int mSelectedPostId;
    private ProgressBar mIndeterminateProgressBar;
    private LoadTimelinePosts mLoadTimelinePosts;

    /**
     * The page which will opened at start
     */
    public static int FIRST_PAGE = 0;
    /**
     * The Current User Info
     */
    private CurrentUserInfo mCurrentUserInfo;
    private TextView txtFriendCallToContribute;
    private View detailedTimelineFriendEmptyContent;
    private View detailedTimelineEmptyContent;
    private View detailedTimelineContent;
    private Button btDetailedTimelineFriendContribute;
    private Button btDetailedTimelineAddPicture;
    private Menu mMenu;

    /**
     * The centred page is drawn at BIG_SCALE and its neighbours at SMALL_SCALE, so DIFF_SCALE is
     * about 0.2; at a scroll offset of 0.5 the adapter squares it to 0.25 and shrinks the current
     * page to 1.0 - 0.2 * 0.25 = 0.95.
     */
    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.8f;
    private Relationship mInviteeRelationship;

    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    /**
     * Creates the fragment's view and reads the relationship and selected post from the arguments.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_detailed_timeline,
                container,
                false);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        mActivity = getActivity();
        // The cast assumes the application class is Globals; any other application class throws
        // ClassCastException here.
        globals = (Globals) mActivity.getApplication();
        mInstance = this;
        // Page fragments are added to this child manager, and the adapter finds their views by tag
        // in the same manager, so both must use this one instance.
        mFragmentManager = getChildFragmentManager();
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        Bundle bundle = getArguments();
        mInviteeRelationship = null;
        mSelectedPostId = 0;

        // Reads as bundle != null && containsKey; with no relationship, the timeline is the user's
        // own and its posts are editable.
        if (!(bundle == null || !bundle.containsKey("ARG_RELATIONSHIP"))) {
            mInviteeRelationship = bundle.getParcelable("ARG_RELATIONSHIP");
        }

        if (!(bundle == null || !bundle.containsKey("ARG_POST_ID"))) {
            // A missing or zero id keeps the no-selection state.
            mSelectedPostId = bundle.getInt("ARG_POST_ID", 0);
        }

        ((ActionBarActivity)mActivity).getSupportActionBar().setTitle(getString(R.string.title_section_timeline));
        ((ActionBarActivity)mActivity).getSupportActionBar().setSubtitle(
                (mInviteeRelationship != null) ?
                        String.format(getString(R.string.friend_timeline_subtitle), mInviteeRelationship.getInvited_name()) :
                        null
        );

        pager = (ViewPager) view.findViewById(R.id.detailedTimelineViewPager);
        pagerBackground = (ImageView) view.findViewById(R.id.imgDetailedTimelineBackground);
        detailedTimelineContent = view.findViewById(R.id.detailedTimelineContent);
        detailedTimelineEmptyContent = view.findViewById(R.id.detailedTimelineEmptyContent);
        detailedTimelineFriendEmptyContent = view.findViewById(R.id.detailedTimelineFriendEmptyContent);
        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.detailedTimelineIndeterminateProgressBar);

        btDetailedTimelineAddPicture = (Button) view.findViewById(R.id.btDetailedTimelineAddPicture);
        btDetailedTimelineFriendContribute = (Button) view.findViewById(R.id.btDetailedTimelineFriendContribute);
        txtFriendCallToContribute = (TextView) view.findViewById(R.id.txtFriendCallToContribute);

        btDetailedTimelineAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btDetailedTimelineFriendContribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteeRelationship == null) {
                    return;
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view gets a fresh list, so loading again after the view is recreated starts
        // empty instead of appending to the earlier view's posts.
        mItemList = new ArrayList<>();
        loadPosts();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        mMenu = menu;

        // Only the user's own timeline inflates this menu; on a friend's timeline, findItem for
        // go_to_pictures in onStop and onResume returns null and the lookups are skipped.
        if (getCanEditPost()) {
            inflater.inflate(R.menu.detailed_timeline, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;

        switch (item.getItemId())
        {
            // The item is reported as handled and nothing else is done here.
            case R.id.go_to_pictures:
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public void onStop(){

        // mMenu stays null until onCreateOptionsMenu has run, so both lifecycle hooks guard
        // against it.
        if(mMenu != null){
            MenuItem timelineItem = mMenu.findItem(R.id.go_to_pictures);
            if (timelineItem != null){
                timelineItem.setVisible(false);
            }

        }

        super.onStop();
    }

    @Override
    public void onResume(){

        if(mMenu != null){
            MenuItem timelineItem = mMenu.findItem(R.id.go_to_pictures);
            if (timelineItem != null) {
                // The item is shown again only when posts are editable, which matches when the
                // menu was inflated.
                timelineItem.setVisible(getCanEditPost());
            }
        }

        super.onResume();
    }

    /**
     * Editing is allowed only on the user's own timeline, that is, when no relationship argument
     * was given.
     */
    private boolean getCanEditPost() {
        return (mInviteeRelationship == null);
    }

    private void loadPosts() {
        mLoadTimelinePosts = new LoadTimelinePosts();
        mLoadTimelinePosts.execute();
    }

    /**
     * A load still running stops adding its posts once this view is gone; the next view loads
     * them again.
     */
    @Override
    public void onDestroyView() {
        if (mLoadTimelinePosts != null) mLoadTimelinePosts.cancel(false);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread for each published post; if the selected id is 42 and arrives as the
     * third post, the size is 3 and FIRST_PAGE becomes 2; if the id appears twice, the later index
     * wins, and if it never matches, FIRST_PAGE keeps the 0 set in doInBackground.
     */
    private void addPost(Post... value) {

        for (Post item : value) {
            mItemList.add(item);

            if(mSelectedPostId > 0 && (item.getId() == mSelectedPostId)) {
                FIRST_PAGE = (mItemList.size() - 1);
            }
        }
    }

    /**
     * doInBackground runs on a worker thread; onPreExecute, onProgressUpdate and onPostExecute run
     * on the main thread, so the views and mItemList are touched only there.
     */
    class LoadTimelinePosts extends AsyncTask<Object, Post, Object> {

        @Override
        protected void onPreExecute() {
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... arg) {
            // Asking for page 1 with Integer.MAX_VALUE items per page fetches every post in a
            // single call.
            int page = 1;
            int itemsPerPage = Integer.MAX_VALUE;
            ArrayList<Post> posts;

            if(mInviteeRelationship != null) {
                posts = DbManager.getFriendPosts(mInviteeRelationship.getId(), page, itemsPerPage);
            }
            else {
                posts = DbManager.getPosts(page, itemsPerPage);
            }

            // FIRST_PAGE is static, so it still holds the index from any earlier load; it is reset
            // before publishing, and addPost sets it again only if the selected post appears.
            FIRST_PAGE = 0;
            for(Post item : posts)
            {
                // Each post is published separately, so the list grows on the main thread while
                // the query results stay on this thread.
                publishProgress(item);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Post... value) {

            addPost(value);
        }

        @Override
        protected void onPostExecute(Object result) {

            // The adapter is built only after every post has been added; each page receives the
            // same edit flag.
            adapter = new DetailedTimelinePagerAdapter(
                    mInstance,
                    mFragmentManager,
                    mItemList,
                    getCanEditPost());

            //Set the pager with an adapter
            pager.setAdapter(adapter);

            /**
             * The adapter also implements OnPageChangeListener and animates
             * the pages while scrolling.
             */
            pager.setOnPageChangeListener(adapter);

            //Open the selected post, or the first one
            pager.setCurrentItem(FIRST_PAGE);

            //Necessary or the pager will only have one extra page to show
            //make this at least however many pages you can see
            pager.setOffscreenPageLimit(3);

            //Negative margin so neighbouring pages overlap
            if(isAdded()) {
                // The 56dp gap becomes pixels for the device, for example 112 px at density 2.0,
                // and is applied as a negative margin; the isAdded check is needed because
                // getResources requires an attached fragment.
                int DetailedTimelinePagerHelperSpaceBetweenPages = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
                pager.setPageMargin(-DetailedTimelinePagerHelperSpaceBetweenPages);
            }

            adapter.notifyDataSetChanged();

            // With no posts, the user's own timeline shows its own empty layout; a friend's shows
            // the friend layout, whose call to contribute appears only when the relationship
            // permission equals Contribute.
            if(mItemList.size() == 0) {

                if(mInviteeRelationship == null) {
                    detailedTimelineEmptyContent.setVisibility(View.VISIBLE);
                    detailedTimelineFriendEmptyContent.setVisibility(View.GONE);
                }
                else {
                    detailedTimelineFriendEmptyContent.setVisibility(View.VISIBLE);

                    if (mInviteeRelationship.getPermission() == RelationshipPermissionStatusEnum.Contribute.getTypeValue()) {
                        txtFriendCallToContribute.setVisibility(View.VISIBLE);
                        btDetailedTimelineFriendContribute.setVisibility(View.VISIBLE);
                    }
                    else {
                        txtFriendCallToContribute.setVisibility(View.GONE);
                        btDetailedTimelineFriendContribute.setVisibility(View.GONE);
                    }

                    detailedTimelineEmptyContent.setVisibility(View.GONE);
                }

                detailedTimelineContent.setVisibility(View.GONE);
            }
            else {
                detailedTimelineContent.setVisibility(View.VISIBLE);
                detailedTimelineEmptyContent.setVisibility(View.GONE);
                detailedTimelineFriendEmptyContent.setVisibility(View.GONE);
            }

            // The progress bar is hidden last; a cancelled task never reaches onPostExecute, so
            // this line does not run after onDestroyView.
            mIndeterminateProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Call only after loading has finished, because adapter is created in onPostExecute. The
     * adapter swaps in the post with the same id and sets FIRST_PAGE to its index. Setting the
     * adapter again rebuilds the pages and reopens that index.
     */
    public void updateCurrentPost(Post post) {

        adapter.updateCurrentPost(post);

        pager.setAdapter(adapter);
        pager.setCurrentItem(FIRST_PAGE);
        adapter.notifyDataSetChanged();

    }

}
