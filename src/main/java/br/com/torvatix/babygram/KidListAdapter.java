/*
 * Feeds a ListView of KidRow items, each showing a photo or initials, a name, a gender and a
 * formatted age. Selected rows use their own layout, and getItemViewType reports this so the
 * ListView only recycles a view into a row of the same kind. The adapter keeps the list it is
 * given and only reads it, leaving taps to whoever owns the ListView.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.KidRow;
import br.com.torvatix.babygram.Helpers.TextHelper;

import java.util.ArrayList;

public class KidListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<KidRow> items = new ArrayList<>();
    private LayoutInflater mInflater;

    public KidListAdapter(Context context, ArrayList<KidRow> items){
        this.context=context;
        this.items=items;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must match what getItemViewType returns, 0 or 1, because ListView expects view types
        // from 0 to count minus 1.
        return 2;
    }

    /**
     * Selected and other kids are the two view types, each with its own layout, so a recycled view
     * always has the layout of the row it is given to.
     */
    @Override
    public int getItemViewType(int position) {
        KidRow row = items.get(position);
        // A null row counts as type 0, the unselected layout.
        return row != null && row.isSelected() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KidRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not kid ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        // Exceptions while binding are only printed, and the view is returned as it stands.
        try {

            final KidRow row = items.get(position);

            if (row != null) {

                if (view == null) {

                    // The layout is chosen when a new view is inflated. A reused convertView is of
                    // the same view type, so it already has this layout.
                    if (row.isSelected()) {
                        view = mInflater.inflate(R.layout.selected_kid_row_layout, null);
                    } else {
                        view = mInflater.inflate(R.layout.kid_row_layout, null);
                    }

                    holder = new ViewHolder();

                    holder.imgKidSelectorPhoto = (ImageView) view.findViewById(R.id.imgKidSelectorPhoto);
                    holder.txtKidSelectorInitials = (TextView) view.findViewById(R.id.txtKidSelectorInitials);
                    holder.txtViewKidSelectorName = (TextView) view.findViewById(R.id.txtViewKidSelectorName);
                    holder.txtViewKidSelectorGender = (TextView) view.findViewById(R.id.txtViewKidSelectorGender);
                    holder.txtViewKidSelectorAge = (TextView) view.findViewById(R.id.txtViewKidSelectorAge);

                    view.setTag(holder);
                }

                // Read from the tag for fresh and recycled views alike.
                holder = (ViewHolder) view.getTag();

                String imageAvatarUrl = row.getKidAvatarUrl();

                if (TextUtils.isEmpty(imageAvatarUrl)) {

                    // Show kid's name initials
                    holder.txtKidSelectorInitials.setText(TextHelper.getNameInitials(row.getKidName()));

                    holder.txtKidSelectorInitials.setVisibility(View.VISIBLE);
                    holder.imgKidSelectorPhoto.setVisibility(View.GONE);

                } else {
                    // Load kid's avatar image
                    new ImageLoadTask(context, imageAvatarUrl, holder.imgKidSelectorPhoto, R.drawable.missingkid, true).execute(null, null);

                    // Photo and initials are always set as opposites, so a recycled view never
                    // shows both.
                    holder.imgKidSelectorPhoto.setVisibility(View.VISIBLE);
                    holder.txtKidSelectorInitials.setVisibility(View.GONE);

                }

                // Gender and age arrive from the row as ready text and are not formatted here.
                holder.txtViewKidSelectorName.setText(row.getKidName());
                holder.txtViewKidSelectorGender.setText(row.getGender());
                holder.txtViewKidSelectorAge.setText(row.getFormattedAge());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * The holder is built the same way for either layout, so both layouts must contain all five
     * ids.
     */
    private static class ViewHolder {
        ImageView imgKidSelectorPhoto;
        TextView txtKidSelectorInitials;
        TextView txtViewKidSelectorName;
        TextView txtViewKidSelectorGender;
        TextView txtViewKidSelectorAge;
    }

}
