/*
 * Holds one photo cell of the print grid: it finds the image and check mark views, attaches
 * CurrentPrintFragment's static click and long-click listeners, and bindItem loads the photo with
 * Picasso and draws the selected or unselected look.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Custom view holder to display a grid selection item.
 */
class CurrentPrintItemViewHolder extends RecyclerView.ViewHolder {

    private SquareImageView mImage;
    private ImageView mCheckMark;
    private Context mContext;

    CurrentPrintItemViewHolder(Context context, View

            rootView) {
        super(rootView);
        mContext = context;
        mImage = (SquareImageView) rootView.findViewById(R.id.cell_image);
        mCheckMark = (ImageView) rootView.findViewById(R.id.cell_check_mark);
        // The listeners are read when the holder is built, so the fragment must have assigned them
        // before the adapter creates cells; one created earlier keeps a null listener.
        rootView.setOnClickListener(CurrentPrintFragment.myOnClickListener);
        rootView.setOnLongClickListener(CurrentPrintFragment.myOnLongClickListener);
    }

    public void bindItem(Uri uri, int imageWidth, int imageHeight, boolean isSelected) {

        // The image is resized to the given size and center-cropped; the gray background stands in
        // while loading and on failure.
        Picasso.with(mContext).
                load(uri)
                .placeholder(R.drawable.grid_item_gray_bg)
                .error(R.drawable.grid_item_gray_bg)
                .resize(imageWidth, imageHeight)
                .centerCrop()
                .into(mImage);

        // Selected cells get the primary color behind a faded image and a visible check mark;
        // unselected ones get a transparent background, the default alpha and no check mark.
        if(isSelected) {
            mImage.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
            mImage.setAlpha(mContext.getResources().getInteger(R.integer.selected_image_alpha));
            mCheckMark.setVisibility(View.VISIBLE);
        }
        else {
            mImage.setBackgroundColor(Color.TRANSPARENT);
            mImage.setAlpha(mContext.getResources().getInteger(R.integer.default_image_alpha));
            mCheckMark.setVisibility(View.GONE);
        }
    }

    @Override
    public String toString() {
        return mImage.toString();
    }
}
