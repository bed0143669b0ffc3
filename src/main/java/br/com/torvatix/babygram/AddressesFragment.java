/*
 * Shows the saved addresses and lets the user pick one as the default. onCreateView wires the
 * views and assigns the static listeners that AddressViewHolder reads. onViewCreated sets up the
 * section layout manager and starts loading: a background thread reads addresses from DbManager
 * and posts finishLoadAddressesRunnable to the UI thread, which builds the adapter and switches
 * between the list and the empty state. Tapping a row or its radio button marks it default, saves
 * it on another thread and, in order confirmation mode, passes the id to MainActivity and goes
 * back; the long-press menu opens the address editor. Many fields are static, so every instance
 * shares them.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.FragmentTransactionTypeEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Model.Address;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.util.ArrayList;

public class AddressesFragment extends Fragment {

    public AddressesFragment() {
    }

    /**
     * These static views and the adapter are reached from the inner listeners and runnables, and
     * they point at whichever instance last ran onCreateView or onViewCreated.
     */
    private static View addressesEmptyContent;
    private TextView txtAddressEmptyMessage;
    private TextView txtAddressEmptyCallToAction;
    private static RecyclerView mRecyclerView;
    private Button btNewAddress;

    private static ViewHolder mViews;
    private SectionLayoutManager mLinearSectionLayoutManager;
    private static AddressesAdapter mAdapter;
    private static ArrayList<Address> mItemList;
    /**
     * Written when a row's context menu is built and read when a menu item is chosen; it is the
     * only link between those two callbacks.
     */
    private static int mLastContextMenuClickedPosition;
    /**
     * Assigned in onCreateView; the load thread uses it to post back to the UI thread, and the
     * click handlers cast it to MainActivity.
     */
    private static Activity mActivity;
    private CurrentUserInfo mCurrentUserInfo;
    /**
     * True only when the arguments hold ARG_IN_ORDER_CONFIRMATION_MODE set to true. It decides
     * whether the editor is added or replaces this screen, and whether picking an address closes
     * this screen.
     */
    private boolean mIsOrderConfirmationModeOn;

    /**
     * onContextItemSelected handles only menu items in this group, which are the ones added by
     * MyOnCreateContextMenuListener.
     */
    private final int INT_MENU_CONTEXT_GROUP_ADDRESSES_ID = 2;
    private final int INT_MENU_CONTEXT_EDIT_ID = 1;

    private static ProgressBar mIndeterminateProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_addresses, container, false);

        mActivity = getActivity();
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        Bundle args = getArguments();
        mIsOrderConfirmationModeOn = (args != null && args.containsKey("ARG_IN_ORDER_CONFIRMATION_MODE") && args.getBoolean("ARG_IN_ORDER_CONFIRMATION_MODE"));

        addressesEmptyContent = rootView.findViewById(R.id.addressesEmptyContent);
        btNewAddress = (Button) rootView.findViewById(R.id.btNewAddress);
        txtAddressEmptyMessage = (TextView) rootView.findViewById(R.id.txtAddressEmptyMessage);
        txtAddressEmptyCallToAction = (TextView) rootView.findViewById(R.id.txtAddressEmptyCallToAction);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.addressesRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        registerForContextMenu(mRecyclerView);

        // These must be set before the adapter creates any AddressViewHolder, because holders read
        // them in their constructor. The adapter is built only after loading finishes, so this
        // order holds.
        myOnClickListener = new MyOnClickListener();
        onBtDefaultAddressClickListener = new OnBtDefaultAddressClickListener();
        myOnCreateContextMenuListener = new MyOnCreateContextMenuListener();

        mIndeterminateProgressBar = (ProgressBar) rootView.findViewById(R.id.addressesIndeterminateProgressBar);

        btNewAddress.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In order confirmation mode the editor is added on top of the current
                        // fragment; otherwise it replaces it. No address object is passed here.
                        FragmentTransactionTypeEnum ftte = (mIsOrderConfirmationModeOn ? FragmentTransactionTypeEnum.Add : FragmentTransactionTypeEnum.Replace);
                        Globals.getInstance().openAddressFragment(
                                new AnimationParams(TransitionAnimationEnum.DownToUp),
                                null, true, ftte);
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The superslim LayoutManager needs a section layout manager registered before the
        // RecyclerView lays out rows, so this runs before loadAddresses.
        final LayoutManager lm = new LayoutManager(mActivity);

        mLinearSectionLayoutManager = new LinearSLM(lm);
        lm.addSlm("0", mLinearSectionLayoutManager);

        // Gives the list a value before the load thread replaces it with its own list.
        mItemList = new ArrayList<>();

        mViews = new ViewHolder(view);
        mViews.initViews(lm);

        setControlsTypeFace();

        loadAddresses();
    }

    private void setControlsTypeFace() {
        txtAddressEmptyMessage.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtAddressEmptyCallToAction.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsOrderConfirmationModeOn) {
            // When this screen was opened over order confirmation, leaving it calls onResume on
            // the fragment tagged with OrderConfirmationFragment's class name, so that fragment's
            // resume logic runs again.
            FragmentManager fm = ((MainActivity) mActivity).getSupportFragmentManager();
            if (fm != null) {
                Fragment fragment = fm.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsOrderConfirmationModeOn) {
            // The title changes only in order confirmation mode, but the subtitle is cleared every
            // time.
            ActionBarHelper.setActionBarTitle((ActionBarActivity) mActivity, getString(R.string.title_section_addresses));
        }
        ActionBarHelper.setActionBarSubtitle((ActionBarActivity) mActivity, null);
    }

    /**
     * The runnable's constructor shows the progress bar on the calling thread; the database read
     * then runs on a new thread, and finishLoadAddressesRunnable applies the results on the UI
     * thread.
     */
    public void loadAddresses() {
        LoadAddressesRunnable loadAddressesRunnable = new LoadAddressesRunnable();
        Thread loadAddressesThread = new Thread(loadAddressesRunnable);
        loadAddressesThread.start();
    }

    private class LoadAddressesRunnable implements Runnable {

        /**
         * This constructor runs on the thread that calls loadAddresses, not on the worker, which
         * is why the views can be changed here.
         */
        public LoadAddressesRunnable() {
            if (mIndeterminateProgressBar != null)
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            if (btNewAddress != null)
                btNewAddress.setVisibility(View.GONE);
        }

        @Override
        public void run() {
            // Each run starts a new list. Addresses are read only when there is a current user;
            // otherwise the list stays empty and the empty state is shown.
            mItemList = new ArrayList<>();

            ArrayList<Address> addresses;
            if (mCurrentUserInfo != null) {
                // The arguments are passed as they stand; a null or empty result leaves the list
                // empty.
                addresses = DbManager.getAddresses(1, Integer.MAX_VALUE);
                if (addresses != null && addresses.size() > 0) {
                    mItemList.addAll(addresses);
                }
            }

            // With no activity nothing is posted, so the progress bar stays visible and the new
            // button stays hidden.
            if (mActivity != null)
                mActivity.runOnUiThread(finishLoadAddressesRunnable);
        }
    }

    private Runnable finishLoadAddressesRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIndeterminateProgressBar != null)
                mIndeterminateProgressBar.setVisibility(View.GONE);
            if (btNewAddress != null)
                btNewAddress.setVisibility(View.VISIBLE);

            // A new adapter is built on every load, with the stored default id, so the matching
            // row shows a checked radio button.
            int defaultAddressId = Globals.loadUserDefaultAddress();
            mAdapter = new AddressesAdapter(mActivity, mItemList, defaultAddressId);
            mViews.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // Does exist some address in list?
            if (mItemList.size() == 0) {
                addressesEmptyContent.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);

                // Warn user when the network is unavailable
                if (!NetworkHelper.isOnline(mActivity)) {
                    Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }

            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                addressesEmptyContent.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Holds the same RecyclerView as the outer static field. initViews must run before setAdapter,
     * and onViewCreated calls it before loading starts.
     */
    private static class ViewHolder {

        private final RecyclerView mRecyclerView;

        public ViewHolder(View rootView) {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.addressesRecyclerView);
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // Items from other groups, and addresses with an id below 1, fall through to the
        // superclass.
        if (item != null && item.getGroupId() == INT_MENU_CONTEXT_GROUP_ADDRESSES_ID) {
            // The position was stored when this row's context menu was built.
            Address address = (Address) mAdapter.getItem(mLastContextMenuClickedPosition);
            if (address != null && address.getId() >= 1) {
                switch (item.getItemId()) {
                    case INT_MENU_CONTEXT_EDIT_ID: {
                        // Same choice as the new-address button, but the selected address is
                        // handed to the editor and it slides in from the right.
                        FragmentTransactionTypeEnum ftte = (mIsOrderConfirmationModeOn ? FragmentTransactionTypeEnum.Add : FragmentTransactionTypeEnum.Replace);
                        Globals.getInstance().openAddressFragment(
                                new AnimationParams(TransitionAnimationEnum.RightToLeft),
                                address, true, ftte);
                        result = true;
                        break;
                    }
                }
            }
        }

        if (!result) {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    public static View.OnClickListener myOnClickListener;
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // If no view is attached, or the view is not an adapter row, the position stays -1 and
            // is passed to getItem unchanged.
            int iPosition = -1;
            if (mRecyclerView != null)
                iPosition = mRecyclerView.getChildAdapterPosition(v);
            Address item = null;
            if (mAdapter != null)
                item = (Address) mAdapter.getItem(iPosition);
            if (item != null)
                treatAddressItemClick(item);
        }
    }

    public static View.OnCreateContextMenuListener myOnCreateContextMenuListener;
    private class MyOnCreateContextMenuListener implements View.OnCreateContextMenuListener {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Saves the long-pressed row's adapter position so onContextItemSelected can fetch the
            // same address once an item is chosen.
            mLastContextMenuClickedPosition = mRecyclerView.getChildAdapterPosition(v);
            menu.add(INT_MENU_CONTEXT_GROUP_ADDRESSES_ID, INT_MENU_CONTEXT_EDIT_ID, 0, getString(R.string.addresses_edit));
        }
    }

    public static View.OnClickListener onBtDefaultAddressClickListener;
    private class OnBtDefaultAddressClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The position comes from the tag that AddressViewHolder.setListeners set during the
            // row's latest bind.
            int iPosition = (int) v.getTag();
            Address item = null;
            if (mAdapter != null)
                item = (Address) mAdapter.getItem(iPosition);
            if (item != null)
                treatAddressItemClick(item);
        }
    }

    /**
     * Row taps and radio-button taps both end here, so both mark the address as default; only in
     * order confirmation mode does the screen also close.
     */
    private void treatAddressItemClick(Address address) {
        setAddressAsDefault(address);

        // In order confirmation mode, hand the chosen address back to OrderConfirmationFragment.
        if (mIsOrderConfirmationModeOn) {
            // It will update the main activity address id so OrderConfirmationFragment can reload the correct address
            ((MainActivity) mActivity).setAddressOnOrderConfirmation(address.getId());

            // Close the current fragment (it's probably a pager, then will return to OrderConfirmationFragment page)
            FragmentManager fm = getFragmentManager();
            // With back stack entries this pops back to the previous fragment; with none, the
            // activity's own back handling runs instead.
            if (fm != null && fm.getBackStackEntryCount() > 0){
                fm.popBackStack();
            }else{
                mActivity.onBackPressed();
            }
        }
    }

    private void setAddressAsDefault(Address address) {
        // The adapter is updated first, on the calling thread, so the radio buttons change at
        // once; the stored default is written afterwards on a separate thread.
        if (mAdapter != null && address != null) {
            mAdapter.updateDefaultAddressId(address.getId());
        }

        SetAddressAsDefaultRunnable setAddressAsDefaultRunnable = new SetAddressAsDefaultRunnable(address);
        Thread setAddressAsDefaultThread = new Thread(setAddressAsDefaultRunnable);
        setAddressAsDefaultThread.start();
    }

    private class SetAddressAsDefaultRunnable implements Runnable {

        Address address;

        public SetAddressAsDefaultRunnable(Address address) {
            this.address = address;
        }

        @Override
        public void run() {
            // A null address starts the thread but saves nothing.
            if (address != null) {
                Globals.saveUserDefaultAddress(address.getId());
            }
        }
    }
}
