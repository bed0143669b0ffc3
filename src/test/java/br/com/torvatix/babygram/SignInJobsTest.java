/*
 * Tests sign-in and sign-up by chaining the activities by hand, because Robolectric does not
 * deliver activity results on its own. MainActivity's started intent builds LoginActivity, which
 * starts LoginTutorialActivity. The tutorial's result is fed back to LoginActivity, and
 * LoginActivity's result is then fed to MainActivity. The helpers have package access so they can
 * be reused. The cases cover a stored session, e-mail and password sign-in, a recreated screen,
 * account creation, an already invited account, Facebook and password reset.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import br.com.torvatix.babygram.Helpers.LoginHelper;
import br.com.torvatix.babygram.Model.Relationship;
import br.com.torvatix.babygram.Model.User;

public class SignInJobsTest extends AppTestBase {

    /** The LoginActivity MainActivity started, past the welcome screen's choice. */
    static LoginActivity openSignIn(Intent loginIntent, boolean newUser) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        Intent tutorialIntent = shadowOf(login).getNextStartedActivity();
        LoginTutorialActivity tutorial = Robolectric.buildActivity(LoginTutorialActivity.class, tutorialIntent).setup().get();
        // newUser picks the "no account" button over enter, which decides whether LoginActivity
        // shows the new-user form or the sign-in form.
        tutorial.findViewById(newUser ? R.id.txtDontHaveAccountButton : R.id.btEnter).performClick();
        // The tutorial's result is handed back manually, and idling then runs the work it
        // triggers.
        shadowOf(login).receiveResult(tutorialIntent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for LoginActivity to end and hands its result to MainActivity, returning the result. */
    static Intent endSignIn(MainActivity main, Intent loginIntent, LoginActivity login) {
        // Sign-in ends asynchronously, so this waits until LoginActivity finishes before reading
        // its result.
        waitFor("sign-in to end", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        // The result goes back to MainActivity against the same intent that started LoginActivity.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, result);
        return result;
    }

    /** Logs out as the drawer does, once the backend has dropped the token. */
    static void logOut() {
        // The token is read before logout, since logout resets the current user to id 0.
        String token = Globals.getCurrentUserInfo().getUserToken();
        Globals.logout();
        assertEquals(0, Globals.getCurrentUserInfo().getUserId());
        // The backend drops the token asynchronously, so this waits until the token no longer
        // resolves to a user.
        waitFor("the sign-out", () -> DbManager.getUserByAuthenticationToken(token) == null);
    }

    @Test
    public void aSavedUserStartsOnPicturesWithoutPhotosAndOnTheTimelineWithThem() throws Exception {
        User user = signUp("Bia Start");
        MainActivity main = launch();
        // A saved user is not sent to sign-in, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor("the pictures screen", () -> shown(main) instanceof PicturesFragment);
        assertFalse(Globals.getInstance().getCurrentPhotoPrices().isEmpty());

        // With a photo, the next launch lands on the timeline instead of the pictures screen.
        photo(40, 30);
        MainActivity withPhotos = launch();
        waitFor("the timeline", () -> shown(withPhotos) instanceof GroupedTimelineFragment);

        // A token the backend no longer knows leads to sign-in.
        assertTrue(LoginHelper.signOutUser(user.getAuthentication_token()));
        // Once the token is signed out on the backend, a launch starts LoginActivity.
        Intent login = shadowOf(launch()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void signInWithEmailAndPasswordRefusesAWrongPassword() throws Exception {
        User user = signUp("Carla Login");
        photo(40, 30);
        logOut();

        MainActivity main = launch();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = openSignIn(loginIntent, false);
        type(login, R.id.txtLoginEmail, user.getEmail());
        type(login, R.id.txtLoginPassword, "wrong");
        login.findViewById(R.id.btLogin).performClick();
        waitForToast(R.string.login_invalid_credentials);
        // A wrong password only shows the toast and leaves the screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.txtLoginPassword, user.getPassword());
        login.findViewById(R.id.btLogin).performClick();
        Intent result = endSignIn(main, loginIntent, login);
        assertTrue(result.getBooleanExtra("ARG_HAS_PHOTOS", false));
        // A default of true makes a missing print-orders extra fail the check, just as the default
        // of false does for photos.
        assertFalse(result.getBooleanExtra("ARG_HAS_PRINT_ORDERS", true));
        assertEquals(user.getId(), Globals.getCurrentUserInfo().getUserId());
        waitFor("the timeline", () -> shown(main) instanceof GroupedTimelineFragment);
    }

    @Test
    public void aTurnedSignInScreenKeepsItsFormWithoutTheWelcomeScreenAgain() {
        Intent loginIntent = new Intent(Globals.getInstance(), LoginActivity.class);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        Intent tutorialIntent = shadowOf(controller.get()).getNextStartedActivity();
        LoginTutorialActivity tutorial = Robolectric.buildActivity(LoginTutorialActivity.class, tutorialIntent).setup().get();
        tutorial.findViewById(R.id.btEnter).performClick();
        shadowOf(controller.get()).receiveResult(tutorialIntent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating the activity must start no second tutorial and keep the e-mail field.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertNotNull(controller.get().findViewById(R.id.txtLoginEmail));
    }

    /** Fills NewUserFragment and taps create. */
    static void createAccount(LoginActivity login, String email) {
        type(login, R.id.txtNewUserName, "Dani Nova");
        type(login, R.id.txtNewUserEmail, email);
        type(login, R.id.txtNewUserPassword, "secret123");
        login.findViewById(R.id.btNewUserCreate).performClick();
    }

    /** The new account's result reaches MainActivity, which opens my profile; saving it goes on. */
    static void saveNewProfile(MainActivity main, Intent loginIntent, LoginActivity login) {
        assertTrue(endSignIn(main, loginIntent, login).getBooleanExtra("ARG_IS_NEW_USER", false));
        waitFor("my profile", () -> shown(main) instanceof MyProfileFragment);
        EditText firstName = (EditText) main.findViewById(R.id.txtMyProfileFirstName);
        // The profile is filled asynchronously; "Dani" is the first word of the name given at
        // creation.
        waitFor("the mother's name", () -> "Dani".equals(firstName.getText().toString()));
        main.findViewById(R.id.btMyProfileSave).performClick();
    }

    @Test
    public void createAnAccountThenProfileThenKid() {
        User taken = new User();
        taken.setName("Taken");
        taken.setEmail(newEmail("Dani Taken"));
        taken.setPassword("secret123");
        // An account already holding this e-mail makes the first creation attempt fail.
        assertNotNull(DbManager.saveUser(taken, false));

        MainActivity main = launch();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = openSignIn(loginIntent, true);
        createAccount(login, taken.getEmail());
        waitForToast(R.string.new_user_error);

        String email = newEmail("Dani Nova");
        // The same LoginActivity is reused for a second attempt with a free e-mail.
        createAccount(login, email);
        saveNewProfile(main, loginIntent, login);
        assertEquals(email, Globals.getCurrentUserInfo().getUserEmail());
        waitFor("the kid screen", () -> shown(main) instanceof EditKidFragment);
    }

    @Test
    public void aNewAccountAlreadyInvitedGoesFromProfileToInvitations() {
        String email = newEmail("Dani Invited");
        signUp("Inviting Grandma");
        // An invitation to this e-mail exists before the account does, so after the profile the
        // flow goes to invitations instead of the kid screen.
        Relationship invitation = new Relationship();
        invitation.setInvitee_name("Dani");
        invitation.setInvitee_email(email);
        assertNotNull(DbManager.saveRelationship(invitation));
        logOut();

        MainActivity main = launch();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = openSignIn(loginIntent, true);
        createAccount(login, email);
        saveNewProfile(main, loginIntent, login);
        waitFor("the invitations", () -> shown(main) instanceof RelationshipsFragment);
    }

    @Test
    public void facebookSignsUpFirstThenSignsInTheSameAccount() {
        // nanoTime makes the token unique on every run.
        String token = "made-up-facebook-token-" + System.nanoTime();
        int[] userIds = new int[2];
        for (int time = 0; time < 2; time++) {
            MainActivity main = launch();
            Intent loginIntent = shadowOf(main).getNextStartedActivity();
            LoginActivity login = openSignIn(loginIntent, false);
            if (time == 0) {
                // with no session, the button opens Facebook's sign-in, and backing out of it signs nobody in
                login.findViewById(R.id.btLoginFacebook).performClick();
                // Without an open session, the button starts Facebook's own sign-in, which is then
                // cancelled.
                Intent facebook = shadowOf(login).getNextStartedActivity();
                assertEquals("com.facebook.LoginActivity", facebook.getComponent().getClassName());
                shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(login.isFinishing());
                assertEquals(0, Globals.getCurrentUserInfo().getUserId());
            }
            // Opening a session with the made-up token lets the button go straight on to the
            // backend.
            Session.openActiveSessionWithAccessToken(login, AccessToken.createFromExistingAccessToken(token, null, null,
                    AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, Arrays.asList("email")), null);
            assertTrue(Session.getActiveSession().isOpened());
            login.findViewById(R.id.btLoginFacebook).performClick();
            // Only the first round creates a new user.
            assertEquals(time == 0, endSignIn(main, loginIntent, login).getBooleanExtra("ARG_IS_NEW_USER", false));
            userIds[time] = Globals.getCurrentUserInfo().getUserId();
            assertTrue(userIds[time] > 0);
            logOut();
        }
        // Both rounds must end on the same account.
        assertEquals(userIds[0], userIds[1]);
    }

    @Test
    public void resetPasswordForAKnownEmailOnly() {
        User user = signUp("Elis Reset");
        logOut();
        LoginActivity login = openSignIn(shadowOf(launch()).getNextStartedActivity(), false);

        type(login, R.id.txtLoginEmail, user.getEmail());
        login.findViewById(R.id.txtLoginForgotPassword).performClick();
        waitForToast(R.string.login_reset_password_success);

        type(login, R.id.txtLoginEmail, newEmail("Nobody"));
        login.findViewById(R.id.txtLoginForgotPassword).performClick();
        waitForToast(R.string.login_reset_password_error);

        type(login, R.id.txtLoginEmail, "not an e-mail");
        login.findViewById(R.id.txtLoginForgotPassword).performClick();
        // A malformed e-mail is rejected as an error on the field itself.
        assertEquals(login.getString(R.string.login_invalid_email), ((EditText) login.findViewById(R.id.txtLoginEmail)).getError().toString());
    }
}
