/*
 * Shows the photos of one print order, passed in as the "ARG_PRINT_ORDER" parcelable argument, in
 * a sectioned RecyclerView. onCreateView wires the views and reads the order. onViewCreated builds
 * a SuperSLM layout manager with a linear section and a two-column grid section, then starts
 * LoadPostsAsync. That task turns each non-empty photo link into an item and flags it small when
 * its matching Meta entry reports a width or height under 800. onPostExecute then builds the
 * adapter and shows either the content layout or the empty layout. Clicks and long clicks look up
 * the item by adapter position and open a photo viewer over the whole list, starting at that
 * photo.
 */
package br.com.torvatix.babygram;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Meta;
import br.com.torvatix.babygram.Model.PrintOrder;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.util.ArrayList;

public class PrintOrderViewerFragment extends Fragment {

    /**
     * These four fields are static, so every instance of this fragment shares them and they hold
     * whatever the latest onCreateView or onPostExecute assigned; the click handlers read the
     * RecyclerView and adapter through them.
     */
    private static RecyclerView mRecyclerView;
    private static PrintOrderViewerAdapter mAdapter;
    private static ProgressBar mIndeterminateProgressBar;
    private static FragmentActivity mActivity;

    /**
     * Replaced by a new list on each load in doInBackground; onPostExecute hands it to the
     * adapter, and openPhotoViewerActivity walks it to build the viewer's URI list.
     */
    private ArrayList<PrintOrderViewerItem> mItemList;
    private GridSLM mGridSectionLayoutManager;
    private SectionLayoutManager mLinearSectionLayoutManager;
    private ViewHolder mViews;

    private View layoutContent;
    private View layoutEmptyContent;

    private PrintOrder mCurrentPrintOrder;

    /**
     * Public and static so PrintOrderViewerItemViewHolder can attach them to each cell; they are
     * only assigned in onCreateView, so a holder built before that gets null listeners.
     */
    public static View.OnClickListener myOnClickListener;
    public static View.OnLongClickListener myOnLongClickListener;

    public PrintOrderViewerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_current_print, container, false);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

        // Kept in the static field so the layout manager, the grid section and the adapter, built
        // later, all have a context.
        mActivity = getActivity();

        // The cast requires the host activity to be an ActionBarActivity, otherwise it throws
        // ClassCastException.
        ActionBarHelper.setActionBarTitle((ActionBarActivity) mActivity, getString(R.string.print_order_viewer));
        ActionBarHelper.setActionBarSubtitle((ActionBarActivity) mActivity, null);

        //views and onclick listener config
        myOnClickListener = new PrintOrderViewerFragment.MyOnClickListener();
        // Created before any adapter or view holder exists, so the static fields are set by the
        // time cells read them.
        myOnLongClickListener = new PrintOrderViewerFragment.MyOnLongClickListener();

        //region RecyclerView Config
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        //endregion

        //region Progress Bar Config
        mIndeterminateProgressBar = (ProgressBar) rootView.findViewById(R.id.indeterminateProgressBar);
        //endregion

        layoutContent = rootView.findViewById(R.id.layoutContent);
        layoutEmptyContent = rootView.findViewById(R.id.layoutEmptyContent);

        //region RESTORE ARGUMENTS
        Bundle extras = getArguments();
        // With no arguments or no "ARG_PRINT_ORDER" entry, the order is null; the load then yields
        // an empty list and the empty layout is shown.
        mCurrentPrintOrder = (extras != null) ? (PrintOrder) extras.getParcelable("ARG_PRINT_ORDER") : null;
        //endregion

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on mActivity from onCreateView, which runs before onViewCreated.
        LayoutManager lm = new LayoutManager(mActivity);

        mLinearSectionLayoutManager = new LinearSLM(lm);
        lm.addSlm("0", mLinearSectionLayoutManager);
        mGridSectionLayoutManager = new GridSLM(lm, mActivity);
        // Grid sections place two cells per row; the linear and grid managers are registered under
        // separate keys so sections can pick either.
        mGridSectionLayoutManager.setNumColumns(2);
        lm.addSlm("1", mGridSectionLayoutManager);

        mViews = new ViewHolder(view);
        // The holder finds the same recyclerView id that onCreateView used, so it and the static
        // mRecyclerView refer to one view.
        mViews.initViews(lm);

        // Starts only after the layout manager is attached, because onPostExecute sets just the
        // adapter.
        loadPosts();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.print, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has no cases, so every menu item goes to the superclass handling.
        switch(item.getItemId()){
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void loadPosts() {
        //region LoadPostsAsync
        new LoadPostsAsync().execute();
        //endregion
    }

    //region RecyclerView OnclickListeners
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int selectedItemPosition;

            if(mRecyclerView != null){
                // This is NO_POSITION (-1) when the view is not attached, and then no item is
                // looked up.
                selectedItemPosition = mRecyclerView.getChildAdapterPosition(v);
            }else{
                selectedItemPosition = RecyclerView.NO_POSITION;
            }

            PrintOrderViewerItem item = null;

            // If either guard fails, item stays null, and openPhotoViewerActivity then does
            // nothing.
            if(mAdapter != null && selectedItemPosition != RecyclerView.NO_POSITION){
                // The cast assumes that the adapter holds a PrintOrderViewerItem at this position.
                item = (PrintOrderViewerItem)mAdapter.getItem(selectedItemPosition);
            }

            openPhotoViewerActivity(item);
        }
    }

    private class MyOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            int selectedItemPosition;

            if(mRecyclerView != null){
                // Same lookup as the click handler, so a long click also opens the viewer.
                selectedItemPosition = mRecyclerView.getChildAdapterPosition(v);
            }else{
                selectedItemPosition = RecyclerView.NO_POSITION;
            }

            PrintOrderViewerItem item = null;

            if(mAdapter != null && selectedItemPosition != RecyclerView.NO_POSITION){
                item = (PrintOrderViewerItem) mAdapter.getItem(selectedItemPosition);
            }

            openPhotoViewerActivity(item);

            // Returning true consumes the long click, so a plain click is not delivered as well.
            return true;
        }
    }
    //endregion

    //region Helpers
    private void openPhotoViewerActivity(PrintOrderViewerItem item){
        // A null item, meaning no position or no adapter, opens nothing.
        if(item != null){
            // Stays -1 if no list entry's URI matches the clicked item's, and -1 is passed on to
            // the viewer unchanged.
            int selectedIndex = -1;

            // Gets exactly one entry per mItemList entry, with null where there is no URI or no
            // original-photo string, so viewer indexes match list indexes; for example, items [A,
            // null, B] with B clicked give [orig(A), null, orig(B)] and selectedIndex 2.
            ArrayList<Uri> photoUriList = new ArrayList<>();

            Uri uri=null;
            for(int i=0; i<mItemList.size(); i++){
                PrintOrderViewerItem currentItem = mItemList.get(i);

                if(currentItem != null){
                    uri = currentItem.getUri();
                }else{
                    uri = null;
                }

                if(uri != null){
                    // The viewer receives the string that PostHelper.getOriginalPhoto derives from
                    // the cell's URI, not the cell's URI itself.
                    String originalPhoto = PostHelper.getOriginalPhoto(uri.toString());

                    if(TextUtils.isEmpty(originalPhoto)){
                        photoUriList.add(null);
                    }else{
                        photoUriList.add(Uri.parse(originalPhoto));
                    }

                    // URIs are matched by case-insensitive string equality, so if the same link
                    // appears twice, the later index wins.
                    if(item.getUri() != null && uri.toString().equalsIgnoreCase(item.getUri().toString()) ){
                        selectedIndex = i;
                    }
                }else{
                    //Se este item não tiver foto, adiciona null
                    photoUriList.add(null);
                }
            }

            Globals.getInstance().openPhotoViewerActivity(
                    photoUriList,
                    selectedIndex);
        }
    }
    //endregion

    //region LoadPostsAsync
    class LoadPostsAsync extends AsyncTask<Object, Uri, Object> {

        @Override
        protected void onPreExecute() {
            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // A fresh list is built on each run, so repeated loads do not pile up items.
            mItemList = new ArrayList<>();

            if(mCurrentPrintOrder != null && mCurrentPrintOrder.getPhotos_links() !=null && mCurrentPrintOrder.getPhotos_links().length > 0){
                Uri parsedUri = null;
                String currentUrlLink = null;

                // The same index i also selects the Meta entry, so links and meta are paired by
                // position; links past the end of meta get no Meta and are never flagged small.
                for(int i=0; i< mCurrentPrintOrder.getPhotos_links().length; i++){
                    currentUrlLink = mCurrentPrintOrder.getPhotos_links()[i];

                    // Empty links are skipped, so there can be fewer items than links.
                    if(!TextUtils.isEmpty(currentUrlLink)){
                        try{
                            parsedUri = Uri.parse(currentUrlLink);

                            if(parsedUri != null){

                                boolean isSmallSizePhoto = false;

                                Meta photoMeta = null;

                                if(mCurrentPrintOrder.getMeta() != null && mCurrentPrintOrder.getMeta().size() > i){
                                    photoMeta = mCurrentPrintOrder.getMeta().get(i);
                                }

                                // Fotos com largura ou altura abaixo de 800px são marcadas como pequenas
                                if(photoMeta != null){
                                    // A width or height of zero or less counts as unknown and is
                                    // never flagged. Examples: 1200x600 is flagged because 600 is
                                    // under 800, 1200x0 is not flagged, and 800x800 is not
                                    // flagged.
                                    if(photoMeta.getWidth() > 0 && photoMeta.getHeight() > 0){
                                        if(photoMeta.getWidth() < 800 || photoMeta.getHeight() < 800) {
                                            isSmallSizePhoto = true;
                                        }
                                    }
                                }

                                mItemList.add(new PrintOrderViewerItem(parsedUri, isSmallSizePhoto));
                            }
                        }catch(Exception ex){
                            // A link that throws while being processed is dropped, and the loop
                            // goes on to the next link.
                            ex.printStackTrace();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The same value is given both to the constructor and to setHeaderDisplay; what it
            // means is decided by the adapter.
            int headerDisplay = 1;

            // A new adapter replaces the previous one on each load, and the static mAdapter now
            // points to it for the click handlers.
            mAdapter = new PrintOrderViewerAdapter(mActivity, headerDisplay, mItemList);
            mAdapter.setMarginsFixed(false);
            mAdapter.setHeaderDisplay(headerDisplay);

            mViews.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            //Without photos, shows the empty content to the user
            if(mItemList.size() == 0) {

                if (layoutEmptyContent != null)
                    layoutEmptyContent.setVisibility(View.VISIBLE);

                if (layoutContent != null)
                    layoutContent.setVisibility(View.GONE);
            }else{
                if (layoutContent != null)
                    layoutContent.setVisibility(View.VISIBLE);

                if (layoutEmptyContent != null)
                    layoutEmptyContent.setVisibility(View.GONE);
            }

            // The progress bar is hidden last, after the content or empty layout has been chosen.
            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.GONE);
            }
        }
    }
    //endregion

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Wraps the RecyclerView found in the fragment's view; the fragment calls initViews from
     * onViewCreated before the load starts and setAdapter from onPostExecute, and each method
     * passes straight through to the RecyclerView.
     */
    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }

        public void initViews(LayoutManager lm){
            mRecyclerView.setLayoutManager(lm);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void invalidate()
        {
            mRecyclerView.invalidate();
        }
    }
}
