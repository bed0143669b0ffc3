/*
 * Shows the stored posts as a selectable two-column grid and turns the chosen ones into a print
 * order. onViewCreated installs a sectioned layout manager, reads the saved selection from Globals
 * and starts LoadPostsAsync. That task wraps each post, marks it selected if its id was saved,
 * counts the selections and hands the items to mItemList through publishProgress; its
 * onPostExecute builds the adapter and switches between the content and empty layouts. Taps reach
 * the static listeners that each cell's view holder attaches, and they flip an item's flag and
 * mSelectedCount, which drive the subtitle and the print button. CreatePrintAsync, started from
 * the positive button of the print dialog listener, sends the selected post ids to DbManager and,
 * on success, clears the selection and opens the print history. onStop writes the current
 * selection back to Globals.
 */
package br.com.torvatix.babygram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.torvatix.babygram.ApiParameters.IdKey;
import br.com.torvatix.babygram.ApiParameters.PrintOrderParam;
import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CurrentPrintFragment extends Fragment {

    /**
     * Static so the static listeners and the async tasks can reach the host activity; assigned in
     * onCreateView before anything else uses it.
     */
    private static FragmentActivity mActivity;

    private static ProgressBar mIndeterminateProgressBar;
    private View layoutContent;
    private View layoutEmptyContent;
    private FloatingActionButton mFabPrint;
    private Button btAddPictures;

    /**
     * Keyed by post id; LoadPostsAsync reads it, and any id not present reads as false, so such a
     * post starts unselected.
     */
    private SparseBooleanArray savedSelectedPostsToPrintArray;

    /**
     * Static so the click listeners can map a tapped view back to its adapter position.
     */
    private static RecyclerView mRecyclerView;
    /**
     * Null until the first LoadPostsAsync finishes, which is why onStop checks it before saving.
     */
    private static CurrentPrintAdapter mAdapter;

    private GridSLM mGridSectionLayoutManager;
    private SectionLayoutManager mLinearSectionLayoutManager;

    private CurrentUserInfo mCurrentUserInfo;
    private ArrayList<CurrentPrintBaseItem> mItemList;
    private ViewHolder mViews;

    public static View.OnClickListener myOnClickListener; // Not very elegant way to program
    public static View.OnLongClickListener myOnLongClickListener; // Not very elegant way to program

    /**
     * Number of grid items currently selected; the print button and the toolbar subtitle are both
     * derived from it.
     */
    private int mSelectedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_current_print, container, false);

        setHasOptionsMenu(true);
        // The cast below needs the host to be an ActionBarActivity, or it throws.
        mActivity = getActivity();
        ((ActionBarActivity) mActivity).getSupportActionBar().setTitle(getString(R.string.title_section_print));

        mCurrentUserInfo = Globals.getCurrentUserInfo();

        // Both listeners must exist before the adapter creates any view holder, because each
        // holder copies them when it is built; loading only starts later, in onViewCreated.
        myOnClickListener = new MyOnClickListener();
        myOnLongClickListener = new MyOnLongClickListener();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateProgressBar);
        mFabPrint = (FloatingActionButton) view.findViewById(R.id.fabPrint);

        layoutContent = view.findViewById(R.id.layoutContent);
        layoutEmptyContent = view.findViewById(R.id.layoutEmptyContent);
        btAddPictures = (Button) view.findViewById(R.id.btAddPicture);

        mFabPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts the order; the negative one closes
                            // the dialog with no effect.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    CreatePrintAsync createPrintAsync = new CreatePrintAsync();
                                    createPrintAsync.execute();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                    // Currency formatting for the Brazilian Portuguese locale.
                    Locale ptBr = new Locale("pt", "BR");

                    NumberFormat numberFormat = NumberFormat.getCurrencyInstance(ptBr);
                    TypedValue unitPriceValue = new TypedValue();
                    // The unit price is stored as a float dimension resource; resolveRefs true
                    // follows references to the final value before getFloat reads it.
                    getResources().getValue(R.dimen.photo_unit_price, unitPriceValue,true);
                    double unitPrice = unitPriceValue.getFloat();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        btAddPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Starts at zero; LoadPostsAsync adds one for each restored selection.
        mSelectedCount = 0;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The string keys "0" and "1" are the names the two section managers are registered under:
        // one linear, one grid of two columns.
        final LayoutManager lm = new LayoutManager(mActivity);

        mLinearSectionLayoutManager = new LinearSLM(lm);
        lm.addSlm("0", mLinearSectionLayoutManager);

        mGridSectionLayoutManager = new GridSLM(lm, mActivity);
        mGridSectionLayoutManager.setNumColumns(2);
        lm.addSlm("1", mGridSectionLayoutManager);

        // Create and populate the recycler view.
        mViews = new ViewHolder(view);
        mViews.initViews(lm);

        // The saved selection must be in place before loadPosts, because the background load reads
        // it.
        savedSelectedPostsToPrintArray = Globals.getSavedSelectedPosts();
        loadPosts();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void loadPosts() {
        new LoadPostsAsync().execute();
    }

    /**
     * Appends items in arrival order; it runs on the UI thread through onProgressUpdate.
     */
    private void addPost(CurrentPrintBaseItem... value) {
        for (CurrentPrintBaseItem item : value) {
            mItemList.add(item);
        }
    }

    /**
     * Only clears the flags on Item entries; the caller must also reset mSelectedCount and refresh
     * the adapter, subtitle and button.
     */
    private void clearSelectedPosts() {
        ArrayList<CurrentPrintGridItem> items = mAdapter.getItems();

        for (CurrentPrintGridItem item: items) {
            if(item.gridItemTypeEnum == GridItemTypeEnum.Item && item.isSelected) {
                //Deselect item
                item.isSelected = false;
            }
        }
    }

    /**
     * For example a count of 0 hides the print button and a count of 3 shows it.
     */
    private void refreshActionButtonState() {
        if (mSelectedCount > 0) {
            mFabPrint.setVisibility(View.VISIBLE);
        }
        else {
            mFabPrint.setVisibility(View.GONE);
        }
    }

    /**
     * The isAdded check avoids getString on a detached fragment. shouldHide true clears the
     * subtitle whatever the count; otherwise two selections give the pictures_selected text
     * formatted with 2.
     */
    private void updateSelectedCountOnToolbar(boolean shouldHide) {
        if (isAdded()) {
            // Display number of posts selected
            if (shouldHide || mSelectedCount < 1) {
                ((ActionBarActivity) mActivity).getSupportActionBar().
                        setSubtitle(null);
            } else {
                ((ActionBarActivity) mActivity).getSupportActionBar().
                        setSubtitle(String.format(getString(R.string.pictures_selected),
                                mSelectedCount));
            }
        }
    }

    @Override
    public void onStop() {
        // The selection is saved on stop so that onViewCreated can restore it through Globals the
        // next time the view is built. Before the first load there is no adapter and nothing new
        // to save.
        if (mAdapter != null) saveSelectedPosts();
        // The subtitle is cleared so it does not stay on the shared toolbar after leaving this
        // screen.
        updateSelectedCountOnToolbar(true);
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
     * Collects the post ids of selected Item entries, skipping nulls, headers and entries without
     * a post, and hands them to Globals so the next onViewCreated can restore them.
     */
    private void saveSelectedPosts() {
        ArrayList<CurrentPrintGridItem> items = mAdapter.getItems();
        ArrayList<Integer> selectedPostIdList = new ArrayList<>();

        for (CurrentPrintGridItem item: items) {
            if (item != null
                    && item.gridItemTypeEnum == GridItemTypeEnum.Item
                    && item.isSelected
                    && item.currentPrintBaseItem != null
                    && item.currentPrintBaseItem.getPost() != null)
                selectedPostIdList.add(item.currentPrintBaseItem.getPost().getId());
        }

        // Save selected posts (will be loaded on create view)
        Globals.saveSelectedPosts(selectedPostIdList);

    }

    private class MyOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // getChildAdapterPosition turns the tapped view into its adapter position, which
            // indexes the adapter's items.
            int selectedItemPosition =
                    mRecyclerView.getChildAdapterPosition(v);

            CurrentPrintGridItem item = (CurrentPrintGridItem) mAdapter.getItem(selectedItemPosition);

            if(item != null) {
                // Zoom selected picture
                Globals.getInstance().openPicturePreviewActivity(
                        item.currentPrintBaseItem.getPost(), true);
            }

            // Returning true consumes the long press, so the normal click that toggles selection
            // does not also fire.
            return true;
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            int selectedItemPosition =
                    mRecyclerView.getChildAdapterPosition(v);

            CurrentPrintGridItem item = (CurrentPrintGridItem) mAdapter.getItem(selectedItemPosition);

            if (item != null) {
                //Update card item
                boolean currentSelectedState = item.isSelected;
                // The count moves by the state before the toggle: with 2 selected, tapping an
                // unselected item gives 3, tapping a selected one gives 1.
                mSelectedCount += currentSelectedState ? -1 : 1;

                // Calling this before the flag flips is fine, since the button depends only on the
                // count.
                refreshActionButtonState();

                item.isSelected = item.isSelected ? false : true;
                // Rebinding every cell lets the tapped one redraw its check mark and tint.
                mAdapter.notifyDataSetChanged();

                updateSelectedCountOnToolbar(false);
            }
        }
    }

    /**
     * ViewHolder class keeps a reference to the RecyclerView and initializes the views
     * in the layout.
     */
    private static class ViewHolder {

        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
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

    /**
     * Rebuilds mItemList from the database and then creates the adapter over it.
     */
    class LoadPostsAsync extends AsyncTask<Object, CurrentPrintBaseItem, Object> {

        @Override
        protected void onPreExecute() {
            // Shows the spinner and hides the print button while the grid is being loaded.
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            mFabPrint.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object... params) {

            // A fresh list for each load; it is filled through onProgressUpdate, not here.
            mItemList = new ArrayList<>();
            ArrayList<Post> posts = DbManager.getPosts(1, Integer.MAX_VALUE);

            for (Post post: posts) {
                CurrentPrintBaseItem currentPrintBaseItem =
                        new CurrentPrintBaseItem(post);

                boolean isSelected =  savedSelectedPostsToPrintArray.get(post.getId());

                currentPrintBaseItem.setSelected(isSelected);

                // Restored selections are counted so the button and subtitle match them once
                // loading ends.
                if(isSelected)
                    mSelectedCount ++;

                // Each item goes to onProgressUpdate on the UI thread, where it is appended to
                // mItemList.
                publishProgress(currentPrintBaseItem);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(CurrentPrintBaseItem... value) {
            addPost(value);
        }

        @Override
        protected void onPostExecute(Object result) {

            updateSelectedCountOnToolbar(false);

            int headerDisplay = 17;

            // AsyncTask delivers every progress update before onPostExecute, so the list is
            // complete when the adapter is built.
            mAdapter = new CurrentPrintAdapter(mActivity, headerDisplay, mItemList);
            mAdapter.setMarginsFixed(false);
            mAdapter.setHeaderDisplay(headerDisplay);

            mViews.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            // An empty list shows the empty layout instead of the grid.
            if (mItemList.size() == 0) {
                layoutEmptyContent.setVisibility(View.VISIBLE);
                layoutContent.setVisibility(View.GONE);
            } else {
                layoutContent.setVisibility(View.VISIBLE);
                layoutEmptyContent.setVisibility(View.GONE);
            }

            mIndeterminateProgressBar.setVisibility(View.GONE);
            // The print button reappears if any restored selection survived the load.
            refreshActionButtonState();
        }
    }

    /**
     * Sends the current selection as a new print order and reports the outcome.
     */
    class CreatePrintAsync extends AsyncTask<Object, CurrentPrintBaseItem, PrintOrder> {

        @Override
        protected void onPreExecute() {
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            mFabPrint.setVisibility(View.GONE);
        }

        @Override
        protected PrintOrder doInBackground(Object... params) {

            PrintOrder result;
            ArrayList<IdKey> selectedPosts = new ArrayList<>();

            // Takes every non-null item flagged selected that has a post, and wraps each post id
            // in an IdKey.
            ArrayList<CurrentPrintGridItem> items = mAdapter.getItems();

            for (CurrentPrintGridItem item: items) {
                if (item != null
                    && item.isSelected
                    && item.currentPrintBaseItem != null
                    && item.currentPrintBaseItem.getPost() != null)
                    selectedPosts.add(new IdKey(item.currentPrintBaseItem.getPost().getId()));
            }

            // With nothing selected no request is made and the null result is reported as a
            // sending error.
            if (selectedPosts.size() > 0) {
                PrintOrderParam printOrderParam = new PrintOrderParam();
                printOrderParam.setPosts(selectedPosts);

                result = DbManager.createNewPrintOrder(printOrderParam);

            } else {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(PrintOrder result) {

            // These steps run even after the user leaves; updateSelectedCountOnToolbar checks
            // isAdded itself.
            updateSelectedCountOnToolbar(false);

            mAdapter.notifyDataSetChanged();
            mIndeterminateProgressBar.setVisibility(View.GONE);
            refreshActionButtonState();

            // The user may have left this screen while the order was sent.
            if (!isAdded()) return;

            if (result != null) {
                // The sent photos are no longer selected: the flags, the count, the subtitle and
                // the print button follow.
                clearSelectedPosts();
                mSelectedCount = 0;
                updateSelectedCountOnToolbar(false);
                refreshActionButtonState();

                Toast.makeText(mActivity,
                        getString(R.string.current_print_photos_sent_to_print),
                        Toast.LENGTH_SHORT)
                        .show();

                // The print history screen opens with a down-to-up transition.
                AnimationParams animationParams =
                        new AnimationParams(TransitionAnimationEnum.DownToUp);

                Globals.getInstance().openPrintHistoryFragment(animationParams);
            }
            else {
                //error sending print
                Toast.makeText(mActivity,
                        getString(R.string.current_print_error_sending_photos_to_print),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
