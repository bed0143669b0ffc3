/*
 * Launching MainActivity without signing anyone up first must start LoginActivity, checked on the
 * next intent Robolectric recorded as started.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void withNoSavedUserTheLauncherReachesSignIn() {
        MainActivity main = launch();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
