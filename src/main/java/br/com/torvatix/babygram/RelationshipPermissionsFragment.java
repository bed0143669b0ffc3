/*
 * Shows one friend's name, title and photo or initials, and lets the user set that friend's
 * timeline permission with two switches before saving it in the background. onCreateView binds the
 * views and reads the relationship row and the new-user flag from the arguments. onViewCreated
 * then wires the save button, fills in the friend info and sets the switches from the stored
 * permission. Each switch listener feeds a single permission value back into
 * refreshPermissionsStatus, which rebuilds both switches from it. Saving runs a static AsyncTask
 * that reaches the activity, progress bar and new-user flag through static fields, which each
 * onCreateView overwrites.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.RelationshipPermissionStatusEnum;
import br.com.torvatix.babygram.Enums.RelationshipStatusEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.RelationshipRow;
import br.com.torvatix.babygram.Helpers.TextHelper;
import br.com.torvatix.babygram.Model.Relationship;

import de.hdodenhof.circleimageview.CircleImageView;

public class RelationshipPermissionsFragment extends Fragment {

    /**
     * Static so the static SetRelationshipPermissionsTask can reach them without a fragment
     * instance; each new view creation replaces the values.
     */
    private static Activity mActivity;
    private static boolean mIsNewUser;
    private static ProgressBar permissionsProgressBar;
    private RelationshipRow mRelationship;
    private CircleImageView imgFriendPhoto;
    private TextView txtFriendInitials, txtViewFriendName, txtViewFriendTitle;
    private SwitchCompat switchViewTimelinePermission, switchContributeToTimelinePermission;
    private Button btPermissionsSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relationship_permissions, container, false);

        mActivity = getActivity();

        permissionsProgressBar = (ProgressBar) view.findViewById(R.id.permissionsProgressBar);
        imgFriendPhoto = (CircleImageView) view.findViewById(R.id.imgFriendPhoto);
        txtFriendInitials = (TextView) view.findViewById(R.id.txtFriendInitials);
        txtViewFriendName = (TextView) view.findViewById(R.id.txtViewFriendName);
        txtViewFriendTitle = (TextView) view.findViewById(R.id.txtViewFriendTitle);
        switchViewTimelinePermission = (SwitchCompat) view.findViewById(R.id.switchViewTimelinePermission);
        switchContributeToTimelinePermission = (SwitchCompat) view.findViewById(R.id.switchContributeToTimelinePermission);
        btPermissionsSave = (Button) view.findViewById(R.id.btPermissionsSave);

        Bundle b = getArguments();
        // Null when there are no arguments or the ARG_RELATIONSHIP key is absent; loadFriendInfo,
        // getInvitedPermission and the save click all call into this row.
        mRelationship = b != null && b.containsKey("ARG_RELATIONSHIP") ? (RelationshipRow) b.getParcelable("ARG_RELATIONSHIP") : null;
        // Bundle.getBoolean yields false for a missing key, so a missing flag is treated the same
        // as an existing user.
        mIsNewUser = b != null ? b.getBoolean("ARG_IS_NEW_USER") : false;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btPermissionsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relationship invitedRelationship = mRelationship.getInvitedRelationship();
                // Only a relationship with a positive id is sent to the task; anything else shows
                // the error toast and starts no background work.
                if (invitedRelationship != null && invitedRelationship.getId() > 0) {
                    // The permission is read from the switches at click time, so it reflects
                    // whatever the user toggled since the screen loaded.
                    SetRelationshipPermissionsTask setRelationshipPermissionsTask = new SetRelationshipPermissionsTask(invitedRelationship, getUserDefinedPermission());
                    setRelationshipPermissionsTask.execute();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.relationship_permissions_error_saving), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The friend info is filled first, then the switches; refreshPermissionsStatus attaches
        // the listeners itself, so they stay off until it finishes.
        loadFriendInfo();
        refreshPermissionsStatus(getInvitedPermission());
    }

    /**
     * Returns the static flag, so it reflects the arguments of the most recently created view.
     */
    public boolean getIsNewUser() {
        return mIsNewUser;
    }

    /**
     * As a static nested class it holds no reference to the fragment, which is why it reads the
     * static fields instead of instance members.
     */
    private static class SetRelationshipPermissionsTask extends AsyncTask<String, Void, Boolean> {

        Relationship relationship;
        int permission;

        public SetRelationshipPermissionsTask(Relationship relationship, int permission) {
            this.relationship = relationship;
            this.permission = permission;
        }

        @Override
        protected void onPreExecute() {
            permissionsProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // A null relationship yields false without calling DbManager, which leads to the error
            // toast in onPostExecute.
            return relationship != null ? DbManager.setRelationshipPermission(relationship.getId(), permission) : false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            permissionsProgressBar.setVisibility(View.GONE);

            // On success, new users move to the kid edit screen (called with 0, animating down to
            // up), and everyone else returns to the friends screen, animating left to right.
            if (aBoolean) {
                if (mIsNewUser) {
                    Globals.getInstance().openEditKidFragment(0, new AnimationParams(TransitionAnimationEnum.DownToUp));
                } else {
                    Globals.getInstance().openFriendsFragment(new AnimationParams(TransitionAnimationEnum.LeftToRight));
                }
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationship_permissions_error_saving), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Returns -1 unless the invited relationship exists, has a positive id and has Accepted
     * status; for example, a relationship that is not yet accepted gives -1, and
     * refreshPermissionsStatus then disables both switches and the save button.
     */
    private int getInvitedPermission() {
        int invitedPermission = -1;

        Relationship invitedRelationship = mRelationship.getInvitedRelationship();
        if (invitedRelationship != null && invitedRelationship.getId() > 0 && invitedRelationship.getStatus() == RelationshipStatusEnum.Accepted.getTypeValue()) {
            invitedPermission = invitedRelationship.getPermission();
        }

        return invitedPermission;
    }

    /**
     * Prefers the invitee relationship, showing its invited name, title and photo; it falls back
     * to the invited relationship's invitee name and email, shown with initials only. If neither
     * has a positive id, the views keep their layout contents.
     */
    private void loadFriendInfo() {
        Relationship inviteeRelationship = mRelationship.getInviteeRelationship();
        if (inviteeRelationship != null && inviteeRelationship.getId() > 0) {

            txtViewFriendName.setText(inviteeRelationship.getInvited_name());
            txtViewFriendTitle.setText(inviteeRelationship.getInvited_title());


            if (TextUtils.isEmpty(inviteeRelationship.getInvited_photo())) {
                imgFriendPhoto.setVisibility(View.GONE);
                // An empty name sets the initials text to null, leaving the circle blank.
                txtFriendInitials.setText(!TextUtils.isEmpty(inviteeRelationship.getInvited_name()) ? TextHelper.getNameInitials(inviteeRelationship.getInvited_name()) : null);
                txtFriendInitials.setVisibility(View.VISIBLE);
            } else {
                txtFriendInitials.setVisibility(View.GONE);
                imgFriendPhoto.setVisibility(View.VISIBLE);
                // Loads the photo asynchronously into the image view, using grid_item_gray_bg as
                // the placeholder drawable.
                new ImageLoadTask(mActivity, inviteeRelationship.getInvited_photo(), imgFriendPhoto, R.drawable.grid_item_gray_bg, false).execute(null, null);
            }

        } else {
            Relationship invitedRelationship = mRelationship.getInvitedRelationship();
            if (invitedRelationship != null && invitedRelationship.getId() > 0) {

                txtViewFriendName.setText(invitedRelationship.getInvitee_name());
                txtViewFriendTitle.setText(invitedRelationship.getInvitee_email());

                imgFriendPhoto.setVisibility(View.GONE);
                txtFriendInitials.setText(!TextUtils.isEmpty(invitedRelationship.getInvitee_name()) ? TextHelper.getNameInitials(invitedRelationship.getInvitee_name()) : null);
                txtFriendInitials.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Maps one permission value onto both switches. Contribute checks both switches and locks
     * View, so View cannot be switched off while Contribute is on. View checks only the View
     * switch. Any other non-negative value, such as None, clears both. A value of -1 clears and
     * disables everything, including the save button.
     */
    private void refreshPermissionsStatus(int invitedPermission) {
        // detach listeners so the programmatic setChecked calls below don't fire them
        switchViewTimelinePermission.setOnCheckedChangeListener(null);
        switchContributeToTimelinePermission.setOnCheckedChangeListener(null);


        if (invitedPermission > -1) {

            btPermissionsSave.setEnabled(true);

            if (invitedPermission == RelationshipPermissionStatusEnum.Contribute.getTypeValue()) {

                switchViewTimelinePermission.setChecked(true);
                switchViewTimelinePermission.setEnabled(false);

                switchContributeToTimelinePermission.setChecked(true);
                switchContributeToTimelinePermission.setEnabled(true);

            } else if (invitedPermission == RelationshipPermissionStatusEnum.View.getTypeValue()) {

                switchViewTimelinePermission.setChecked(true);
                switchViewTimelinePermission.setEnabled(true);

                switchContributeToTimelinePermission.setChecked(false);
                switchContributeToTimelinePermission.setEnabled(true);

            } else {

                switchViewTimelinePermission.setChecked(false);
                switchViewTimelinePermission.setEnabled(true);

                switchContributeToTimelinePermission.setChecked(false);
                switchContributeToTimelinePermission.setEnabled(true);

            }

        } else {

            btPermissionsSave.setEnabled(false);

            switchViewTimelinePermission.setChecked(false);
            switchViewTimelinePermission.setEnabled(false);

            switchContributeToTimelinePermission.setChecked(false);
            switchContributeToTimelinePermission.setEnabled(false);

        }

        // Reattached only after all setChecked calls, so the listeners fire only when the user
        // toggles a switch.
        switchViewTimelinePermission.setOnCheckedChangeListener(viewTimelineListener);
        switchContributeToTimelinePermission.setOnCheckedChangeListener(contributeToTimelineListener);
    }

    CompoundButton.OnCheckedChangeListener viewTimelineListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning View on gives View and turning it off gives None; this switch is disabled
            // while Contribute is on, so that state never reaches here.
            refreshPermissionsStatus(isChecked ? RelationshipPermissionStatusEnum.View.getTypeValue() : RelationshipPermissionStatusEnum.None.getTypeValue());
        }
    };

    CompoundButton.OnCheckedChangeListener contributeToTimelineListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking Contribute falls back to View rather than None; for example, starting
            // from Contribute, unchecking it calls refreshPermissionsStatus(View), which leaves
            // View checked and enabled and Contribute unchecked.
            refreshPermissionsStatus(isChecked ? RelationshipPermissionStatusEnum.Contribute.getTypeValue() : RelationshipPermissionStatusEnum.View.getTypeValue());
        }
    };

    private int getUserDefinedPermission() {
        // Contribute takes precedence over View, and View over None, which matches the switch
        // states because View is always checked whenever Contribute is.
        return switchContributeToTimelinePermission.isChecked() ? RelationshipPermissionStatusEnum.Contribute.getTypeValue() : switchViewTimelinePermission.isChecked() ? RelationshipPermissionStatusEnum.View.getTypeValue() : RelationshipPermissionStatusEnum.None.getTypeValue();
    }
}
