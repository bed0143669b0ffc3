/*
 * Holds a photo grid section header row: the constructor looks up its text view and sets its font
 * once per holder, and bindItem replaces the text each time the row is rebound.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Section header of the photo grids (grid_header): the section's month label.
 */
class GridHeaderViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private TextView mGridHeaderText;

    GridHeaderViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;
        mGridHeaderText = (TextView) itemView.findViewById(R.id.gridHeaderText);
        // Typeface.createFromAsset reads the font file from the assets again for each new holder.
        mGridHeaderText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf"));
    }

    public void bindItem(String text) {
        mGridHeaderText.setText(text);
    }

    @Override
    public String toString() {
        return mGridHeaderText.getText().toString();
    }
}
