/*
 * Drives the ride form of MainActivity through the screens that pick addresses, locations and
 * extra info texts, and checks both what the screens show and what the server holds. Before each
 * test a new user is signed in. Tests that use the ride form call openRideForm, then open to click
 * a button and build the picker from the intent it started, and handBack to return the picker's
 * result. Server refusals come from refusedToken swapping the auth token. Asynchronous work is
 * awaited through TestServer's waits, which drive the main looper.
 */
package nl.tortatia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.edit.InfoEditActivity;
import nl.tortatia.android.activities.edit.LocationEditActivity;
import nl.tortatia.android.activities.list.SavedInfoActivity;
import nl.tortatia.android.activities.list.SavedLocationsActivity;
import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.requests.ContactCreate;
import nl.tortatia.android.api.requests.LocationCreate;
import nl.tortatia.android.api.responses.ContactResponse;
import nl.tortatia.android.api.responses.SavedInfoResponse;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.content.models.SavedInfo;
import nl.tortatia.android.fragments.ContactsFragment;
import nl.tortatia.android.fragments.LocationsFragment;
import nl.tortatia.android.utils.PrefUtils;
import nl.tortatia.android.content.models.SavedLocation;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: addresses, locations and extra info texts picked into the ride form (J14-J18). */
@RunWith(TortatiaTestRunner.class)
public class AddressesTest {

    /**
     * The id the server gave the user signed in before this test. Local rides and contacts and
     * every server query below use it.
     */
    private long userId;
    /**
     * The ride form built by openRideForm. open and handBack both read it, so a test must call
     * openRideForm before using either of them.
     */
    private MainActivity main;
    /**
     * The intent of the picker started most recently through open. handBack answers this request,
     * so each handBack belongs to the last open.
     */
    private Intent request;

    /**
     * Runs before each test: it starts the server or reuses it, and signs in a user with a fresh
     * random email, so each test gets a user of its own.
     */
    @Before
    public void signedInRideForm() throws Exception {
        TestServer.get();
        userId = TestServer.signIn(RuntimeEnvironment.getApplication());
    }

    private void openRideForm() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is already true still idles the main looper once in runUntil, which
        // runs the work that setup posted.
        TestServer.waitFor(() -> true);
    }

    /** Clicks a ride-form button and starts, as the app does, the screen it asks a result from. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, int button) {
        main.findViewById(button).performClick();
        // getNextStartedActivityForResult takes the start that the click recorded, so each click
        // is paired with one picker.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The picker is built from the very intent the ride form sent, so any extras the ride form
        // added reach the picker.
        ActivityController<T> controller = Robolectric.buildActivity(type, request).setup();
        TestServer.waitFor(() -> true);
        return controller;
    }

    private void handBack(Activity picker) {
        // The picker must have finished itself. Its result code and intent are then delivered to
        // the ride form under the original request, as a device would deliver them.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private static void menu(Activity activity, int item) {
        // The toolbar's menu may be filled only after setup, so the item is awaited before
        // performIdentifierAction runs it as a tap would.
        TestServer.waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item) != null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next startActivity recorded for from (a start without a result), checks its
        // target class and builds that screen from the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The row of the list that shows the text, after a layout pass. */
    private static View row(Object in, int list, String text) {
        // A fragment's list is reached through requireView, so the fragment must already have
        // created its view.
        RecyclerView rv = in instanceof Activity ? ((Activity) in).findViewById(list) : ((Fragment) in).requireView().findViewById(list);
        // A RecyclerView binds rows only when it is measured and laid out. The fixed 480 by 2000
        // box decides which rows are bound, and rows beyond it are not searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
            // The first bound row holding such a view is returned.
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return rv.getChildAt(i);
        }
        // null means no bound row shows the text. Tests use this to check that a row has gone.
        return null;
    }

    private static void resume(ActivityController<?> controller) {
        // Runs onPause and onResume again, as returning from a child screen does, and then idles
        // the looper once for the work onResume posted.
        controller.pause().resume();
        TestServer.waitFor(() -> true);
    }

    private static TortatiaAPI.Service api() {
        // Calls made through this service carry whatever token was set last, by signIn or by
        // refusedToken.
        return TortatiaAPI.getInstance().getService();
    }

    private static <T> T body(retrofit2.Call<T> call) {
        try {
            // Runs the call synchronously on the test thread. A transport failure fails the test,
            // while an HTTP error answer gives a null body.
            return call.execute().body();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFavouriteAddressAddedIsOnTheServerAndPickedFromTheFavouritesTab() {
        openRideForm();
        ActivityController<AddressTabsActivity> controller = open(AddressTabsActivity.class, R.id.dest_list_button);
        // Page 0 of the pager is the favourites tab, whose menu has the add-contact item.
        AddressTabsActivity tabs = controller.get();
        ((ViewPager) tabs.findViewById(R.id.address_view_pager)).setCurrentItem(0);
        menu(tabs, R.id.action_add_contact);
        ContactCreateActivity create = next(tabs, ContactCreateActivity.class);
        type(create, R.id.et_location_name, "Kantoor");
        type(create, R.id.et_extra_info, "Acme BV");
        type(create, R.id.et_address, "Stationsplein 1, Utrecht");
        create.findViewById(R.id.validate_button).performClick();
        // The wait ends when the create screen finishes, and at that point the contact is expected
        // to be on the server already.
        TestServer.waitFor(create::isFinishing);

        List<ContactResponse> onServer = serverContacts();
        // A fresh user has no contacts, so exactly one shows that the single save reached the
        // server.
        assertEquals(1, onServer.size());
        assertEquals("Stationsplein 1, Utrecht", onServer.get(0).lastName);

        // After the create screen closes, the tabs screen is resumed, and the favourites list must
        // then show the new row.
        resume(controller);
        TestServer.waitFor(() -> row(tabs.getContactsFragment(), R.id.contacts_recycler_view, "Kantoor") != null);
        // Tapping the row's data area picks it. The ride form receives the address, not the name
        // "Kantoor".
        row(tabs.getContactsFragment(), R.id.contacts_recycler_view, "Kantoor").findViewById(R.id.data_area).performClick();
        handBack(tabs);
        assertEquals("Stationsplein 1, Utrecht", text(main, R.id.destination_loc));

        // the tab last used is where the next pick starts
        AddressTabsActivity again = open(AddressTabsActivity.class, R.id.dec_list_button).get();
        // This pick starts from dec_list_button, the departure button, yet the pager opens on page
        // 0, the tab used in the pick before.
        assertEquals(0, ((ViewPager) again.findViewById(R.id.address_view_pager)).getCurrentItem());
    }

    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude + " " + longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void theDevicesLocationFillsTheFavouriteAddressThroughTheGeocoder() {
        // The location button needs the fine-location permission and an enabled provider, so both
        // are granted to the application before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ContactCreateActivity create = Robolectric.buildActivity(ContactCreateActivity.class).setup().get();
        TestServer.waitFor(() -> true);
        create.findViewById(R.id.loc_button).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(5.25);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the location listeners registered after the button
        // click. The geocoder shadow then turns 52.5, 5.25 into the address text.
        shadowOf(lm).simulateLocation(fix);
        TestServer.waitFor(() -> !text(create, R.id.et_address).isEmpty());
        assertEquals("52.5 5.25", text(create, R.id.et_address));
    }

    @Test
    public void aRecentAddressComesFromASavedRideAndItsStarFavouritesAndUnfavouritesIt() {
        // A ride saved locally for this user is where the recents come from. The test then works
        // with its destination, Dam 1, Amsterdam.
        Ride ride = new Ride();
        ride.id = 77L;
        ride.userId = userId;
        ride.fromAddress = "Dorpsstraat 3, Houten";
        ride.toAddress = "Dam 1, Amsterdam";
        ride.date = new Date();
        ride.save();
        openRideForm();
        ActivityController<AddressTabsActivity> controller = open(AddressTabsActivity.class, R.id.dec_list_button);
        AddressTabsActivity tabs = controller.get();
        // The recents load asynchronously, so the row is awaited before its star is used.
        TestServer.waitFor(() -> recent(tabs) != null);

        // the star of an address that is no favourite yet opens it to be made one
        recent(tabs).findViewById(R.id.star_button).performClick();
        // The star of a non-favourite opens ContactCreateActivity for a result, with the address
        // already filled in.
        Intent edit = shadowOf(tabs).getNextStartedActivityForResult().intent;
        ContactCreateActivity create = Robolectric.buildActivity(ContactCreateActivity.class, edit).setup().get();
        assertEquals("Dam 1, Amsterdam", text(create, R.id.et_address));
        type(create, R.id.et_location_name, "Kantoor Amsterdam");
        create.findViewById(R.id.validate_button).performClick();
        TestServer.waitFor(create::isFinishing);
        assertEquals(1, serverContacts().size());
        // The create screen's result goes back to the tabs screen. After a resume, the star must
        // be selected and the favourites tab must list the new name.
        shadowOf(tabs).receiveResult(edit, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        resume(controller);
        TestServer.waitFor(() -> recent(tabs).findViewById(R.id.star_button).isSelected());
        assertNotNull(row(tabs.getContactsFragment(), R.id.contacts_recycler_view, "Kantoor Amsterdam"));

        // a selected star un-favourites it on the server and locally; it stays a recent address
        recent(tabs).findViewById(R.id.star_button).performClick();
        // Unfavouring is checked in three places: the server's list empties, the favourites row
        // goes away, and the local contact stays but with isFavorite 0.
        TestServer.waitFor(() -> serverContacts().isEmpty());
        TestServer.waitFor(() -> row(tabs.getContactsFragment(), R.id.contacts_recycler_view, "Kantoor Amsterdam") == null);
        TestServer.waitForEquals(0, () -> new Select().from(Contact.class).where(Condition.column("lastName").eq("Dam 1, Amsterdam"))
                .querySingle().isFavorite.intValue());

        // The address is still picked from the recents. It fills the departure field because this
        // pick started from dec_list_button.
        recent(tabs).findViewById(R.id.data_area).performClick();
        handBack(tabs);
        assertEquals("Dam 1, Amsterdam", text(main, R.id.departure_loc));
    }

    @Test
    public void aRecentContactWithoutAddressShowsNoAddressOfTheRowItReplaced() {
        Ride ride = new Ride();
        ride.id = 78L;
        ride.userId = userId;
        ride.fromAddress = "Dam 1, Amsterdam";
        ride.toAddress = "Dam 1, Amsterdam";
        // 86,400,000 ms is one day, so the ride is older than the contact's lastOpened set below.
        ride.date = new Date(System.currentTimeMillis() - 86_400_000L);
        ride.save();
        openRideForm();
        ActivityController<AddressTabsActivity> controller = open(AddressTabsActivity.class, R.id.dec_list_button);
        TestServer.waitFor(() -> recent(controller.get()) != null);
        // a contact without an address, opened last, takes the first row
        Contact piet = new Contact();
        piet.id = 501L;
        piet.userId = userId;
        piet.firstName = "Piet";
        piet.isFavorite = 0;
        piet.lastOpened = new Date();
        piet.save();
        resume(controller);
        // The resume reloads the recents, and their database reads finish on other threads, so
        // those are awaited before the rows are searched.
        TestServer.waitForDatabase();
        View row = row(controller.get().getRecentsFragment(), R.id.locations_recycler_view, "Piet");
        // The row for Piet must show an empty location text rather than the address that row
        // showed before Piet took it.
        assertEquals("", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
    }

    private static View recent(AddressTabsActivity tabs) {
        // The recents row for Dam 1, Amsterdam, or null when no bound row shows it.
        return row(tabs.getRecentsFragment(), R.id.locations_recycler_view, "Dam 1, Amsterdam");
    }

    private List<ContactResponse> serverContacts() {
        // The user's contacts as the server holds them right now, fetched with the current token.
        return body(api().getAllContacts(userId));
    }

    @Test
    public void aPhoneContactsPostalAddressIsOfferedOnceThePermissionIsGranted() {
        RoboCursor postal = new RoboCursor();
        // The content resolver returns these cursor rows, in the columns listed here, for queries
        // on StructuredPostal.CONTENT_URI.
        postal.setColumnNames(Arrays.asList(StructuredPostal._ID, StructuredPostal.DISPLAY_NAME, StructuredPostal.STREET,
                StructuredPostal.POSTCODE, StructuredPostal.CITY, StructuredPostal.COUNTRY));
        // the same address in two of the phone's accounts, and one other
        postal.setResults(new Object[][]{
                {1L, "Piet", "Kerkstraat 5", "3511 AB", "Utrecht", "NL"},
                {2L, "Piet", "Kerkstraat 5", "3511 AB", "Utrecht", "NL"},
                {3L, "Els", "Markt 2", null, "Gouda", null}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(StructuredPostal.CONTENT_URI, postal);
        openRideForm();
        AddressTabsActivity tabs = open(AddressTabsActivity.class, R.id.dest_list_button).get();
        ((ViewPager) tabs.findViewById(R.id.address_view_pager)).setCurrentItem(2);
        // Showing page 2, the phone-contacts tab, asks for READ_CONTACTS. Until the permission is
        // granted, the list has no adapter.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, ((RecyclerView) tabs.findViewById(R.id.phone_contacts_recycler_view)).getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Granting the permission and calling onRequestPermissionsResult with the request code the
        // screen used delivers the answer the system dialog would give.
        tabs.onRequestPermissionsResult(shadowOf(tabs).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestServer.waitFor(() -> true);
        RecyclerView phone = tabs.findViewById(R.id.phone_contacts_recycler_view);
        // Three cursor rows give two items, because the two identical Piet addresses are offered
        // once.
        assertEquals(2, phone.getAdapter().getItemCount());
        // Els has no postcode or country. Her row shows, and the ride form receives, just the
        // street and city: Markt 2, Gouda.
        row(tabs, R.id.phone_contacts_recycler_view, "Markt 2, Gouda").performClick();
        handBack(tabs);
        assertEquals("Markt 2, Gouda", text(main, R.id.destination_loc));
    }

    @Test
    public void anExtraInfoTextAddedEditedPickedAndDeletedIsSyncedEachTime() {
        openRideForm();
        ActivityController<SavedInfoActivity> controller = open(SavedInfoActivity.class, R.id.info_button);
        SavedInfoActivity list = controller.get();
        // The add item starts InfoEditActivity without a result, so next picks it up.
        menu(list, R.id.action_add);
        InfoEditActivity add = next(list, InfoEditActivity.class);
        type(add, R.id.infoEditText, "Klantbezoek");
        add.findViewById(R.id.fab_send).performClick();
        // The wait lasts until the text is on the server and stored locally under the server's id
        // with nothing left to send.
        TestServer.waitFor(() -> synced("Klantbezoek"));
        assertEquals("Klantbezoek", serverInfo().get(0).text);

        resume(controller);
        TestServer.waitFor(() -> row(list, R.id.recycler_view, "Klantbezoek") != null);
        // btnEdit opens the same editor for the existing text. After the save, the server must
        // still hold one entry, now with the new text.
        row(list, R.id.recycler_view, "Klantbezoek").findViewById(R.id.btnEdit).performClick();
        InfoEditActivity edit = next(list, InfoEditActivity.class);
        type(edit, R.id.infoEditText, "Klantbezoek Acme");
        edit.findViewById(R.id.fab_send).performClick();
        TestServer.waitFor(() -> synced("Klantbezoek Acme"));
        assertEquals("Klantbezoek Acme", serverInfo().get(0).text);

        resume(controller);
        TestServer.waitFor(() -> row(list, R.id.recycler_view, "Klantbezoek Acme") != null);
        // Tapping the row itself, not its buttons, picks the text into the ride form's extra_info
        // field.
        row(list, R.id.recycler_view, "Klantbezoek Acme").performClick();
        handBack(list);
        assertEquals("Klantbezoek Acme", text(main, R.id.extra_info));

        // The list is reopened through open, which replaces request. The delete below needs no
        // handBack.
        SavedInfoActivity again = open(SavedInfoActivity.class, R.id.info_button).get();
        TestServer.waitFor(() -> row(again, R.id.recycler_view, "Klantbezoek Acme") != null);
        row(again, R.id.recycler_view, "Klantbezoek Acme").findViewById(R.id.btnDelete).performClick();
        // The empty view shows as soon as delete is tapped. The server and local removals are only
        // awaited afterwards.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_empty).getVisibility());
        TestServer.waitFor(() -> serverInfo().isEmpty() && new Select().from(SavedInfo.class).queryList().isEmpty());
    }

    /** The local text is stored with the server's id and nothing left to send. */
    private boolean synced(String text) {
        List<SavedInfoResponse> onServer = serverInfo();
        // synced is stored as the ordinal of TortatiaAPI.Synced, so the query finds rows with
        // nothing left to send.
        SavedInfo local = new Select().from(SavedInfo.class)
                .where(Condition.column("synced").eq(TortatiaAPI.Synced.NO_CHANGES.ordinal())).querySingle();
        // It needs exactly one entry on the server and a local row with the same text and the same
        // id as that entry.
        return onServer.size() == 1 && local != null && text.equals(local.info) && onServer.get(0).id.equals(local.id);
    }

    private List<SavedInfoResponse> serverInfo() {
        return body(api().getSavedInfo(userId));
    }

    @Test
    public void aLocationAddedAndEditedIsUpdatedOnTheServerAndPicked() {
        openRideForm();
        ActivityController<AddressTabsActivity> controller = open(AddressTabsActivity.class, R.id.dest_list_button);
        // Page 3 is the locations tab, whose menu has the add-location item.
        AddressTabsActivity tabs = controller.get();
        ((ViewPager) tabs.findViewById(R.id.address_view_pager)).setCurrentItem(3);
        menu(tabs, R.id.action_add_location);
        LocationCreateActivity create = next(tabs, LocationCreateActivity.class);
        String[] fields = {"Depot", "Industrieweg", "12", "3542 AD", "Utrecht", "NL"};
        int[] ids = {R.id.locationnameEditText, R.id.addressEditText, R.id.housenumberEditText,
                R.id.postcodeEditText, R.id.cityEditText, R.id.countryEditText};
        // fields and ids are paired by index: name, street, house number, postcode, city and
        // country.
        for (int i = 0; i < ids.length; i++) type(create, ids[i], fields[i]);
        create.findViewById(R.id.saveButton).performClick();
        TestServer.waitFor(create::isFinishing);
        // The server id of the new location, the fresh user's only one, is kept to check the edit
        // later.
        Long id = body(api().getAllLocations(userId)).get(0).id;

        resume(controller);
        assertNotNull(row(tabs.getLocationsFragment(), R.id.locations_recycler_view, "Depot"));
        View depot = row(tabs.getLocationsFragment(), R.id.locations_recycler_view, "Depot");
        // edit_button opens LocationCreateActivity on the row. The street field shows that it
        // loaded the existing location.
        depot.findViewById(R.id.edit_button).performClick();
        LocationCreateActivity edit = next(tabs, LocationCreateActivity.class);
        assertEquals("Industrieweg", text(edit, R.id.addressEditText));
        type(edit, R.id.cityEditText, "Nieuwegein");
        edit.findViewById(R.id.saveButton).performClick();
        TestServer.waitFor(edit::isFinishing);
        // The edit must update the same server location, which is looked up by the id kept
        // earlier.
        assertEquals("Nieuwegein", body(api().getLocation(id)).city);

        resume(controller);
        row(tabs.getLocationsFragment(), R.id.locations_recycler_view, "Depot").findViewById(R.id.data_area).performClick();
        handBack(tabs);
        // The picked location fills the destination with street, house number, postcode, city and
        // country joined by commas, including the edited city, but not its name.
        assertEquals("Industrieweg, 12, 3542 AD, Nieuwegein, NL",
                text(main, R.id.destination_loc));
    }

    /**
     * Same order as the values in saveLocation: name, street, house number, postcode, city and
     * country.
     */
    private static final int[] LOCATION_FIELDS = {R.id.locationnameEditText, R.id.addressEditText,
            R.id.housenumberEditText, R.id.postcodeEditText, R.id.cityEditText, R.id.countryEditText};

    /** Fills the location form and saves it; returns when the screen closed or showed a message. */
    private static LocationCreateActivity saveLocation(Intent intent, String city) {
        LocationCreateActivity screen = Robolectric.buildActivity(LocationCreateActivity.class, intent).setup().get();
        String[] values = {"Depot", "Industrieweg", "12", "3542 AD", city, "NL"};
        for (int i = 0; i < values.length; i++) type(screen, LOCATION_FIELDS[i], values[i]);
        screen.findViewById(R.id.saveButton).performClick();
        // The wait ends on either outcome, the screen finishing or a toast appearing, so each
        // caller checks for itself which one happened.
        TestServer.waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    /** Both location editors take the row's id under "id". */
    private static Intent locationScreen(Class<?> screen, Long id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(LocationCreateActivity.LOC_ID, id);
    }

    @Test
    public void aLocationTheServerRefusesIsNotStoredAndItsScreenStaysOpenWithAMessage() {
        // A location with id 77 and city Utrecht is inserted into the local database only, and the
        // editor is then opened for it.
        nl.tortatia.android.content.models.Location depot = new nl.tortatia.android.content.models.Location();
        depot.id = 77L;
        depot.city = "Utrecht";
        depot.insert();
        refusedToken(true);

        LocationCreateActivity edit = saveLocation(locationScreen(LocationCreateActivity.class, 77L), "Nieuwegein");
        assertFalse(edit.isFinishing());
        // The refused save keeps the screen open and shows unknown_error, and the local row keeps
        // its city Utrecht.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Utrecht", new Select().from(nl.tortatia.android.content.models.Location.class).querySingle().city);

        // Clearing the last toast means the next save's wait cannot end on the message already
        // shown.
        ShadowToast.reset();
        // A new location, opened without an id extra, is refused as well, and its screen stays
        // open.
        assertFalse(saveLocation(new Intent(RuntimeEnvironment.getApplication(), LocationCreateActivity.class), "Utrecht").isFinishing());
    }

    /** Both location editors opened for a row that is gone by then (e.g. removed by a sync). */
    @Test
    public void aLocationWhoseRowIsGoneIsSavedAsANewOneAndTheSavedLocationsEditorCloses() {
        // No local row has id 4242, so the save ends with the screen finishing and the user's
        // single server location named Depot.
        assertTrue(saveLocation(locationScreen(LocationCreateActivity.class, 4242L), "Utrecht").isFinishing());
        assertEquals("Depot", body(api().getAllLocations(userId)).get(0).name);

        // LocationEditActivity finishes during setup when it is opened for the same missing id.
        assertTrue(Robolectric.buildActivity(LocationEditActivity.class, locationScreen(LocationEditActivity.class, 4242L))
                .setup().get().isFinishing());
    }

    /** An address of the recents made a favourite, while the server refuses it: saving again still works. */
    @Test
    public void aRecentAddressTheServerRefusesToFavouriteCanBeSavedAgain() {
        Contact recent = new Contact();
        recent.lastName = "Dam 1, Amsterdam";
        recent.isFavorite = 0;
        // A local contact that is not a favourite is handed to the create screen, as the recents'
        // star would hand it.
        recent.id = 5L;
        recent.save();
        refusedToken(true);
        ContactCreateActivity create = Robolectric.buildActivity(ContactCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactCreateActivity.class)
                        .putExtra(ContactCreateActivity.KEY_EXTRA_CONTACT, recent)).setup().get();
        type(create, R.id.et_location_name, "Kantoor Amsterdam");
        create.findViewById(R.id.validate_button).performClick();
        // Running the pending transactions shows the loading dialog now, so the wait for its tag
        // to vanish cannot pass before the dialog ever appeared.
        create.getSupportFragmentManager().executePendingTransactions();
        TestServer.waitFor(() -> create.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        // After the refusal, the local contact is still there.
        assertNotNull(favourite("Dam 1, Amsterdam"));
        create.findViewById(R.id.validate_button).performClick();
        // The second tap on save is accepted, and because the token is still refused, the screen
        // stays open.
        assertFalse(create.isFinishing());
    }

    /** A favourite on the server and, after the start sync, on the device; the tabs' screen open on the given page. */
    private ActivityController<AddressTabsActivity> favouriteIn(int page, String address) {
        // The favourite is created directly on the server. The ride form's start sync then brings
        // it to the device.
        body(api().createContact(new ContactCreate(userId, "Kantoor", address, null)));
        openRideForm();
        // Both sync flags must be down, as well as the contact being stored, before the tabs
        // screen opens.
        TestServer.waitFor(() -> favourite(address) != null && !SyncManager.syncing && !SyncManager.syncingRidesWOSending);
        ActivityController<AddressTabsActivity> controller = open(AddressTabsActivity.class, R.id.dest_list_button);
        ((ViewPager) controller.get().findViewById(R.id.address_view_pager)).setCurrentItem(page);
        return controller;
    }

    private static Contact favourite(String address) {
        // The local contact whose lastName is this address. querySingle gives null when there is
        // none.
        return new Select().from(Contact.class).where(Condition.column("lastName").eq(address)).querySingle();
    }

    /** The next calls go out with a token the server refuses (401), or with the user's own again. */
    private static void refusedToken(boolean refused) {
        // "x" is a token the server refuses. With false, the token that signIn saved is set again,
        // or an empty string if none is saved.
        TortatiaAPI.getInstance().setAuthToken(refused ? "x" : PrefUtils.get(RuntimeEnvironment.getApplication(), PrefUtils.TOKEN, ""));
    }

    @Test
    public void aFavouriteTheServerKeepsStaysAndOneDeletedWhileTheUserLeavesIsUnstarred() {
        ActivityController<AddressTabsActivity> controller = favouriteIn(0, "Stationsplein 1, Utrecht");
        ContactsFragment favourites = controller.get().getContactsFragment();
        refusedToken(true);
        // With the token refused, the delete fails: the unknown_error toast is awaited, and both
        // the row and isFavorite 1 must stay.
        row(favourites, R.id.contacts_recycler_view, "Kantoor").findViewById(R.id.delete_button).performClick();
        TestServer.waitForEquals(controller.get().getString(R.string.unknown_error), ShadowToast::getTextOfLatestToast);
        assertNotNull(row(favourites, R.id.contacts_recycler_view, "Kantoor"));
        assertEquals(1, favourite("Stationsplein 1, Utrecht").isFavorite.intValue());

        refusedToken(false);
        row(favourites, R.id.contacts_recycler_view, "Kantoor").findViewById(R.id.delete_button).performClick();
        // With the user's token back, the screen is destroyed right after the tap. The unfavouring
        // must still end locally with isFavorite 0 and on the server with no contacts.
        controller.pause().stop().destroy();
        TestServer.waitForEquals(0, () -> favourite("Stationsplein 1, Utrecht").isFavorite);
        assertTrue(serverContacts().isEmpty());
    }

    @Test
    public void aRecentsStarTheServerKeepsStaysAndReloadingShowsOnlyThisUsersContacts() {
        Contact other = new Contact();
        other.id = 987654321L;
        // A contact of another user (userId + 1) sits in the same local database, and the recents
        // must not list it.
        other.userId = userId + 1;
        other.lastName = "Laan 2, Elders";
        other.save();
        ActivityController<AddressTabsActivity> controller = favouriteIn(1, "Dam 1, Amsterdam");
        AddressTabsActivity tabs = controller.get();
        // updateData reloads the recents directly, without a resume, before the other user's row
        // is looked for.
        tabs.getRecentsFragment().updateData();
        assertNull(row(tabs.getRecentsFragment(), R.id.locations_recycler_view, "Laan 2, Elders"));

        refusedToken(true);
        // Unstarring with a refused token must leave the star selected and the contact a
        // favourite.
        recent(tabs).findViewById(R.id.star_button).performClick();
        TestServer.waitForEquals(tabs.getString(R.string.unknown_error), ShadowToast::getTextOfLatestToast);
        assertTrue(recent(tabs).findViewById(R.id.star_button).isSelected());
        assertEquals(1, favourite("Dam 1, Amsterdam").isFavorite.intValue());

        refusedToken(false);
        recent(tabs).findViewById(R.id.star_button).performClick();
        // The screen is destroyed right after the tap with the valid token, and the local contact
        // must still become a non-favourite.
        controller.pause().stop().destroy();
        TestServer.waitForEquals(0, () -> favourite("Dam 1, Amsterdam").isFavorite);
    }

    @Test
    public void aLocationTheServerKeepsStaysAndOneDeletedWhileTheUserLeavesIsGone() {
        // The location is created on the server and saved locally under the same id, so the delete
        // below targets a real server entry.
        Long id = body(api().createLocation(new LocationCreate(userId, "Depot", "Industrieweg", "12", "3542 AD", "Utrecht", "NL"))).id;
        nl.tortatia.android.content.models.Location depot = new nl.tortatia.android.content.models.Location();
        depot.id = id;
        depot.userId = userId;
        depot.name = "Depot";
        depot.save();
        openRideForm();
        ActivityController<AddressTabsActivity> controller = open(AddressTabsActivity.class, R.id.dest_list_button);
        ((ViewPager) controller.get().findViewById(R.id.address_view_pager)).setCurrentItem(3);
        LocationsFragment locations = controller.get().getLocationsFragment();
        refusedToken(true);
        row(locations, R.id.locations_recycler_view, "Depot").findViewById(R.id.delete_button).performClick();
        TestServer.waitForEquals(controller.get().getString(R.string.unknown_error), ShadowToast::getTextOfLatestToast);
        // The extra database wait lets any local removal run before the row and the table are
        // checked.
        TestServer.waitForDatabase();
        assertNotNull(row(locations, R.id.locations_recycler_view, "Depot"));
        assertEquals(1, new Select().from(nl.tortatia.android.content.models.Location.class).queryList().size());

        refusedToken(false);
        row(locations, R.id.locations_recycler_view, "Depot").findViewById(R.id.delete_button).performClick();
        // The screen is destroyed right after the tap with the valid token. The delete must still
        // empty both the local table and the server list.
        controller.pause().stop().destroy();
        TestServer.waitFor(() -> new Select().from(nl.tortatia.android.content.models.Location.class).queryList().isEmpty());
        assertTrue(body(api().getAllLocations(userId)).isEmpty());
    }

    @Test
    public void aLocationsDeleteTappedAgainWhileItsRowIsRemovedIsDropped() {
        nl.tortatia.android.content.models.Location depot = new nl.tortatia.android.content.models.Location();
        depot.id = body(api().createLocation(new LocationCreate(userId, "Depot", "Industrieweg", "12", "3542 AD", "Utrecht", "NL"))).id;
        depot.userId = userId;
        depot.name = "Depot";
        depot.save();
        openRideForm();
        AddressTabsActivity tabs = open(AddressTabsActivity.class, R.id.dest_list_button).get();
        ((ViewPager) tabs.findViewById(R.id.address_view_pager)).setCurrentItem(3);
        // The delete button is kept so that it can be tapped again after its row has been removed.
        View delete = row(tabs.getLocationsFragment(), R.id.locations_recycler_view, "Depot").findViewById(R.id.delete_button);
        delete.performClick();
        TestServer.waitFor(() -> tabs.getLocationsFragment().getLocations().isEmpty());
        // The second tap, on a button whose row is gone, must not throw, and the server ends with
        // no locations.
        delete.performClick();
        assertTrue(body(api().getAllLocations(userId)).isEmpty());
    }

    /** Nothing in the app starts SavedLocationsActivity: it is started here as its startForResult does. */
    @Test
    public void aSavedLocationAddedIsListedAndPicked() {
        ActivityController<SavedLocationsActivity> controller = Robolectric.buildActivity(SavedLocationsActivity.class).setup();
        SavedLocationsActivity list = controller.get();
        menu(list, R.id.action_add);
        LocationEditActivity add = next(list, LocationEditActivity.class);
        type(add, R.id.locationEditText, "Loods, Havenweg 4");
        add.findViewById(R.id.fab_send).performClick();
        // The editor finishes as soon as save is tapped, with no wait on any other work.
        assertTrue(add.isFinishing());
        resume(controller);
        TestServer.waitFor(() -> row(list, R.id.recycler_view, "Loods, Havenweg 4") != null);
        row(list, R.id.recycler_view, "Loods, Havenweg 4").performClick();
        // The picked text comes back in the result intent under SavedLocationsActivity.VALUE.
        assertEquals("Loods, Havenweg 4", shadowOf(list).getResultIntent().getStringExtra(SavedLocationsActivity.VALUE));
    }

    @Test
    public void aSavedLocationTappedAsItIsDeletedIsNotPicked() {
        SavedLocation saved = new SavedLocation();
        saved.userId = userId;
        saved.location = "Loods, Havenweg 4";
        saved.save();
        SavedLocationsActivity list = Robolectric.buildActivity(SavedLocationsActivity.class).setup().get();
        TestServer.waitFor(() -> row(list, R.id.recycler_view, "Loods, Havenweg 4") != null);
        View loods = row(list, R.id.recycler_view, "Loods, Havenweg 4");
        // The long click selects the row, and the toolbar's action_delete then removes it.
        loods.performLongClick();
        list.findViewById(R.id.action_delete).performClick();
        loods.performClick();
        // Tapping the row view that was kept after the delete must leave no result intent set.
        assertEquals(null, shadowOf(list).getResultIntent());
    }
}
