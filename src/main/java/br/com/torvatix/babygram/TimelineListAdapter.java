/*
 * Feeds a list view with timeline rows. It inflates timeline_row_layout only when there is no
 * recycled view, and caches the child views in a ViewHolder stored as the view's tag. Each bind
 * shows the date, category, photo, subcategory and description, hiding any field whose value is
 * empty. It loads the photo URL through the shared Volley ImageLoader and wires a button that
 * opens the row's context menu. The list passed to the constructor is used directly, so add and
 * remove change the caller's list, and neither one calls notifyDataSetChanged.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.TimelineRow;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class TimelineListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<TimelineRow> items = new ArrayList<TimelineRow>();

    /**
     * Read from Globals when the adapter is built and may be null then. getView fetches it again
     * when it inflates a new row.
     */
    ImageLoader imageLoader = Globals.getInstance().getImageLoader();

    private static class ViewHolder {

        TextView textViewTimelineMomentDate;
        TextView textViewTimelineCategoryName;

        FeedImageView imageViewTimelinePhoto;

        TextView textViewTimelineSubCategoryName;
        TextView textViewTimelineDescription;

        ImageView btTimelineRowOpenContextMenu;
    }

    public TimelineListAdapter(Context context, ArrayList<TimelineRow> items) {
        this.context = context;
        // Keeps the caller's list reference, replacing the empty list from the field initializer.
        // A null list makes getCount throw.
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }

    public void add(TimelineRow item) {
        // The view does not refresh until the caller calls notifyDataSetChanged.
        this.items.add(item);
    }

    public void remove(TimelineRow item) {
        // Removes only the first element equal to item. Nothing changes if no element is equal.
        this.items.remove(item);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public TimelineRow getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        try {
            // An out-of-range position throws here. The catch below then returns convertView
            // unchanged, which is null when there was nothing to recycle.
            final TimelineRow currentRecord = this.items.get(position);

            // For a null record, convertView is returned without binding, so a recycled view keeps
            // the previous row's content.
            if (currentRecord != null) {
                if (view == null) {
                    // With a null parent, the root layout parameters of the row layout are not
                    // applied.
                    view = mInflater.inflate(R.layout.timeline_row_layout, null);

                    if (imageLoader == null)
                        imageLoader = Globals.getInstance().getImageLoader();

                    ViewHolder holder = new ViewHolder();
                    holder.textViewTimelineMomentDate = (TextView) view.findViewById(R.id.textViewTimelineMomentDate);
                    holder.textViewTimelineCategoryName = (TextView) view.findViewById(R.id.textViewTimelineCategoryName);
                    holder.imageViewTimelinePhoto = (FeedImageView) view.findViewById(R.id.imageViewTimelinePhoto);
                    holder.textViewTimelineSubCategoryName = (TextView) view.findViewById(R.id.textViewTimelineSubCategoryName);
                    holder.textViewTimelineDescription = (TextView) view.findViewById(R.id.textViewTimelineDescription);
                    holder.btTimelineRowOpenContextMenu = (ImageView) view.findViewById(R.id.btTimelineRowOpenContextMenu);
                    view.setTag(holder);
                }

                // A recycled view may carry an earlier row's content and visibility. So every
                // field below sets both its text and its visibility on each bind.
                ViewHolder holder = (ViewHolder) view.getTag();

                if (!TextUtils.isEmpty(currentRecord.getCreatedAt())) {
                    holder.textViewTimelineMomentDate.setText(currentRecord.getCreatedAt());
                    holder.textViewTimelineMomentDate.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewTimelineMomentDate.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(currentRecord.getCategoryName())) {
                    holder.textViewTimelineCategoryName.setText(currentRecord.getCategoryName());
                    holder.textViewTimelineCategoryName.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewTimelineCategoryName.setVisibility(View.GONE);
                }
                String imageUrl = currentRecord.getPhotoLink();

                if (!TextUtils.isEmpty(imageUrl)) {

                    // Visibility is restored here because a recycled view may have hidden the
                    // photo for an earlier row with no link. The response observer attached next
                    // does nothing on success or error.
                    holder.imageViewTimelinePhoto.setImageUrl(imageUrl, imageLoader);
                    holder.imageViewTimelinePhoto.setVisibility(View.VISIBLE);
                    holder.imageViewTimelinePhoto.setResponseObserver(new FeedImageView.ResponseObserver() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });

                } else {
                    holder.imageViewTimelinePhoto.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(currentRecord.getSubCategoryName())) {
                    // A new Typeface is loaded from assets on every bind of a row that has a
                    // subcategory.
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Capriola-Regular.ttf");
                    holder.textViewTimelineSubCategoryName.setTypeface(tf);
                    holder.textViewTimelineSubCategoryName.setText(currentRecord.getSubCategoryName());
                    holder.textViewTimelineSubCategoryName.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewTimelineSubCategoryName.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(currentRecord.getDescription())) {
                    holder.textViewTimelineDescription.setText(currentRecord.getDescription());
                    holder.textViewTimelineDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewTimelineDescription.setVisibility(View.GONE);
                }

                // The listener is replaced on each bind. Tapping opens the context menu on the
                // button view itself.
                holder.btTimelineRowOpenContextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.showContextMenu();
                    }
                });

            }

        } catch (Exception e) {
            // Any failure while binding is logged, and the view is returned in whatever state it
            // reached.
            e.printStackTrace();
        }

        return view;
    }

}
