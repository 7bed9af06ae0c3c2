/*
 * Robolectric tests of SyncManager. The per-item calls syncRide, syncSavedRide and syncSavedInfo
 * send an item to the server when online and keep it locally otherwise. The full sync reports
 * through a Boolean callback. Each test signs in on the test server, creates data through the API
 * or locally, switches connectivity with setOnline, and then compares what the server lists with
 * the local tables and each row's synced state. The class also subscribes on the default EventBus
 * to count InitialSyncCompleteEvents.
 */
package nl.tortatia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.LoginActivity;
import nl.tortatia.android.api.requests.CarCreate;
import nl.tortatia.android.api.requests.ContactCreate;
import nl.tortatia.android.api.requests.RideCreate;
import nl.tortatia.android.api.requests.SavedInfoCreate;
import nl.tortatia.android.api.requests.SavedRideCreate;
import nl.tortatia.android.api.responses.RideResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.MonthReport;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.content.models.SavedInfo;
import nl.tortatia.android.content.models.SavedRide;
import nl.tortatia.android.utils.InitialSyncCompleteEvent;
import nl.tortatia.android.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(TortatiaTestRunner.class)
public class SyncManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent from the default EventBus while this instance is registered.
     */
    private final List<InitialSyncCompleteEvent> events = new ArrayList<>();

    @Before
    public void server() {
        TestServer.get();
        // Registered before each test and unregistered after it, so events from one test are not
        // delivered to a finished instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(InitialSyncCompleteEvent event) {
        events.add(event);
    }

    @Test
    public void aSecondInstallOfTheUserGetsItsDataFromTheServerAtLogIn() throws Exception {
        // Everything below is created on the server through the API only; the device learns of it
        // at log in.
        long user = TestServer.signIn(app);
        TortatiaAPI.Service api = TortatiaAPI.getInstance().getService();
        Car car = new Car();
        car.id = api.createCarForUser(new CarCreate("Golf", "AB-12-CD", user)).execute().body().id;
        api.createRideSync(new RideCreate(ride(user, car, 1000, 1042))).execute();
        SavedRide favourite = new SavedRide();
        favourite.name = "Kantoor";
        favourite.depLoc = "Thuis";
        favourite.destLoc = "Kantoor";
        favourite.distance = 42;
        favourite.type = "Zakelijk";
        favourite.userId = user;
        api.createSavedRideSync(new SavedRideCreate(favourite)).execute();
        SavedInfo info = new SavedInfo();
        info.info = "Klantbezoek";
        info.userId = user;
        api.createSavedInfoSync(new SavedInfoCreate(info)).execute();
        api.createContact(new ContactCreate(user, "Piet", "Dorpsstraat 1, Utrecht", "Bouw BV")).execute();

        // The login form is filled with the email that signIn left in preferences and a fixed
        // password.
        String email = PrefUtils.get(app, "email", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("geheim1");
        login.findViewById(R.id.loginButton).performClick();
        TestServer.waitFor(login::isFinishing);
        // The login screen closing does not mean the background writes are done, so the database
        // is awaited as well.
        TestServer.waitForDatabase(); // what the sync wrote in the background

        // Logging in produced exactly one InitialSyncCompleteEvent.
        assertEquals(1, events.size());
        assertEquals("AB-12-CD", new Select().from(Car.class).where(Condition.column("userId").eq(user)).querySingle().plate);
        Ride ride = new Select().from(Ride.class).where(Condition.column("userId").eq(user)).querySingle();
        assertEquals(Long.valueOf(1042), ride.endMileage);
        // The downloaded ride points at the downloaded car through the server's car id.
        assertEquals(car.id, ride.car.id);
        assertEquals("Kantoor", new Select().from(SavedRide.class).where(Condition.column("userId").eq(user)).querySingle().name);
        assertEquals("Klantbezoek", new Select().from(SavedInfo.class).where(Condition.column("userId").eq(user)).querySingle().info);
        Contact contact = new Select().from(Contact.class).where(Condition.column("userId").eq(user)).querySingle();
        assertEquals("Piet", contact.firstName);
        // The contact arrives stored as a favourite, with isFavorite 1.
        assertEquals(Integer.valueOf(1), contact.isFavorite);
        DateTime now = DateTime.now();
        // The report id is the month number followed by the year, written without padding; month
        // 3, for example, gives "3" followed by the year's digits.
        MonthReport report = new Select().from(MonthReport.class)
                .where(Condition.column("id").eq("" + now.getMonthOfYear() + now.getYear())).querySingle();
        // 42 matches the one Zakelijk ride, which runs from 1042 minus 1000 km.
        assertEquals(42, report.getBusinessKm());
    }

    @Test
    public void aRideSavedOfflineGoesUpOnceOnTheNextSyncWithoutASecondRow() throws Exception {
        long user = TestServer.signIn(app);
        Car car = new Car();
        car.id = TortatiaAPI.getInstance().getService().createCarForUser(new CarCreate("Polo", "XY-34-ZZ", user)).execute().body().id;
        car.userId = user;
        // The car is also saved locally, under the id the server gave it.
        car.save();

        setOnline(false);
        Ride ride = ride(user, car, 500, 530);
        // A local id taken from nanoTime; after the upload the local row carries the server's id
        // instead, as checked below.
        ride.id = System.nanoTime();
        ride.synced = TortatiaAPI.Synced.NEW.ordinal();
        SyncManager.syncRide(app, ride);
        ride.toAddress = "Station";
        // A second call after an offline edit still leaves one pending ride, not two.
        SyncManager.syncRide(app, ride);
        // Offline, sync reports at once without asking the server
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        SyncManager.sync(uploaded::set, false);
        assertEquals(Boolean.FALSE, uploaded.get());
        // The offline run still counts one InitialSyncCompleteEvent.
        assertEquals(1, events.size());
        assertTrue(serverRides(user).isEmpty());
        setOnline(true);

        // The first run uploads the ride, and the second must find nothing left to send, so the
        // server still holds one ride afterwards.
        for (int run = 0; run < 2; run++) {
            uploaded.set(null);
            SyncManager.sync(uploaded::set, false);
            TestServer.waitFor(() -> uploaded.get() != null);
            TestServer.waitForDatabase(); // the uploaded ride's server id is stored
        }
        List<RideResponse> onServer = serverRides(user);
        assertEquals(1, onServer.size());
        List<Ride> local = new Select().from(Ride.class).where(Condition.column("userId").eq(user)).queryList();
        assertEquals(1, local.size());
        // The local row was renumbered to the server's id rather than duplicated under it.
        assertEquals(onServer.get(0).id, local.get(0).id);
        assertEquals(Integer.valueOf(TortatiaAPI.Synced.NO_CHANGES.ordinal()), local.get(0).synced);

        // A stored ride sent while offline (My rides marks it SYNCING) keeps its one row
        setOnline(false);
        Ride stored = local.get(0);
        stored.toAddress = "Kantoor";
        // Offline, syncRide turns this SYNCING row into ALTERED in place instead of adding a row.
        stored.synced = TortatiaAPI.Synced.SYNCING.ordinal();
        SyncManager.syncRide(app, stored);
        local = new Select().from(Ride.class).where(Condition.column("userId").eq(user)).queryList();
        assertEquals(1, local.size());
        assertEquals(Integer.valueOf(TortatiaAPI.Synced.ALTERED.ordinal()), local.get(0).synced);

        // A ride saved offline and edited once online keeps its one row
        Ride later = ride(user, car, 530, 560);
        later.id = System.nanoTime();
        later.synced = TortatiaAPI.Synced.NEW.ordinal();
        SyncManager.syncRide(app, later);
        setOnline(true);
        // This second call is online, so it uploads the ride saved offline; the wait watches the
        // field on this same object, which syncRide updates.
        SyncManager.syncRide(app, later);
        TestServer.waitFor(() -> later.synced == TortatiaAPI.Synced.NO_CHANGES.ordinal());
        // Two local rows remain, the stored ride and this one, with no duplicate from the upload.
        assertEquals(2, new Select().from(Ride.class).where(Condition.column("userId").eq(user)).queryList().size());
    }

    @Test
    public void aFavouriteGoesUpOnceAndAFavouriteDeletedLocallyIsDeletedOnTheServer() throws Exception {
        long user = TestServer.signIn(app);
        setOnline(false);
        SavedRide favourite = new SavedRide();
        favourite.name = "Klant";
        favourite.depLoc = "Thuis";
        favourite.destLoc = "Klant";
        favourite.distance = 12;
        favourite.type = "Zakelijk";
        // The favourite is built without a userId, yet after the syncs the local rows are found by
        // the user's id.
        favourite.synced = TortatiaAPI.Synced.NEW.ordinal();
        SyncManager.syncSavedRide(app, favourite);
        setOnline(true);

        // Two full syncs must not upload the favourite twice.
        for (int run = 0; run < 2; run++) {
            fullSync();
        }
        assertEquals(1, TortatiaAPI.getInstance().getService().getSavedRides(user).execute().body().size());
        List<SavedRide> local = new Select().from(SavedRide.class).where(Condition.column("userId").eq(user)).queryList();
        assertEquals(1, local.size());

        setOnline(false);
        SavedRide stored = local.get(0);
        // Marked DELETED while offline; the next full sync removes it from the server and from the
        // local table.
        stored.synced = TortatiaAPI.Synced.DELETED.ordinal();
        SyncManager.syncSavedRide(app, stored);
        setOnline(true);
        fullSync();
        assertTrue(TortatiaAPI.getInstance().getService().getSavedRides(user).execute().body().isEmpty());
        assertFalse(new Select().from(SavedRide.class).where(Condition.column("userId").eq(user)).hasData());
    }

    @Test
    public void whatTheServerRefusesIsKeptAndGoesUpWithTheNextSyncInAnyLanguage() throws Exception {
        Locale language = Locale.getDefault();
        // Arabic for Egypt formats numbers with Arabic-Indic digits, which the ASCII-only date
        // check below would not match.
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a phone whose digits are not ASCII
        long user = TestServer.signIn(app);
        TortatiaAPI.Service api = TortatiaAPI.getInstance().getService();
        Car car = new Car();
        car.id = api.createCarForUser(new CarCreate("Polo", "XY-34-ZZ", user)).execute().body().id;
        car.userId = user;
        car.save();

        // A token the server refuses, so each item below is sent and turned down.
        TortatiaAPI.getInstance().setAuthToken("x");
        Ride ride = ride(user, car, 500, 530);
        ride.id = System.nanoTime();
        ride.synced = TortatiaAPI.Synced.NEW.ordinal();
        SyncManager.syncRide(app, ride);
        SavedRide favourite = new SavedRide();
        favourite.name = "Klant";
        favourite.synced = TortatiaAPI.Synced.NEW.ordinal();
        SyncManager.syncSavedRide(app, favourite);
        SavedInfo info = new SavedInfo();
        info.info = "Klantbezoek";
        info.synced = TortatiaAPI.Synced.NEW.ordinal();
        SyncManager.syncSavedInfo(app, info);
        // Refused items keep NEW; the ride and the favourite are checked on their objects, and the
        // info on its stored row.
        int unsent = TortatiaAPI.Synced.NEW.ordinal();
        TestServer.waitFor(() -> ride.synced == unsent && favourite.synced == unsent
                && new Select().from(SavedInfo.class).where(Condition.column("synced").eq(unsent)).hasData());

        // Switches back to the real token stored at sign in.
        TortatiaAPI.getInstance().setAuthToken(PrefUtils.get(app, PrefUtils.TOKEN, ""));
        fullSync();
        // The uploaded date holds only ASCII digits, colons, spaces and dashes despite the Arabic
        // default locale.
        assertTrue(serverRides(user).get(0).date.matches("[0-9: -]+"));
        assertEquals(1, api.getSavedRides(user).execute().body().size());
        assertEquals(1, api.getSavedInfo(user).execute().body().size());
        // The uploaded info leaves one local row rather than adding a second copy next to the
        // refused one.
        assertEquals(1, new Select().from(SavedInfo.class).where(Condition.column("userId").eq(user)).count());

        // An edit the server refuses (the ride is gone there) stays stored for the next sync
        Ride stored = new Select().from(Ride.class).where(Condition.column("userId").eq(user)).querySingle();
        api.deleteRide(stored.id).execute();
        stored.toAddress = "Station";
        SyncManager.syncRide(app, stored);
        stored = new Select().from(Ride.class).where(Condition.column("userId").eq(user)).querySingle();
        assertEquals("Station", stored.toAddress);
        assertEquals(Integer.valueOf(TortatiaAPI.Synced.ALTERED.ordinal()), stored.synced);
        // Restores the default locale that was changed at the start.
        Locale.setDefault(language);
    }

    @Test
    public void anInfoCreatedWhileASyncReplacesTheRowsEndsAsOneRow() throws Exception {
        long user = TestServer.signIn(app);
        SavedInfo info = new SavedInfo();
        info.info = "Klantbezoek";
        info.synced = TortatiaAPI.Synced.NEW.ordinal();
        SyncManager.syncSavedInfo(app, info);
        // Deletes every local SavedInfo row after the info was handed to syncSavedInfo.
        new Delete().from(SavedInfo.class).queryClose(); // as a full sync replaces the rows meanwhile
        fullSync();
        List<SavedInfo> local = new Select().from(SavedInfo.class).where(Condition.column("userId").eq(user)).queryList();
        assertEquals(1, local.size());
        // The single remaining row is marked NO_CHANGES, not left as a pending copy.
        assertEquals(Integer.valueOf(TortatiaAPI.Synced.NO_CHANGES.ordinal()), local.get(0).synced);
    }

    /**
     * Runs sync, waits for its callback and then for the database writes it started, so callers
     * can query the tables right after.
     */
    private void fullSync() {
        AtomicReference<Boolean> done = new AtomicReference<>();
        SyncManager.sync(done::set, false);
        TestServer.waitFor(() -> done.get() != null);
        TestServer.waitForDatabase(); // what it wrote in the background
    }

    /**
     * A Zakelijk ride from Thuis to Kantoor dated now, with no id or synced state set; callers add
     * those as needed.
     */
    private static Ride ride(long user, Car car, long start, long end) {
        Ride ride = new Ride();
        ride.userId = user;
        ride.car = car;
        ride.startMileage = start;
        ride.endMileage = end;
        ride.fromAddress = "Thuis";
        ride.toAddress = "Kantoor";
        ride.type = "Zakelijk";
        ride.date = new Date();
        return ride;
    }

    private static List<RideResponse> serverRides(long user) throws Exception {
        return TortatiaAPI.getInstance().getService().getRidesForUser(user).execute().body();
    }

    /**
     * Sets every network the ConnectivityManager reports to connected or disconnected through its
     * shadow; the offline steps in these tests depend on this.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }
}
