/*
 * Registers rides through MainActivity's first tab under Robolectric, against TestServer and a
 * shadowed Geocoder. Before each test a user is signed in and a car is created on the server, then
 * saved locally with mileage 1000 and stored as the selected vehicle. start builds MainActivity
 * the way StartActivity would, then waits for the start-up checks and the database, because the
 * form's state depends on them. Helpers drive the number dialogs, read local rides in
 * start-mileage order along with the server's rides, find shown dialogs by message, and take the
 * next activity started for a result. Tests type or pick values, save, and check the form, the
 * local rows and the server.
 */
package nl.tortatia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.AddressTabsActivity;
import nl.tortatia.android.activities.MainActivity;
import nl.tortatia.android.activities.StartActivity;
import nl.tortatia.android.activities.WebActivity;
import nl.tortatia.android.activities.list.ManageSyncRidesActivity;
import nl.tortatia.android.activities.list.SavedInfoActivity;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.requests.CarCreate;
import nl.tortatia.android.api.requests.RideCreate;
import nl.tortatia.android.api.responses.RideResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11: registering a ride in MainActivity's first tab (J5, J7, J8, J10). */
@RunWith(TortatiaTestRunner.class)
@Config(shadows = RideEditFragmentTest.AddressGeocoder.class)
public class RideEditFragmentTest {

    /** The device's geocoder: every fix lies on the Domplein, no name is known. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Reporting a present geocoder lets code that checks Geocoder.isPresent go on to geocode.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored: every reverse lookup returns one address
            // with the same single line.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Domplein 1, Utrecht");
            return Collections.singletonList(address);
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            // The listener form of forward geocoding answers at once with an empty result.
            listener.onGeocode(Collections.emptyList());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private long userId;
    /**
     * This is the locally saved car the form starts from; its currentMileage of 1000 is the start
     * mileage unless the server knows a higher end.
     */
    private Car car;

    @Before
    public void userWithCar() throws Exception {
        TestServer.get();
        userId = TestServer.signIn(app);
        PrefUtils.save(app, PrefUtils.USER_NEW_TO_1_1_2, false);
        car = new Car();
        // The car is created on the server first so the local row carries the server's id.
        car.id = TortatiaAPI.getInstance().getService()
                .createCarForUser(new CarCreate("Golf", "AB-12-CD", userId)).execute().body().id;
        car.userId = userId;
        car.plate = "AB-12-CD";
        car.currentMileage = 1000L;
        car.save();
        // Storing the id under the vehicle key makes this car the selected one.
        PrefUtils.save(app, PrefUtils.getVehicleKey(app), car.id);
    }

    /** MainActivity as StartActivity opens it for a signed-in user (afterLogin: as after logging in). */
    private MainActivity start(boolean afterLogin) {
        // The intent carries the after-login flag. When afterLogin is false, it is replaced by the
        // intent that StartActivity itself starts.
        Intent intent = new Intent(app, MainActivity.class).putExtra("key_extra_after_login_screen", afterLogin);
        if (!afterLogin) {
            intent = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the start's account check (the server's licence is expired) and private-km check have answered
        TestServer.waitFor(() -> shown(app.getString(R.string.license_expired_message)));
        // The database wait comes after the dialog so that local writes from the start-up work are
        // finished before the test reads or types.
        TestServer.waitForDatabase();
        return main;
    }

    private static void idle() {
        // Draining the main looper runs posted dialogs and click handlers before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a number and types the value into its dialog. */
    private static void type(MainActivity main, int id, String value) {
        main.findViewById(id).performClick();
        idle();
        // Since idle has just run, the latest dialog is the one the click opened.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining again puts the dialog's value into the form before the caller reads it.
        idle();
    }

    private List<Ride> rides() {
        // Ascending start mileage puts rides in driving order, so an outward ride comes before its
        // return.
        return new Select().from(Ride.class).where(Condition.column("userId").eq(userId))
                .orderBy(true, "startMileage").queryList();
    }

    private List<RideResponse> serverRides() throws Exception {
        return TortatiaAPI.getInstance().getService().getRidesForUser(userId).execute().body();
    }

    private int serverRideCount() {
        try {
            // Exceptions become AssertionError so the count can be polled from a waitFor lambda.
            return serverRides().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shown(String message) {
        // Only showing dialogs that have a message view count, and their text must match in full.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()));
    }

    /** The next activity the form started for a result (the location permission request aside). */
    private static ShadowActivity.IntentForResult started(MainActivity main, Class<?> activity) {
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Entries without a component are skipped. Each call consumes one recorded start, so
        // skipped entries are gone afterwards.
        while (next.intent.getComponent() == null) {
            next = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(activity.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    @Test
    public void aTypedRideIsStoredLocallyAndOnTheServerAndTheNextRideStartsAtItsEnd() throws Exception {
        MainActivity main = start(false);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RideEditFragment);
        // The start mileage is read from the form instead of being assumed, because the start-up
        // work can change it.
        long startMileage = Long.parseLong(text(main, R.id.mileage));
        ((TextView) main.findViewById(R.id.departure_loc)).setText("Amsterdam");
        ((TextView) main.findViewById(R.id.destination_loc)).setText("Utrecht");
        type(main, R.id.distance, "42");
        // The end field is start + distance; with a start of 1000 it reads 1042.
        assertEquals(String.valueOf(startMileage + 42), text(main, R.id.totaal));
        main.findViewById(R.id.save_button).performClick();
        // A single row whose synced ordinal is NO_CHANGES means the upload has completed.
        TestServer.waitFor(() -> rides().size() == 1 && rides().get(0).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());

        Ride ride = rides().get(0);
        assertEquals("Amsterdam", ride.fromAddress);
        assertEquals(startMileage + 42, (long) ride.endMileage);
        assertEquals(car.id, ride.car.id);
        // No drive type was picked, so the default type is stored.
        assertEquals("Zakelijk", ride.type);
        RideResponse onServer = serverRides().get(0);
        // Equal local and server ids link the row to its server copy.
        assertEquals(ride.id, onServer.id);
        assertEquals(startMileage + 42, (long) onServer.endDistance);
        assertEquals("Utrecht", onServer.destinLocation);
        // Two contact rows for the user are awaited, since they can land after the ride row.
        TestServer.waitFor(() -> new Select().from(Contact.class).where(Condition.column("userId").eq(userId)).count() == 2);
        // the form starts the next ride where this one ended
        assertEquals(String.valueOf(startMileage + 42), text(main, R.id.mileage));
        // The distance resets to 0 and the old destination becomes the departure, leaving the
        // destination empty.
        assertEquals("0", text(main, R.id.distance));
        assertEquals("Utrecht", text(main, R.id.departure_loc));
        assertEquals("", text(main, R.id.destination_loc));
    }

    @Test
    public void aReturnRideIsStoredWithSwappedAddressesAtTheReturnTimeAndNavigateOpensTheDestination() throws Exception {
        MainActivity main = start(false);
        ((TextView) main.findViewById(R.id.departure_loc)).setText("Amsterdam");
        ((TextView) main.findViewById(R.id.destination_loc)).setText("Oudegracht 1 & 3, Utrecht");
        type(main, R.id.distance, "40");
        // Turning on the return switch opens a dialog, which is dismissed here so the date picker
        // can follow.
        main.findViewById(R.id.swReturn).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // a departure on 5 January 2026 at 08:15: the return ride is dated an hour later that day
        main.findViewById(R.id.date).performClick();
        idle();
        // Confirming the date picker opens the time picker, so the two dialogs are driven in
        // sequence.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2026, Calendar.JANUARY, 5);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(8, 15);
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // With navigate switched on, saving also starts a navigation page for the destination.
        main.findViewById(R.id.swNavigate).performClick();
        main.findViewById(R.id.save_button).performClick();
        TestServer.waitFor(() -> rides().size() == 2);

        // In start-mileage order the outward ride comes first, because the return starts where the
        // outward ride ends.
        Ride out = rides().get(0), back = rides().get(1);
        assertEquals("Oudegracht 1 & 3, Utrecht", back.fromAddress);
        assertEquals("Amsterdam", back.toAddress);
        assertEquals(out.endMileage, back.startMileage);
        // The return covers the same 40 km, so its end is the outward end plus 40.
        assertEquals(out.endMileage + 40, (long) back.endMileage);
        Calendar date = Calendar.getInstance();
        date.setTime(back.date);
        assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(2026, date.get(Calendar.YEAR));
        // The departure was set to 08:15, so the return is dated 09:15 on the same picked day and
        // year.
        assertEquals(9, date.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, date.get(Calendar.MINUTE));
        Intent navigation = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), navigation.getComponent().getClassName());
        // The url extra carries the destination with its spaces, ampersand and comma
        // percent-encoded.
        assertEquals("http://maps.google.com/maps?daddr=Oudegracht%201%20%26%203%2C%20Utrecht",
                navigation.getStringExtra("key_extra_url"));
        // Both rides are awaited on the server before the test ends.
        TestServer.waitFor(() -> serverRideCount() == 2);
    }

    @Test
    public void anEmptyNumberKeepsItsDialogOpenWithTheError() {
        MainActivity main = start(false);
        // An empty value is rejected: the dialog stays shown with the required-field error on its
        // input.
        type(main, R.id.distance, "");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.err_required_field),
                String.valueOf(((EditText) dialog.findViewById(R.id.input)).getError()));
        ((EditText) dialog.findViewById(R.id.input)).setText("42");
        // A valid value then closes the dialog normally and lands in the distance field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("42", text(main, R.id.distance));
    }

    @Test
    public void savingWithoutDestinationShowsTheErrorAndStoresNothing() throws Exception {
        MainActivity main = start(false);
        ((TextView) main.findViewById(R.id.departure_loc)).setText("Amsterdam");
        main.findViewById(R.id.save_button).performClick();
        // A condition that is already true gives the test a single wait before the asserts.
        TestServer.waitFor(() -> true);
        assertEquals(app.getString(R.string.err_required_field),
                String.valueOf(((TextView) main.findViewById(R.id.destination_loc)).getError()));
        // No ride is stored, either locally or on the server.
        assertEquals(0, rides().size());
        assertEquals(0, serverRides().size());
    }

    @Test
    public void theStartSyncUploadsStoredRidesAndTheBottomNavigationOpensMyRidesAndSettings() throws Exception {
        Ride stored = new Ride();
        // nanoTime gives an id unlikely to clash with other rows, and insert writes the ride as a
        // new row.
        stored.id = System.nanoTime();
        // NEW marks the ride as not yet uploaded, so the start sync picks it up.
        stored.synced = TortatiaAPI.Synced.NEW.ordinal();
        stored.car = car;
        stored.userId = userId;
        stored.startMileage = 1000L;
        stored.endMileage = 1010L;
        stored.fromAddress = "Haarlem";
        stored.toAddress = "Amsterdam";
        stored.date = new java.util.Date();
        stored.type = "Zakelijk";
        stored.insert();
        MainActivity main = start(false);
        // A server count of 1 together with the sync-complete message shows the start sync
        // uploaded the stored ride.
        TestServer.waitFor(() -> serverRideCount() == 1 && shown(app.getString(R.string.sync_complete)));
        AHBottomNavigation navigation = main.findViewById(R.id.bottomNavigation);
        // Tab 1 shows MyRidesFragment and tab 2 shows SettingsFragment, each once the looper has
        // run.
        navigation.setCurrentItem(1);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyRidesFragment);
        navigation.setCurrentItem(2);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void holdingPlusRepeatsTheStepAndMovesStartAndEndTogether() {
        MainActivity main = start(false);
        // the start sync's answers land before the hold: a frame they cause moves the looper's clock and so the repeats
        TestServer.waitFor(main::getInitialSyncComplete);
        TestServer.waitForDatabase();
        // The mileage is read after both waits, so nothing from the start sync changes it during
        // the hold.
        long start = Long.parseLong(text(main, R.id.mileage));
        View plus = main.findViewById(R.id.mileage_plus);
        // A DOWN at time 0 fires the first step at once.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // once on touch, after 400 ms and then every 50 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Over the 500 ms the steps fall at 0, 400, 450 and 500 ms, four in all. The UP at 500
        // stops the repeats, and the further 500 ms idle shows that none follow.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Start and end move together, both reaching start + 4, and the added-mileage field counts
        // the 4 steps.
        assertEquals(String.valueOf(start + 4), text(main, R.id.mileage));
        assertEquals(String.valueOf(start + 4), text(main, R.id.totaal));
        assertEquals("4", text(main, R.id.mileage_add));
        main.findViewById(R.id.distance_minus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Minus on a zero distance leaves it at 0, so the distance does not go below zero.
        assertEquals("0", text(main, R.id.distance));
    }

    @Test
    public void aCarWithoutRidesKeepsTheTypedDistanceWhenTheFormResumes() {
        // The activity is built by hand rather than through start so the controller is kept for
        // pause and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        TestServer.waitFor(() -> shown(app.getString(R.string.license_expired_message)));
        TestServer.waitForDatabase();
        long start = Long.parseLong(text(main, R.id.mileage));
        type(main, R.id.distance, "42");
        // The car has no rides, and the typed 42 has to survive the pause and resume.
        controller.pause().resume();
        idle();
        main.findViewById(R.id.distance_plus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("43", text(main, R.id.distance));
        // Plus adds one, so 42 becomes 43 and the end reads start + 43.
        assertEquals(String.valueOf(start + 43), text(main, R.id.totaal));
    }

    @Test
    public void aRideWithoutDistanceIsSavedOnlyWhenConfirmedAndOfflineItStaysUnsynced() {
        MainActivity main = start(false);
        ((TextView) main.findViewById(R.id.departure_loc)).setText("Amsterdam");
        ((TextView) main.findViewById(R.id.destination_loc)).setText("Amsterdam Zuid");
        // Every network is marked disconnected before the save, so the ride cannot reach the
        // server.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        main.findViewById(R.id.save_button).performClick();
        idle();
        // A ride without a distance is not stored before it is confirmed.
        assertEquals(0, rides().size());
        // The confirmation is a DialogFragment tagged null_dialog on the form's child fragment
        // manager, and its positive button stores the ride.
        RideEditFragment form = (RideEditFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((android.app.AlertDialog) ((androidx.fragment.app.DialogFragment) form.getChildFragmentManager()
                .findFragmentByTag("null_dialog")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> rides().size() == 1);
        // Stored while offline, the ride keeps NEW and the server holds none.
        assertEquals(TortatiaAPI.Synced.NEW.ordinal(), (int) rides().get(0).synced);
        assertEquals(0, serverRideCount());
    }

    /** Saves a ride between two addresses with no distance, which asks to confirm. */
    private static void saveWithoutDistance(MainActivity main) {
        ((TextView) main.findViewById(R.id.departure_loc)).setText("Amsterdam");
        ((TextView) main.findViewById(R.id.destination_loc)).setText("Amsterdam Zuid");
        // The distance is left at 0, which makes the save ask for confirmation.
        main.findViewById(R.id.save_button).performClick();
        idle();
    }

    @Test
    public void theZeroRideQuestionIsClosedWhenTheScreenIsRecreatedAndAskedAgainOnSave() {
        // Built without StartActivity and without the database wait; only the licence dialog is
        // awaited.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        TestServer.waitFor(() -> shown(app.getString(R.string.license_expired_message)));
        saveWithoutDistance(controller.get());
        // Recreation closes the open question, so the second save asks again and the confirmation
        // is given on the new form.
        controller.recreate();
        idle();
        saveWithoutDistance(controller.get());
        RideEditFragment form = (RideEditFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        ((android.app.AlertDialog) ((androidx.fragment.app.DialogFragment) form.getChildFragmentManager()
                .findFragmentByTag("null_dialog")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one ride is awaited, which shows the first, unanswered question stored nothing.
        TestServer.waitFor(() -> rides().size() == 1);
    }

    @Test
    public void theAddressTabsSavedInfoAndAnEarlierRideFillTheFormAndResetClearsIt() {
        MainActivity main = start(false);
        long start = Long.parseLong(text(main, R.id.mileage));
        // Each list button starts an activity for a result, and receiveResult hands a value back
        // under that request.
        main.findViewById(R.id.dest_list_button).performClick();
        shadowOf(main).receiveResult(started(main, AddressTabsActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("value", "Utrecht"));
        assertEquals("Utrecht", text(main, R.id.destination_loc));
        main.findViewById(R.id.info_button).performClick();
        shadowOf(main).receiveResult(started(main, SavedInfoActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("value", "Klantbezoek"));
        assertEquals("Klantbezoek", text(main, R.id.extra_info));
        main.findViewById(R.id.rides_button).performClick();
        // The picked ride supplies from, to, a distance of 77 and a type, so the end becomes start
        // + 77.
        shadowOf(main).receiveResult(started(main, ManageSyncRidesActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("from", "Haarlem").putExtra("to", "Rotterdam").putExtra("distance", 77).putExtra("type", "Privé"));
        assertEquals("Haarlem", text(main, R.id.departure_loc));
        assertEquals("Rotterdam", text(main, R.id.destination_loc));
        assertEquals(String.valueOf(start + 77), text(main, R.id.totaal));
        RideEditFragment form = (RideEditFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Position 2 of the drive-type group is the one the picked type selects.
        assertEquals(2, form.scDriveTypes.getLastSelectedAbsolutePosition());

        // Reset from the options menu clears the distance, destination and info; the departure is
        // not checked.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.actionReset, 0);
        assertEquals("0", text(main, R.id.distance));
        assertEquals("", text(main, R.id.destination_loc));
        assertEquals("", text(main, R.id.extra_info));
    }

    /** A rotation recreates the main screen around the form that the fragment manager restores. */
    @Test
    public void afterARecreationAPickedInfoTextStillReachesTheForm() {
        // recreate runs before any interaction, so the info button and the result handling belong
        // to the restored form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().recreate().get();
        main.findViewById(R.id.info_button).performClick();
        shadowOf(main).receiveResult(started(main, SavedInfoActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("value", "Klantbezoek"));
        assertEquals("Klantbezoek", text(main, R.id.extra_info));
    }

    @Test
    public void theServersHigherEndMileageReplacesTheStart() throws Exception {
        // This ride for the same car exists only on the server and ends at 1500, above the local
        // mileage of 1000.
        Ride elsewhere = new Ride();
        elsewhere.car = car;
        elsewhere.userId = userId;
        elsewhere.startMileage = 1400L;
        elsewhere.endMileage = 1500L;
        elsewhere.fromAddress = "Haarlem";
        elsewhere.toAddress = "Rotterdam";
        elsewhere.date = new java.util.Date();
        elsewhere.type = "Zakelijk";
        TortatiaAPI.getInstance().getService().createRide(new RideCreate(elsewhere)).execute();

        // afterLogin is true here, so MainActivity is started directly with the after-login flag.
        MainActivity main = start(true);
        // The start mileage becomes the server ride's end, its destination becomes the departure,
        // and a message reports the change.
        TestServer.waitFor(() -> text(main, R.id.mileage).equals("1500"));
        assertEquals("Rotterdam", text(main, R.id.departure_loc));
        assertTrue(shown(app.getString(R.string.starting_position_updated)));
    }

    @Test
    public void theLocationButtonAsksForThePermissionAndFillsTheAddressOnceGranted() {
        // The network provider is enabled so the location request has a provider to use.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = start(false);
        // Tapping the location button first asks for the fine-location permission; the granted
        // answer is then delivered by hand with the recorded request code.
        main.findViewById(R.id.dest_loc_button).performClick();
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.0907);
        fix.setLongitude(5.1214);
        // The simulated fix is reverse-geocoded by the shadow above, and the shadow's fixed
        // address line ends up in the destination field.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestServer.waitFor(() -> text(main, R.id.destination_loc).equals("Domplein 1, Utrecht"));
    }
}
