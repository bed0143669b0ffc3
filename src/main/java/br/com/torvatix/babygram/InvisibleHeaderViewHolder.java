/*
 * Holds a RecyclerView header row without binding anything to it: bindItem ignores its text and
 * toString returns an empty string.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class InvisibleHeaderViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    InvisibleHeaderViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    @Override
    public String toString() {
        return "";
    }

    public void bindItem(String text) {
    }


}
