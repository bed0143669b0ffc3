/*
 * Shows one print order as a row in a RecyclerView list: a cover image and six text fields filled
 * from values passed to bindItem. The constructor looks up the child views once, sets their fonts,
 * and attaches shared static click and long-click listeners from PrintHistoryFragment to the row.
 * Each bindItem call loads the cover through Picasso, formats the price and status lines from
 * string resources, and stores the row position as a tag on the two action views. The listeners
 * are the same objects for every row, so the tag is what ties a click to a position.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

class PrintHistoryItemViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private SquareImageView imgPrintOrderCover;
    private TextView txtPrintOrderNumber;
    private TextView txtPrintOrderDate;
    private TextView txtPrintOrderPhotosCost;
    private TextView txtPrintOrderShipping;
    private TextView txtPrintOrderTotalCost;
    private TextView txtPrintOrderStatus;
    private TextView txtViewPrintOrderPhotos;
    private ImageView imgSharePrintOrderOnFacebook;

    /**
     * The context is kept for asset, string and Picasso access in later binds; itemView must
     * contain every id looked up below or the following setTypeface calls fail on null.
     */
    PrintHistoryItemViewHolder(final Context context, View itemView) {
        super(itemView);
        this.mContext = context;

        imgPrintOrderCover = (SquareImageView) itemView.findViewById(R.id.imgPrintOrderCover);
        txtPrintOrderNumber = (TextView) itemView.findViewById(R.id.txtPrintOrderNumber);
        txtPrintOrderDate = (TextView) itemView.findViewById(R.id.txtPrintOrderDate);
        txtPrintOrderPhotosCost = (TextView) itemView.findViewById(R.id.txtPrintOrderPhotosCost);
        txtPrintOrderShipping = (TextView) itemView.findViewById(R.id.txtPrintOrderShipping);
        txtPrintOrderTotalCost = (TextView) itemView.findViewById(R.id.txtPrintOrderTotalCost);
        txtPrintOrderStatus = (TextView) itemView.findViewById(R.id.txtPrintOrderStatus);
        txtViewPrintOrderPhotos = (TextView) itemView.findViewById(R.id.txtViewPrintOrderPhotos);
        imgSharePrintOrderOnFacebook = (ImageView) itemView.findViewById(R.id.imgSharePrintOrderOnFacebook);

        // Each holder loads its fonts from the assets again when it is built; the number and the
        // view-photos link use the bold face, the other texts the regular one.
        txtPrintOrderNumber.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtPrintOrderDate.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtPrintOrderPhotosCost.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtPrintOrderShipping.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtPrintOrderTotalCost.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtPrintOrderStatus.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtViewPrintOrderPhotos.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Bold.ttf"));

        // The whole row gets the fragment's shared listeners; these are set once here and not per
        // bind, because they do not depend on position.
        itemView.setOnClickListener(PrintHistoryFragment.myOnClickListener);
        itemView.setOnLongClickListener(PrintHistoryFragment.myOnLongClickListener);
    }

    public void bindItem(Uri printOrderCoverUri, String orderNumber, String orderFormattedDate,
                         int orderPhotosCount, String orderPhotosCost, String orderShippingCost,
                         String totalOrderCost, String orderStatus, int width, int height, int position) {

        // The same gray drawable shows while loading and on failure. fit() waits until the
        // ImageView is measured and resizes to its bounds, and centerCrop fills the square without
        // distortion. Loading into a recycled ImageView replaces the request of the row it showed
        // before.
        Picasso.with(mContext)
               .load(printOrderCoverUri)
               .placeholder(R.drawable.grid_item_gray_bg)
               .error(R.drawable.grid_item_gray_bg)
               .fit()
               .centerCrop()
               .into(imgPrintOrderCover);

        txtPrintOrderNumber.setText(orderNumber);
        txtPrintOrderDate.setText(orderFormattedDate);
        // The resource format gets the photo count first and the cost string second, so its
        // placeholders must follow that order; the other three formats take a single string each.
        txtPrintOrderPhotosCost.setText(String.format(mContext.getString(R.string.print_history_order_photos_cost), orderPhotosCount, orderPhotosCost));
        txtPrintOrderShipping.setText(String.format(mContext.getString(R.string.print_history_order_shipping), orderShippingCost));
        txtPrintOrderTotalCost.setText(String.format(mContext.getString(R.string.print_history_order_total_cost), totalOrderCost));
        txtPrintOrderStatus.setText(String.format(mContext.getString(R.string.print_history_order_status), orderStatus));

        // Tags are rewritten on every bind because a recycled holder can be shown at a different
        // position than when it was built.
        setListeners(position);
    }

    private void setListeners(int position) {
        // The position is stored as the tag on each view because the same listener instance serves
        // all rows.
        txtViewPrintOrderPhotos.setTag(position);
        txtViewPrintOrderPhotos.setOnClickListener(PrintHistoryFragment.onViewPrintOrderPicturesClickListener);

        imgSharePrintOrderOnFacebook.setTag(position);
        imgSharePrintOrderOnFacebook.setOnClickListener(PrintHistoryFragment.onSharePrintOrderClickListener);
    }

    @Override
    public String toString() {
        // Delegates to the cover ImageView, so the text identifies the holder by that view.
        return imgPrintOrderCover.toString();
    }
}
