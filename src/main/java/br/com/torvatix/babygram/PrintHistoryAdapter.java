/*
 * Builds a flat list of month headers and print orders for a RecyclerView laid out by SuperSLIM,
 * then binds each entry. The constructor walks the incoming items in order and adds a header entry
 * each time the month label differs from the previous one, recording for every entry the position
 * of its section header. onBindViewHolder fills order rows with a formatted number, date, costs,
 * status and the photo of the order's last post, looked up in the post map. It then sets layout
 * params that tie each row to its header. Changing the header display or margin mode re-binds only
 * the non-item entries.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Enums.OrderStatusEnum;
import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class PrintHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int LINEAR = 0;

    private Context mContext;
    private LayoutInflater mInflater;
    private int mHeaderDisplay;
    private boolean mMarginsFixed;
    /**
     * Maps post id to post and is used only to find an order's thumbnail; the caller's map is kept
     * by reference, so later changes to it are seen here.
     */
    private final LinkedHashMap<Integer, Post> mPostsMap;
    /**
     * Flat list in display order: each header comes right before the entries of its section.
     */
    private final ArrayList<PrintHistoryGridItem> mItems;

    /**
     * Pixel sizes read once from dimension resources and passed to every row bind.
     */
    int gridItemWidth;
    int gridItemHeight;

    public PrintHistoryAdapter(Context c, int headerDisplay, ArrayList<PrintHistoryBaseItem> printHistoryBaseItems, LinkedHashMap<Integer, Post> postsMap) {
        mHeaderDisplay = headerDisplay;
        mContext = c;
        mInflater = LayoutInflater.from(c);

        gridItemWidth = (int) c.getResources().getDimension(R.dimen.grouped_timeline_image_width);
        gridItemHeight = (int) c.getResources().getDimension(R.dimen.grouped_timeline_image_height);

        mItems = new ArrayList<>();

        mPostsMap = postsMap;

        // Group the items into sections, inserting a header whenever the month changes.
        String lastHeader = "";
        int sectionManager = 0;
        int headerIndex = 0;
        int headerCount = 0;

        String defaultHeaderText = mContext.getString(R.string.timeline_grid_default_header);

        for (int i = 0; i < printHistoryBaseItems.size(); i++) {

            PrintHistoryBaseItem printHistoryBaseItem = printHistoryBaseItems.get(i);

            // An empty month falls back to the default header text for grouping, while the item
            // entry itself keeps its own, possibly empty, month.
            String text = TextUtils.isEmpty(printHistoryBaseItem.getFormattedMonth()) ? defaultHeaderText : printHistoryBaseItem.getFormattedMonth();

            // Only neighbouring items are compared, so a month that appears again after another
            // month gets a second header.
            if (!TextUtils.equals(lastHeader, text)) {
                sectionManager = 1;
                // headerCount counts headers added so far, so this is the header's own position in
                // mItems. For months A, A, B: A's header is at 0, its items at 1 and 2, and B's
                // header at 2 + 1 = 3.
                headerIndex = i + headerCount;
                lastHeader = text;
                headerCount++;
                // The header wraps an empty PrintHistoryBaseItem and is never selected.
                mItems.add(new PrintHistoryGridItem(text, new PrintHistoryBaseItem(), GridItemTypeEnum.SectionHeader, sectionManager, headerIndex, false));
            }
            mItems.add(new PrintHistoryGridItem(printHistoryBaseItem.getFormattedMonth(), printHistoryBaseItem, GridItemTypeEnum.Item, sectionManager, headerIndex, printHistoryBaseItems.get(i).isSelected()));
        }
    }

    public ArrayList<PrintHistoryGridItem> getItems() {
        return mItems;
    }

    /**
     * Counts invisible headers too, though getItemViewType gives them the content view type.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.SectionHeader
                || mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.InvisibleSectionHeader;
    }

    public boolean isItemHighlight(int position) {
        return mItems.get(position).gridItemTypeEnum == GridItemTypeEnum.Highlight;
    }

    /**
     * Changes the list without notifying the RecyclerView, so callers have to send the matching
     * notify call.
     */
    public void addItem(PrintHistoryGridItem item) {
        mItems.add(item);
    }

    public void removeItem(PrintHistoryGridItem item) {
        // Removes the first entry equal to item, also without any notify call.
        mItems.remove(item);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when entries move and are not stable.
        return position;
    }

    public int lastIndexOf(PrintHistoryGridItem item) {
        return mItems.lastIndexOf(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.grid_header, parent, false);
            holder = new GridHeaderViewHolder(mContext, view);
        } else {
            View view = mInflater.inflate(R.layout.print_history_cell_item, parent, false);
            holder = new PrintHistoryItemViewHolder(mContext, view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PrintHistoryGridItem item = mItems.get(position);
        View v = viewHolder.itemView;

        // Only SectionHeader gets the header holder, matching getItemViewType; every other type
        // was created as a content holder, so the cast below holds.
        if (item.gridItemTypeEnum == GridItemTypeEnum.SectionHeader) {
            GridHeaderViewHolder headerViewHolder = (GridHeaderViewHolder) viewHolder;
            headerViewHolder.bindItem(item.text);
        } else {
            PrintHistoryItemViewHolder printOrderItemViewHolder = (PrintHistoryItemViewHolder) viewHolder;

            Uri photoUri = null;
            int orderSize = 0;
            // Values shown when the entry has no order: empty texts, size zero and no photo.
            String orderNumber = "", orderDate = "", photosCost = "", shippingCost = "", orderCost = "", status = "";

            if(item != null && item.printHistoryBaseItem != null && item.printHistoryBaseItem.getPrintOrder() != null) {
                PrintOrder order = item.printHistoryBaseItem.getPrintOrder();

                orderNumber = String.format(mContext.getString(R.string.print_order_number), order.getId());
                orderSize = order.getOrder_size();
                orderDate = DateFormatHelper.getFormattedDateFromDateString(order.getCreated_at(), DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz, DateFormatHelper.formatter_ddMMyyyy);
                if (order.getPosts_ids() != null && order.getPosts_ids().length > 0) {
                    // The photo comes from the last id in posts_ids. For ids [4, 9, 15], post 15
                    // is looked up, and a missing post or an empty photo leaves photoUri null.
                    int postId = item.printHistoryBaseItem.getPrintOrder().getPosts_ids()[item.printHistoryBaseItem.getPrintOrder().getPosts_ids().length - 1];
                    Post post = mPostsMap.get(postId);
                    if (post != null && !TextUtils.isEmpty(post.getPhoto())) {
                        photoUri = Uri.parse(post.getPhoto());
                    }
                }

                double rawPhotosCost = order.getPhoto_amount();
                double rawOrderCost = order.getTotal_amount();

                // Formats in Brazilian reais whatever the device locale, so 12.5 shows as R$
                // 12,50.
                NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
                photosCost = format.format(rawPhotosCost);
                shippingCost = format.format(order.getShipping_amount());
                orderCost = format.format(rawOrderCost);

                status = getOrderStatusDescription(order.getStatus());

            }
            printOrderItemViewHolder.bindItem(photoUri, orderNumber, orderDate, orderSize, photosCost, shippingCost, orderCost, status, gridItemWidth, gridItemHeight, position);
        }

        // Copies the view's current params into SuperSLIM params on each bind, so a recycled view
        // picks up the values for its new position.
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(v.getLayoutParams());
        if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
            lp.headerDisplay = mHeaderDisplay;
            // && binds tighter than ||. The header spans the full width when it is inline, or when
            // margins are fixed and it is not an overlay.
            if (lp.isHeaderInline() || mMarginsFixed && !lp.isHeaderOverlay()) {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            }
            if (mMarginsFixed) {
                lp.headerStartMarginIsAuto = false;
                lp.headerEndMarginIsAuto = false;
            } else {
                lp.headerEndMarginIsAuto = true;
                lp.headerStartMarginIsAuto = true;
            }
        }

        // Every entry, header or not, uses the linear section manager and points at its header's
        // position in mItems.
        lp.setSlm(LinearSLM.ID);
        lp.setFirstPosition(item.sectionFirstPosition);
        v.setLayoutParams(lp);

    }

    private String getOrderStatusDescription(int statusInt) {
        String statusText;

        // statusInt is used as an ordinal into OrderStatusEnum, so a value below zero or not less
        // than the number of constants throws ArrayIndexOutOfBoundsException.
        OrderStatusEnum statusEnum = OrderStatusEnum.values()[statusInt];

        switch (statusEnum) {
            case Pending:
                statusText = mContext.getString(R.string.print_order_status_pending);
                break;
            case Shipping:
                statusText = mContext.getString(R.string.print_order_status_shipping);
                break;
            case Delivered:
                statusText = mContext.getString(R.string.print_order_status_delivered);
                break;
            case Cancelled:
                statusText = mContext.getString(R.string.print_order_status_cancelled);
                break;
            case Expired:
                statusText = mContext.getString(R.string.print_order_status_expired);
                break;
            // Any constant not listed above is shown as printing.
            default:
                statusText = mContext.getString(R.string.print_order_status_printing);
        }
        return statusText;
    }

    @Override
    public int getItemViewType(int position) {
        GridItemTypeEnum gridItemTypeEnum = mItems.get(position).gridItemTypeEnum;
        int viewType;

        switch (gridItemTypeEnum) {
            case SectionHeader:
                viewType = VIEW_TYPE_HEADER;
                break;
            default:
                viewType = VIEW_TYPE_CONTENT;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean enabled) {
        mMarginsFixed = enabled;
        notifyHeaderChanges();
    }

    /**
     * Re-binds each non-item entry so onBindViewHolder reapplies the header display and margin
     * settings; order rows are left alone.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            PrintHistoryGridItem item = mItems.get(i);
            if (item.gridItemTypeEnum != GridItemTypeEnum.Item) {
                notifyItemChanged(i);
            }
        }
    }
}
