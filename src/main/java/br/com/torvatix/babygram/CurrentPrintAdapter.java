/*
 * Turns a list of print items into a flat list of grid entries and binds each one into a sectioned
 * RecyclerView grid using SuperSLIM layout params. The constructor does all the grouping. The
 * first input item becomes an invisible header followed by a highlight message. Each later item is
 * placed under a section header, and a new header is added whenever its month label differs from
 * the one before. At bind time, each entry's stored section manager and section start position
 * become its layout params. setHeaderDisplay and setMarginsFixed change how headers are laid out
 * and ask for every non-item entry to be bound again.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

public class CurrentPrintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Matched against each entry's sectionManager: 0 selects LinearSLM, and any other value
	 * selects GridSLM.
	 */
	private static final int LINEAR = 0;
	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int VIEW_TYPE_HEADER = 1;
	private static final int VIEW_TYPE_HIGHLIGHT = 2;
	private static final int VIEW_TYPE_INVISIBLE_HEADER = 3;

	/**
	 * Entries in display order; an index here is the adapter position, and every
	 * sectionFirstPosition points into this list.
	 */
	private final ArrayList<CurrentPrintGridItem> mItems;
	private LayoutInflater mInflater;
	/**
	 * Starts false, so header start and end margins are automatic until setMarginsFixed(true) is
	 * called.
	 */
	private boolean mMarginsFixed;
	private int mHeaderDisplay;
	private Context mContext;

	int gridItemWidth;
	int gridItemHeight;
	int mHighlightBackgroundColor;
	int mHighlightTextColor;
	String mHighlightText;

    public CurrentPrintAdapter(Context context, int headerDisplay, ArrayList<CurrentPrintBaseItem>itemList) {
        this.mHeaderDisplay = headerDisplay;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);

	    Resources resources = context.getResources();

	    gridItemWidth = (int)resources.getDimension(R.dimen.grouped_timeline_image_width);
	    gridItemHeight = (int)resources.getDimension(R.dimen.grouped_timeline_image_height);

	    mHighlightBackgroundColor = context.getResources().getColor(R.color.primary_dark);
	    mHighlightTextColor = context.getResources().getColor(R.color.white);
	    mHighlightText = context.getString(R.string.current_print_header_message);

	    mItems = new ArrayList<CurrentPrintGridItem>();

        // Because this starts empty and headerText falls back to defaultHeader, the item at index
        // 1 always opens a new section.
        String previousHeaderText = "";
        String headerText = "";
	    String defaultHeader = context.getString(R.string.timeline_grid_default_header);

		int sectionManager = 0;
	    int sectionFirstPosition = 0;
        // Adding this to i gives the item's index in mItems, because the first input item adds two
        // entries but counts as one header.
        int headerCount = 0;

		for (int i = 0; i < itemList.size(); i++) {
            CurrentPrintBaseItem item = itemList.get(i);

            // The first input item's own data and selection are not added as an Item entry; only
            // the invisible header and highlight stand in for it.
            if(i==0) {
				// The first entry is shown as an invisible header followed by the highlight message
                sectionFirstPosition = i + headerCount;
	            headerCount += 1;

                mItems.add(new CurrentPrintGridItem(headerText, new CurrentPrintBaseItem(), GridItemTypeEnum.InvisibleSectionHeader, sectionManager, sectionFirstPosition, false));
                mItems.add(new CurrentPrintGridItem("", new CurrentPrintBaseItem(), GridItemTypeEnum.Highlight, sectionManager, sectionFirstPosition, false));
            } else {
				headerText = TextUtils.isEmpty(item.getFormattedMonth()) ? defaultHeader : item.getFormattedMonth();
		        if (!TextUtils.equals(previousHeaderText, headerText)) {
                    // Every section after the first uses 1, so it gets GridSLM; only the opening
                    // section is linear.
                    sectionManager = 1;
			        // Example with inputs [x, A, B]: x gives entries 0 and 1. A then gets 1+1=2
			        // for its header and 3 for itself. B gets 2+2=4 for its header and 5 for
			        // itself.
			        sectionFirstPosition = i + headerCount;
                    previousHeaderText = headerText;
			        headerCount += 1;

					mItems.add(new CurrentPrintGridItem(headerText, new CurrentPrintBaseItem(), GridItemTypeEnum.SectionHeader, sectionManager, sectionFirstPosition, false));
                }

				// Stores the raw month text, which may be empty; only section headers show the
				// fallback label.
				mItems.add(new CurrentPrintGridItem(item.getFormattedMonth(), item, GridItemTypeEnum.Item, sectionManager, sectionFirstPosition, item.isSelected()));
            }
        }
    }

	public ArrayList<CurrentPrintGridItem> getItems(){
		return mItems;
	}

	public boolean isItemHeader(int position) {
		return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.SectionHeader || mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.InvisibleSectionHeader;
	}

	public boolean isItemHighlight(int position) {
		return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.Highlight;
	}

	/**
	 * Appends as given, with no section fields worked out and no notify call, so the caller must
	 * supply both.
	 */
	public void addItem(CurrentPrintGridItem newItem) {
		mItems.add(newItem);
	}

	public void removeItem(CurrentPrintGridItem itemToRemove) {
		mItems.remove(itemToRemove);
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Ids equal positions, so they shift whenever an entry is inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int lastIndexOf(CurrentPrintGridItem itemViewModel) {
		return mItems.lastIndexOf(itemViewModel);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder;

		if(viewType == VIEW_TYPE_INVISIBLE_HEADER) {
			view = mInflater.inflate(R.layout.grid_invisible_header_item, parent, false);
			holder = new InvisibleHeaderViewHolder(mContext, view);
		} else if(viewType == VIEW_TYPE_HIGHLIGHT) {
			view = mInflater.inflate(R.layout.grid_highlight_item, parent, false);
			holder = new HighlightViewHolder(mContext, view);
		} else if(viewType == VIEW_TYPE_HEADER) {
			view = mInflater.inflate(R.layout.grid_header, parent, false);
			holder = new GridHeaderViewHolder(mContext, view);
		} else {
			view = mInflater.inflate(R.layout.current_print_cell_item, parent, false);
			holder = new CurrentPrintItemViewHolder(mContext, view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		CurrentPrintGridItem item = mItems.get(position);
		View itemView = viewHolder.itemView;

		if(item.gridItemTypeEnum == GridItemTypeEnum.InvisibleSectionHeader) {
			InvisibleHeaderViewHolder holder = (InvisibleHeaderViewHolder) viewHolder;
			holder.bindItem("");
		} else if(item.gridItemTypeEnum == GridItemTypeEnum.Highlight) {
			HighlightViewHolder holder = (HighlightViewHolder) viewHolder;
			holder.bindItem(mHighlightBackgroundColor, mHighlightTextColor, mHighlightText);
		} else if(item.gridItemTypeEnum == GridItemTypeEnum.SectionHeader) {
			GridHeaderViewHolder holder = (GridHeaderViewHolder) viewHolder;
			holder.bindItem(item.text);
		} else {
			CurrentPrintItemViewHolder holder = (CurrentPrintItemViewHolder) viewHolder;

			// The holder gets a null Uri when the post has no photo string.
			Uri uri = null;
			if(!TextUtils.isEmpty(item.currentPrintBaseItem.getPost().getPhoto()))
				uri = Uri.parse(item.currentPrintBaseItem.getPost().getPhoto());

			holder.bindItem(uri, gridItemWidth, gridItemHeight, item.isSelected);
		}

		// Built from the inflated view's current params so their existing size values carry over.
		GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
        // Every non-Item entry, including the highlight, is laid out as a header. Inline headers,
        // and non-overlay headers with fixed margins, span the full width.
        if(item.gridItemTypeEnum != GridItemTypeEnum.Item){
            lp.headerDisplay = this.mHeaderDisplay;
            if(lp.isHeaderInline() || this.mMarginsFixed && !lp.isHeaderOverlay())
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            else
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // With fixed margins turned off, SuperSLIM sizes header margins itself.
            lp.headerEndMarginIsAuto = !this.mMarginsFixed;
            lp.headerStartMarginIsAuto = !this.mMarginsFixed;
        }

		// Item entries also get these section values, so each cell joins the section its header
		// started.
		lp.setSlm(item.sectionManager == LINEAR ? LinearSLM.ID : GridSLM.ID);
		lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grouped_timeline_column_width));
		lp.setFirstPosition(item.sectionFirstPosition);

		itemView.setLayoutParams(lp);
	}

	/**
	 * Must stay in step with onCreateViewHolder and onBindViewHolder, which cast the holder based
	 * on this type.
	 */
	public int getItemViewType(int position) {
		GridItemTypeEnum gridItemTypeEnum = mItems.get(position).gridItemTypeEnum;

		switch (gridItemTypeEnum) {
			case Item:
				return VIEW_TYPE_CONTENT;
			case SectionHeader:
				return VIEW_TYPE_HEADER;
			case InvisibleSectionHeader:
				return VIEW_TYPE_INVISIBLE_HEADER;
			case Highlight:
				return VIEW_TYPE_HIGHLIGHT;
			default:
				return VIEW_TYPE_CONTENT;
		}
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public void setHeaderDisplay(int headerDisplay) {
		this.mHeaderDisplay = headerDisplay;
		notifyHeaderChanges();
	}

	public void setMarginsFixed(boolean fixed) {
		this.mMarginsFixed = fixed;
		notifyHeaderChanges();
	}

	/**
	 * Rebinding runs onBindViewHolder again, which rebuilds header layout params from the new
	 * display mode and margin setting.
	 */
	private void notifyHeaderChanges() {
		for(int i = 0; i < this.mItems.size(); ++i) {
			CurrentPrintGridItem item = mItems.get(i);
			if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
				notifyItemChanged(i);
			}
		}
	}
}
