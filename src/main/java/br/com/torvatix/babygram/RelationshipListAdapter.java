/*
 * Adapter for a list of relationship invitations, with one row layout per item. For each row it
 * works out whether the current user is the invitee by comparing the user's mother id with the
 * row's invitee id. An invitee sees who invited them and that person's title, a photo or initials,
 * and accept and reject buttons while the invitation is not yet accepted. An inviter sees only the
 * invitee's name and initials. Button clicks go to static listeners held by RelationshipsFragment.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.RelationshipStatusEnum;
import br.com.torvatix.babygram.Helpers.TextHelper;
import br.com.torvatix.babygram.Model.Relationship;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RelationshipListAdapter extends BaseAdapter {
    private ArrayList<Relationship> items = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Static, so every adapter shares the context of the most recently constructed one; getView
     * passes it to ImageLoadTask.
     */
    private static Context context;

    public RelationshipListAdapter(Context context, ArrayList<Relationship> results) {
        RelationshipListAdapter.context = context;
        // The caller's list is kept as is, not copied; a null list makes getCount throw.
        items = results;
        mInflater = LayoutInflater.from(context);
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getCount() {
        return items.size();
    }

    public Relationship getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Any exception thrown while binding is caught and printed, and the view is returned as it
        // stands: null if nothing was inflated yet, or a recycled view still showing old data.
        try {
            final Relationship row = items.get(position);

            // A null row leaves convertView as it was, so null is returned if no view was passed
            // in.
            if( row != null){
                String friendName=null;
                String friendPhoto=null;

                //region VIEW HOLDER
                if (view == null) {
                    // Inflating with a null root means the parent's LayoutParams are not applied
                    // to the row's root view.
                    view = mInflater.inflate(R.layout.relationship_row_layout, null);
                    holder = new ViewHolder();

                    holder.imgFriendPhoto = (CircleImageView) view.findViewById(R.id.imgFriendPhoto);
                    holder.txtFriendInitials = (TextView) view.findViewById(R.id.txtFriendInitials);
                    holder.txtViewFriendName = (TextView) view.findViewById(R.id.txtViewFriendName);
                    holder.btAcceptInvite = (Button) view.findViewById(R.id.btAcceptInvite);
                    holder.btRejectInvite = (TextView) view.findViewById(R.id.btRejectInvite);
                    holder.imgRelationshipAccepted = (CircleImageView) view.findViewById(R.id.imgRelationshipAccepted);

                    // These listeners are attached only when a view is inflated; recycled views
                    // keep the same static listeners.
                    holder.btAcceptInvite.setOnClickListener(RelationshipsFragment.onAcceptClickListener);
                    holder.btRejectInvite.setOnClickListener(RelationshipsFragment.onRejectClickListener);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                //endregion

                boolean isInvitee =  (Globals.getCurrentUserInfo().getMotherId() == row.getInvitee_id());
                boolean isAccepted = (row.getStatus() == RelationshipStatusEnum.Accepted.getTypeValue());

                holder.imgRelationshipAccepted.setVisibility(isAccepted ? View.VISIBLE : View.GONE);

                if(isInvitee){
                    friendName = row.getInvited_name();

                    // Produces two lines, for example "Convidado por X" followed by X's title on
                    // the next line.
                    friendName = String.format("Convidado por %1$s\n%2$s", friendName, row.getInvited_title());

                    friendPhoto = row.getInvited_photo();

                    holder.txtViewFriendName.setText(friendName);

                    // The accept and reject buttons show only for pending invitations addressed to
                    // the current user.
                    holder.btAcceptInvite.setVisibility(!isAccepted ? View.VISIBLE : View.GONE);
                    holder.btRejectInvite.setVisibility(!isAccepted ? View.VISIBLE : View.GONE);

                    // Without a photo URL, initials from invited_name are shown in its place; an
                    // empty name sets null text, so the initials view is blank.
                    if(TextUtils.isEmpty(friendPhoto)){
                        holder.imgFriendPhoto.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(row.getInvited_name()))
                            friendName = TextHelper.getNameInitials(row.getInvited_name());
                        else
                            friendName = null;

                        holder.txtFriendInitials.setText(friendName);
                        holder.txtFriendInitials.setVisibility(View.VISIBLE);

                    } else {
                        holder.txtFriendInitials.setVisibility(View.GONE);
                        holder.imgFriendPhoto.setVisibility(View.VISIBLE);

                        // Loads the inviter's photo asynchronously into the circle view, passing
                        // the gray background drawable to the task.
                        ImageLoadTask imageLoadTask = new ImageLoadTask(context, friendPhoto, holder.imgFriendPhoto, R.drawable.grid_item_gray_bg, false);
                        imageLoadTask.execute(null, null);
                    }
                } else {
                    // Inviter branch: never shows a photo or the buttons, only "Você convidou"
                    // plus the invitee's name, and the invitee's initials.
                    friendName = String.format("Você convidou %1$s", row.getInvitee_name());

                    holder.txtViewFriendName.setText(friendName);

                    holder.btAcceptInvite.setVisibility(View.GONE);
                    holder.btRejectInvite.setVisibility(View.GONE);

                    holder.imgFriendPhoto.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(row.getInvitee_name()))
                        friendName = TextHelper.getNameInitials(row.getInvitee_name());
                    else
                        friendName = null;

                    holder.txtFriendInitials.setText(friendName);
                    holder.txtFriendInitials.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the row's subviews in the view's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        CircleImageView imgFriendPhoto;
        CircleImageView imgRelationshipAccepted;
        TextView txtFriendInitials;
        TextView txtViewFriendName;
        Button btAcceptInvite;
        TextView btRejectInvite;
    }
}
