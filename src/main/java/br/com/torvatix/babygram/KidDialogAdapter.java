/*
 * Feeds a ListView of KidRow items with one checkbox per kid, showing an avatar loaded by
 * ImageLoadTask or the name's initials when there is no avatar URL. The adapter keeps the list it
 * is given, not a copy, and checkbox changes are written back into those rows, so callers read the
 * choices through getItems. A row with kid id 0 acts as the untag choice. Checking it clears and
 * disables every row with a positive id, and unchecking it enables them again. Each change calls
 * notifyDataSetChanged to redraw.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.KidRow;
import br.com.torvatix.babygram.Helpers.TextHelper;

import java.util.ArrayList;

public class KidDialogAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<KidRow> items = new ArrayList<>();
    private LayoutInflater mInflater;

    public KidDialogAdapter(Context context, ArrayList<KidRow> items){
        this.context=context;
        this.items=items;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // One layout serves every row, so any convertView can be reused at any position.
        return 1;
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

    /**
     * Returns the live list, so callers see the selected and enabled flags that the checkboxes
     * have written.
     */
    public ArrayList<KidRow> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;

        // Exceptions while binding are only printed, and the method still returns whatever view it
        // holds at that point.
        try {
            final KidRow row = items.get(position);

            if (row != null) {

                if (view == null) {

                    // Inflated with a null parent, so layout params on the XML root are not
                    // applied.
                    view = mInflater.inflate(R.layout.kid_dialog_row_layout, null);

                    holder = new ViewHolder();

                    holder.imgDialogKidSelectorPhoto = (ImageView) view.findViewById(R.id.imgDialogKidSelectorPhoto);
                    holder.txtDialogKidSelectorInitials = (TextView) view.findViewById(R.id.txtDialogKidSelectorInitials);
                    holder.txtViewDialogKidSelectorName = (TextView) view.findViewById(R.id.txtViewDialogKidSelectorName);
                    holder.checkBoxDialogKidSelected = (CheckBox) view.findViewById(R.id.checkBoxDialogKidSelected);

                    view.setTag(holder);
                }

                // Read from the tag for fresh and recycled views alike.
                holder = (ViewHolder) view.getTag();

                String imageAvatarUrl = row.getKidAvatarUrl();

                if (TextUtils.isEmpty(imageAvatarUrl)) {

                    // Show kid's name initials
                    holder.txtDialogKidSelectorInitials.setText(TextHelper.getNameInitials(row.getKidName()));

                    holder.txtDialogKidSelectorInitials.setVisibility(View.VISIBLE);
                    holder.imgDialogKidSelectorPhoto.setVisibility(View.GONE);

                } else {
                    // Load kid's avatar image
                    new ImageLoadTask(context, imageAvatarUrl, holder.imgDialogKidSelectorPhoto, R.drawable.missingkid, true).execute(null, null);

                    // Photo and initials are always set as opposites, so a recycled view never
                    // shows both.
                    holder.imgDialogKidSelectorPhoto.setVisibility(View.VISIBLE);
                    holder.txtDialogKidSelectorInitials.setVisibility(View.GONE);

                }

                holder.txtViewDialogKidSelectorName.setText(row.getKidName());
                // The listener of the row this view showed before must not hear the new state.
                holder.checkBoxDialogKidSelected.setOnCheckedChangeListener(null);
                holder.checkBoxDialogKidSelected.setChecked(row.isSelected());
                // Taken from the row on each bind, so rows disabled by the untag row stay disabled
                // after scrolling.
                holder.checkBoxDialogKidSelected.setEnabled(row.isEnabled());

                // The listener captures this bind's row, so a change updates only the row this
                // view shows now.
                holder.checkBoxDialogKidSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox state is stored in the row itself, which is what getItems
                        // later exposes.
                        row.setSelected(isChecked);

                        // The untag row (id 0) disables and clears all kid rows
                        if (row.getKidId() == 0) {
                            // Example with rows of ids 5, 7 and 0: checking 0 unselects and
                            // disables 5 and 7, and unchecking 0 enables them again but leaves
                            // them unchecked. Rows with an id of 0 or below are skipped.
                            for (KidRow item: items) {
                                if (item.getKidId() > 0) {
                                    if (isChecked) {
                                        item.setSelected(false);
                                    }
                                    item.setEnabled(!isChecked);
                                }
                            }
                        }
                        // A redraw is needed because other rows may have changed. It rebinds the
                        // visible rows, which is why each bind clears the old listener before
                        // calling setChecked.
                        notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }


    /**
     * Caches the view lookups per row view so that recycled views skip findViewById.
     */
    private static class ViewHolder {
        ImageView imgDialogKidSelectorPhoto;
        TextView txtDialogKidSelectorInitials;
        TextView txtViewDialogKidSelectorName;
        CheckBox checkBoxDialogKidSelected;
    }

}
