/*
 * Feeds a SuperSLiM sectioned RecyclerView with post contribution cards. The constructor flattens
 * the given rows into mItems. It inserts a header entry before each new section and tags every
 * entry with its section manager and the adapter position of its section's header. getItemViewType
 * maps SectionHeader entries to the header layout and all other entries to the card layout, and
 * onBindViewHolder binds the matching holder and rebuilds SuperSLiM layout params from those tags.
 * setHeaderDisplay and setMarginsFixed change the shared header settings, then re-notify every
 * non-Item entry so it rebinds with them.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Enums.GroupedTimelineSelectionTypeEnum;
import br.com.torvatix.babygram.Helpers.PostContributionRow;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

public class PostContributionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Section manager value that selects LinearSLM in onBindViewHolder; any other value, such as
     * the 1 the constructor assigns, selects GridSLM.
     */
    private static final int LINEAR = 0;
    /**
     * Flattened list of header and item entries; adapter positions index straight into it, and
     * each entry carries its own section tags.
     */
    private final ArrayList<PostContributionItem> mItems;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mHeaderDisplay;
    private boolean mMarginsFixed;
    /**
     * Pixel sizes, truncated from the dimension resources, that each card image is resized to in
     * bindItem.
     */
    int gridItemWidth;
    int gridItemHeight;
    private GroupedTimelineSelectionTypeEnum mSelectingState;

    public PostContributionAdapter(Context context, int headerMode, ArrayList<PostContributionRow> itemList) {
        mHeaderDisplay = headerMode;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        gridItemWidth = (int) context.getResources().getDimension(R.dimen.grouped_timeline_image_width);
        gridItemHeight = (int) context.getResources().getDimension(R.dimen.grouped_timeline_image_height);

        mItems = new ArrayList<>();

        // To organise items into sections, associate a
        // section header with each section and tag each
        // item with the section manager and the first position
        // of its section.
        String lastHeader = "";
        String headerTitle;
        String defaultHeader = mContext.getString(R.string.timeline_grid_default_header);
        int sectionManager = 0;
        int sectionFirstPosition = 0;
        int headerCount = 0;
        PostContributionRow item;

        // headerCount counts headers already inserted, so i + headerCount is the position a new
        // header takes in mItems; for the first row i is 0 and headerCount is 0, giving 0, and
        // that row then lands at position 1 tagged with first position 0.
        for (int i = 0; i < itemList.size(); i++) {
            item = itemList.get(i);
            // Every row gets the same default title, so the comparison below can differ at most
            // once and at most one header is ever inserted; all later rows join its section.
            headerTitle = defaultHeader;
            if (!TextUtils.equals(lastHeader, headerTitle)) {

                // A new section
                sectionFirstPosition = i + headerCount;
                lastHeader = headerTitle;
                // Any value other than LINEAR makes onBindViewHolder lay this section out with
                // GridSLM.
                sectionManager = 1;
                headerCount += 1;
                // The header entry carries a fresh empty row rather than a data row, and its text
                // is the section title that the header holder shows.
                mItems.add(new PostContributionItem (headerTitle, new PostContributionRow(), GridItemTypeEnum.SectionHeader,
                        sectionManager, sectionFirstPosition, false));
            }

            mItems.add(new PostContributionItem ("", item, GridItemTypeEnum.Item, sectionManager,
                    sectionFirstPosition, false));
        }

    }

    public ArrayList<PostContributionItem> getItems(){
        return this.mItems;
    }

    /**
     * Counts both visible and invisible header types, although only SectionHeader gets the header
     * view type in getItemViewType.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.SectionHeader || mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.InvisibleSectionHeader;
    }

    public boolean isItemHighlight(int position) {
        return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.Highlight;
    }

    public void addItem(PostContributionItem item) {
        mItems.add(item);
    }

    public void removeItem(PostContributionItem item) {
        mItems.remove(item);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an entry's id moves with it whenever entries are added
        // or removed before it.
        return position;
    }

    public int lastIndexOf(PostContributionItem item) {
        return mItems.lastIndexOf(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;

        if (viewType == VIEW_TYPE_HEADER) {
            view = mInflater.inflate(R.layout.grid_header, parent, false);
            holder = new GridHeaderViewHolder(mContext, view);
        } else {
            view = mInflater.inflate(R.layout.post_contribution_card, parent, false);
            holder = new PostContributionCardViewHolder(mContext, view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Retrieve item from those that are currently being managed.
        PostContributionItem item = mItems.get(position);

        View itemView = holder.itemView;

        // Bind views
        if (item.gridItemTypeEnum == GridItemTypeEnum.SectionHeader) {

            GridHeaderViewHolder gridHeaderViewHolder = (GridHeaderViewHolder) holder;
            gridHeaderViewHolder.bindItem(item.text);

        } else {

            // Every entry other than SectionHeader, including Highlight and
            // InvisibleSectionHeader, got the card view type from getItemViewType, so this holder
            // is a card holder.
            PostContributionCardViewHolder postContributionCardViewHolder = (PostContributionCardViewHolder) holder;

            // Stays null when the row has no post or its photo string is empty.
            Uri uri = null;
            if(item.postContributionRow.getPost() != null && !TextUtils.isEmpty(item.postContributionRow.getPost().getPhoto()))
                uri = Uri.parse(item.postContributionRow.getPost().getPhoto());

            postContributionCardViewHolder.bindItem(position, uri, gridItemWidth, gridItemHeight, item.isSelected);
        }

        // Wrap the view's current layout params in SuperSLiM's grid layout params.
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());

        // Header display settings apply to every entry that is not a plain Item.
        if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {

            lp.headerDisplay = mHeaderDisplay;

            // Inline headers, and non-overlay headers when margins are fixed, span the full width;
            // all other headers wrap their content.
            if (lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            if (mMarginsFixed) {
                lp.headerStartMarginIsAuto = false;
                lp.headerEndMarginIsAuto = false;
            } else {
                lp.headerStartMarginIsAuto = true;
                lp.headerEndMarginIsAuto = true;
            }
        }

        // Configure the section layout.
        lp.setSlm(item.sectionManager == LINEAR ? LinearSLM.ID : GridSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grouped_timeline_column_width));
        // Links the view to its section's header position, which SuperSLiM uses to group it with
        // its section.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    public void setSelectingState(GroupedTimelineSelectionTypeEnum selectingState) {
        mSelectingState = selectingState;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType;
        GridItemTypeEnum gridItemTypeEnum = mItems.get(position).gridItemTypeEnum;

        switch (gridItemTypeEnum){
            case SectionHeader:
                viewType = VIEW_TYPE_HEADER;
                break;

            default:
                viewType = VIEW_TYPE_CONTENT;
                break;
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

    private void notifyHeaderChanges() {
        // Only non-Item entries are notified, since theirs are the only layout params that read
        // mHeaderDisplay and mMarginsFixed.
        for (int i = 0; i < mItems.size(); i++) {
            PostContributionItem item = mItems.get(i);
            if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
                notifyItemChanged(i);
            }
        }
    }
}
