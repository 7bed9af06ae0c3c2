/*
 * Drives SavedRidesFragments inside a bare Host activity against the test server. Each test seeds
 * rides with ride(), which creates them on the server and stores them locally. It builds Host,
 * waits for the RecyclerView rows, then works the row buttons or the edit screens they start.
 * Checks read back both the local database (stored, gapRide) and the server (onServer).
 * Robolectric only records activities started for a result, so the tests build those activities
 * from the recorded intent and feed their results back with receiveResult. Loading and syncing
 * finish asynchronously, so checks go through TestServer.waitFor. signIn sets userId, carA and
 * carB, and makes carA the selected vehicle.
 */
package nl.tortatia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.edit.CreateRideActivity;
import nl.tortatia.android.activities.edit.RideEditActivity;
import nl.tortatia.android.activities.edit.SavedRideEditActivity;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.requests.RideCreate;
import nl.tortatia.android.api.responses.RideResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.utils.PrefUtils;
import nl.tortatia.android.utils.VehicleSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** "My rides" (J11), hosted on its own: MyRidesFragment shows the licence-expired layout instead. */
@RunWith(TortatiaTestRunner.class)
public class SavedRidesFragmentsTest {

    /** A plain host for the list, as the tabs of MyRidesFragment would hold it. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompat views need an AppCompat theme, so it is set before super.onCreate inflates
            // anything.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment synchronously, so its views exist once setup()
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SavedRidesFragments()).commitNow();
        }
    }

    private long userId;
    private Car carA;
    private Car carB;

    @Before
    public void signIn() throws Exception {
        TestServer.get();
        userId = TestServer.signIn(RuntimeEnvironment.getApplication());
        // Car ids are derived from the user id, e.g. user 7 gets cars 71 and 72.
        carA = car(userId * 10 + 1, "AA-11-A");
        carB = car(userId * 10 + 2, "BB-22-B");
        // Makes carA the selected vehicle, so the list starts with carA's rides only.
        PrefUtils.save(RuntimeEnvironment.getApplication(),
                PrefUtils.getVehicleKey(RuntimeEnvironment.getApplication()), carA.id);
    }

    @Test
    public void theListShowsTheSelectedCarsRidesAndFollowsACarSwitch() throws Exception {
        // Two carA rides, two days and one day old, plus one carB ride that must stay out of the
        // list until the car switches.
        ride(carA, 2, 1000, 1020, "Amsterdam", "Utrecht");
        ride(carA, 1, 1020, 1050, "Utrecht", "Gouda");
        ride(carB, 1, 5000, 5100, "Delft", "Leiden");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TestServer.waitFor(() -> endLocations(host).size() == 2);
        // The older ride is listed first: Utrecht, then Gouda.
        assertEquals(Arrays.asList("Utrecht", "Gouda"), endLocations(host));

        // The preference is saved before the event is posted, so the list reloads carB's rides
        // when it handles the event.
        PrefUtils.save(host, PrefUtils.getVehicleKey(host), carB.id);
        EventBus.getDefault().post(new VehicleSelectedEvent(carB));
        TestServer.waitFor(() -> endLocations(host).equals(Arrays.asList("Leiden")));
        // the last ride's add button leads back to the ride form (here: closes the host)
        row(host, "Leiden").findViewById(R.id.btnAddRide).performClick();
        // The add button of the last row closes the host here, since it has no ride form behind
        // it.
        assertTrue(host.isFinishing());
    }

    @Test
    public void theSyncButtonSendsARideChangedOffline() throws Exception {
        Ride changed = ride(carA, 1, 1000, 1020, "Amsterdam", "Utrecht");
        // Changes the ride locally only: the server still holds end 1020 while the local row says
        // 1025 and is marked ALTERED.
        changed.endMileage = 1025L;
        changed.synced = TortatiaAPI.Synced.ALTERED.ordinal();
        changed.save();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TestServer.waitFor(() -> endLocations(host).size() == 1);
        // The sync button shows only on rows whose ride has changes not yet sent.
        assertEquals(View.VISIBLE, row(host, "Utrecht").findViewById(R.id.flSync).getVisibility());
        row(host, "Utrecht").findViewById(R.id.flSync).performClick();
        // A successful sync sets the local row back to NO_CHANGES, the server gets 1025, and the
        // button then hides.
        TestServer.waitFor(() -> stored(changed.id).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        assertEquals(Long.valueOf(1025), onServer(changed.id).endDistance);
        TestServer.waitFor(() -> row(host, "Utrecht").findViewById(R.id.flSync).getVisibility() == View.GONE);
    }

    @Test
    public void anEditedRidesNewEndMileageIsStoredAndSentToTheServer() throws Exception {
        ride(carA, 2, 1000, 1020, "Amsterdam", "Utrecht");
        Ride last = ride(carA, 1, 1020, 1050, "Utrecht", "Gouda");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RideEditActivity edit = openRow(host, "Gouda");
        // Raises the last ride's end from 1050 to 1065; no later ride exists, so no mileage
        // conflict dialog opens.
        setEndMileage(edit, "1065");
        edit.findViewById(R.id.save_button).performClick();
        TestServer.waitFor(edit::isFinishing);

        // The list should pick up the updated ride from the result, keeping its order.
        returnResult(host, edit);
        TestServer.waitForEquals(1065L, () -> stored(last.id).endMileage);
        TestServer.waitFor(() -> stored(last.id).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        assertEquals(Long.valueOf(1065), onServer(last.id).endDistance);
        assertEquals(Arrays.asList("Utrecht", "Gouda"), endLocations(host));
    }

    @Test
    public void shiftingTheFollowingRidesMovesTheNextRidesMileage() throws Exception {
        // A chain 1000-1020, 1020-1050, 1050-1060, oldest first.
        Ride first = ride(carA, 3, 1000, 1020, "Amsterdam", "Utrecht");
        Ride next = ride(carA, 2, 1020, 1050, "Utrecht", "Gouda");
        Ride after = ride(carA, 1, 1050, 1060, "Gouda", "Woerden");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RideEditActivity edit = openRow(host, "Utrecht");
        // Moving the first ride's end from 1020 to 1030 overlaps the next ride's start, so saving
        // opens the mileage conflict dialog.
        setEndMileage(edit, "1030");
        // Shifting adds the 10 km difference to the following rides: the next ride becomes
        // 1030-1060 and the one after ends at 1070.
        conflictOption(edit, R.id.btnSaveRideIncreaseSubsequentPositions);
        confirm();
        // No result is fed back here; the checks read the database and the server only.
        TestServer.waitFor(edit::isFinishing);

        TestServer.waitForEquals(1030L, () -> stored(first.id).endMileage);
        TestServer.waitForEquals(1030L, () -> stored(next.id).startMileage);
        TestServer.waitForEquals(1060L, () -> stored(next.id).endMileage);
        TestServer.waitForEquals(1070L, () -> stored(after.id).endMileage);
        TestServer.waitFor(() -> stored(after.id).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal()
                && stored(first.id).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        assertEquals(Long.valueOf(1030), onServer(next.id).startDistance);
        assertEquals(Long.valueOf(1070), onServer(after.id).endDistance);
    }

    @Test
    public void saveAndAddNewSavesTheEditThenTheGapRideAndBothJoinTheList() throws Exception {
        // Lowering the first ride's end from 1020 to 1010 leaves a gap from 1010 to 1020 before
        // the Gouda ride.
        Ride first = ride(carA, 2, 1000, 1020, "Amsterdam", "Utrecht");
        ride(carA, 1, 1020, 1050, "Utrecht", "Gouda");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RideEditActivity edit = openRow(host, "Utrecht");
        setEndMileage(edit, "1010");
        conflictOption(edit, R.id.btnSaveRideAddNew);
        // Save-and-add-new keeps the screen open and turns the form into a new ride that starts at
        // the edited ride's new end, 1010.
        assertFalse(edit.isFinishing());
        assertEquals("1010", ((TextView) edit.findViewById(R.id.mileage)).getText().toString());
        // This second save stores the gap ride; it is checked by its start mileage 1010 and its
        // end of 1020 on the server.
        edit.findViewById(R.id.save_button).performClick();
        TestServer.waitFor(edit::isFinishing);

        returnResult(host, edit);
        // Both the edited ride and the gap ride end in Utrecht, so the list gets a second Utrecht
        // row before Gouda.
        assertEquals(Arrays.asList("Utrecht", "Utrecht", "Gouda"), endLocations(host));
        TestServer.waitForEquals(1010L, () -> stored(first.id).endMileage);
        TestServer.waitFor(() -> gapRide(1010) != null && gapRide(1010).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        assertEquals(Long.valueOf(1020), onServer(gapRide(1010).id).endDistance);
    }

    @Test
    public void aDeletedRideIsGoneLocallyAndOnTheServer() throws Exception {
        ride(carA, 2, 1000, 1020, "Amsterdam", "Utrecht");
        Ride gone = ride(carA, 1, 1020, 1050, "Utrecht", "Gouda");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TestServer.waitFor(() -> endLocations(host).size() == 2);
        row(host, "Gouda").findViewById(R.id.btnDelete).performClick();
        // Advances the main looper clock by two seconds so that work the delete posts with a delay
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("Utrecht"), endLocations(host));
        TestServer.waitFor(() -> stored(gone.id) == null);
        assertNull(onServer(gone.id));
    }

    @Test
    public void theRideInAMileageGapIsEnteredPrefilledAndJoinsTheList() throws Exception {
        // Leaves a gap from 1020 to 1040 between the two rides.
        ride(carA, 3, 1000, 1020, "Amsterdam", "Utrecht");
        ride(carA, 1, 1040, 1050, "Gouda", "Woerden");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TestServer.waitFor(() -> endLocations(host).size() == 2);
        // The bulk-add button on the row before the gap starts CreateRideActivity for a result.
        row(host, "Utrecht").findViewById(R.id.btnBulkAddRide).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        CreateRideActivity create = Robolectric.buildActivity(CreateRideActivity.class, sent.intent).setup().get();
        // Idling 150 ms passes the form's set-up delay, so the prefilled values are in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The end mileage is prefilled with 1040, the start of the ride after the gap.
        assertEquals("1040", ((TextView) create.findViewById(R.id.totaal)).getText().toString());
        create.findViewById(R.id.save_button).performClick();
        TestServer.waitFor(create::isFinishing);

        shadowOf(host).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        TestServer.waitFor(() -> endLocations(host).size() == 3);
        assertEquals(Arrays.asList("Utrecht", "Gouda", "Woerden"), endLocations(host));
        TestServer.waitFor(() -> gapRide(1020) != null && gapRide(1020).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        assertEquals("Gouda", onServer(gapRide(1020).id).destinLocation);
    }

    /** A result that arrives before the form's set-up 100 ms after creation, as after a recreation. */
    @Test
    public void aPickedInfoTextReachesTheEnteredRideBeforeItsFormIsSetUp() {
        // Built without extras, and nothing is idled before the result below arrives.
        CreateRideActivity create = Robolectric.buildActivity(CreateRideActivity.class).setup().get();
        create.findViewById(R.id.info_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        // The result comes straight after creation, before the delayed set-up has run, yet the
        // picked text must still land in the field.
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("value", "Klantbezoek"));
        assertEquals("Klantbezoek", ((TextView) create.findViewById(R.id.extra_info)).getText().toString());
    }

    /**
     * Finds this user's ride by start mileage. It is used for rides the app creates itself, whose
     * ids the test doesn't know, and gives null until such a ride is stored.
     */
    private Ride gapRide(long start) {
        return new Select().from(Ride.class).where(Condition.column("startMileage").eq(start))
                .and(Condition.column("userId").eq(userId)).querySingle();
    }

    @Test
    public void matchNextGivesTheNextRideThisEndAddressAndTheStarOpensTheFavouriteForm() throws Exception {
        ride(carA, 2, 1000, 1020, "Amsterdam", "Utrecht");
        // The next ride starts at Gouda, not where the previous one ended, so there is something
        // to match.
        Ride next = ride(carA, 1, 1020, 1050, "Gouda", "Woerden");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TestServer.waitFor(() -> endLocations(host).size() == 2);
        row(host, "Utrecht").findViewById(R.id.btnMatchNext).performClick();
        // Match-next asks for confirmation; after it the next ride's departure becomes Utrecht,
        // both locally and on the server.
        confirm();
        TestServer.waitFor(() -> stored(next.id).synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        assertEquals("Utrecht", stored(next.id).fromAddress);
        assertEquals("Utrecht", onServer(next.id).departureLocation);

        row(host, "Woerden").findViewById(R.id.ivFavorite).performClick();
        // The star starts SavedRideEditActivity with a plain start, not for a result, carrying the
        // ride as a parcelable extra.
        Intent favourite = shadowOf(host).getNextStartedActivity();
        assertEquals(SavedRideEditActivity.class.getName(), favourite.getComponent().getClassName());
        assertEquals(next.id, ((Ride) favourite.getParcelableExtra(SavedRideEditActivity.KEY_EXTRA_RIDE)).id);
    }

    // --- steps

    private static Car car(long id, String plate) {
        // Static, so the owner comes from the stored USER_ID preference instead of the field; the
        // car is only saved locally.
        Car car = new Car();
        car.id = id;
        car.userId = PrefUtils.get(RuntimeEnvironment.getApplication(), PrefUtils.USER_ID, 0L);
        car.plate = plate;
        car.save();
        return car;
    }

    /** A ride the server already holds, stored as a full sync leaves it. */
    private Ride ride(Car car, int daysAgo, long start, long end, String from, String to) throws Exception {
        // Created on the server first, so the local row takes the server's id. Marking it
        // NO_CHANGES keeps the app from treating it as pending. The date lies daysAgo days back,
        // which sets the ride's place in the list.
        Ride ride = new Ride();
        ride.userId = userId;
        ride.car = car;
        ride.startMileage = start;
        ride.endMileage = end;
        ride.fromAddress = from;
        ride.toAddress = to;
        ride.type = "Zakelijk";
        ride.derouteDistance = 0L;
        ride.date = new Date(System.currentTimeMillis() - Duration.ofDays(daysAgo).toMillis());
        ride.id = TortatiaAPI.getInstance().getService().createRide(new RideCreate(ride)).execute().body().id;
        ride.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
        ride.save();
        return ride;
    }

    /**
     * Returns null once the ride has been deleted locally.
     */
    private static Ride stored(long id) {
        return new Select().from(Ride.class).where(Condition.column("id").eq(id)).querySingle();
    }

    /**
     * Fetches all of the user's rides from the server and scans them; null means the server no
     * longer has the ride.
     */
    private RideResponse onServer(long id) throws Exception {
        for (RideResponse r : TortatiaAPI.getInstance().getService().getRidesForUser(userId).execute().body()) {
            if (r.id == id) return r;
        }
        return null;
    }

    /**
     * Measures and lays out the list at every call, because a RecyclerView binds no children until
     * laid out. 20000 px is tall enough for every row of these short lists to be bound.
     */
    private static RecyclerView list(Activity host) {
        RecyclerView list = host.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * Reads the end location of each laid-out row in screen order, skipping child views that have
     * no end location field.
     */
    private static List<String> endLocations(Activity host) {
        RecyclerView list = list(host);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView end = list.getChildAt(i).findViewById(R.id.tvEndLocation);
            if (end != null) texts.add(end.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first row with that end location, and fails the test when there is none.
     */
    private static View row(Activity host, String endLocation) {
        RecyclerView list = list(host);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView end = list.getChildAt(i).findViewById(R.id.tvEndLocation);
            if (end != null && end.getText().toString().equals(endLocation)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + endLocation);
    }

    /** Clicks the row as the user does and starts the screen it asked for. */
    private static RideEditActivity openRow(Host host, String endLocation) {
        // Waits until the list has loaded the row before clicking it.
        TestServer.waitFor(() -> endLocations(host).contains(endLocation));
        row(host, endLocation).findViewById(R.id.root).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RideEditActivity.class.getName(), sent.intent.getComponent().getClassName());
        RideEditActivity edit = Robolectric.buildActivity(RideEditActivity.class, sent.intent).setup().get();
        // 150 ms is past the form's set-up delay, so the ride's values are on screen before the
        // test edits them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return edit;
    }

    /** Saves the edited ride and picks an option of the mileage conflict dialog that opens. */
    private static void conflictOption(RideEditActivity edit, int option) {
        // Saving with a conflicting mileage should open the dialog, which lives in the child
        // fragment manager of the edit fragment under the tag PositionDoesNotMatchDialog.
        edit.findViewById(R.id.save_button).performClick();
        idle();
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentById(R.id.edit_fragment)
                .getChildFragmentManager().findFragmentByTag("PositionDoesNotMatchDialog"))
                .getDialog().findViewById(option).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the latest dialog to be an AppCompat AlertDialog, unlike the number dialog in
     * setEndMileage, which is a framework AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the end mileage into the number dialog that the end mileage field opens. */
    private static void setEndMileage(RideEditActivity edit, String value) {
        // Clicking the field opens a number dialog; the value is typed into that dialog, not into
        // the field itself.
        edit.findViewById(R.id.totaal).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input)).setText(value);
        ((android.app.AlertDialog) input).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(value, ((TextView) edit.findViewById(R.id.totaal)).getText().toString());
    }

    /**
     * Checks that the edit screen finished with RESULT_OK and at least one updated ride. It then
     * delivers that result to the host under the edit screen's own intent and idles so the list
     * can apply it.
     */
    private static void returnResult(Host host, RideEditActivity edit) {
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertFalse(shadowOf(edit).getResultIntent().getParcelableArrayListExtra(
                RideEditActivity.KEY_EXTRA_UPDATED_RIDES).isEmpty());
        shadowOf(host).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
    }
}
