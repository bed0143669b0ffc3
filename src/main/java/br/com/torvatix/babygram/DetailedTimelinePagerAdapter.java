/*
 * Supplies the page fragments of the detailed timeline and, as the pager's page-change listener,
 * animates the pages around the current one. getItem builds one DetailedTimelineItemFragment per
 * post; only the page at DetailedTimelineFragment.FIRST_PAGE gets full scale and no blur. Views of
 * existing pages are found through the tag FragmentPagerAdapter assigns in the shared
 * FragmentManager, so each lookup can return null. onPageScrolled interpolates alpha, scale and Y
 * rotation from the squared scroll offset. onPageSelected shows the description only on the
 * selected page and reloads the pager background from that page's photo.
 */
package br.com.torvatix.babygram;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import br.com.torvatix.babygram.Model.Post;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * Pager adapter for the detailed timeline which also animates the
 * neighbouring pages while the pager scrolls.
 */
public class DetailedTimelinePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * The alpha of pages that are not selected
     */
    private static float minAlpha = 0.6f;

    private static float maxAlpha = 1.0f;

    /**
     * The minimum degree
     */
    private static float minDegree = -10f;

    /**
     * Determines if the last page change moved towards the left or not
     */
    private boolean swipedLeft = false;

    /**
     * The initial scale of the page being created
     */
    private float scale;

    /**
     * The boolean IsBlured denotes if the fragment is the first page or not,
     * so the user will see it clear.
     * The other pages are all blured.
     */
    private boolean IsBlured;

    /**
     * The last page
     */
    private int lastPage = 0;

    /**
     * Cached root views of nearby pages, looked up again in each callback; any of them is null
     * when that page has no fragment or view.
     */
    private DetailedTimelineItemLinearLayout cur = null;
    private DetailedTimelineItemLinearLayout next = null;
    private DetailedTimelineItemLinearLayout prev = null;
    private DetailedTimelineItemLinearLayout prevprev = null;
    private DetailedTimelineItemLinearLayout nextnext = null;
    /***
     * The FragmentManager which is needed to find the Fragment with tag
     */
    private FragmentManager fm;
    private DetailedTimelineFragment context;
    private ArrayList<Post> mItemList;
    private boolean mCanEditPost;
    private int counter = 0;

    /*
     * A constructor which allows this PagerAdapter to have a
     * reference to the DetailedTimelineFragment and the parent FragmentManager
	 * which is the getChildFragmentManager() from DetailedTimelineFragment
	 */
    public DetailedTimelinePagerAdapter(
            DetailedTimelineFragment context,
            FragmentManager fm,
            ArrayList<Post> items,
            boolean canEditPost) {
        super(fm);
        this.fm = fm;
        this.context = context;
        mItemList = items;
        mCanEditPost = canEditPost;
    }

    /**
     * Read by DetailedTimelineItemFragment to give blurred pages their resting alpha and rotation.
     */
    public static float getMinDegree() {
        return minDegree;
    }
    public static float getMinAlpha() {
        return minAlpha;
    }
    public static float getMaxAlpha() {
        return maxAlpha;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment with this position's tag exists yet,
     * so scale and blur are decided when the page is first created.
     */
    @Override
    public Fragment getItem(int position) {
        // For example, with FIRST_PAGE 2, page 2 opens at scale 1.0 and unblurred, while pages 1
        // and 3 open at 0.8 and blurred.
        if (position == DetailedTimelineFragment.FIRST_PAGE) {
            scale = DetailedTimelineFragment.BIG_SCALE;
            IsBlured = false;
        } else {
            scale = DetailedTimelineFragment.SMALL_SCALE;
            IsBlured = true;
        }

        Log.d("position", String.valueOf(position));
        Fragment curFragment = DetailedTimelineItemFragment.newInstance(
                context,
                position,
                scale,
                IsBlured,
                mItemList.get(position),
                mCanEditPost);
        cur = getRootView(position);
        next = getRootView(position + 1);
        prev = getRootView(position - 1);

        if(position == DetailedTimelineFragment.FIRST_PAGE) {
            // Only the opening page sets the pager background when it is created; later changes
            // come from onPageSelected.
            updatePagerBackground(position);
        }

        return curFragment;
    }


    @Override
    public int getCount() {
        return mItemList.size();
    }

    /**
     * Three methods in implementing OnPageChangeListener
     */
    @Override
    public void onPageScrolled(
            int position,
            float positionOffset,
            int positionOffsetPixels) {

        // Squaring eases the motion. At an offset of 0.5, f is 0.25: the current page's alpha is
        // 1.0 - 0.125 = 0.875 and its scale 0.95, and the next page's alpha is 0.725 and its scale
        // 0.85. The next page rotates from 10 degrees to 10 - 2.5 = 7.5 degrees, and the current
        // page to -2.5 degrees.
        float f = positionOffset;
        if (f >= 0 && f <= 1) {

            f = f*f;

            cur = getRootView(position);
            next = getRootView(position + 1);
            prev = getRootView(position - 1);
            nextnext = getRootView(position + 2);

            if (cur != null) ViewHelper.setAlpha(cur, maxAlpha - 0.5f * f);
            if (next != null) ViewHelper.setAlpha(next, minAlpha + 0.5f * f);
            if (prev != null) ViewHelper.setAlpha(prev, minAlpha + 0.5f * f);
            // The page two ahead is held at the resting alpha and at +10 degrees, facing the
            // opposite way from the previous page.
            if (nextnext != null) {
                ViewHelper.setAlpha(nextnext, minAlpha);
                ViewHelper.setRotationY(nextnext, -minDegree);
            }

            if (cur != null){
                cur.setScaleBoth(DetailedTimelineFragment.BIG_SCALE - DetailedTimelineFragment.DIFF_SCALE * f);
                ViewHelper.setRotationY(cur, 0f);
            }

            if (next != null) {
                next.setScaleBoth(DetailedTimelineFragment.SMALL_SCALE + DetailedTimelineFragment.DIFF_SCALE * f);
                ViewHelper.setRotationY(next, -minDegree);
            }

            if (prev != null) {
                ViewHelper.setRotationY(prev, minDegree);
            }

            if (swipedLeft) {
                // to left

                if (next != null) {
                    ViewHelper.setRotationY(next, -minDegree + minDegree * f);
                }

                if (cur != null) {
                    ViewHelper.setRotationY(cur, 0f + minDegree * f);
                }
            } else {
                // to right

                if (next != null) {
                    ViewHelper.setRotationY(next, -minDegree + minDegree * f);
                }

                if (cur != null) {
                    ViewHelper.setRotationY(cur, 0f + minDegree * f);
                }
            }
        }

        if(f >= 1) {
            ViewHelper.setAlpha(cur, maxAlpha);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // swipedLeft becomes true when the new position is the same as or later than the last one,
        // and false when it is earlier.
        if(lastPage <= position) {
            swipedLeft = true;
        }
        else if(lastPage > position){
            swipedLeft = false;
        }

        lastPage = position;

        // Only the selected page shows its description and changes the background; its neighbours
        // get false, so the position passed with them goes unused.
        cur = getRootView(position);
        if (cur != null) {
            updateBackgroundAndDescription(cur, position, true);
        }

        next = getRootView(position + 1);
        if (next != null) {
            updateBackgroundAndDescription(next, position, false);
        }

        prev = getRootView(position - 1);
        if (prev != null) {
            updateBackgroundAndDescription(prev, position, false);
        }

        nextnext = getRootView(position + 2);
        if (nextnext != null) {
            updateBackgroundAndDescription(nextnext, position, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns null when no fragment has the tag, when the fragment has no view yet, or when the
     * position is off either end, such as -1.
     */
    private DetailedTimelineItemLinearLayout getRootView(int position) {

        DetailedTimelineItemLinearLayout returns = null;
        Fragment fragment = fm.findFragmentByTag(getFragmentTag(position));
        if(fragment != null) {

            View thisView = fragment.getView();
            if(thisView != null) {

                returns = (DetailedTimelineItemLinearLayout)thisView.findViewById(R.id.root);
            }
        }
        return returns;
    }

    private void updateBackgroundAndDescription(
            DetailedTimelineItemLinearLayout rootView,
            int position,
            boolean showDescription) {

        showRootViewDescription(rootView, showDescription);

        if(showDescription) {
            updatePagerBackground(position);
        }

    }

    private void showRootViewDescription(DetailedTimelineItemLinearLayout rootView, boolean show){

        if(rootView != null) {
            LinearLayout linearLayout = (LinearLayout) rootView
                    .findViewById(R.id.groupDetailedTimelineDescription);
            if (linearLayout != null) {
                linearLayout.setVisibility((show) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Loads the post's photo into the shared background with a gray placeholder, then sets a black
     * background and an alpha from an integer resource, which ImageView.setAlpha(int) reads on a 0
     * to 255 scale.
     */
    private void updatePagerBackground(int position) {
        Post item = mItemList.get(position);

        new ImageLoadTask(context.getActivity(), item.getPhoto(), context.pagerBackground, R.drawable.grid_item_gray_bg
                , true, true).execute(null, null);

        context.pagerBackground.setBackgroundColor(Color.BLACK);
        context.pagerBackground.setAlpha(context.getResources().getInteger(R.integer.blurred_image_alpha));
    }

    /**
     * The tag FragmentPagerAdapter gives the fragment at this position
     */
    private String getFragmentTag(int position) {
        // getItemId is not overridden, so FragmentPagerAdapter's default id equals the position,
        // and this tag matches the one used when the page was added.
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }

    /**
     * Finds the first post with the same id and replaces it in place, keeping its index. It then
     * updates that page's stored arguments and makes the index the page to open. When no id
     * matches, neither the list nor FIRST_PAGE changes.
     */
    public void updateCurrentPost(Post post) {

        int index = -1;
        for(int i = 0; i < mItemList.size(); i++) {

            if(mItemList.get(i).getId() == post.getId()) {
                index = i;
                mItemList.remove(i);
                mItemList.add(i, post);
                break;
            }

        }

        if(index >= 0) {
            Fragment fragment = fm.findFragmentByTag(getFragmentTag(index));
            if (fragment != null) {
                ((DetailedTimelineItemFragment)fragment).updatePost(post);
            }

            DetailedTimelineFragment.FIRST_PAGE = index;
        }
    }
}
