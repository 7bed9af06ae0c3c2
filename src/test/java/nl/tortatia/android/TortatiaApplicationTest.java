/*
 * Checks that a start of the application turns a user's saved location into a contact of that
 * user, and that the address-tabs screen then shows it among the recent contacts. A user is signed
 * in through TestServer and a SavedLocation is written. The "db_migrated" preference is then
 * removed and onCreate is run twice, so that the count of one contact shows the second start adds
 * nothing.
 */
package nl.tortatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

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
        TestServer.waitForDatabase(); // the install's own first start has migrated its (no) saved locations
        SavedLocation saved = new SavedLocation();
        saved.userId = userId;
        saved.location = "Stationsplein 1, Utrecht";
        saved.save();
        // As on the first start of a version that has contacts: a saved location, not yet migrated.
        PrefUtils.remove(app, "db_migrated");
        app.onCreate();
        // The migration writes on another thread, so the test waits, for up to TestServer's 10
        // seconds, until a contact exists before it runs the second start.
        TestServer.waitFor(() -> new Select().from(Contact.class).count() > 0);
        // This second start comes after the contact is saved, so a repeated migration would show
        // up as a second contact in the count below.
        app.onCreate();
        TestServer.waitForDatabase(); // the query
        TestServer.waitForDatabase(); // the contacts its answer saves
        List<Contact> contacts = new Select().from(Contact.class).queryList();
        assertEquals(1, contacts.size());
        // The migrated contact holds the saved location's text in lastName.
        assertEquals("Stationsplein 1, Utrecht", contacts.get(0).lastName);

        AddressTabsActivity tabs = Robolectric.buildActivity(AddressTabsActivity.class).setup().get();
        // The recents fragment loads its list asynchronously, so the test waits for it to fill
        // before it looks for the migrated address.
        TestServer.waitFor(() -> !tabs.getRecentsFragment().getRecentContacts().isEmpty());
        assertTrue(tabs.getRecentsFragment().getRecentContacts().stream()
                .anyMatch(c -> "Stationsplein 1, Utrecht".equals(c.lastName)));
    }
}
