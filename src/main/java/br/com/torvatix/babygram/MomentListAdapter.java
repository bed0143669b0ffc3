package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.ListItem;
import br.com.torvatix.babygram.Helpers.ListRow;
import br.com.torvatix.babygram.Helpers.ListSection;

import java.util.ArrayList;

/**
 * Class that encapsulates the content and relates the data with its
 * corresponding visual element, a header row for sections and a plain row for items
 */
public class MomentListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<ListRow> items = new ArrayList<>();

	/**
	 * Starts the personalized list adapter
	 * @param _context current context
	 * @param _items items to be listed
	 */
	public MomentListAdapter(Context _context, ArrayList<ListRow> _items) {
		this.context = _context;
		// The caller's list is kept by reference, not copied, so changes to it appear after
		// notifyDataSetChanged.
		this.items = _items;

		this.mInflater = LayoutInflater.from(_context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	public int getViewTypeCount() {
		// Two row kinds: section headers and moment items.
		return 2;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public ListRow getItem(int position) {
		return items.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The id is the position, so it changes when rows are inserted or removed.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is returned unchanged if the row is null or if building the view throws.
		View viewToUse = convertView;
        try {
            ListRow listRow = items.get(position);
            if (listRow != null) {
                if (listRow.isSection()) {
                    ListSection listSection = (ListSection) listRow;
                    // A fresh view is inflated on every call, so convertView is never reused for
                    // rows that exist.
                    viewToUse = mInflater.inflate(R.layout.moment_row_header_layout, null);
                    // Header rows get no long-click handling and carry no click listener.
                    viewToUse.setLongClickable(false);
                    viewToUse.setOnClickListener(null);
                    viewToUse.setOnLongClickListener(null);

                    TextView textViewMomentRowHeader = (TextView) viewToUse.findViewById(R.id.textViewMomentRowHeader);
                    textViewMomentRowHeader.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf"));
                    textViewMomentRowHeader.setText(listSection.getName());

                } else {
                    ListItem listItem = (ListItem) listRow;
                    viewToUse = mInflater.inflate(R.layout.moment_row_layout, null);

                    TextView textViewMomentRow = (TextView) viewToUse.findViewById(R.id.textViewMomentRow);
                    textViewMomentRow.setText(listItem.getName());
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
		return viewToUse;
	}

    //region "View Holders"
    /**
     * View holder of the header
     */
	private static class SectionViewHolder {
		TextView textViewMomentRowHeader;
	}

    /**
     * View holder of a moment row
     */
	private static class ItemViewHolder {
		TextView textViewMomentRow;
	}
    //endregion
}
