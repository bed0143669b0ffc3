/*
 * Builds the rows of the drawer's kids list from DrawerKid entries, using the layout passed to the
 * constructor. Each row shows the kid's name plus either initials computed from the name, when
 * there is no avatar, or the avatar loaded asynchronously by ImageLoadTask. The row's child views
 * are kept in a RowViewHolder stored as the view's tag.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.DrawerKid;
import br.com.torvatix.babygram.Helpers.TextHelper;

import java.util.List;

public class NavDrawerKidsAdapter extends ArrayAdapter<DrawerKid> {
    Context context;
    int layoutResID;
    /**
     * getView indexes this list by position, so it must stay in step with the list handed to the
     * superclass, which supplies the row count.
     */
    List<DrawerKid> drawerItemList;
    private LayoutInflater mInflater;

    public NavDrawerKidsAdapter(Context context, int layoutResourceID, List<DrawerKid> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A null entry skips all binding, and convertView is returned exactly as given.
        DrawerKid drawerRow = drawerItemList.get(position);

        if (drawerRow != null) {
            RowViewHolder rowViewHolder;

            if (view == null) {
                view = mInflater.inflate(layoutResID, parent, false);
                rowViewHolder = new RowViewHolder();

                rowViewHolder.drawerKidName = (TextView) view.findViewById(R.id.txtDrawerKidName);
                rowViewHolder.drawerKidInitials = (TextView) view.findViewById(R.id.txtDrawerKidInitials);
                rowViewHolder.drawerKidPhoto = (ImageView) view.findViewById(R.id.imgDrawerKidPhoto);

                view.setTag(rowViewHolder);
            } else {
                // A recycled row still gets a newly inflated view. The old holder object is
                // repointed at the new view's children and re-tagged, so only the holder is
                // reused.
                rowViewHolder = (RowViewHolder) view.getTag();

                view = mInflater.inflate(layoutResID, parent, false);

                rowViewHolder.drawerKidName = (TextView) view.findViewById(R.id.txtDrawerKidName);
                rowViewHolder.drawerKidInitials = (TextView) view.findViewById(R.id.txtDrawerKidInitials);
                rowViewHolder.drawerKidPhoto = (ImageView) view.findViewById(R.id.imgDrawerKidPhoto);

                view.setTag(rowViewHolder);
            }

            rowViewHolder.drawerKidName.setText(drawerRow.getName());

            // Both visibilities are set on every bind, so exactly one of initials or photo shows.
            if (TextUtils.isEmpty(drawerRow.getAvatar())) {
                rowViewHolder.drawerKidInitials.setText(TextHelper.getNameInitials(drawerRow.getName()));
                rowViewHolder.drawerKidInitials.setVisibility(View.VISIBLE);
                rowViewHolder.drawerKidPhoto.setVisibility(View.GONE);
            } else {
                // The image loads asynchronously into this row's ImageView, with missingkid as the
                // placeholder resource.
                new ImageLoadTask(context, drawerRow.getAvatar(), rowViewHolder.drawerKidPhoto, R.drawable.missingkid, true).execute(new Void[]{null, null});

                rowViewHolder.drawerKidPhoto.setVisibility(View.VISIBLE);
                rowViewHolder.drawerKidInitials.setVisibility(View.GONE);
            }
        }

        return view;
    }

    // region Private Class
    private static class RowViewHolder {
        /**
         * Name, initials and photo views of one row, looked up once per inflation.
         */
        TextView drawerKidName;
        TextView drawerKidInitials;
        ImageView drawerKidPhoto;
    }
    // endregion
}
