/*
 * Turns a flat list of HybridPost values into a sectioned photo grid for a RecyclerView using the
 * SuperSLiM layout manager, with one section per formatted month. The constructor builds the whole
 * item list up front. It inserts a header item wherever the month text changes and gives each item
 * the index of its section's header. onCreateViewHolder and onBindViewHolder pick a header or card
 * view by item type, bind the post's image, and set layout params that name the section manager,
 * column width and section start. setHeaderDisplay and setMarginsFixed change header layout and
 * rebind only the non-Item rows.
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
import br.com.torvatix.babygram.Model.Meta;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

public class GroupedTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<GroupedTimelineItem> mItems;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mHeaderDisplay;
    private boolean mMarginsFixed;
    /**
     * Card image size in pixels, read once from dimensions and passed to every card bind.
     */
    int gridItemWidth;
    int gridItemHeight;

    /**
     * Compared with sectionManager to choose LinearSLM; every section the constructor builds uses
     * 1, which selects GridSLM.
     */
    private static final int LINEAR = 0;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    public GroupedTimelineAdapter(Context context, int headerMode,
                                  ArrayList<HybridPost> itemList) {

        mHeaderDisplay = headerMode;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        gridItemWidth = (int) context.getResources().getDimension(R.dimen.grouped_timeline_image_width);
        gridItemHeight = (int) context.getResources().getDimension(R.dimen.grouped_timeline_image_height);
        mItems = new ArrayList<GroupedTimelineItem>();

        int currentSectionPosition = 0;
        int headerCount = 0;
        int sectionManager = 0;
        String section = "";
        String defaultGridHeader = mContext.getString(R.string.timeline_grid_default_header);

        for (int j = 0; j < itemList.size(); j++) {
            HybridPost hybridPost = itemList.get(j);
            String header = "";

            // Posts without a formatted month go under the default header text.
            if (TextUtils.isEmpty(hybridPost.getFormattedMonth())) {
                header = defaultGridHeader;
            } else {
                header = hybridPost.getFormattedMonth();
            }

            // A header is added only when the text changes, so same-month posts must be adjacent
            // in itemList; a month that reappears after another month gets a second header.
            if (!TextUtils.equals(section, header)) {
                // sections are laid out as a grid
                sectionManager = 1;
                // The header's index in mItems equals the posts seen so far plus the headers
                // already added. Example: months A, A, B give header A at index 0 (0+0) and posts
                // at 1 and 2, then header B at index 3 (1+2) and its post at 4.
                currentSectionPosition = headerCount + j;
                section = header;
                headerCount++;

                // Headers carry an empty HybridPost and are never selected.
                mItems.add(new GroupedTimelineItem(
                        header, new HybridPost(), GridItemTypeEnum.SectionHeader, sectionManager,
                        currentSectionPosition, false));
            }

            // Item text is the raw formatted month, which may be empty even when its section shows
            // the default header.
            mItems.add(new GroupedTimelineItem(hybridPost.getFormattedMonth(),
                    hybridPost, GridItemTypeEnum.Item,
                    sectionManager, currentSectionPosition,
                    hybridPost.isSelected()));
        }
    }

    public ArrayList<GroupedTimelineItem> getItems() {
        return mItems;
    }


    /**
     * InvisibleSectionHeader counts as a header here, while getItemViewType gives it the content
     * view type.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.SectionHeader ||
                mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.InvisibleSectionHeader;
    }

    public boolean isItemHighlight(int position) {
        return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.Highlight;
    }

    public void addItem(GroupedTimelineItem item) {
        mItems.add(item);
    }

    public void removeItem(GroupedTimelineItem item) {
        mItems.remove(item);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The id is the position itself, so it changes whenever items shift.
     */
    public long getItemId(int position) {
        return position;
    }

    public int lastIndexOf(GroupedTimelineItem item) {
        return mItems.lastIndexOf(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_HEADER) {
            View v = mInflater.inflate(R.layout.grid_header, parent, false);
            holder = new GridHeaderViewHolder(mContext, v);
        } else {
            View v = mInflater.inflate(R.layout.grouped_timeline_card, parent, false);
            holder = new GroupedTimelineCardViewHolder(mContext, v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Aquele que intancia o BINDER, passÃ¡ndo as informacoes instanciads pelo objeto
        GroupedTimelineItem item = mItems.get(position);
        final View itemView = holder.itemView;

        if (item.gridItemTypeEnum == GridItemTypeEnum.SectionHeader) {
            GridHeaderViewHolder gridHeaderViewHolder = (GridHeaderViewHolder) holder;
            gridHeaderViewHolder.bindItem(item.text);
        } else {
            GroupedTimelineCardViewHolder groupedTimelineCardViewHolder = (GroupedTimelineCardViewHolder) holder;
            Uri imageUri = null;

            // A local uri wins over the post's photo; with neither, imageUri stays null.
            if (!TextUtils.isEmpty(item.hybridPost.getUri())) {
                imageUri = Uri.parse(item.hybridPost.getUri());
            } else if (!TextUtils.isEmpty(item.hybridPost.getPost().getPhoto())) {
                imageUri = Uri.parse(item.hybridPost.getPost().getPhoto());
            }

            Meta photoMeta = item.hybridPost.getPost().getMeta();
            // An image is small when both dimensions are known and positive and at least one is
            // under 800. So 1024 by 600 is small, 1024 by 900 is not, and a post without meta is
            // never small.
            boolean isSmallImage = photoMeta != null && photoMeta.getWidth() > 0 && photoMeta.getHeight() > 0 && (
                    photoMeta.getWidth() < 800 || photoMeta.getHeight() < 800
            );

            groupedTimelineCardViewHolder.bindItem(imageUri,
                    item.hybridPost.getStatus(), gridItemWidth, gridItemHeight,
                    item.isSelected, isSmallImage);
        }

        GridSLM.LayoutParams lp =
                new GridSLM.LayoutParams(itemView.getLayoutParams());

        // Header layout values apply to every non-Item type, including highlights and invisible
        // headers.
        if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
            lp.headerDisplay = mHeaderDisplay;
            if (lp.isHeaderInline()
                    || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            }
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }

        lp.setSlm(item.sectionManager == LINEAR
                ? LinearSLM.ID : GridSLM.ID);
        // GridSLM lays out its columns from this width.
        lp.setColumnWidth(mContext.getResources()
                .getDimensionPixelSize(R.dimen.grouped_timeline_column_width));

        // Points each row, header included, at its section's header index so the layout manager
        // can group it.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        GridItemTypeEnum itemType = mItems.get(position).gridItemTypeEnum;
        int returnValue = VIEW_TYPE_CONTENT;

        // Types other than SectionHeader and Item keep the content type, so they get a card
        // holder.
        switch (itemType) {
            case SectionHeader:
                returnValue = VIEW_TYPE_HEADER;
                break;
            case Item:
                returnValue = VIEW_TYPE_CONTENT;
                break;
        }

        return returnValue;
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
     * Calls notifyItemChanged for each non-Item row so that onBindViewHolder recomputes its layout
     * params; content rows are not rebound.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            GroupedTimelineItem item = mItems.get(i);
            if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
                notifyItemChanged(i);
            }
        }
    }
}
