/*
 * Binds one cell of the picture grid. Picasso loads the image resized and center-cropped to the
 * requested cell size. A bounds-only decode of the same content URI checks whether the source is
 * under 800 pixels on either side, and the selection flag sets the background, alpha and check
 * mark. Clicks and long clicks go to static listeners shared through PicturesFragment.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.InputStream;

class ItemViewHolder extends RecyclerView.ViewHolder {

    private final SquareImageView mGridCellImage;
    private ImageView mGridCellCheckMark;
    private ImageView mGridCellSmallSizeMark;
    private Context mContext;

    ItemViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;
        mGridCellImage = (SquareImageView)itemView.findViewById(R.id.grid_cell_image);
        mGridCellCheckMark = (ImageView)itemView.findViewById(R.id.grid_cell_check_mark);
        mGridCellSmallSizeMark = (ImageView)itemView.findViewById(R.id.grid_cell_small_size_mark);

        // The static listeners are read when the holder is constructed, so they must already be
        // set at that point or the cell gets null listeners.
        itemView.setOnClickListener(PicturesFragment.myOnClickListener);
        itemView.setOnLongClickListener(PicturesFragment.myOnLongClickListener);
    }

    public void bindItem(Uri imageUrl, boolean isSelected, int imageWidth, int imageHeight) {
        Picasso.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.grid_item_gray_bg)
                .error(R.drawable.grid_item_gray_bg)
                .resize(imageWidth, imageHeight)
                .centerCrop()
                .into(mGridCellImage);

        //Measure the pixel size of the original image
        InputStream inputStream = null;
        // Both stay 0 if the stream cannot be opened or decoded, and 0 keeps the small-size mark
        // hidden.
        int imageH = 0;//get image height
        int imageW = 0;//and width
        try {
            // Opens the original content, not the resized copy Picasso shows, so the size check
            // applies to the source pixels.
            inputStream = new BufferedInputStream(mContext.getContentResolver().openInputStream(imageUrl));
            if (inputStream != null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // Decodes only the header: decodeStream allocates no pixels and reports the size
                // through outWidth and outHeight.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, o);
                // Worked case: for a 1200x600 source, imageW is 1200 and imageH is 600, and 600 <
                // 800, so the small-size mark shows. A failed read gives 0x0 and the mark is
                // hidden.
                imageH = o.outHeight;
                imageW = o.outWidth;
            }
        } catch (Exception e) {e.printStackTrace();}
        finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception e) {e.printStackTrace();}
            }
        }

        //Show and or hide a small size icon
        mGridCellSmallSizeMark.setVisibility(imageW > 0 && imageH > 0 && (imageW < 800 || imageH < 800) ? View.VISIBLE : View.GONE);

        //Change the background color when cell is selected
        if (isSelected) {
            // Both branches set all three properties, because a recycled holder may still carry
            // the look of the previous cell's selection.
            mGridCellImage.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
            mGridCellImage.setAlpha(mContext.getResources().getInteger(R.integer.selected_image_alpha));
            mGridCellCheckMark.setVisibility(View.VISIBLE);
        } else {
            mGridCellImage.setBackgroundColor(Color.TRANSPARENT);
            mGridCellImage.setAlpha(mContext.getResources().getInteger(R.integer.default_image_alpha));
            mGridCellCheckMark.setVisibility(View.GONE);
        }
    }

    @Override
    public String toString() {
        return mGridCellImage.toString();
    }
}
