/*
 * Adapts a list of RelationshipRow values to friend cards in a RecyclerView laid out by the
 * SuperSLiM layout manager. Every row inflates the same card layout, binds through
 * FriendCardViewHolder with its position, and gets layout params that place it in one linear
 * section starting at position 0. The constructor keeps the caller's list itself, so changes made
 * through addItem, removeItem or by the caller show only after the caller notifies the adapter.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Helpers.RelationshipRow;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<RelationshipRow> mItems;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Nothing here assigns it, so it stays false: header margins are auto, and the width follows
     * isHeaderInline alone.
     */
    private boolean mMarginsFixed;

    private static final int VIEW_TYPE_CONTENT = 0;

    public FriendsAdapter(Context context, ArrayList<RelationshipRow> itemList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = itemList;
    }

    public ArrayList<RelationshipRow> getItems() {
        return mItems;
    }

    public void addItem(RelationshipRow item) {
        mItems.add(item);
    }

    public void removeItem(RelationshipRow item) {
        mItems.remove(item);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The id is the position itself, so it changes whenever rows shift.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = mInflater.inflate(R.layout.friends_card, parent, false);
        return new FriendCardViewHolder(mContext, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Aquele que intancia o BINDER, pass√°ndo as informacoes instanciads pelo objeto
        RelationshipRow item = mItems.get(position);
        final View itemView = holder.itemView;

        FriendCardViewHolder friendCardViewHolder = (FriendCardViewHolder) holder;
        // The position is handed to the holder along with the row, for the card's own use.
        friendCardViewHolder.bindItem(item, position);

        GridSLM.LayoutParams lp =
                new GridSLM.LayoutParams(itemView.getLayoutParams());
        // Every card gets the same fixed header display value.
        lp.headerDisplay = 17;
        if (lp.isHeaderInline()
                || (mMarginsFixed && !lp.isHeaderOverlay())) {
            lp.width = GridSLM.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
        }

        lp.headerEndMarginIsAuto = !mMarginsFixed;
        lp.headerStartMarginIsAuto = !mMarginsFixed;
        // All rows share LinearSLM and first position 0, so they form a single section.
        lp.setSlm(LinearSLM.ID);
        lp.setFirstPosition(0);

        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
