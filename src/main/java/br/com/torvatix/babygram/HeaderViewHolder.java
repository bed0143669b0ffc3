package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Month header of the device pictures grid (grid_header_item). The header row carries its
 * section's first picture, so a long press on it opens that picture in the photo viewer.
 */
class HeaderViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private TextView mGridHeaderText;

    HeaderViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;
        mGridHeaderText = (TextView) itemView.findViewById(R.id.gridHeaderText);
        mGridHeaderText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf"));

        // The listener is static on PicturesFragment, so one instance serves every header.
        itemView.setOnLongClickListener(PicturesFragment.myOnLongClickListener);
    }

    public void bindItem(String text) {
        mGridHeaderText.setText(text);
    }

    @Override
    public String toString() {
        return mGridHeaderText.getText().toString();
    }
}
