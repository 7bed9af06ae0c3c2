/*
 * Drives login end to end against TestServer. Each test builds StartActivity first, and the login
 * helper follows its login button to LoginActivity, types the credentials and taps login. Results
 * are checked in preferences, in the local Car table, and in the screen StartActivity opens once
 * it is handed LoginActivity's result through receiveResult. Every account a test logs in with is
 * registered under a random address, so runs don't reuse one another's users.
 */
package nl.tortatia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.UUID;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.settings.AccountSettingsActivity;
import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.requests.CarCreate;
import nl.tortatia.android.api.responses.LoginResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(TortatiaTestRunner.class)
public class LoginActivityTest {

    /**
     * Application context used both for preferences and for the connectivity shadow.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StartActivity start;

    @Before
    public void startScreen() {
        // Called before StartActivity is built; the returned instance is not kept, since later
        // code fetches it again through the same call.
        TestServer.get();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Follows the user's path: StartActivity starts LoginActivity for a result, so the intent
     * comes from the shadow's started-for-result queue. The returned activity may still be waiting
     * on the server when this returns.
     */
    private LoginActivity login(String email, String password) {
        start.findViewById(R.id.btnLogin).performClick();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /**
     * Registers a fresh account, logs in through the API to get a token and user id, and creates
     * two cars for it, so a later app login finds exactly two. Returns the address; the password
     * is geheim1.
     */
    private static String userWithTwoCars() throws Exception {
        String email = "login-" + UUID.randomUUID() + "@example.nl";
        TestServer.get().register("Piet", "de Vries", email, "geheim1");
        TortatiaAPI.Service service = TortatiaAPI.getInstance().getService();
        LoginResponse token = service.getAuthenticationToken(email, "geheim1").execute().body();
        // The car calls below need this token set on the shared API instance first.
        TortatiaAPI.getInstance().setAuthToken(token.token);
        service.createCarForUser(new CarCreate("Golf", "AB-12-CD", token.userID)).execute();
        service.createCarForUser(new CarCreate("Polo", "XY-34-ZZ", token.userID)).execute();
        return email;
    }

    @Test
    public void logInFromTheStartScreenToMainActivityEvenWhenTheSyncCannotRun() throws Exception {
        String email = userWithTwoCars();
        // Offline for the app's sync (which then returns without calling back); the server is local.
        TestServer.waitFor(() -> !SyncManager.syncing);
        // The sync started by this login is meant to meet an inactive network, so the wait above
        // first lets any earlier sync end.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        LoginActivity login = login(email, "geheim1");
        // The activity finishes only after the server's login answer is handled, so the checks
        // below must wait for it.
        TestServer.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(PrefUtils.contains(app, "token"));
        assertEquals("Piet de Vries", PrefUtils.get(app, "name", ""));
        // Two rows means the cars were stored locally even though the sync could not run.
        assertEquals(2, new Select().from(Car.class).queryList().size());
        // Results are not passed between these activities by themselves, so LoginActivity's result
        // is handed to StartActivity by hand, which must then open MainActivity and finish.
        shadowOf(start).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void aWrongPasswordKeepsTheUserOnTheLoginScreenAndAUserWithoutCarsGoesOnToOnboarding() throws Exception {
        // a top-level domain longer than six letters is a valid address too
        String email = "nocar-" + UUID.randomUUID() + "@example.amsterdam";
        TestServer.get().register("Piet", "de Vries", email, "geheim1");
        LoginActivity login = login(email, "verkeerd");
        // The failed-login toast appears only after the server answers, so its text is read once
        // it exists.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("De ingevoerde inloggegevens zijn incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(PrefUtils.contains(app, "token"));

        // The same LoginActivity stays in use after the forgot-password link opens WebActivity,
        // and is reused for the correct password.
        login.findViewById(R.id.forgotPass).performClick();
        assertEquals(WebActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        TestServer.waitFor(() -> !SyncManager.syncing);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("geheim1");
        login.findViewById(R.id.loginButton).performClick();
        TestServer.waitFor(login::isFinishing);
        // A user with no cars is sent to onboarding, which StartActivity starts for a result, so
        // the for-result queue is read instead of the plain one.
        shadowOf(start).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theNameIsSavedToTheServerAndLoggingOutEndsOnTheStartScreen() throws Exception {
        // signIn returns the user id used to read the account back; the name Anna Jansen checked
        // below comes from that account.
        long userId = TestServer.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> true);
        ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).setCurrentItem(2);
        TestServer.waitFor(() -> main.findViewById(R.id.llAccountAndLogout) != null);
        main.findViewById(R.id.llAccountAndLogout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AccountSettingsActivity account = Robolectric.buildActivity(AccountSettingsActivity.class, intent).setup().get();
        EditText name = account.findViewById(R.id.usernameEditText);
        assertEquals("Anna Jansen", name.getText().toString());

        name.setText("Anna de Boer");
        account.findViewById(R.id.btnSaveName).performClick();
        // The save counts as done once the new name is in preferences; the server copy is then
        // read to show it was sent as well.
        TestServer.waitFor(() -> "Anna de Boer".equals(PrefUtils.get(app, "name", "")));
        assertEquals("Anna de Boer",
                TortatiaAPI.getInstance().getService().readUser(userId).execute().body().getName());

        account.findViewById(R.id.btnLogout).performClick();
        // Logout ends AccountSettingsActivity with a result code; giving that code to MainActivity
        // makes it start StartActivity, and the token and Vergoeding_ZAK keys must be gone by
        // then.
        shadowOf(main).receiveResult(intent, shadowOf(account).getResultCode(), null);
        assertEquals(StartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefUtils.contains(app, "token"));
        assertFalse(PrefUtils.contains(app, "Vergoeding_ZAK"));
    }
}
