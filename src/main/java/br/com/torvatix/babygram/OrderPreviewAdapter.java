/*
 * Adapts a list of posts to a SuperSLiM-laid-out RecyclerView. Each item inflates
 * order_preview_item, is bound by OrderPreviewItemViewHolder, and gets layout params placing it in
 * a linear section that starts at position 0. The list is held by reference, so changes to it show
 * after the adapter is notified.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Model.Post;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

/**
 * One large preview row per post of the order, all in a single linear section.
 */
public class OrderPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private final ArrayList<Post> mItems;

    public OrderPreviewAdapter(Context context, ArrayList<Post> itemList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.order_preview_item, parent, false);
        return new OrderPreviewItemViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        ((OrderPreviewItemViewHolder) holder).bindItem(mItems.get(position), position);

        // SuperSLiM expects its own LayoutParams on each item; building them from the inflated
        // ones keeps that width and height.
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
        lp.setSlm(LinearSLM.ID);
        // Every item names position 0 as its section's first position, which makes all items one
        // section.
        lp.setFirstPosition(0);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
