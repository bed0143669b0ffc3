/*
 * Shows the moment picker as a single page in a ViewPager; the page's MomentSelectorFragment sets
 * the result and finishes this activity when a moment is picked. Leaving by back also finishes
 * with the slide-down animation, but sets no result.
 */
package br.com.torvatix.babygram;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MomentSelectorActivity extends ActionBarActivity {
    private String[] tabs = { "Meu Bebê Nasceu", "Gravidez", "Sugestões" };
    private View btNavigationDrawer;
    MomentsPagerAdapter momentsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_selector);

        // Initilization
        momentsPagerAdapter = new MomentsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.momentPager);
        mViewPager.setAdapter(momentsPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the exit uses the slide animation instead of the default
        // one.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public class MomentsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Created once and reused, so the pager gets the same fragment instance each time it asks
         * for page 0.
         */
        private MomentSelectorFragment momentSelectorFragment;

        public MomentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            Fragment result = null;

            // Only position 0 has a fragment; any other index returns null, and getCount of 1
            // limits the pager to position 0.
            switch (i) {
                case 0:
                    if (momentSelectorFragment == null)
                        momentSelectorFragment = new MomentSelectorFragment();
                    result = momentSelectorFragment;
                    break;
            }
            return result;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
