package br.com.torvatix.babygram;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;

/**
 * Adapter for a print order's photos in a SuperSLM grid. Every position uses the same content view
 * type, and the list has no header items.
 */
public class PrintOrderViewerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;

    /** Context to use when creating views */
    private Context mContext;

    /** Layout inflater from the context, used to create the views */
    private LayoutInflater mInflater;

    /** List of PrintOrderViewerItem */
    private final ArrayList<PrintOrderViewerItem> mItems;

    /** The header display mode (how the header is laid out in the view) */
    private int mHeaderDisplay;

    /** Whether to fix item margins */
    private boolean mMarginsFixed;

    /**
     * Pixel sizes from dimens, passed to every bindItem call. The cast truncates the float from
     * getDimension, e.g. 120.7 becomes 120.
     */
    int gridItemWidth;
    int gridItemHeight;

    /**
     * Create a new adapter with the specified list of items.
     *
     * @param context    Context to use for laying out views
     * @param headerMode the header display mode
     * @param items      the items to show
     */
    public PrintOrderViewerAdapter(Context context, int headerMode, ArrayList<PrintOrderViewerItem> items) {
        mHeaderDisplay = headerMode;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        gridItemWidth = (int) context.getResources().getDimension(R.dimen.grouped_timeline_image_width);
        gridItemHeight = (int) context.getResources().getDimension(R.dimen.grouped_timeline_image_height);

        // The list is kept by reference. addItem and removeItem change the caller's list and send
        // no notify calls, so callers must notify the adapter themselves.
        mItems = items;
    }

    public ArrayList<PrintOrderViewerItem> getItems() {
        return mItems;
    }

    public void addItem(PrintOrderViewerItem newItem) {
        mItems.add(newItem);
    }

    public void  removeItem(PrintOrderViewerItem itemToRemove) {
        mItems.remove(itemToRemove);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes when an earlier item is removed.
        return position;
    }

    public int lastIndexOf(PrintOrderViewerItem item){
        return mItems.lastIndexOf(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.current_print_cell_item, parent, false);
        return new PrintOrderViewerItemViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PrintOrderViewerItem item = mItems.get(position);
        View view = viewHolder.itemView;
        PrintOrderViewerItemViewHolder itemViewHolder = (PrintOrderViewerItemViewHolder) viewHolder;
        itemViewHolder.bindItem(item, gridItemWidth, gridItemHeight, false);

        // Retrieve the correct layout params
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(view.getLayoutParams());

        // Set the header display mode
        lp.headerDisplay = mHeaderDisplay;

        // Width depends on the header mode and the margin type
        lp.width = lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;

        if (!mMarginsFixed) {
            // Use automatic header margins
            lp.headerEndMarginIsAuto = true;
            lp.headerStartMarginIsAuto = true;
        } else {
            lp.headerEndMarginIsAuto = false;
            lp.headerStartMarginIsAuto = false;
        }

        lp.setSlm(GridSLM.ID);
        // GridSLM fits as many columns of this width as the row allows.
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grouped_timeline_column_width));
        // Every item reports first position 0, so all items form one section that starts at the
        // first item.
        lp.setFirstPosition(0);

        // Apply the layout parameters
        view.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Set the header display mode for all headers
     *
     * @param headerDisplay the header display mode
     */
    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
    }

    /**
     * Set margins to be fixed for items in the list.
     *
     * @param marginsFixed true to fix margins, false to use automatic margins
     */
    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
    }
}
