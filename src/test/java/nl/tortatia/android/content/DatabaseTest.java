/*
 * Runs DBFlow model code against a Robolectric database. Cars and rides are saved, updated,
 * queried, counted and deleted; month reports are overwritten by id and pruned through async
 * transactions; and a version-10 database file is opened and upgraded. Each test gets a fresh
 * FlowManager from init, and destroy tears it down afterwards, so no model or query may be carried
 * across that boundary. The upgrade test writes its own database file and then calls init a second
 * time, so the open runs against that file.
 */
package nl.tortatia.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.MonthReport;
import nl.tortatia.android.content.models.Ride;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(TortatiaTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {

    private Application app;

    @Before
    public void init() {
        // The Application is kept in a field because the upgrade test resolves its database path
        // from it and initialises DBFlow with it again.
        app = RuntimeEnvironment.getApplication();
        FlowManager.init(app);
    }

    @After
    public void destroy() {
        FlowManager.destroy();
    }

    @Test
    public void ridesAndCarsAreSavedUpdatedQueriedCountedAndDeleted() {
        Car car = new Car();
        car.id = 7L;
        car.userId = 1L;
        car.plate = "AB-12-CD";
        car.save();
        // Dates are raw epoch milliseconds, so the second ride (2000) is newer than the first
        // (1000). The third ride belongs to user 2 and has no car, so neither the userId query nor
        // the carId query below returns it.
        Ride first = ride(car, 1L, 1000L, 150L);
        Ride second = ride(car, 1L, 2000L, 170L);
        ride(null, 2L, 3000L, 10L);
        second.endMileage = 180L;
        // Saving a ride that already has a row updates that row. The user-1 query below still
        // finds two rides, not three, and the newer one reports 180.
        second.save();

        // Descending date order puts the ride dated 2000 at index 0 and the ride dated 1000 at
        // index 1, which the next asserts rely on.
        List<Ride> rides = new Select().from(Ride.class)
                .where(Condition.column("userId").eq(1L))
                .orderBy(OrderBy.columns("date").descending())
                .queryList();
        assertEquals(2, rides.size());
        assertEquals(Long.valueOf(180L), rides.get(0).endMileage);
        assertEquals(new Date(2000L), rides.get(0).date);
        // Reading the plate through the ride shows that the car relation is loaded with its
        // fields, not only its id.
        assertEquals("AB-12-CD", rides.get(0).car.plate);
        assertEquals(Long.valueOf(150L), rides.get(1).endMileage);
        // Only the ride dated 2000 passes both conditions: 1000 is below the 1500 bound, and the
        // user-2 ride has no car.
        Ride later = new Select().from(Ride.class)
                .where(Condition.column("date").greaterThanOrEq(new Date(1500L)))
                .and(Condition.column("carId").eq(7L))
                .querySingle();
        assertEquals(Long.valueOf(180L), later.endMileage);
        assertEquals(Long.valueOf(180L), car.getLatestRide().endMileage);

        // With the newer ride gone, getLatestRide falls back to the ride dated 1000, which the
        // next two asserts check by mileage and by date.
        second.delete();
        assertEquals(1, new Select().from(Ride.class).where(Condition.column("carId").eq(7L)).count());
        assertEquals(Long.valueOf(150L), car.getLatestRide().endMileage);
        assertEquals(first.date, car.getLatestRide().date);

        // LoginActivity and RegisterFragment forget the selected vehicle when its count is 0
        new Delete().from(Car.class).queryClose();
        assertEquals(0, new Select().from(Car.class).where(Condition.column("id").eq(7L)).count());
    }

    @Test
    public void monthReportsAreUpdatedByIdAndOldYearsDeletedInTheBackground() {
        // The arguments are id, year, month and then the kilometre counts; the asserts below read
        // the fourth argument as business km.
        new MonthReport("12020", 2020, 1, 5, 0, 0).save();
        new MonthReport("32030", 2030, 3, 10, 20, 30).save();
        // This uses the same id as the previous save, so it replaces that row. The read-back has
        // one 2030 report with business km 40, not 10.
        new MonthReport("32030", 2030, 3, 40, 20, 30).save();

        // The async delete and the async select are both queued. The outcome is checked only after
        // the select's listener has delivered, and by then the 2020 row is expected to be gone.
        new Delete().from(MonthReport.class).where(Condition.column("year").lessThan(2028)).async().execute();
        AtomicReference<List<MonthReport>> received = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        new Select().from(MonthReport.class).async().queryList(new TransactionListenerAdapter<List<MonthReport>>() {
            @Override
            public void onResultReceived(List<MonthReport> reports) {
                // Recording the looper shows where the listener ran; the assert below expects the
                // main looper, so the result comes back on the UI thread.
                looper.set(Looper.myLooper());
                received.set(reports);
            }
        });
        // The AtomicReferences carry values out of the callback, and the wait ends once the
        // listener has stored a non-null list.
        TestServer.waitFor(() -> received.get() != null);

        assertSame(Looper.getMainLooper(), looper.get());
        assertEquals(1, received.get().size());
        assertEquals(40, received.get().get(0).getBusinessKm());
        assertEquals(3, received.get().get(0).getMonth());
        assertNull(new Select().from(MonthReport.class).where(Condition.column("year").eq(2020)).querySingle());
    }

    @Test
    public void upgradeFromVersion10AddsTheColumnsOfMigration11() {
        File file = app.getDatabasePath("TortatiaDatabase.db");
        // The databases directory may not exist yet in a fresh app, and opening the file needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old schema has only the four version-10 columns; currentLocation and currentMileage
        // exist only after the upgrade.
        old.execSQL("CREATE TABLE `Car`(`id` INTEGER, `userId` INTEGER, `plate` TEXT, `type` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO `Car` VALUES (3, 1, 'XY-99-Z', 'Golf')");
        // setVersion writes SQLite's user_version, which is compared with the current schema
        // version on open to decide whether to upgrade.
        old.setVersion(10);
        old.close();
        // This second init, run after the file is in place, makes DBFlow open that file as a
        // version-10 database.
        FlowManager.init(app);

        Car car = new Select().from(Car.class).where(Condition.column("id").eq(3L)).querySingle();
        car.currentLocation = "Utrecht";
        car.currentMileage = 12345L;
        // The update and the read-back by userId only hold the new values if both new columns are
        // present, and the plate from before the upgrade must still be there.
        car.update();

        Car read = new Select().from(Car.class).where(Condition.column("userId").eq(1L)).querySingle();
        assertEquals("XY-99-Z", read.plate);
        assertEquals("Utrecht", read.currentLocation);
        assertEquals(Long.valueOf(12345L), read.currentMileage);
    }

    @Test
    public void aCarNotYetSavedIsNeitherSelectedNorEqualToASavedOne() {
        Car saved = new Car();
        saved.id = 7L;
        // A car with an id set is compared with one whose id is unset, and the two must not be
        // equal.
        assertFalse(saved.equals(new Car()));
        assertFalse(new Car().isSelected(app));
    }

    /**
     * The ride is saved before it is returned, so callers can change a field and save again to
     * exercise the update path.
     */
    private static Ride ride(Car car, Long userId, long date, long endMileage) {
        Ride ride = new Ride();
        ride.car = car;
        ride.userId = userId;
        ride.date = new Date(date);
        ride.endMileage = endMileage;
        ride.save();
        return ride;
    }
}
