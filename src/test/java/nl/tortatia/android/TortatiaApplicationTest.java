package nl.tortatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.tortatia.android.activities.AddressTabsActivity;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.SavedLocation;
import nl.tortatia.android.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(TortatiaTestRunner.class)
public class TortatiaApplicationTest {

    @Test
    public void aSavedLocationBecomesAContactOfItsUserOnce() throws Exception {
        TortatiaApplication app = (TortatiaApplication) RuntimeEnvironment.getApplication();
        TestServer.get();
        long userId = TestServer.signIn(app);
        SavedLocation saved = new SavedLocation();
        saved.userId = userId;
        saved.location = "Stationsplein 1, Utrecht";
        saved.save();
        // As on the first start of a version that has contacts: a saved location, not yet migrated.
        PrefUtils.remove(app, "db_migrated");
        app.onCreate();
        TestServer.waitFor(() -> new Select().from(Contact.class).count() > 0);
        app.onCreate();
        drainAsyncQueries();
        drainAsyncQueries();
        List<Contact> contacts = new Select().from(Contact.class).queryList();
        assertEquals(1, contacts.size());
        assertEquals("Stationsplein 1, Utrecht", contacts.get(0).lastName);

        AddressTabsActivity tabs = Robolectric.buildActivity(AddressTabsActivity.class).setup().get();
        TestServer.waitFor(() -> !tabs.getRecentsFragment().getRecentContacts().isEmpty());
        assertTrue(tabs.getRecentsFragment().getRecentContacts().stream()
                .anyMatch(c -> "Stationsplein 1, Utrecht".equals(c.lastName)));
    }

    /** One round trip through DBFlow's background thread, and its answer on the main thread. */
    private static void drainAsyncQueries() {
        AtomicBoolean done = new AtomicBoolean();
        new Select().from(Contact.class).async().queryList(new TransactionListenerAdapter<List<Contact>>() {
            @Override
            public void onResultReceived(List<Contact> result) {
                done.set(true);
            }
        });
        TestServer.waitFor(done::get);
    }
}
