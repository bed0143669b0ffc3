/*
 * Renders the main drawer menu from DrawerRow entries of two kinds: separators with a fixed
 * layout, and DrawerItem rows whose layout and icon depend on whether the item is selected.
 * getViewTypeCount and getItemViewType tell the list which rows may share recycled views. getView
 * then binds each item's name and icon through a RowViewHolder.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.NavDrawerRowTypeEnum;
import br.com.torvatix.babygram.Helpers.DrawerItem;
import br.com.torvatix.babygram.Helpers.DrawerRow;

import java.util.List;

public class NavDrawerMainAdapter extends ArrayAdapter<DrawerRow> {
    Context context;
    int layoutResID;
    /**
     * Indexed by position in getItemViewType and getView, so it must match the list given to the
     * superclass.
     */
    List<DrawerRow> drawerItemList;
    private LayoutInflater mInflater;

    public NavDrawerMainAdapter(Context context, int layoutResourceID, List<DrawerRow> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Separators and items are two view types, so the list recycles a separator's view only for
     * another separator and an item's only for another item.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Null entries count as type 0 like items; getView binds nothing for them.
     */
    @Override
    public int getItemViewType(int position) {
        DrawerRow drawerRow = drawerItemList.get(position);
        // For example, a Separator row gives 1 and any other row type gives 0, matching the two
        // types declared above.
        return drawerRow != null && drawerRow.getRowType() == NavDrawerRowTypeEnum.Separator ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        DrawerRow drawerRow = drawerItemList.get(position);

        if (drawerRow != null) {
            // Separators keep a recycled separator view unchanged. The separator layout is inflated
            // only when none is given.
            if (drawerRow.getRowType() == NavDrawerRowTypeEnum.Separator) {
                if (view == null) {
                    view = mInflater.inflate(R.layout.drawer_separator_layout, parent, false);
                }
            } else {
                // Precondition: every non-separator row is a DrawerItem, otherwise this cast
                // throws ClassCastException.
                DrawerItem drawerItem = (DrawerItem) drawerRow;

                RowViewHolder rowViewHolder;

                if (view == null) {
                    // Selected items use their own layout instead of layoutResID. Both layouts
                    // must contain drawer_itemName and drawer_icon, or the holder fields end up
                    // null.
                    if (drawerItem.isSelected())
                        view = mInflater.inflate(R.layout.drawer_selected_item_layout, parent, false);
                    else
                        view = mInflater.inflate(layoutResID, parent, false);

                    rowViewHolder = new RowViewHolder();

                    rowViewHolder.drawerItemName = (TextView) view.findViewById(R.id.drawer_itemName);
                    rowViewHolder.drawerIcon = (ImageView) view.findViewById(R.id.drawer_icon);
                    rowViewHolder.isSelected = drawerItem.isSelected();

                    view.setTag(rowViewHolder);
                } else {
                    // The recycled view is replaced by a fresh inflation, so a row whose selection
                    // changed gets the matching layout; only the holder object carries over.
                    rowViewHolder = (RowViewHolder) view.getTag();

                    if (drawerItem.isSelected())
                        view = mInflater.inflate(R.layout.drawer_selected_item_layout, parent, false);
                    else
                        view = mInflater.inflate(layoutResID, parent, false);

                    rowViewHolder.drawerItemName = (TextView) view.findViewById(R.id.drawer_itemName);
                    rowViewHolder.drawerIcon = (ImageView) view.findViewById(R.id.drawer_icon);
                    rowViewHolder.isSelected = drawerItem.isSelected();

                    view.setTag(rowViewHolder);
                }

                rowViewHolder.drawerItemName.setText(drawerItem.getItemName());

                // The icon follows the same selection flag as the layout. For example, a selected
                // item shows getImgSelectedResID and an unselected one shows getImgResID.
                rowViewHolder.drawerIcon.setImageResource(
                        drawerItem.isSelected() ? drawerItem.getImgSelectedResID() : drawerItem.getImgResID()
                );
            }
        }

        // For a null entry this is convertView exactly as given.
        return view;
    }

    // region Private Class
    private static class RowViewHolder {
        /**
         * One item row's name and icon views, plus the selection state the row was inflated for.
         */
        TextView drawerItemName;
        ImageView drawerIcon;
        boolean isSelected;
    }
    // endregion
}
