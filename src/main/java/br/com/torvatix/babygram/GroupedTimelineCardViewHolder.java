/*
 * Binds one photo cell of a grid. The constructor looks up the image, check-mark, uploading and
 * small-size views once and attaches the click handlers, and bindItem then loads the photo through
 * Picasso and styles the cell from the post status and selection flag. A holder is reused for many
 * positions, so bindItem sets every view's visibility, background and alpha on each call instead
 * of relying on what an earlier bind left. The click and long-click handlers are static members of
 * GroupedTimelineFragment, so every holder reports to the same listener objects.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import br.com.torvatix.babygram.Enums.PostStatusEnum;

import com.squareup.picasso.Picasso;

class GroupedTimelineCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept for Picasso and for the colour and alpha resource lookups during each bind.
     */
    private Context mContext;

    // Post - Image
    private SquareImageView mGroupedTimelineCardImage;

    // Layout components - Other
    private ImageView mGroupedTimelineCardCheckMark;
    private ImageView mGroupedTimelineCardUploadingIcon;
    private ImageView mGroupedTimelineCardSmallSizeMark;

    GroupedTimelineCardViewHolder(Context _context, View itemLayoutView) {
        super(itemLayoutView);

        this.mContext = _context;

        // Layout - Image
        mGroupedTimelineCardImage = (SquareImageView) itemLayoutView.findViewById(R.id.grouped_timeline_card_image);

        // Layout - Other
        mGroupedTimelineCardCheckMark = (ImageView) itemLayoutView.findViewById(R.id.grouped_timeline_card_check_mark);
        mGroupedTimelineCardUploadingIcon = (ImageView) itemLayoutView.findViewById(R.id.grouped_timeline_card_uploading_icon);
        mGroupedTimelineCardSmallSizeMark = (ImageView) itemLayoutView.findViewById(R.id.grouped_timeline_card_small_size_mark);

        // Listeners
        itemLayoutView.setOnClickListener(GroupedTimelineFragment.myOnClickListener);
        itemLayoutView.setOnLongClickListener(GroupedTimelineFragment.myOnLongClickListener);
    }

    /**
     * imageMinWidth and imageMinHeight are the target box for Picasso's resize, and centerCrop
     * fills that box by cropping the overflowing side, so the cell shows a cropped photo rather
     * than a letterboxed one.
     */
    public void bindItem(Uri imageUri, PostStatusEnum postStatus, int imageMinWidth, int imageMinHeight,
                         boolean isSelected, boolean isSmallSizePhoto) {

        // Load image
        Picasso.with(mContext)
                .load(imageUri)
                .placeholder(R.drawable.grid_item_gray_bg)
                .error(R.drawable.grid_item_gray_bg)
                .resize(imageMinWidth, imageMinHeight).centerCrop()
                .into(mGroupedTimelineCardImage);

        // On Small Size Photo
        mGroupedTimelineCardSmallSizeMark.setVisibility(isSmallSizePhoto ? View.VISIBLE : View.GONE);

        // Style image, check mark and uploading icon. A recycled holder may still pulse from an
        // earlier in-progress bind, so that pulse is stopped first.
        mGroupedTimelineCardUploadingIcon.clearAnimation();
        // The branches are checked in order, so an in-progress upload wins over selection and
        // selection wins over failure: a Failed post that is also selected gets the primary
        // background and selected alpha, not the red one.
        if (postStatus == PostStatusEnum.InProgress) {
            mGroupedTimelineCardImage.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
            mGroupedTimelineCardImage.setAlpha(mContext.getResources().getInteger(R.integer.uploading_image_alpha));
            mGroupedTimelineCardUploadingIcon.setVisibility(View.VISIBLE);

            // Fades the upload icon from opaque to invisible over 2500 ms and back again,
            // repeating until clearAnimation runs on a later bind of this holder.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(2500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            mGroupedTimelineCardUploadingIcon.startAnimation(anim);

            mGroupedTimelineCardCheckMark.setVisibility(View.GONE);
        } else if (isSelected) {
            mGroupedTimelineCardImage.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
            mGroupedTimelineCardImage.setAlpha(mContext.getResources().getInteger(R.integer.selected_image_alpha));
            mGroupedTimelineCardUploadingIcon.setVisibility(View.GONE);
            mGroupedTimelineCardCheckMark.setVisibility(View.VISIBLE);
        } else if (postStatus == PostStatusEnum.Failed) {
            mGroupedTimelineCardImage.setBackgroundColor(mContext.getResources().getColor(R.color.indian_red));
            mGroupedTimelineCardImage.setAlpha(mContext.getResources().getInteger(R.integer.failed_image_alpha));
            mGroupedTimelineCardUploadingIcon.setVisibility(View.GONE);
            mGroupedTimelineCardCheckMark.setVisibility(View.GONE);
        } else {
            // The transparent background undoes any colour that an earlier status or selection
            // left on this recycled view.
            mGroupedTimelineCardImage.setBackgroundColor(Color.TRANSPARENT);
            mGroupedTimelineCardImage.setAlpha(mContext.getResources().getInteger(R.integer.default_image_alpha));
            mGroupedTimelineCardUploadingIcon.setVisibility(View.GONE);
            mGroupedTimelineCardCheckMark.setVisibility(View.GONE);
        }
    }

    @Override
    public String toString() {
        // Delegates to the image view's own text, giving a short description for logging.
        return mGroupedTimelineCardImage.toString();
    }
}
