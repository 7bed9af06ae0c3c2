/*
 * Drives favourite rides and the annual report end to end under Robolectric against TestServer,
 * with a user signed in before each test. The favourites tests create a favourite in the editor or
 * through SyncManager. They wait until it is marked synced locally and is present on the server,
 * then pick, edit or delete it from the list and check both sides. The report tests put rides on
 * the server with rideOnServer, pull the month reports through syncReports, and read each report
 * row's km and cost text. Activities are built by hand from the intents recorded by the shadows,
 * and results are handed back with receiveResult.
 */
package nl.tortatia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.MainActivity;
import nl.tortatia.android.activities.edit.SavedRideEditActivity;
import nl.tortatia.android.activities.list.ManageSyncRidesActivity;
import nl.tortatia.android.api.SyncHelper;
import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.requests.CarCreate;
import nl.tortatia.android.api.requests.RideCreate;
import nl.tortatia.android.api.responses.SavedRideResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.content.models.SavedRide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 14: favourite rides (J12) and the annual report with the private-km allowance (J13). */
@RunWith(TortatiaTestRunner.class)
public class FavoriteRidesAndAnnualReportTest {

    /**
     * The signed-in user's server id; every server call and every test ride below is scoped to it.
     */
    private long userId;

    @Before
    public void signIn() throws Exception {
        // TestServer.get runs first so the server is in place before signIn.
        TestServer.get();
        userId = TestServer.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouriteAddedInTheEditorIsStoredAndSyncedAndPickingItFillsTheRideForm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> main.findViewById(R.id.rides_button) != null);
        main.findViewById(R.id.rides_button).performClick();
        // The intent is kept so the picked favourite can later be fed back to the main screen as
        // the result of this same request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        // The rides screen shows the licence-expired layout; its favourites tab is hosted inside it.
        ActivityController<ManageSyncRidesActivity> rides = Robolectric.buildActivity(ManageSyncRidesActivity.class, pick).setup();
        assertNotNull(rides.get().findViewById(R.id.btn_renewal));
        FavoriteRidesFragment favourites = new FavoriteRidesFragment();
        // android.R.id.content is the activity's root content frame, so the fragment sits over
        // whatever layout the rides screen shows; commitNow makes its view exist before the next
        // line runs.
        rides.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, favourites).commitNow();
        // The add action is only reachable once the fragment's menu is on the toolbar, so the test
        // waits for it before triggering it.
        TestServer.waitFor(() -> ((Toolbar) rides.get().findViewById(R.id.tb)).getMenu().findItem(R.id.action_add_contact) != null);
        ((Toolbar) rides.get().findViewById(R.id.tb)).getMenu().performIdentifierAction(R.id.action_add_contact, 0);

        Intent add = shadowOf(rides.get()).getNextStartedActivity();
        assertEquals(SavedRideEditActivity.class.getName(), add.getComponent().getClassName());
        SavedRideEditActivity editor = Robolectric.buildActivity(SavedRideEditActivity.class, add).setup().get();
        editor.findViewById(R.id.fab_send).performClick(); // the required fields are empty
        // The editor staying open shows that the save with empty fields was refused.
        assertFalse(editor.isFinishing());
        TestServer.waitFor(() -> true); // ButterKnife takes clicks again once the looper has run
        ((TextView) editor.findViewById(R.id.name_edit)).setText("Kantoor");
        ((TextView) editor.findViewById(R.id.from_edit)).setText("Dorpsstraat 1, Utrecht");
        ((TextView) editor.findViewById(R.id.to_edit)).setText("Stationsplein 2, Amsterdam");
        ((TextView) editor.findViewById(R.id.distance_edit)).setText("42");
        ((ViewGroup) editor.findViewById(R.id.scDriveTypes)).getChildAt(1).performClick();
        // With every field filled, the same save button finishes the editor. Child 1 of the
        // drive-type group was picked, and the server copy below reads it back as the commute
        // type.
        editor.findViewById(R.id.fab_send).performClick();
        assertTrue(editor.isFinishing());

        // The favourite counts as synced when its synced ordinal equals NO_CHANGES. The emptiness
        // check comes first so querySingle is never read on an empty table.
        TestServer.waitFor(() -> !new Select().from(SavedRide.class).where().queryList().isEmpty()
                && new Select().from(SavedRide.class).querySingle().synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        SavedRide stored = new Select().from(SavedRide.class).querySingle();
        List<SavedRideResponse> onServer = savedOnServer();
        assertEquals(1, onServer.size());
        // Equal local and server ids tie the stored row to its server copy.
        assertEquals(stored.id, onServer.get(0).id);
        assertEquals("Kantoor", onServer.get(0).name);
        assertEquals("Woon-werk", onServer.get(0).type);

        // Pausing and resuming the rides screen makes the favourites list reload.
        rides.pause().resume();
        RecyclerView list = favourites.requireView().findViewById(R.id.recyclerView);
        // Both the adapter count and the laid-out child count are awaited, because the click needs
        // a real child view.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Picking a favourite finishes the rides screen, leaving a result intent behind.
        assertTrue(rides.get().isFinishing());

        // The result is delivered by hand under the original request. The main form then shows the
        // favourite's two addresses, its distance of 42 and drive-type child 1.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(rides.get()).getResultIntent());
        assertEquals("Dorpsstraat 1, Utrecht", ((TextView) main.findViewById(R.id.departure_loc)).getText().toString());
        assertEquals("Stationsplein 2, Amsterdam", ((TextView) main.findViewById(R.id.destination_loc)).getText().toString());
        assertEquals("42", ((TextView) main.findViewById(R.id.distance)).getText().toString());
        assertTrue(((ViewGroup) main.findViewById(R.id.scDriveTypes)).getChildAt(1).isSelected());
    }

    @Test
    public void aFavouriteEditedFromTheListIsSavedAsAlteredAndDeletingItRemovesItHereAndOnTheServer() throws Exception {
        SavedRide ride = new SavedRide();
        ride.name = "Klant";
        ride.depLoc = "Markt 1, Gouda";
        ride.destLoc = "Kade 9, Delft";
        ride.distance = 30;
        ride.type = "Privé";
        ride.synced = TortatiaAPI.Synced.NEW.ordinal();
        // The favourite is uploaded directly through SyncManager. The wait watches this same
        // object's synced field, which the sync sets to NO_CHANGES.
        SyncManager.syncSavedRide(RuntimeEnvironment.getApplication(), ride);
        TestServer.waitFor(() -> ride.synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        FavoriteRidesFragment favourites = new FavoriteRidesFragment();
        // The list is hosted in a bare activity, so only the fragment's own behaviour is involved.
        ActivityController<AppCompatActivity> host = host(favourites);
        RecyclerView list = favourites.requireView().findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        SavedRideEditActivity editor = Robolectric.buildActivity(SavedRideEditActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup().get();
        assertEquals("Klant", ((TextView) editor.findViewById(R.id.name_edit)).getText().toString());
        // Child 2 of the drive-type group is the one that matches this favourite's private type.
        assertTrue(((ViewGroup) editor.findViewById(R.id.scDriveTypes)).getChildAt(2).isSelected());
        ((TextView) editor.findViewById(R.id.name_edit)).setText("Klant Delft");
        editor.findViewById(R.id.fab_send).performClick();
        // Waiting on the server's name shows the edit was uploaded; the single local row shows the
        // edit updated the favourite instead of adding a second one.
        TestServer.waitFor(() -> "Klant Delft".equals(savedOnServer().get(0).name));
        assertEquals(1, new Select().from(SavedRide.class).queryList().size());

        // Pausing and resuming the host reloads the list so the row shows the new name.
        host.pause().resume();
        TestServer.waitFor(() -> "Klant Delft".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText()));
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // The deletion is awaited on both the server and the database before the adapter is
        // checked for zero items.
        TestServer.waitFor(() -> savedOnServer().isEmpty() && new Select().from(SavedRide.class).queryList().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * An IOException becomes an AssertionError, so callers, including the lambdas passed to
     * waitFor, need no checked-exception handling.
     */
    private List<SavedRideResponse> savedOnServer() {
        try {
            return TortatiaAPI.getInstance().getService().getSavedRides(userId).execute().body();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportShowsEachMonthsKmAndCostsAndTheYearsTotals() throws Exception {
        // A past year is used; the asserts below expect all twelve month rows and a prognosis
        // equal to the year's total.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        Car car = newCarOnServer();
        // Each of the two months gets one ride of each type. March sums to 100 business, 40
        // commute and 20 private km; July sums to 200, 60 and 30.
        rideOnServer(car, lastYear, 3, "Zakelijk", 100);
        rideOnServer(car, lastYear, 3, "Woon-werk", 40);
        rideOnServer(car, lastYear, 3, "Privé", 20);
        rideOnServer(car, lastYear, 7, "Zakelijk", 200);
        rideOnServer(car, lastYear, 7, "Woon-werk", 60);
        rideOnServer(car, lastYear, 7, "Privé", 30);
        // Reports are fetched after the rides exist, so the server's monthly sums include them.
        syncReports();

        View report = hostReport();
        LinearLayout months = report.findViewById(R.id.llMonths);
        ViewGroup years = report.findViewById(R.id.scYears);
        // Two year buttons are expected, with last year's at index 0; clicking it switches the
        // rows to that year.
        assertEquals(2, years.getChildCount());
        assertEquals(String.valueOf(lastYear), ((TextView) years.getChildAt(0)).getText().toString());
        years.getChildAt(0).performClick();

        // header, January .. December, total, prognosis
        assertEquals(15, months.getChildCount());
        // Index 3 is March, because index 0 is the header. Costs work out at 0.23 per business km
        // (100 km gives € 23,00) and 0.19 per commute km (40 km gives € 7,60); private km have no
        // cost column.
        assertEquals("100 km|€ 23,00|40 km|€ 7,60|20 km|", row(months, 3));
        assertEquals("200 km|€ 46,00|60 km|€ 11,40|30 km|", row(months, 7));
        // April has no rides, so its row shows zeros instead of being left out.
        assertEquals("0 km|€ 0,00|0 km|€ 0,00|0 km|", row(months, 4));
        // Index 13 is the total: 100 + 200 = 300 business km, 40 + 60 = 100 commute km and 20 + 30
        // = 50 private km, with costs 23 + 46 = 69 and 7.60 + 11.40 = 19.
        assertEquals("300 km|€ 69,00|100 km|€ 19,00|50 km|", row(months, 13));
        // For a past year, the prognosis row at index 14 equals the total.
        assertEquals("300 km|€ 69,00|100 km|€ 19,00|50 km|", row(months, 14));
    }

    @Test
    public void privateKmAboveTheProRataAllowanceShowsTheBadgeAndTheWeeklyWarning() throws Exception {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based while rideOnServer takes months from 1, hence the +1. 600
        // private km in one month exceeds the pro-rata allowance checked in the empty-year test,
        // day × 500 / 365 rounded, even on the last day of the year.
        rideOnServer(newCarOnServer(), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, "Privé", 600);
        syncReports(); // as the sign-in's full sync leaves them

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 of the bottom navigation must carry the "!" badge once the private-km check has
        // run.
        TestServer.waitFor(() -> "!".equals(badgeText(main, 1)));
        // the weekly warning compares week numbers, and the unset timestamp (0) lies in week 1
        if (org.joda.time.DateTime.now().getWeekOfWeekyear() == 1) return;

        String warning = main.getString(R.string.private_distance_warning);
        AlertDialog dialog = null;
        // The warning is found by its message text among all shown dialogs, since other dialogs
        // can be showing at the same time; if several match, the last one wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            if (shown.isShowing() && message != null && warning.contentEquals(message.getText())) {
                dialog = (AlertDialog) shown;
            }
        }
        assertNotNull(dialog);
        // Confirming the warning shows MyRidesFragment in the container once the main looper has
        // drained.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof MyRidesFragment);
        // MyRidesFragment stays behind the licence-expired layout
        assertNotNull(shown.requireView().findViewById(R.id.btn_renewal));
    }

    @Test
    public void anEmptyCurrentYearShowsThePassedMonthsAndTheProRataAllowance() {
        View report = hostReport();
        LinearLayout months = report.findViewById(R.id.llMonths);
        // MONTH is zero-based, so the passed months number MONTH + 1, and the three extra rows are
        // the header, the total and the prognosis. In March that makes 3 + 3 = 6 rows.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1 + 3, months.getChildCount());
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The nominal-km check runs on every day of the year except the 365th.
        if (day != 365) {
            TextView nominal = report.findViewById(R.id.tvNominalKm);
            assertEquals(View.VISIBLE, nominal.getVisibility());
            // The allowance is 500 km scaled by the day of the year and rounded; on day 73 that is
            // 73 × 500 / 365 = 100 km.
            assertEquals(Math.round(day * 500 / 365f) + " km", nominal.getText().toString());
        }
    }

    @Test
    public void leavingTheReportBeforeItsReportsAreReadLeavesTheAppRunning() {
        // The host is torn down straight after setup, while the fragment may still be reading its
        // reports. The test passes if the pending database work then finishes without failing.
        host(new AnnualReportFragment()).pause().stop().destroy();
        TestServer.waitForDatabase();
    }

    private static void syncReports() {
        // getReports counts the latch down when it is done, so waiting for a zero count waits for
        // the report sync.
        CountDownLatch reports = new CountDownLatch(1);
        SyncHelper.INSTANCE.getReports(reports);
        TestServer.waitFor(() -> reports.getCount() == 0);
    }

    private static ActivityController<AppCompatActivity> host(Fragment fragment) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so that onCreate and the fragment's views already use it.
        host.get().setTheme(R.style.AppTheme);
        // commitNow attaches the fragment synchronously, so its view exists as soon as host
        // returns.
        host.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static View hostReport() {
        AnnualReportFragment fragment = new AnnualReportFragment();
        host(fragment);
        // The month rows are built only after the reports are read, so having at least one child
        // means the view has been filled.
        TestServer.waitFor(() -> ((ViewGroup) fragment.requireView().findViewById(R.id.llMonths)).getChildCount() > 0);
        return fragment.requireView();
    }

    /** Business km, business cost, commute km, commute cost and private km of a report row. */
    private static String row(LinearLayout months, int index) {
        StringBuilder row = new StringBuilder();
        // The cells are read in a fixed order with a '|' after each, so every expected string ends
        // with a separator.
        for (int id : new int[]{R.id.tvBusinessKm, R.id.tvBusinessCost, R.id.tvCommuteKm, R.id.tvCommuteCost, R.id.tvPrivateKm}) {
            row.append(((TextView) months.getChildAt(index).findViewById(id)).getText()).append('|');
        }
        return row.toString();
    }

    private Car newCarOnServer() throws Exception {
        Car car = new Car();
        // Only the server-assigned id is kept and the car is not saved locally, because
        // rideOnServer only reads the car's id.
        car.id = TortatiaAPI.getInstance().getService().createCarForUser(new CarCreate("Golf", "12-AB-34", userId)).execute().body().id;
        return car;
    }

    private void rideOnServer(Car car, int year, int month, String type, long km) throws Exception {
        Ride ride = new Ride();
        ride.car = car;
        ride.userId = userId;
        ride.type = type;
        ride.startMileage = 1000L;
        // The ride's distance is endMileage minus startMileage, which is exactly km kilometres,
        // and derouteDistance adds nothing.
        ride.endMileage = 1000L + km;
        ride.derouteDistance = 0L;
        Calendar date = Calendar.getInstance();
        // Calendar months are zero-based, so month 3 becomes index 2 (March). The ride falls on
        // the first of the month at 00:01.
        date.set(year, month - 1, 1, 0, 1);
        ride.date = date.getTime();
        TortatiaAPI.getInstance().getService().createRide(new RideCreate(ride)).execute();
    }

    /** The text of the bottom navigation's notification on the given tab. */
    private static String badgeText(MainActivity main, int tab) {
        // The badge view's id is resolved by name at runtime instead of through R.id.
        int id = main.getResources().getIdentifier("bottom_navigation_notification", "id", main.getPackageName());
        List<TextView> badges = new ArrayList<>();
        collect(main.findViewById(R.id.bottomNavigation), id, badges);
        // tab indexes the badges in the order they were collected; the result is null when fewer
        // than tab + 1 badges exist.
        return badges.size() > tab ? badges.get(tab).getText().toString() : null;
    }

    private static void collect(View view, int id, List<TextView> into) {
        // The walk is depth-first over the whole subtree, so matching views are found at any
        // nesting depth.
        if (view.getId() == id && view instanceof TextView) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, into);
        }
    }
}
