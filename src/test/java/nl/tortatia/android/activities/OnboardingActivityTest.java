/*
 * Exercises onboarding as a user meets it: openFromStart follows StartActivity to
 * OnboardingActivity, proceed taps continue, and fillAccount completes the account form and
 * continues. The onboarding_state preference tracks progress; tests wait on it to know a server
 * call was handled, and set it to open straight on the vehicle step. The fragment in the container
 * shows which step is on screen. Other tests cover leaving while a request is pending, a location
 * service that throws, and a password that doesn't match its confirmation.
 */
package nl.tortatia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.UUID;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.responses.CarResponse;
import nl.tortatia.android.fragments.AddVehicleFragment;
import nl.tortatia.android.fragments.RegisterFragment;
import nl.tortatia.android.utils.PrefUtils;
import nl.tortatia.android.utils.ProgressIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(TortatiaTestRunner.class)
public class OnboardingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        TestServer.get();
    }

    /** Opens onboarding as StartActivity does; returns [start, onboarding]. */
    private static Activity[] openFromStart() {
        // A new StartActivity reads the same preferences, so after a restart it can resume
        // onboarding instead of showing its buttons.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // If StartActivity already finished during setup it has launched its next screen itself,
        // so register is tapped only otherwise; either way the next for-result intent must open
        // onboarding.
        if (!start.isFinishing()) start.findViewById(R.id.btnRegister).performClick();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        return new Activity[]{start, Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get()};
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void proceed(Activity onboarding) {
        onboarding.findViewById(R.id.btnContinue).performClick();
        TestServer.waitFor(() -> true);
    }

    /**
     * The fragment holding R.id.container is how these tests tell which onboarding step is
     * showing.
     */
    private static Fragment step(Activity onboarding) {
        return ((OnboardingActivity) onboarding).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The terms checkbox is clicked rather than set, so each call toggles it; on a fresh form it
     * ends checked.
     */
    private static void fillAccount(Activity onboarding, String email, String confirmation) {
        type(onboarding, R.id.etFirstName, "Sanne");
        type(onboarding, R.id.etLastName, "Bakker");
        type(onboarding, R.id.etEmail, email);
        type(onboarding, R.id.etPassword, "geheim1");
        type(onboarding, R.id.etPasswordConfirmation, confirmation);
        onboarding.findViewById(R.id.cbTerms).performClick();
        proceed(onboarding);
    }

    @Test
    public void aNewUserRegistersRestartsHalfwayAddsAVehicleAndReachesMainActivity() throws Exception {
        Activity onboarding = openFromStart()[1];
        // Leaves the opening step, so the account fields typed next exist.
        proceed(onboarding);
        fillAccount(onboarding, "new-" + UUID.randomUUID() + "@example.nl", "geheim1");
        // Registration is answered asynchronously; state 2 is the sign used here that it succeeded
        // and the token and name were stored.
        TestServer.waitFor(() -> PrefUtils.get(app, "onboarding_state", 0) == 2);
        assertTrue(PrefUtils.contains(app, "token"));
        assertEquals("Sanne Bakker", PrefUtils.get(app, "name", ""));
        proceed(onboarding);
        assertTrue(step(onboarding) instanceof AddVehicleFragment);

        // The app is closed on the vehicle step and started again: StartActivity resumes there.
        onboarding.finish();
        // Rebuilding from StartActivity with the saved state must land on the vehicle step again,
        // not on registration.
        Activity[] again = openFromStart();
        onboarding = again[1];
        assertTrue(step(onboarding) instanceof AddVehicleFragment);
        // Back on the vehicle step asks for confirmation; the negative button must keep onboarding
        // open.
        onboarding.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(onboarding.isFinishing());

        // Using the location without a last known fix closes the loading dialog again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The dialog shown before the tap is kept so the wait passes only for a new one, the
        // loading dialog, once it has closed.
        Dialog before = ShadowDialog.getLatestDialog();
        onboarding.findViewById(R.id.btnLocation).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());

        type(onboarding, R.id.etCarModel, "Golf");
        // Typed in lower case; the server is expected to hold it as AB-12-CD.
        type(onboarding, R.id.etPlate, "ab-12-cd");
        type(onboarding, R.id.etMileage, "12000");
        type(onboarding, R.id.etLocation, "Utrecht");
        proceed(onboarding);
        Activity shown = onboarding;
        // State 4 marks the car as created; only then are the server's cars read.
        TestServer.waitFor(() -> PrefUtils.get(app, "onboarding_state", 0) == 4);
        List<CarResponse> cars = TortatiaAPI.getInstance().getService()
                .getCarsForUser(PrefUtils.get(app, "userid", 0L)).execute().body();
        assertEquals(1, cars.size());
        assertEquals("AB-12-CD", cars.get(0).plate);
        // The new car's id is stored under the key PrefUtils.getVehicleKey gives; -1 is the
        // default that would mean nothing was stored.
        assertEquals(cars.get(0).id.longValue(), PrefUtils.get(app, PrefUtils.getVehicleKey(app), -1L));

        // Two continues, then a jump to pager index 4 (the fifth page), and a last continue that
        // must finish onboarding.
        proceed(shown);
        proceed(shown);
        ((ViewPager) shown.findViewById(R.id.viewPager)).setCurrentItem(4);
        proceed(shown);
        assertTrue(shown.isFinishing());
        // The result is delivered to the restarted StartActivity, which must then open
        // MainActivity.
        shadowOf(again[0]).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheAccountStepBeforeTheServerAnswersLeavesTheAppRunning() {
        // Built without StartActivity, so nothing waits for this activity's result.
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        proceed(controller.get());
        // While the lock on the server is held, the form is sent, the activity destroyed and the
        // main looper drained, so any answer arrives after the screen is gone.
        synchronized (TestServer.get()) { // the server answers once the screen is gone
            fillAccount(controller.get(), "new-" + UUID.randomUUID() + "@example.nl", "geheim1");
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the lock is released this waits until the answer is queued on the main looper; the
        // test has no assertion, so it passes if handling that answer doesn't throw.
        TestServer.waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The device's location service fails the last-location lookup. */
    @Implements(LocationManager.class)
    public static class FailingLocationManager extends ShadowLocationManager {
        /**
         * Every provider lookup throws this SecurityException, so the app's last-location lookup
         * fails.
         */
        @Implementation
        protected List<String> getProviders(boolean enabledOnly) {
            throw new SecurityException("location unavailable");
        }
    }

    @Test
    @Config(shadows = FailingLocationManager.class)
    public void aFailedLocationLookupClosesTheVehicleStepsLoadingDialog() {
        // Saving the ADD_VEHICLE ordinal makes the activity open directly on the vehicle step,
        // skipping registration.
        PrefUtils.save(app, "onboarding_state", ProgressIndex.ADD_VEHICLE.ordinal());
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // With the permission granted, the location tap goes on to the lookup instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Dialog before = ShadowDialog.getLatestDialog();
        onboarding.findViewById(R.id.btnLocation).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPasswordThatDoesNotMatchItsConfirmationKeepsTheAccountStep() {
        Activity onboarding = openFromStart()[1];
        proceed(onboarding);
        fillAccount(onboarding, "new-" + UUID.randomUUID() + "@example.nl", "anders1");
        // A mismatched confirmation is rejected with a toast before any server call: the step
        // stays RegisterFragment and no token is saved.
        assertEquals(app.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());
        assertTrue(step(onboarding) instanceof RegisterFragment);
        // The String cast picks the String overload of PrefUtils.get, so a missing token reads as
        // null.
        assertNull(PrefUtils.get(app, "token", (String) null));
    }
}
