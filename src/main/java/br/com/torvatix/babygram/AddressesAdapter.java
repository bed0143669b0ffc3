/*
 * Supplies addresses to a RecyclerView laid out by the superslim LayoutManager, creating
 * AddressViewHolder rows and checking the row whose id matches the default address id. Each bind
 * also builds section layout params that put every row in one linear section starting at position
 * 0. The list passed in is stored as the same object, so addItem and removeItem change the
 * caller's list and do not notify the view. Of the methods here, only updateDefaultAddressId
 * triggers a redraw.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Model.Address;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

public class AddressesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private final ArrayList<Address> mItems;

    private static final int VIEW_TYPE_CONTENT = 0x00;
    /**
     * Not assigned by the shown code, so it stays false; then only an inline header gets
     * MATCH_PARENT width, and header margins stay automatic.
     */
    private boolean mMarginsFixed;

    /**
     * Id of the current default address; each item's id is compared with it at bind time to decide
     * which radio button is checked.
     */
    private int mDefaultAddressId;

    public AddressesAdapter(Context context, ArrayList<Address> itemList, int defaultAddressId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = itemList;
        mDefaultAddressId = defaultAddressId;
    }

    public ArrayList<Address> getItems() {
        return mItems;
    }

    public void addItem(Address item) {
        mItems.add(item);
    }

    public void removeItem(Address item) {
        mItems.remove(item);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Returns the position rather than the address id, so an item's id changes when items before
     * it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.address_item, parent, false);
        return new AddressViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Address item = mItems.get(position);
        View itemView = holder.itemView;
        // A null item is never the default, and it is still passed on so the holder blanks its
        // row.
        boolean isDefaultAddress = (item != null && mDefaultAddressId == item.getId());

        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
        addressViewHolder.bindItem(item, isDefaultAddress, position);

        // Layout params of the item view for the section layout manager.
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
        lp.headerDisplay = 17;

        // Margins can be turned off. This will make the view match parent.
        if (lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        lp.headerEndMarginIsAuto = !mMarginsFixed;
        lp.headerStartMarginIsAuto = !mMarginsFixed;

        // Every row gets the linear section manager and the same section start of 0, so the whole
        // list lays out as a single section.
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

    /**
     * Changes which row shows as default and rebinds all rows; it does not store the choice
     * anywhere.
     */
    public void updateDefaultAddressId(int defaultAddressId) {
        mDefaultAddressId = defaultAddressId;
        this.notifyDataSetChanged();
    }
}
