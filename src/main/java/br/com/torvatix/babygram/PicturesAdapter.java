/*
 * Turns a list of pictures into the flat row list that a sectioned RecyclerView displays,
 * inserting a header row before each run of consecutive pictures that share a month label. Each
 * row records the adapter index of its section's header, so the layout manager can group rows into
 * sections. onCreateViewHolder and onBindViewHolder pick a header or a cell layout from the row
 * type. Binding rewrites every view's section layout params from the current header display flags
 * and margin mode. Changing either setting re-notifies every non-item row so those params are
 * reapplied.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Enums.PostStatusEnum;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

public class PicturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int LINEAR = 0;
    /**
     * Cell image size in whole pixels, read once from dimension resources and passed to each bound
     * cell.
     */
    int gridItemWidth;
    int gridItemHeight;
    /**
     * Flat rows in display order: each section header is followed by its pictures, so adapter
     * positions index straight into this list.
     */
    private final ArrayList<LineItem> mItems;
    private boolean mMarginsFixed;
    private int mHeaderDisplay;
    private Context mContext;
    private LayoutInflater mInflater;

    public PicturesAdapter(Context context, int headerDisplay,ArrayList<Picture> pictureList) {
        mHeaderDisplay = headerDisplay;
        mContext = context;
        mInflater = LayoutInflater.from(context);

        gridItemWidth = (int) context.getResources().getDimension(R.dimen.grid_image_width);
        gridItemHeight = (int) context.getResources().getDimension(R.dimen.grid_image_height);

        // Create some content items.
        mItems = new ArrayList<>();
        String lastHeader = "";
        String defaultHeader = mContext.getString(R.string.timeline_grid_default_header);
        // Starts at 0 and becomes 1 at the first header; nothing sets it back, so every row after
        // that carries 1.
        int sectionManager = 0;
        int sectionFirstPosition = 0;
        int headerCount = 0;
        for (int i = 0; i < pictureList.size(); i++) {
            Picture picture = pictureList.get(i);
            String header;
            if(TextUtils.isEmpty(picture.getFormattedMonthTaken())) {
                header = defaultHeader;
            }else{
                header = picture.getFormattedMonthTaken();
            }
            // A new header is only added when the label differs from the previous picture's, so
            // pictures must arrive already grouped by label; the same label appearing again later
            // starts a second section.
            if (!TextUtils.equals(lastHeader, header)) {
                // Insert new header view and update section data.
                sectionManager = 1;
                // The header's own adapter index: pictures seen so far plus headers already added.
                // Example: pictures 0 and 1 labelled P and picture 2 labelled Q give header P at 0
                // (0+0), items at 1 and 2, header Q at 3 (2+1) and its item at 4.
                sectionFirstPosition = i + headerCount;
                lastHeader = header;
                headerCount += 1;
                mItems.add(new LineItem(header, picture.getImageId(),0, picture.getUri(), GridItemTypeEnum.SectionHeader, sectionManager, sectionFirstPosition, picture.isSelected(), PostStatusEnum.Completed));
            }
            // The item row keeps the picture's raw month label, so a picture with an empty label
            // sits under the default header while its own text stays empty.
            mItems.add(new LineItem(picture.getFormattedMonthTaken(),picture.getImageId(),0, picture.getUri(), GridItemTypeEnum.Item, sectionManager, sectionFirstPosition, picture.isSelected(), PostStatusEnum.Completed));
        }
    }

    public ArrayList<LineItem> getItems(){
        return mItems;
    }

    public boolean isItemHeader(int position) {
        // Counts both visible and invisible header types as headers.
        return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.SectionHeader
                || mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.InvisibleSectionHeader;
    }

    public String itemToString(int position) {
        return mItems.get(position).text;
    }

    public void addItem(LineItem li) {
        mItems.add(li);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes whenever rows are inserted or removed ahead of
        // it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // getItemViewType returns the header type only for SectionHeader rows, so every other row
        // type gets the cell layout.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.grid_header_item, parent, false);
            holder = new HeaderViewHolder(mContext,view);
        } else {
            View view = mInflater.inflate(R.layout.grid_cell_item, parent, false);
            holder = new ItemViewHolder(mContext, view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LineItem item = mItems.get(position);
        View itemView = holder.itemView;

        if(item.gridItemTypeEnum == GridItemTypeEnum.SectionHeader) {
            // The cast relies on getItemViewType having given SectionHeader rows a
            // HeaderViewHolder.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            headerViewHolder.bindItem(item.text);
        }else{
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            itemViewHolder.bindItem(item.uri, item.isSelected, gridItemWidth, gridItemHeight);
        }

        // Configure the content view based on what type of view it is.
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());

        // Overrides xml attrs, could use different layouts too.
        if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
            lp.headerDisplay = mHeaderDisplay;
            // Inline headers, and non-overlay headers when margins are fixed, span the full width;
            // the rest wrap their content.
            if (lp.isHeaderInline()
                    || mMarginsFixed && !lp.isHeaderOverlay()) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (mMarginsFixed) {
                lp.headerStartMarginIsAuto = false;
            } else {
                lp.headerStartMarginIsAuto = true;
            }
            lp.headerEndMarginIsAuto = !mMarginsFixed;
        }

        // Make sure all three values for the section layout are set from the adapter for each view.
        lp.setSlm(item.sectionManager==LINEAR?LinearSLM.ID: GridSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        // Tells the layout manager which section the row belongs to, using the header index worked
        // out in the constructor.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        GridItemTypeEnum itemType = mItems.get(position).gridItemTypeEnum;

        int viewType = VIEW_TYPE_CONTENT;
        switch(itemType) {
            case SectionHeader:
                viewType = VIEW_TYPE_HEADER;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    /**
     * Notify any registered observers that the {@link LineItem}s which are not plain items
     * (the headers) have changed their display status. This will revalidate the currently
     * attached header items.
     */
    private void notifyHeaderChanges() {
        // Only header rows are refreshed, because only their params depend on the display flags
        // and margin mode.
        for (int i = 0; i < mItems.size(); i++) {
            LineItem item = mItems.get(i);
            if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
                notifyItemChanged(i);
            }
        }
    }
}
