/*
 * Shows the user's relationship invites in a list and runs invite actions against DbManager
 * through AsyncTasks. onCreateView stores the activity, the views and the three row-action
 * listeners in static fields, and onViewCreated then starts LoadRelationshipsTask, which keeps
 * only relationships with Inactive status and installs a fresh adapter. The floating button opens
 * a dialog whose send button runs SaveRelationshipTask. The accept, reject and cancel listeners
 * find the clicked row's Relationship through the adapter and start their own task. Each task
 * shows the shared progress bar before its work, hides it after and toasts the outcome; on
 * success, save, reject and cancel reload the list, while accept opens the permission screen.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.RelationshipStatusEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.RelationshipRow;
import br.com.torvatix.babygram.Model.Relationship;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipsFragment extends Fragment {
    /**
     * Static state shared by the fragment and its static task classes. The tasks read these fields
     * directly, so onCreateView must have set them before any task runs.
     */
    private static Activity mActivity;
    private static ArrayList<Relationship> mRelationshipList;
    private static RelationshipListAdapter mAdapter;
    /**
     * Read from the ARG_IS_NEW_USER argument and passed on to the permission screen after an
     * accept.
     */
    private static boolean mIsNewUser;

    /**
     * Public, static and replaced with new instances on every onCreateView. Nothing in this class
     * attaches them to views; each resolves the clicked row through relationshipInvitesList and
     * mAdapter.
     */
    public static View.OnClickListener onAcceptClickListener;
    public static View.OnClickListener onRejectClickListener;
    public static View.OnClickListener onCancelClickListener;

    private static ProgressBar relationshipsProgressBar;
    private static ListView relationshipInvitesList;
    private static FloatingActionButton btInviteFriend;

    public RelationshipsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_relationships, container, false);

        // Cached before any task can start, since the tasks' toasts and the new adapter use this
        // static activity.
        mActivity = getActivity();
        ((ActionBarActivity) mActivity).getSupportActionBar().setTitle(getString(R.string.title_section_my_invites));

        // Fragment arguments - is new user
        Bundle args = getArguments();
        // getBoolean without a default also yields false when the key is absent, so both missing
        // arguments and a missing key mean not a new user.
        mIsNewUser = (args != null ? args.getBoolean("ARG_IS_NEW_USER") : false);

        relationshipsProgressBar = (ProgressBar) view.findViewById(R.id.relationshipsProgressBar);
        btInviteFriend = (FloatingActionButton) view.findViewById(R.id.btInviteFriend);
        relationshipInvitesList = (ListView) view.findViewById(R.id.relationshipInvitesList);

        onAcceptClickListener = new OnAcceptClickListener();
        onRejectClickListener = new OnRejectClickListener();
        onCancelClickListener = new OnCancelClickListener();

        btInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteDialog();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading waits until the view exists, because the task's onPreExecute touches the
        // progress bar found in onCreateView.
        loadRelationships();
    }

    /**
     * Static so that the save, reject and cancel tasks, which are static classes, can reload the
     * list after a success. Each call builds a new AsyncTask, since one instance can execute only
     * once.
     */
    private static void loadRelationships() {
        LoadRelationshipsTask loadRelationshipsTask = new LoadRelationshipsTask();
        loadRelationshipsTask.execute();
    }

    public boolean getIsNewUser() {
        return mIsNewUser;
    }

    /**
     * Builds a dialog from dialog_invite_layout with name and email fields. The text is read only
     * when the send button is pressed, and empty fields are passed on as empty strings.
     */
    private void showInviteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.relationships_invite_message));

        View dialogLayout = mActivity.getLayoutInflater().inflate(R.layout.dialog_invite_layout, null);

        final EditText txtInviteeName = (EditText) dialogLayout.findViewById(R.id.txtInviteeName);
        final EditText txtInviteeEmail = (EditText) dialogLayout.findViewById(R.id.txtInviteeEmail);

        builder.setView(dialogLayout);

        builder.setPositiveButton(getString(R.string.relationships_invite_send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inviteeName = txtInviteeName.getText().toString();
                String inviteeEmail = txtInviteeEmail.getText().toString();
                // Only name and email are set here; the ids stay whatever a new Relationship
                // holds, and the save task reports these same fields to analytics.
                Relationship relationship = new Relationship();
                relationship.setInvitee_name(inviteeName);
                relationship.setInvitee_email(inviteeEmail);
                SaveRelationshipTask saveRelationshipTask = new SaveRelationshipTask(relationship);
                saveRelationshipTask.execute();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * getPositionForView maps the clicked button back to its row in the list. Because of the null
     * check on the adapter item, no task starts when no Relationship is found for that row.
     */
    private class OnAcceptClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = relationshipInvitesList.getPositionForView(v);
            Relationship relationship = mAdapter.getItem(position);
            if (relationship != null) {
                AcceptRelationshipTask acceptRelationshipTask = new AcceptRelationshipTask(relationship);
                acceptRelationshipTask.execute();
            }
        }
    }

    /**
     * Same row lookup as OnAcceptClickListener, but it starts a reject task.
     */
    private class OnRejectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = relationshipInvitesList.getPositionForView(v);
            Relationship relationship = mAdapter.getItem(position);
            if (relationship != null) {
                RejectRelationshipTask rejectRelationshipTask = new RejectRelationshipTask(relationship);
                rejectRelationshipTask.execute();
            }
        }
    }

    /**
     * Same row lookup as OnAcceptClickListener, but it starts a cancel task.
     */
    private class OnCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = relationshipInvitesList.getPositionForView(v);
            Relationship relationship = mAdapter.getItem(position);
            if (relationship != null) {
                CancelRelationshipTask cancelRelationshipTask = new CancelRelationshipTask(relationship);
                cancelRelationshipTask.execute();
            }
        }
    }

    /**
     * Fetches relationships on a background thread, filters them there, and then swaps in a new
     * adapter on the UI thread. The invite button is made visible only once a load completes.
     */
    private static class LoadRelationshipsTask extends AsyncTask<String, Void, Boolean> {

        ArrayList<Relationship> loadedRelationships;

        public LoadRelationshipsTask() {

        }

        @Override
        protected void onPreExecute() {
            relationshipsProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<Relationship> relationships = DbManager.getRelationships(1, Integer.MAX_VALUE);

            // Each load fills a new list, which replaces the shown one on the UI thread, so the
            // list that the adapter reads never changes under it.
            loadedRelationships = new ArrayList<>();

            for (Relationship relationship : relationships) {
                // Keeps only rows whose status equals the Inactive enum's type value. For example,
                // if three relationships are fetched and one is Inactive, the list shows one row.
                if (relationship.getStatus() == RelationshipStatusEnum.Inactive.getTypeValue()) {
                    loadedRelationships.add(relationship);
                }
            }

            // Always true; onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            relationshipsProgressBar.setVisibility(View.GONE);

            // A new adapter is built on each load, over the list this load filled.
            mRelationshipList = loadedRelationships;
            mAdapter = new RelationshipListAdapter(mActivity, mRelationshipList);
            relationshipInvitesList.setAdapter(mAdapter);
            btInviteFriend.setVisibility(View.VISIBLE);

            super.onPostExecute(result);
        }
    }

    /**
     * Sends a new invite to DbManager. Success means the returned Relationship is non-null and has
     * an id above zero, so a returned object with id 0 counts as failure.
     */
    private static class SaveRelationshipTask extends AsyncTask<String, Void, Boolean> {
        Relationship relationship;

        public SaveRelationshipTask(Relationship relationship) {
            this.relationship = relationship;
        }

        @Override
        protected void onPreExecute() {
            relationshipsProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

            if (this.relationship != null) {
                Relationship relationship = DbManager.saveRelationship(this.relationship);
                result = relationship != null && relationship.getId() > 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            relationshipsProgressBar.setVisibility(View.GONE);
            if (result) {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_success), Toast.LENGTH_LONG).show();

                // Analytics uses the task's own relationship, built from the dialog, not the
                // object that saveRelationship returned. A JSONException only drops the event, and
                // the list still reloads.
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("InvitedId", relationship.getInvited_id());
                    properties.put("InviteeId", relationship.getInvitee_id());
                    properties.put("InviteeName", relationship.getInvitee_name());
                    properties.put("InviteeEmail", relationship.getInvitee_email());
                    AnalyticsHelper.trackEvent("Relationship Invite", "RelationshipsPage", properties);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                // The reloaded list shows the new invite only if its saved status is Inactive.
                loadRelationships();
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_error), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Accepts an invite and gathers both sides of the relationship for the permission screen.
     */
    private static class AcceptRelationshipTask extends AsyncTask<String, Void, Boolean> {
        Relationship inviteeRelationship;
        Relationship invitedRelationship;

        public AcceptRelationshipTask(Relationship relationship) {
            this.inviteeRelationship = relationship;
        }

        @Override
        protected void onPreExecute() {
            relationshipsProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

            if (this.inviteeRelationship != null) {
                Relationship relationship = DbManager.acceptRelationship(this.inviteeRelationship.getId());

                if (relationship != null) {
                    // The Relationship returned by DbManager replaces the clicked one, so the
                    // later lookup and the analytics use its values.
                    this.inviteeRelationship = relationship;
                    ArrayList<Relationship> relationships = DbManager.getRelationships(1, Integer.MAX_VALUE);

                    // Finds the reverse record: the first relationship whose invitee id equals the
                    // accepted one's invited id. For example, invited id 7 matches the first row
                    // with invitee id 7. If nothing matches, invitedRelationship stays null and
                    // the accept still counts as a success.
                    for (Relationship currRelationship : relationships) {
                        if (currRelationship.getInvitee_id() == this.inviteeRelationship.getInvited_id()) {
                            this.invitedRelationship = currRelationship;
                            break;
                        }
                    }

                    result = true;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            relationshipsProgressBar.setVisibility(View.GONE);
            if (result) {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_accepted), Toast.LENGTH_LONG).show();

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("InvitedId", inviteeRelationship.getInvited_id());
                    properties.put("InviteeId", inviteeRelationship.getInvitee_id());
                    properties.put("InviteeName", inviteeRelationship.getInvitee_name());
                    properties.put("InviteeEmail", inviteeRelationship.getInvitee_email());
                    AnalyticsHelper.trackEvent("Relationship Accepted", "RelationshipsPage", properties);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                // On success the screen moves to the permission fragment with a left-to-right
                // transition instead of reloading this list. The row carries both records, and the
                // second may be null.
                AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.LeftToRight);
                RelationshipRow row = new RelationshipRow();
                row.setInviteeRelationship(inviteeRelationship);
                row.setInvitedRelationship(invitedRelationship);
                Globals.getInstance().openRelationshipPermissionFragment(animationParams, row, mIsNewUser, false);
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_acceptance_error), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Rejects the clicked invite; success needs only a non-null Relationship back from DbManager.
     * The analytics and the reload use the clicked relationship, not the returned one.
     */
    private static class RejectRelationshipTask extends AsyncTask<String, Void, Boolean> {
        Relationship relationship;

        public RejectRelationshipTask(Relationship relationship) {
            this.relationship = relationship;
        }

        @Override
        protected void onPreExecute() {
            relationshipsProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

            if (this.relationship != null) {
                Relationship relationship = DbManager.rejectRelationship(this.relationship.getId());
                result = relationship != null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            relationshipsProgressBar.setVisibility(View.GONE);
            if (result) {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_rejected), Toast.LENGTH_LONG).show();

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("InvitedId", relationship.getInvited_id());
                    properties.put("InviteeId", relationship.getInvitee_id());
                    properties.put("InviteeName", relationship.getInvitee_name());
                    properties.put("InviteeEmail", relationship.getInvitee_email());
                    AnalyticsHelper.trackEvent("Relationship Rejected", "RelationshipsPage", properties);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                // After the reload, the rejected invite is no longer shown if its status is no
                // longer Inactive.
                loadRelationships();
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_rejection_error), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Same progress and toast pattern as the other tasks. On a true result it reloads the list;
     * otherwise it shows the cancellation error.
     */
    private static class CancelRelationshipTask extends AsyncTask<String, Void, Boolean> {
        Relationship relationship;

        public CancelRelationshipTask(Relationship relationship) {
            this.relationship = relationship;
        }

        @Override
        protected void onPreExecute() {
            relationshipsProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            relationshipsProgressBar.setVisibility(View.GONE);
            if (result) {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_cancelled), Toast.LENGTH_LONG).show();
                loadRelationships();
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.relationships_invite_cancellation_error), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
}
