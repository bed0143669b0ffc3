/*
 * Backs the friend selector dialog with the caller's Relationship list, one
 * friend_dialog_row_layout row each, reusing rows through a ViewHolder stored in the view's tag.
 * For each row it compares the current user's mother id with the invitee id to decide which side
 * of the relationship is the friend, then shows the friend's name and either her photo or her
 * initials.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.TextHelper;
import br.com.torvatix.babygram.Model.Relationship;

import java.util.ArrayList;

/**
 * Rows of the friend selector dialog: the other person of each relationship, with photo or
 * initials. Seen from the current user, the invited_* fields name the person who invited her and
 * the invitee_* fields the person she invited, who has no photo.
 */
public class FriendDialogAdapter extends BaseAdapter {

    private Context context;
    /**
     * Always replaced by the constructor's list, which is kept itself, not copied; a null list
     * passed in makes getCount throw.
     */
    private ArrayList<Relationship> items = new ArrayList<>();
    private LayoutInflater mInflater;

    public FriendDialogAdapter(Context context, ArrayList<Relationship> items) {
        this.context = context;
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Relationship getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            // Inflated with a null parent, so layout params from the row's XML root are not
            // applied.
            view = mInflater.inflate(R.layout.friend_dialog_row_layout, null);

            holder = new ViewHolder();
            holder.imgDialogFriendSelectorPhoto = (ImageView) view.findViewById(R.id.imgDialogFriendSelectorPhoto);
            holder.txtDialogFriendSelectorInitials = (TextView) view.findViewById(R.id.txtDialogFriendSelectorInitials);
            holder.txtViewDialogFriendSelectorName = (TextView) view.findViewById(R.id.txtViewDialogFriendSelectorName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Relationship row = items.get(position);
        // Equal ids mean the current user was invited, so the friend is her inviter, named by the
        // invited_* fields. For example, mother id 7 and invitee_id 7 show invited_name and
        // invited_photo; invitee_id 9 shows invitee_name and no photo.
        boolean isInvitee = (Globals.getCurrentUserInfo().getMotherId() == row.getInvitee_id());
        String friendName = isInvitee ? row.getInvited_name() : row.getInvitee_name();
        String friendPhoto = isInvitee ? row.getInvited_photo() : null;

        holder.txtViewDialogFriendSelectorName.setText(friendName);

        // Both views are set on every bind, because a recycled row may have shown the other one.
        if (TextUtils.isEmpty(friendPhoto)) {
            holder.txtDialogFriendSelectorInitials.setText(!TextUtils.isEmpty(friendName) ? TextHelper.getNameInitials(friendName) : null);
            holder.txtDialogFriendSelectorInitials.setVisibility(View.VISIBLE);
            holder.imgDialogFriendSelectorPhoto.setVisibility(View.GONE);
        } else {
            // The load runs asynchronously with missingmother passed as its drawable resource, so
            // the image view is made visible before the picture arrives.
            new ImageLoadTask(context, friendPhoto, holder.imgDialogFriendSelectorPhoto, R.drawable.missingmother, true).execute(null, null);
            holder.imgDialogFriendSelectorPhoto.setVisibility(View.VISIBLE);
            holder.txtDialogFriendSelectorInitials.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the row's three views so a recycled row is bound without calling findViewById again.
     */
    private static class ViewHolder {
        ImageView imgDialogFriendSelectorPhoto;
        TextView txtDialogFriendSelectorInitials;
        TextView txtViewDialogFriendSelectorName;
    }
}
