package nl.tortatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.raizlabs.android.dbflow.runtime.TransactionManager;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.responses.AccountResponse;
import nl.tortatia.android.api.responses.LoginResponse;
import nl.tortatia.android.utils.PrefUtils;
import nl.tortatia.server.TortatiaServer;

/**
 * The replacement server on this machine, started once per test sandbox before the app first
 * builds its TortatiaAPI (which keeps its base URL), and the steps tests share: a user signed in
 * as LoginActivity leaves one, and waiting for work that ends on the main thread.
 */
public final class TestServer {

    private static TortatiaServer server;

    private TestServer() {
    }

    public static synchronized TortatiaServer get() {
        if (server == null) {
            server = new TortatiaServer();
            try {
                System.setProperty("tortatia.api.url", server.start(0));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            System.setProperty("tortatia.directions.url", server.directionsUrl());
        }
        return server;
    }

    /** Registers a new user on the server and stores what LoginActivity stores; returns the user id. */
    public static long signIn(Context context) throws IOException {
        String email = "user-" + UUID.randomUUID() + "@example.nl";
        get().register("Anna", "Jansen", email, "geheim1");
        TortatiaAPI api = TortatiaAPI.getInstance();
        LoginResponse login = api.getService().getAuthenticationToken(email, "geheim1").execute().body();
        api.setAuthToken(login.token);
        AccountResponse account = api.getService().readUser(login.userID).execute().body();
        PrefUtils.save(context, PrefUtils.COMPENSATION_BUSINESS, account.getCompensationBusiness());
        PrefUtils.save(context, PrefUtils.COMPENSATION_COMMUTE, account.getCompensationCommute());
        PrefUtils.save(context, PrefUtils.TOKEN, login.token);
        PrefUtils.save(context, PrefUtils.USER_ID, login.userID.longValue());
        PrefUtils.save(context, PrefUtils.EXPIRES, login.expire.longValue());
        PrefUtils.save(context, PrefUtils.EMAIL, email);
        PrefUtils.save(context, PrefUtils.IS_BUSINESS_LICENSE, account.hasBusinessLicense());
        PrefUtils.save(context, PrefUtils.NAME, account.getName());
        PrefUtils.saveDate(context, PrefUtils.EXPIRATION_DATE, account.getExpirationDate());
        return login.userID;
    }

    /** Runs the main looper until the condition holds (server calls answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", runUntil(condition));
    }

    /** Runs the main looper until {@code actual} gives {@code expected} (writes land on other threads), then asserts it. */
    public static void waitForEquals(Object expected, Supplier<?> actual) {
        runUntil(() -> Objects.equals(expected, actual.get()));
        assertEquals(expected, actual.get());
    }

    /** Waits until the database work asked for so far has run and its answers reached the main thread. */
    public static void waitForDatabase() {
        AtomicBoolean done = new AtomicBoolean();
        TransactionManager.transact(() -> done.set(true));
        waitFor(done::get);
    }

    /** Called by TortatiaTestRunner after each test: a sync the test started and its writes end in its own database. */
    static void settle() {
        waitFor(() -> !SyncManager.syncing && !SyncManager.syncingRidesWOSending);
        waitForDatabase();
    }

    private static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) return false;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
