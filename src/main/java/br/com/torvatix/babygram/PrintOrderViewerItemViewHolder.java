/*
 * Binds one grid cell of the print-order viewer. Picasso loads the item's URI, resized and
 * center-cropped to the given size, and the small-size marker follows the item's flag. Selected
 * cells get the primary background color, the selected alpha and a check mark. Click listeners are
 * taken from the fragment's static fields when the holder is constructed.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

class PrintOrderViewerItemViewHolder extends RecyclerView.ViewHolder {
    private SquareImageView mImage;
    private ImageView mCheckMark;
    private ImageView mSmallSizeMark;
    private Context mContext;

    PrintOrderViewerItemViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mImage = (SquareImageView) itemView.findViewById(R.id.cell_image);
        mCheckMark = (ImageView) itemView.findViewById(R.id.cell_check_mark);
        mSmallSizeMark = (ImageView) itemView.findViewById(R.id.cell_small_size_mark);
        // The listeners are read only once, here, so a holder created before the fragment assigned
        // them keeps null listeners.
        itemView.setOnClickListener(PrintOrderViewerFragment.myOnClickListener);
        itemView.setOnLongClickListener(PrintOrderViewerFragment.myOnLongClickListener);
    }

    @Override
    public String toString() {
        return mImage.toString();
    }

    public void bindItem(PrintOrderViewerItem item, int width, int height, boolean selected) {
        Uri uri = null;
        boolean isSmallSizePhoto= false;

        if (item != null) {
            uri = item.getUri();
            isSmallSizePhoto = item.isSmallSizePhoto();
        }

        // A null item leaves uri null, so Picasso shows the gray placeholder; the same drawable is
        // used on error, so a failed load looks like an empty cell.
        Picasso.with(mContext).load(uri).placeholder(R.drawable.grid_item_gray_bg).error(R.drawable.grid_item_gray_bg).resize(width, height).centerCrop().into(mImage);
        mSmallSizeMark.setVisibility(isSmallSizePhoto ? View.VISIBLE : View.GONE);

        // Both branches set the background, alpha and check mark, so a recycled cell never keeps
        // the look of the cell it showed before.
        if (selected) {
            mImage.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
            mImage.setAlpha(mContext.getResources().getInteger(R.integer.selected_image_alpha));
            mCheckMark.setVisibility(View.VISIBLE);
        } else {
            mImage.setBackgroundColor(Color.TRANSPARENT);
            mImage.setAlpha(mContext.getResources().getInteger(R.integer.default_image_alpha));
            mCheckMark.setVisibility(View.GONE);
        }
    }
}
