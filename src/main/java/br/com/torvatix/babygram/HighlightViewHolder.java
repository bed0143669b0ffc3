package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class HighlightViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    // Highlight
    private View mLayoutHighlight;
    private TextView mGridHighlightText;

    HighlightViewHolder(Context _context, View itemLayoutView) {
        super(itemLayoutView);

        this.mContext = _context;

        // Layout
        mLayoutHighlight = itemLayoutView.findViewById(R.id.layoutHighlight);
        mGridHighlightText = (TextView) itemLayoutView.findViewById(R.id.gridHighlightText);
    }

    /**
     * backgroundColor fills the highlight background and textColor colors the text. The font is
     * read from assets on every bind, and createFromAsset throws if the file is missing.
     */
    public void bindItem (int backgroundColor, int textColor, String text){

        // Style highlight layout and text
        mLayoutHighlight.setBackgroundColor(backgroundColor);
        mGridHighlightText.setTextColor(textColor);
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Dosis-Bold.ttf");
        mGridHighlightText.setTypeface(tf);

        mGridHighlightText.setText(text);
    }
}
