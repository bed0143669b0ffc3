/*
 * Holds one post contribution card: an image loaded by Picasso, a selection check mark, and Accept
 * and Reject buttons. Card clicks, long clicks, context menus and both button clicks go to static
 * listeners on PostContributionFragment, so one listener serves every card. bindItem loads the
 * image, applies or clears the selected look, and tags each button with the adapter position so
 * those shared listeners can tell which card was pressed.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

class PostContributionCardViewHolder extends RecyclerView.ViewHolder {
    private SquareImageView mPostContributionCardImage;
    private ImageView mPostContributionCardCheckMark;
    private Context mContext;
    private Button mBtPostContributionAccept;
    private Button mBtPostContributionReject;

    PostContributionCardViewHolder(Context context, View v) {
        super(v);
        mContext = context;
        mPostContributionCardImage = ((SquareImageView) v.findViewById(R.id.post_contribution_card_image));
        mPostContributionCardCheckMark = (ImageView) v.findViewById(R.id.post_contribution_card_check_mark);
        mBtPostContributionAccept = (Button) v.findViewById(R.id.btPostContributionAccept);
        mBtPostContributionReject = (Button) v.findViewById(R.id.btPostContributionReject);

        v.setOnClickListener(PostContributionFragment.myOnClickListener);
        v.setOnLongClickListener(PostContributionFragment.myOnLongClickListener);
        v.setOnCreateContextMenuListener(PostContributionFragment.myOnCreateContextMenuListener);
    }

    public void bindItem(int position, Uri url, int width, int height, boolean isSelected) {

        // resize scales to the width and height the adapter passes and centerCrop fills that box
        // without distortion; the gray drawable shows while loading and when loading fails.
        Picasso.with(mContext)
                .load(url)
                .placeholder(R.drawable.grid_item_gray_bg)
                .error(R.drawable.grid_item_gray_bg)
                .resize(width, height)
                .centerCrop()
                .into(mPostContributionCardImage);

        // Set the selection highlight if this item is selected.
        if (isSelected){
            mPostContributionCardImage.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
            // The alpha comes from an integer resource, so the selected and default alpha values
            // are set in resources, not here.
            mPostContributionCardImage.setAlpha(mContext.getResources().getInteger(R.integer.selected_image_alpha));
            mPostContributionCardCheckMark.setVisibility(View.VISIBLE);
        } else {
            mPostContributionCardImage.setBackgroundColor(Color.TRANSPARENT);
            mPostContributionCardImage.setAlpha(mContext.getResources().getInteger(R.integer.default_image_alpha));
            mPostContributionCardCheckMark.setVisibility(View.GONE);
        }

        setListeners(position);
    }

    @Override
    public String toString() {
        return mPostContributionCardImage.toString();
    }

    /**
     * Tags are reset on every bind because holders are reused across positions; a tag left from an
     * earlier bind would point accept or reject at another card.
     */
    private void setListeners(int position) {
        mBtPostContributionAccept.setTag(position);
        mBtPostContributionAccept.setOnClickListener(PostContributionFragment.onPostContributionAcceptClickListener);

        mBtPostContributionReject.setTag(position);
        mBtPostContributionReject.setOnClickListener(PostContributionFragment.onPostContributionRejectClickListener);
    }
}
