/*
 * Hosts the tutorial. onCreate builds a SectionsPagerAdapter on the support fragment manager and
 * hands it to the tutorialPager ViewPager, which takes its pages from that adapter. Fragments move
 * the pager through goToPage, which does nothing until onCreate has set both the pager and the
 * adapter. attachBaseContext wraps the base context with Calligraphy's wrapper before the activity
 * uses it.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TutorialActivity extends ActionBarActivity {

    /**
     * Both getCount and the range check in goToPage read this, so with a value of 1 only page 0
     * exists.
     */
    private final int PAGES_COUNT = 1;

    SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.tutorialPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the options menu has no items of
        // its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects page only when 0 <= page < PAGES_COUNT and both the pager and the adapter are set;
     * any other call is silently ignored. For example, with PAGES_COUNT at 1, goToPage(1) fails
     * the range check and leaves the pager where it is.
     */
    public void goToPage(int page) {
        if (page >= 0 && page < PAGES_COUNT) {
            if (mViewPager != null && mSectionsPagerAdapter != null) {
                mViewPager.setCurrentItem(page);
                mSectionsPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }


    /**
     * Position 0 maps to one TutorialFragment that is created on the first request and returned
     * again on every later request.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private TutorialFragment tutorialFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    // Created lazily and kept, so repeated getItem(0) calls share one instance;
                    // any position other than 0 falls through the switch and returns null.
                    if (tutorialFragment == null)
                        tutorialFragment = new TutorialFragment();
                    fragment = tutorialFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets an empty title.
            return "";
        }
    }

}
