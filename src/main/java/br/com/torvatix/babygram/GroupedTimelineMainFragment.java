/*
 * Hosts a two-page ViewPager whose pages come from the inner adapter: position 0 is a
 * GroupedTimelineFragment and position 1 a PostContributionFragment. onCreateView reads an
 * optional Relationship from the arguments before onViewCreated installs the adapter, so getItem
 * can forward it to the timeline page. Other code raises a reload flag through
 * setShouldReloadPosts, and the page-change listener consumes it when the tagged-pictures page is
 * selected, calling loadPosts on the existing timeline fragment.
 */
package br.com.torvatix.babygram;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Model.Relationship;

/**
 * A container fragment for the grouped timeline and the received contributions.
 * <p>
 * This fragment is responsible to contain and show GroupedTimelineFragment and PostContributionFragment.
 */
public class GroupedTimelineMainFragment extends Fragment {

    private Relationship mInviteeRelationship;
    private boolean mShouldReloadPosts;

    // region Constructors (Default)

    public GroupedTimelineMainFragment() {
    }

    // endregion

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grouped_timeline_main, container, false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section_view_photos));

        Bundle args = getArguments();
        // Missing arguments or a missing key both leave the relationship null, and then the
        // timeline page is created without a relationship argument.
        mInviteeRelationship = args != null && args.containsKey("ARG_RELATIONSHIP")
                ? (Relationship) args.getParcelable("ARG_RELATIONSHIP") : null;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter builds its pages with the child fragment manager, which is why the listener
        // below looks them up through getChildFragmentManager.
        viewPager.setAdapter(new GroupedTimelinePagerAdapter());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reload the tagged pictures page when it is selected and a reload was requested
                if (getString(R.string.title_section_tag_pictures).equals(viewPager.getAdapter().getPageTitle(position)) && getShouldReloadPosts()) {
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.pager);
                    // FragmentPagerAdapter tags each page as android:switcher:<pager
                    // id>:<position>, so this tag finds the position 0 timeline page if it has
                    // already been created.
                    GroupedTimelineFragment mGroupedTimelineFragment = (GroupedTimelineFragment) fragment.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
                    if (mGroupedTimelineFragment != null) {
                        // reload GroupedTimelineFragment data
                        setShouldReloadPosts(false);
                        mGroupedTimelineFragment.loadPosts();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    // endregion

    // region Methods

    public boolean getShouldReloadPosts() {
        // Read by the page-change listener; true means the timeline should reload the next time
        // its page is selected.
        return mShouldReloadPosts;
    }

    public void setShouldReloadPosts(boolean _shouldReloadPosts) {
        mShouldReloadPosts = _shouldReloadPosts;
    }

    // endregion

    // region Nested Class

    public class GroupedTimelinePagerAdapter extends FragmentPagerAdapter {
        /**
         * getItem and getPageTitle map every position other than 1 to the timeline page, so this
         * count is the only bound on positions.
         */
        final int PAGE_COUNT = 2;

        public GroupedTimelinePagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment = null;
            switch (position) {
                case 0:
                default:
                    mFragment = new GroupedTimelineFragment();
                    if (mInviteeRelationship != null) {
                        // A newly constructed fragment normally has no arguments, so a Bundle is
                        // created and attached before the relationship is put in.
                        Bundle args = mFragment.getArguments();
                        if (args == null) {
                            args = new Bundle();
                            mFragment.setArguments(args);
                        }
                        args.putParcelable("ARG_RELATIONSHIP", mInviteeRelationship);
                    }
                    break;
                case 1:
                    mFragment = new PostContributionFragment();
                    break;
            }
            return mFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                default:
                    title = getString(R.string.title_section_tag_pictures);
                    break;
                case 1:
                    title = getString(R.string.title_section_received_contribution);
                    break;
            }
            return title;
        }
    }

    // endregion
}
