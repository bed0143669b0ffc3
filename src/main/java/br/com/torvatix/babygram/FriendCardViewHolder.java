/*
 * Binds one RelationshipRow onto a friend card: name, title, photo or initials, and three buttons
 * whose visibility follows which of the row's two relationships exist. A friend taken from the
 * relationship the current user created has her email as title and never a photo. Clicks go to
 * static listeners in FriendsFragment, and each button carries the row position in its tag so one
 * listener can serve every card.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.RelationshipPermissionStatusEnum;
import br.com.torvatix.babygram.Helpers.RelationshipRow;
import br.com.torvatix.babygram.Helpers.TextHelper;
import br.com.torvatix.babygram.Model.Relationship;

/**
 * A friend's card (friends_card). The friend is shown from the relationship in which she invited
 * the current user when there is one, otherwise from the one in which the current user invited
 * her. Her timeline can be viewed, or contributed to, as far as that first relationship's
 * permission allows; her permissions can be set only through the second one.
 */
class FriendCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept for ImageLoadTask, which needs a context to load the friend's photo.
     */
    private Context mContext;

    private ImageView imgFriendPhoto;
    private TextView txtFriendInitials;
    private TextView txtViewFriendName;
    private TextView txtViewFriendTitle;
    private View btViewFriendTimeline;
    private View btContributeToFriendTimeline;
    private View btFriendPermissions;

    FriendCardViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;
        imgFriendPhoto = (ImageView) itemView.findViewById(R.id.imgFriendPhoto);
        txtFriendInitials = (TextView) itemView.findViewById(R.id.txtFriendInitials);
        txtViewFriendName = (TextView) itemView.findViewById(R.id.txtViewFriendName);
        txtViewFriendTitle = (TextView) itemView.findViewById(R.id.txtViewFriendTitle);
        btViewFriendTimeline = itemView.findViewById(R.id.btViewFriendTimeline);
        btContributeToFriendTimeline = itemView.findViewById(R.id.btContributeToFriendTimeline);
        btFriendPermissions = itemView.findViewById(R.id.btFriendPermissions);

        // The typefaces are created once for each new holder, not again on each bind.
        txtViewFriendName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtViewFriendTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Regular.ttf"));
    }

    /**
     * Holders are recycled, so every view's text and visibility is set on each bind.
     */
    public void bindItem(RelationshipRow item, int position) {
        Relationship inviteeRelationship = item.getInviteeRelationship();
        Relationship invitedRelationship = item.getInvitedRelationship();
        // All three stay null when the row has neither relationship, which blanks both texts and
        // shows the initials view with no text.
        String name = null;
        String title = null;
        String photo = null;

        if (inviteeRelationship != null) {
            name = inviteeRelationship.getInvited_name();
            title = inviteeRelationship.getInvited_title();
            photo = inviteeRelationship.getInvited_photo();
        } else if (invitedRelationship != null) {
            name = invitedRelationship.getInvitee_name();
            // The email stands in as the title, and photo stays null in this branch, so such a
            // friend always shows initials.
            title = invitedRelationship.getInvitee_email();
        }

        txtViewFriendName.setText(name);
        txtViewFriendTitle.setText(title);

        if (TextUtils.isEmpty(photo)) {
            imgFriendPhoto.setVisibility(View.GONE);
            // Initials are computed only for a non-empty name; an empty or null name leaves the
            // initials view visible but without text.
            txtFriendInitials.setText(!TextUtils.isEmpty(name) ? TextHelper.getNameInitials(name) : null);
            txtFriendInitials.setVisibility(View.VISIBLE);
        } else {
            txtFriendInitials.setVisibility(View.GONE);
            imgFriendPhoto.setVisibility(View.VISIBLE);
            // The photo loads asynchronously into imgFriendPhoto, with grid_item_gray_bg passed as
            // its drawable resource.
            new ImageLoadTask(mContext, photo, imgFriendPhoto, R.drawable.grid_item_gray_bg, false).execute(null, null);
        }

        // No inviteeRelationship means nothing was granted to the current user, so the permission
        // counts as None. On the 0/1/2 scale, 1 shows only the view button, 2 shows view and
        // contribute since 2 >= 1, and 0 shows neither.
        int permission = (inviteeRelationship != null) ? inviteeRelationship.getPermission() : RelationshipPermissionStatusEnum.None.getTypeValue();
        btViewFriendTimeline.setVisibility(permission >= RelationshipPermissionStatusEnum.View.getTypeValue() ? View.VISIBLE : View.GONE);
        btContributeToFriendTimeline.setVisibility(permission == RelationshipPermissionStatusEnum.Contribute.getTypeValue() ? View.VISIBLE : View.GONE);
        // Shown whenever the current user is the inviter of this friend, whatever the permission
        // computed above.
        btFriendPermissions.setVisibility(invitedRelationship != null ? View.VISIBLE : View.GONE);

        // FriendsFragment's listeners find the row by the position in the tag.
        btViewFriendTimeline.setTag(position);
        btViewFriendTimeline.setOnClickListener(FriendsFragment.onViewFriendTimelineClickListener);
        btContributeToFriendTimeline.setTag(position);
        btContributeToFriendTimeline.setOnClickListener(FriendsFragment.onContributeToFriendTimelineClickListener);
        btFriendPermissions.setTag(position);
        btFriendPermissions.setOnClickListener(FriendsFragment.onFriendPermissionsClickListener);
    }
}
