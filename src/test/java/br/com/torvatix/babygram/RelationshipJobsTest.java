/*
 * Tests invitations, friend permissions and the friends list by driving MainActivity through its
 * navigation drawer. Users and invitations are created directly through DbManager, and
 * Globals.updateCurrentUserInfo switches who is signed in. Order matters: invite() sends from
 * whoever is signed in at that moment, so each preceding signUp or user switch picks the inviter.
 * Invitation rows are read only once the progress bar is hidden. Friend cards exist only after a
 * forced layout of the RecyclerView. The status codes the tests expect are 1 for accepted, 2 for
 * rejected and 0 for a pending invitation.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Relationship;
import br.com.torvatix.babygram.Model.User;

/** Invitations, a friend's permissions and the friends list, between users made on the backend stub. */
public class RelationshipJobsTest extends AppTestBase {

    @Test
    public void invitationIsSentThenAcceptedOrRejected() {
        User bia = signUp("Bia Souza");
        User carla = signUp("Carla Lima");
        // Carla signed up last, so this invitation to Bia is from Carla.
        Relationship fromCarla = invite(bia);
        User ana = signUp("Ana Costa");

        MainActivity main = launch();
        openInvites(main);
        // Ana, now signed in, sends an invitation to Bia through the dialog.
        main.findViewById(R.id.btInviteFriend).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtInviteeName)).setText("Bia Souza");
        ((EditText) dialog.findViewById(R.id.txtInviteeEmail)).setText(bia.getEmail());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // rowTexts returns null while loading; String.valueOf turns that into "null" so contains
        // cannot throw.
        waitFor("the sent invitation", () -> String.valueOf(rowTexts(main)).contains("Você convidou Bia Souza"));

        Globals.updateCurrentUserInfo(bia);
        MainActivity biaMain = launch();
        openInvites(biaMain);
        // Bia sees two rows, Carla's invitation and Ana's.
        waitFor("both invitations", () -> rowTexts(biaMain) != null && rowTexts(biaMain).size() == 2);
        // Accepting opens the permissions screen for the inviter, whose name it shows.
        row(biaMain, "Convidado por Ana Costa").findViewById(R.id.btAcceptInvite).performClick();
        waitFor("the permissions screen", () -> shown(biaMain) instanceof RelationshipPermissionsFragment);
        assertEquals("Ana Costa", ((TextView) biaMain.findViewById(R.id.txtViewFriendName)).getText().toString());

        openInvites(biaMain);
        waitFor("Carla's invitation", () -> rowTexts(biaMain) != null && rowTexts(biaMain).size() == 1);
        row(biaMain, "Convidado por Carla Lima").findViewById(R.id.btRejectInvite).performClick();
        waitFor("the rejection", () -> rowTexts(biaMain) != null && rowTexts(biaMain).isEmpty());
        // Rejecting empties the list and shows the rejection toast.
        assertEquals(biaMain.getString(R.string.relationships_invite_rejected), ShadowToast.getTextOfLatestToast());

        Globals.updateCurrentUserInfo(ana);
        // Seen from Ana's side, her first relationship record now has status 1. Carla's, read back
        // below, has status 2.
        assertEquals(1, DbManager.getRelationships(1, Integer.MAX_VALUE).get(0).getStatus());
        Globals.updateCurrentUserInfo(carla);
        assertEquals(2, DbManager.getRelationshipById(fromCarla.getId()).getStatus());
    }

    @Test
    public void permissionSwitchesAreTiedSavedAndReadBack() {
        User bia = signUp("Bia Souza");
        signUp("Ana Costa");
        invite(bia);
        signUp("Carla Lima");
        invite(bia);
        Globals.updateCurrentUserInfo(bia);
        MainActivity main = launch();
        openInvites(main);
        waitFor("both invitations", () -> rowTexts(main) != null && rowTexts(main).size() == 2);
        row(main, "Convidado por Ana Costa").findViewById(R.id.btAcceptInvite).performClick();
        waitFor("the permissions screen", () -> shown(main) instanceof RelationshipPermissionsFragment);

        // In assertSwitches the flags are view checked, view enabled, contribute checked.
        SwitchCompat view = (SwitchCompat) main.findViewById(R.id.switchViewTimelinePermission);
        SwitchCompat contribute = (SwitchCompat) main.findViewById(R.id.switchContributeToTimelinePermission);
        assertSwitches(view, contribute, false, true, false);   // the reverse record starts with no permission
        contribute.performClick();
        assertSwitches(view, contribute, true, false, true);    // contributing implies viewing
        contribute.performClick();
        assertSwitches(view, contribute, true, true, false);    // and falls back to viewing
        view.performClick();
        assertSwitches(view, contribute, false, true, false);
        // This last click turns contributing on again, so the saved state is view on and
        // contribute on, which is read back after reopening.
        contribute.performClick();
        main.findViewById(R.id.btPermissionsSave).performClick();
        // Saving here leads to the friends list, now holding one card.
        waitFor("the friends list", () -> shown(main) instanceof FriendsFragment && cards(main).size() == 1);

        cards(main).get(0).findViewById(R.id.btFriendPermissions).performClick();
        waitFor("the saved permissions", () -> shown(main) instanceof RelationshipPermissionsFragment);
        assertSwitches((SwitchCompat) main.findViewById(R.id.switchViewTimelinePermission),
                (SwitchCompat) main.findViewById(R.id.switchContributeToTimelinePermission), true, false, true);

        // a new user, sent on from her profile to her invitations, goes on to her first kid
        Globals.getInstance().openRelationshipsFragment(null, true);
        waitFor("Carla's invitation", () -> shown(main) instanceof RelationshipsFragment
                && rowTexts(main) != null && rowTexts(main).size() == 1);
        row(main, "Convidado por Carla Lima").findViewById(R.id.btAcceptInvite).performClick();
        waitFor("the permissions screen", () -> shown(main) instanceof RelationshipPermissionsFragment);
        main.findViewById(R.id.btPermissionsSave).performClick();
        // In the new-user flow, saving the permissions goes on to the kid screen instead of the
        // friends list.
        waitFor("the kid screen", () -> shown(main) instanceof EditKidFragment);
    }

    @Test
    public void friendCardsOpenTheFriendsTimelineAndPermissions() {
        User bia = signUp("Bia Souza");
        User ana = signUp("Ana Costa");
        // Ana saves a post before inviting, so her timeline later shows one page.
        DbManager.savePost(PostHelper.getNewDefaultPost(), false);
        Relationship invitation = invite(bia);
        Globals.updateCurrentUserInfo(bia);
        // Bia accepts directly through DbManager, skipping the invitations screen.
        DbManager.acceptRelationship(invitation.getId());

        MainActivity main = launch();
        openFriends(main);
        View card = cards(main).get(0);
        assertEquals("Ana Costa", ((TextView) card.findViewById(R.id.txtViewFriendName)).getText().toString());
        assertEquals(ana.getEmail(), ((TextView) card.findViewById(R.id.txtViewFriendTitle)).getText().toString());
        // Bia's card for Ana hides the contribute button, while the view button still opens Ana's
        // timeline.
        assertEquals(View.GONE, card.findViewById(R.id.btContributeToFriendTimeline).getVisibility());
        card.findViewById(R.id.btViewFriendTimeline).performClick();
        // The timeline loads asynchronously, so the wait needs the fragment, visible content and
        // an adapter together.
        waitFor("Ana's timeline", () -> shown(main) instanceof DetailedTimelineFragment
                && main.findViewById(R.id.detailedTimelineContent).getVisibility() == View.VISIBLE
                && ((ViewPager) main.findViewById(R.id.detailedTimelineViewPager)).getAdapter() != null);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.detailedTimelineViewPager)).getAdapter().getCount());
        assertEquals("Fotos de Ana Costa", main.getSupportActionBar().getSubtitle());

        openFriends(main);
        cards(main).get(0).findViewById(R.id.btFriendPermissions).performClick();
        waitFor("Ana's permissions", () -> shown(main) instanceof RelationshipPermissionsFragment);
        assertEquals("Ana Costa", ((TextView) main.findViewById(R.id.txtViewFriendName)).getText().toString());

        // Bia gave Ana no permission yet: Ana sees Bia's card without her timeline
        Globals.updateCurrentUserInfo(ana);
        MainActivity anaMain = launch();
        openFriends(anaMain);
        card = cards(anaMain).get(0);
        assertEquals("Bia Souza", ((TextView) card.findViewById(R.id.txtViewFriendName)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.btViewFriendTimeline).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btFriendPermissions).getVisibility());
    }

    @Test
    public void refusedInvitesFailedAcceptAndPendingCounterpart() {
        User bia = signUp("Bia Souza");
        User ana = signUp("Ana Costa");
        Relationship fromAna = invite(bia);
        Globals.updateCurrentUserInfo(bia);
        Relationship toAna = invite(ana);   // both invited each other: no new reverse record on accepting
        MainActivity main = launch();

        openFriends(main);
        // With no accepted friend yet, the empty state and its invite button are shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.friendsEmptyContent).getVisibility());
        main.findViewById(R.id.btInviteFriends).performClick();
        waitFor("the invitations", () -> shown(main) instanceof RelationshipsFragment && rowTexts(main) != null);

        for (String email : new String[]{"", bia.getEmail()}) {   // no e-mail, or her own
            main.findViewById(R.id.btInviteFriend).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.txtInviteeEmail)).setText(email);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(R.string.relationships_invite_error);
            // The toast is cleared so the next round waits for a fresh one instead of finding this
            // one.
            ShadowToast.reset();
        }

        // the invitation Ana withdrew can no longer be accepted
        Globals.updateCurrentUserInfo(ana);
        // Ana deletes her invitation, but Bia's screen still holds the row because the list was
        // not reloaded.
        assertTrue(DbManager.deleteRelationship(fromAna.getId()));
        Globals.updateCurrentUserInfo(bia);
        row(main, "Convidado por Ana Costa").findViewById(R.id.btAcceptInvite).performClick();
        waitForToast(R.string.relationships_invite_acceptance_error);
        // A failed acceptance leaves Bia on the invitations screen.
        assertTrue(shown(main) instanceof RelationshipsFragment);

        // a new invitation is accepted, but its counterpart is Bia's own pending one: nothing can be set
        Globals.updateCurrentUserInfo(ana);
        invite(bia);
        Globals.updateCurrentUserInfo(bia);
        openInvites(main);
        // The two rows are Ana's new invitation and Bia's own pending one to Ana.
        waitFor("Ana's invitation", () -> rowTexts(main) != null && rowTexts(main).size() == 2);
        row(main, "Convidado por Ana Costa").findViewById(R.id.btAcceptInvite).performClick();
        waitFor("the permissions screen", () -> shown(main) instanceof RelationshipPermissionsFragment);
        // All switches are off and save is disabled, while Bia's invitation to Ana stays pending
        // with status 0.
        assertSwitches((SwitchCompat) main.findViewById(R.id.switchViewTimelinePermission),
                (SwitchCompat) main.findViewById(R.id.switchContributeToTimelinePermission), false, false, false);
        assertFalse(main.findViewById(R.id.btPermissionsSave).isEnabled());
        assertEquals(0, DbManager.getRelationshipById(toAna.getId()).getStatus());
    }

    private static void assertSwitches(SwitchCompat view, SwitchCompat contribute, boolean viewOn, boolean viewEnabled, boolean contributeOn) {
        assertEquals("view", viewOn, view.isChecked());
        assertEquals("view enabled", viewEnabled, view.isEnabled());
        assertEquals("contribute", contributeOn, contribute.isChecked());
    }

    /** The signed-in user invites this one, as the invite dialog sends it. */
    private static Relationship invite(User invitee) {
        // Only the invitee's name and e-mail are set; the inviter is whoever is signed in when it
        // is saved.
        Relationship relationship = new Relationship();
        relationship.setInvitee_name(invitee.getName());
        relationship.setInvitee_email(invitee.getEmail());
        return DbManager.saveRelationship(relationship);
    }

    private static void openInvites(MainActivity main) {
        main.findViewById(R.id.btNavDrawerMyData).performClick();
        // The My Data screen is built asynchronously, so the wait lasts until its button exists.
        waitFor("my data", () -> main.findViewById(R.id.btMyDataInvites) != null);
        main.findViewById(R.id.btMyDataInvites).performClick();
        waitFor("the invitations", () -> shown(main) instanceof RelationshipsFragment
                && main.findViewById(R.id.btInviteFriend).getVisibility() == View.VISIBLE);
    }

    private static void openFriends(MainActivity main) {
        main.findViewById(R.id.btNavDrawerMyData).performClick();
        waitFor("my data", () -> main.findViewById(R.id.btMyDataFriends) != null);
        main.findViewById(R.id.btMyDataFriends).performClick();
        // The friends list is ready once its progress bar is gone and its RecyclerView has an
        // adapter.
        waitFor("the friends", () -> shown(main) instanceof FriendsFragment
                && main.findViewById(R.id.friendsIndeterminateProgressBar).getVisibility() == View.GONE
                && ((RecyclerView) main.findViewById(R.id.friendsRecyclerView)).getAdapter() != null);
    }

    /** The friend cards, laid out. */
    private static List<View> cards(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.friendsRecyclerView);
        List<View> cards = new ArrayList<>();
        // Returning an empty list instead of failing lets waitFor predicates poll this before the
        // list exists.
        if (list == null || list.getAdapter() == null) return cards;
        // Robolectric performs no layout by itself; measuring and laying out at a fixed 480 by 800
        // makes the adapter bind children. Only cards that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) cards.add(list.getChildAt(i));
        return cards;
    }

    /** The invitation rows' texts once no load runs (the list is refilled in place by a background thread). */
    private static List<String> rowTexts(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.relationshipInvitesList);
        // Null means a load is still running, and every caller checks for it.
        if (main.findViewById(R.id.relationshipsProgressBar).getVisibility() == View.VISIBLE) return null;
        // populateItems makes the ListView create its row views from the adapter, which the loop
        // below reads.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtViewFriendName)).getText().toString());
        }
        return texts;
    }

    private static View row(MainActivity main, String textStart) {
        ListView list = (ListView) main.findViewById(R.id.relationshipInvitesList);
        // Only rows already created are searched, so callers reach this after rowTexts has
        // populated the list. The first row whose name text starts with textStart wins, and no
        // match throws AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtViewFriendName)).getText().toString().startsWith(textStart)) return row;
        }
        throw new AssertionError("no row " + textStart);
    }
}
