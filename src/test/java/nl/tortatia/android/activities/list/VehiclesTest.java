/*
 * Robolectric tests of the vehicle list, the vehicle editor and the car picker on the main screen,
 * run against the test server with a freshly signed-in user. Cars are put on the server through
 * the API service, and localCar also saves them to the local Car table. The tests drive the
 * screens by clicks and check three places: the server's car list, the local Car table and the
 * selected-vehicle preference read by selected(). Asynchronous work is awaited with
 * TestServer.waitFor, and RecyclerView rows are reached through row(), which forces a layout
 * first.
 */
package nl.tortatia.android.activities.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.MainActivity;
import nl.tortatia.android.activities.edit.VehicleEditActivity;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.requests.CarCreate;
import nl.tortatia.android.api.responses.CarResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(TortatiaTestRunner.class)
public class VehiclesTest {

    private Application app;
    /**
     * Set in signIn before each test; it is the server id of the signed-in user that every car
     * here is created for.
     */
    private long userId;

    @Before
    public void signIn() throws Exception {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        userId = TestServer.signIn(app);
    }

    /**
     * Creates a car on the server only and returns the id the server gave it; nothing is written
     * to the local database.
     */
    private long serverCar(String type, String plate) throws Exception {
        return TortatiaAPI.getInstance().getService().createCarForUser(new CarCreate(type, plate, userId))
                .execute().body().id;
    }

    /**
     * Ids of all cars the server holds for the signed-in user, in the order the server lists them.
     */
    private List<Long> serverCarIds() throws Exception {
        List<Long> ids = new ArrayList<>();
        for (CarResponse car : TortatiaAPI.getInstance().getService().getCarsForUser(userId).execute().body()) {
            ids.add(car.id);
        }
        return ids;
    }

    /**
     * Forces a measure and layout at a fixed 480 by 800 pixels so the adapter binds its rows;
     * without a layout pass findViewHolderForAdapterPosition returns null, as it also does for a
     * position that falls outside that area.
     */
    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Settings, Vehicles as the user reaches it from the main screen. */
    private VehicleManagementActivity openVehicles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).setCurrentItem(2);
        // Item 2 of the bottom navigation is the tab that holds llVehicles; its views appear after
        // the switch, so the test waits for llVehicles to exist before clicking it.
        TestServer.waitFor(() -> main.findViewById(R.id.llVehicles) != null);
        main.findViewById(R.id.llVehicles).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        VehicleManagementActivity vehicles = Robolectric.buildActivity(VehicleManagementActivity.class, next)
                .setup().get();
        // the server's list has answered and been merged, as the loading dialog makes the user wait
        TestServer.waitFor(() -> vehicles.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        return vehicles;
    }

    @Test
    public void carsFromTheServerAreListedAndATapSelectsOne() throws Exception {
        serverCar("Golf", "AB-12-CD");
        long second = serverCar("Polo", "EF-34-GH");
        VehicleManagementActivity vehicles = openVehicles();
        RecyclerView rv = vehicles.findViewById(R.id.recyclerView);
        // Rows come from the server's answer, so the count is awaited rather than read at once.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertNull(vehicles.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
        // Row 1 is the second car created, Polo; the tap stores its id as the selected vehicle and
        // closes the screen.
        row(rv, 1).itemView.performClick();
        assertEquals(second, selected());
        assertTrue(vehicles.isFinishing());
    }

    @Test
    public void deletingAnotherCarKeepsTheSelectionDeletingTheSelectedOneSelectsTheFirst() throws Exception {
        long first = serverCar("Golf", "AB-12-CD");
        long second = serverCar("Polo", "EF-34-GH");
        long third = serverCar("Up", "IJ-56-KL");
        VehicleManagementActivity vehicles = openVehicles();
        RecyclerView rv = vehicles.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Selects the third car directly in preferences before any deletion, so the deletes below
        // work against a selection that is not on the first row.
        PrefUtils.save(app, PrefUtils.getVehicleKey(app), third);

        // Rows are Golf, Polo, Up; deleting row 0 removes Golf, which is not selected, so the
        // selection stays on Up.
        row(rv, 0).itemView.findViewById(R.id.btnDelete).performClick();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(third, selected());

        // Rows are now Polo, Up; row 1 is the selected Up, so after its deletion the selection
        // falls to the first remaining car, Polo.
        row(rv, 1).itemView.findViewById(R.id.btnDelete).performClick();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(second, selected());
        TestServer.waitFor(() -> {
            try {
                // The lambda cannot throw the API call's checked exception, so any failure is
                // rethrown as an AssertionError that fails the test.
                return serverCarIds().equals(Collections.singletonList(second));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(serverCarIds().contains(first));
    }

    @Test
    public void aServerRefusalStillClosesTheLoadingDialog() throws Exception {
        serverCar("Golf", "AB-12-CD");
        // Replacing the stored token makes the server refuse the car-list request that opening the
        // screen sends.
        PrefUtils.save(app, PrefUtils.TOKEN, "expired");
        VehicleManagementActivity vehicles = openVehicles();
        TestServer.waitFor(() -> vehicles.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        // The car the server holds is not shown, because the refused request leaves the list
        // empty.
        assertEquals(0, ((RecyclerView) vehicles.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The toast text is polled until it equals unknown_error, since the toast appears only
        // after the refused response.
        TestServer.waitForEquals(app.getString(R.string.unknown_error), ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void anEditOfACarTheServerNoLongerHoldsIsNotStoredAndTheEditorStaysOpen() throws Exception {
        // The car exists both locally, as Golf with 1000 km, and on the server.
        long id = localCar("Golf", "AB-12-CD", 1000L);
        // The car is deleted on the server only; the local row remains, and the editor reads it
        // through the id extra.
        TortatiaAPI.getInstance().getService().deleteCar(id).execute();
        VehicleEditActivity edit = Robolectric.buildActivity(VehicleEditActivity.class,
                new Intent(app, VehicleEditActivity.class).putExtra("id", id)).setup().get();
        ((EditText) edit.findViewById(R.id.etCarModel)).setText("Golf GTI");
        edit.findViewById(R.id.saveButton).performClick();
        // Waits for either outcome, finishing or a toast, so the wait ends whichever path the save
        // takes.
        TestServer.waitFor(() -> edit.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertFalse(edit.isFinishing());
        assertEquals(app.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // The local row still holds the old model, Golf, and not the edited Golf GTI.
        assertEquals("Golf", new Select().from(Car.class).where(Condition.column("id").eq(id)).querySingle().type);
    }

    @Test
    public void aCarAddedFromTheMenuIsOnTheServerStoredAndSelected() throws Exception {
        VehicleManagementActivity vehicles = openVehicles();
        // The menu's add action starts the editor, which is then built from the intent that was
        // started.
        shadowOf(vehicles).clickMenuItem(R.id.action_add);
        VehicleEditActivity edit = Robolectric.buildActivity(VehicleEditActivity.class,
                shadowOf(vehicles).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.etPlate)).setText("xy-78-zz");
        ((EditText) edit.findViewById(R.id.etMileage)).setText("12000");
        // The model is still empty, so saving stops with the car_model_empty toast.
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(app.getString(R.string.car_model_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.etCarModel)).setText("Corolla");
        ((EditText) edit.findViewById(R.id.etPlate)).setText("");
        // With a model but an empty plate, the save stops again, this time on plate_empty; the
        // check below shows neither attempt created a car on the server.
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(app.getString(R.string.plate_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(serverCarIds().isEmpty());

        ((EditText) edit.findViewById(R.id.etPlate)).setText("xy-78-zz");
        // back does not cancel the loading dialog while the server has not answered
        synchronized (TestServer.get()) {
            // The click, the idle and the back press all happen while the test holds the
            // TestServer object's monitor; the editor's finish is awaited only after the block
            // releases it.
            edit.findViewById(R.id.saveButton).performClick();
            // Runs the main looper's pending tasks so the loading dialog started by the click
            // exists before getLatestDialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().onBackPressed();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        TestServer.waitFor(edit::isFinishing);
        CarResponse onServer = TortatiaAPI.getInstance().getService().getCarsForUser(userId).execute().body().get(0);
        // The plate was typed as xy-78-zz and reaches the server in upper case.
        assertEquals("XY-78-ZZ", onServer.plate);
        assertEquals("Corolla", onServer.type);
        // The new car's server id has also become the selected vehicle.
        assertEquals((long) onServer.id, selected());
        Car stored = new Select().from(Car.class).where(Condition.column("id").eq(onServer.id)).querySingle();
        // The mileage typed in the editor, 12000, is kept on the local row.
        assertEquals(Long.valueOf(12000), stored.currentMileage);
    }

    @Test
    @Config(shadows = VehiclesTest.OneAddressGeocoder.class)
    public void aRowsEditChangesTheCarOnTheServerWithTheDevicesLocation() throws Exception {
        long id = serverCar("Golf", "AB-12-CD");
        VehicleManagementActivity vehicles = openVehicles();
        RecyclerView rv = vehicles.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).itemView.findViewById(R.id.btnEdit).performClick();
        VehicleEditActivity edit = Robolectric.buildActivity(VehicleEditActivity.class,
                shadowOf(vehicles).getNextStartedActivity()).setup().get();
        // The editor opened from the row is already filled with that row's car.
        assertEquals("AB-12-CD", ((EditText) edit.findViewById(R.id.etPlate)).getText().toString());

        // Grants fine location to the app under test, so the button's location lookup runs with
        // the permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        edit.findViewById(R.id.btnLocation).performClick();
        TestServer.waitFor(() -> true);
        // no fix yet: the progress closes again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A GPS fix stamped with the current time is fed to the shadow LocationManager, so the
        // second press finds a position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        edit.findViewById(R.id.btnLocation).performClick();
        EditText location = edit.findViewById(R.id.etLocation);
        TestServer.waitFor(() -> location.getText().length() > 0);
        // The shadow geocoder's two address lines, Damrak 1 and 1012 LG Amsterdam, are shown
        // joined by a comma and a space.
        assertEquals("Damrak 1, 1012 LG Amsterdam", location.getText().toString());

        ((EditText) edit.findViewById(R.id.etCarModel)).setText("Golf GTI");
        edit.findViewById(R.id.saveButton).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("Golf GTI", TortatiaAPI.getInstance().getService().getCarsForUser(userId).execute().body().get(0).type);
        Car stored = new Select().from(Car.class).where(Condition.column("id").eq(id)).querySingle();
        // The address from the location lookup is saved on the local car row, alongside the model
        // change sent to the server.
        assertEquals("Damrak 1, 1012 LG Amsterdam", stored.currentLocation);
    }

    @Test
    public void pickingACarInTheMainScreensSheetSelectsItAndResetsTheStartMileage() throws Exception {
        // Both cars exist locally with their mileages: Golf at 1000 km and Polo at 5000 km.
        long golf = localCar("Golf", "AB-12-CD", 1000L);
        long polo = localCar("Polo", "EF-34-GH", 5000L);
        PrefUtils.save(app, PrefUtils.getVehicleKey(app), golf);
        // A ride-start value of 1234 is stored so the test can see it replaced when another car is
        // picked.
        PrefUtils.save(app, PrefUtils.LOCAL_RIDE_START, 1234L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        TextView mileage = main.findViewById(R.id.mileage);
        TextView title = main.findViewById(R.id.tvTitle);
        TestServer.waitFor(() -> title.getText().toString().contains("AB-12-CD"));

        // Tapping the title opens the sheet whose rvItems list shows one row for each of the two
        // local cars.
        main.findViewById(R.id.llTitle).performClick();
        TestServer.waitFor(() -> main.findViewById(R.id.rvItems) != null);
        RecyclerView sheet = main.findViewById(R.id.rvItems);
        assertEquals(2, sheet.getAdapter().getItemCount());
        row(sheet, 1).itemView.performClick();
        // After Polo is picked, the mileage field shows Polo's 5000, not the stored 1234 or Golf's
        // 1000.
        TestServer.waitFor(() -> "5000".equals(mileage.getText().toString()));
        assertEquals(polo, selected());
        assertTrue(title.getText().toString().contains("EF-34-GH"));
        // The sheet has closed, so its list is no longer among the main screen's views.
        assertNull(main.findViewById(R.id.rvItems));
    }

    /** A car on the server and, with its mileage, on the device. */
    private long localCar(String type, String plate, long mileage) throws Exception {
        // The local row gets the server's id, so the local and server copies of the car share one
        // id.
        Car car = new Car();
        car.id = serverCar(type, plate);
        car.userId = userId;
        car.type = type;
        car.plate = plate;
        car.currentMileage = mileage;
        car.save();
        return car.id;
    }

    private long selected() {
        // Returns -1 when no vehicle has been selected.
        return PrefUtils.get(app, PrefUtils.getVehicleKey(app), -1L);
    }

    /** The device's geocoder: one address for any place. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns the same single address, so
         * the expected location text is fixed.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(new Locale("nl", "NL"));
            address.setAddressLine(0, "Damrak 1");
            address.setAddressLine(1, "1012 LG Amsterdam");
            return Collections.singletonList(address);
        }
    }
}
