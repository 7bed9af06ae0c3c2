/*
 * Robolectric tests of which activity the app's first screen opens, depending on what is stored on
 * the device. Each test first obtains the shared test server. In the signed-in cases,
 * TestServer.signIn puts a token on the device before StartActivity is built, and the next started
 * activity is read right after setup.
 */
package nl.tortatia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(TortatiaTestRunner.class)
public class StartActivityTest {

    @Before
    public void server() {
        // Obtained before every test so the server exists before any activity talks to it; the
        // returned instance is not kept.
        TestServer.get();
    }

    @Test
    public void withoutTokenTheStartScreenStaysAndItsButtonsOpenRegisterAndLogin() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded from the package's launch intent instead of being named, so the test
        // also checks which activity the app actually launches with.
        Activity start = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        assertFalse(start.isFinishing());
        start.findViewById(R.id.btnRegister).performClick();
        // getNextStartedActivity removes the intent it returns, so the login check below sees only
        // the intent from the second click.
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withStoredTokenAndFinishedOnboardingMainActivityOpens() throws Exception {
        TestServer.signIn(RuntimeEnvironment.getApplication());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestServer.waitFor(() -> true);
        assertFalse(main.isFinishing());
    }

    /** A stored value that no longer decrypts (e.g. corrupted) empties the store and reads as its default. */
    @Test
    public void aStoredNumberThatCannotBeReadStartsAsIfNothingWasStored() throws Exception {
        TestServer.signIn(RuntimeEnvironment.getApplication());
        // The value is written straight into the store as plain text, not through the app's own
        // saving path, so it cannot be read back.
        RuntimeEnvironment.getApplication().getSharedPreferences("tortatia", Context.MODE_PRIVATE)
                .edit().putString("onboarding_state", "kapot").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The token is gone too, so the whole store was emptied and not just the unreadable key.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("tortatia", Context.MODE_PRIVATE).contains("token"));
    }
}
