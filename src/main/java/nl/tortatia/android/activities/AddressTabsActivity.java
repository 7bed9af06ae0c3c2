/*
 * Hosts a tabbed ViewPager whose pages show favourite contacts, recent contacts, locations and
 * phone contacts. It fills them from the DBFlow tables on every resume and on each
 * InitialSyncCompleteEvent. Locations are read synchronously into the fragment's list. Contacts
 * are read asynchronously, then split into favourites sorted by first name and a recents list. The
 * selected tab is kept in preferences. Selecting a PhoneContactsFragment page triggers a
 * READ_CONTACTS request. EventBus registration is paired between onStart and onStop.
 */
package nl.tortatia.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.adapters.AddressViewPagerAdapter;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.Location;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.fragments.ContactsFragment;
import nl.tortatia.android.fragments.LocationsFragment;
import nl.tortatia.android.fragments.PhoneContactsFragment;
import nl.tortatia.android.fragments.RecentsFragment;
import nl.tortatia.android.utils.TortaTiaUtils;
import nl.tortatia.android.utils.InitialSyncCompleteEvent;
import nl.tortatia.android.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressTabsActivity extends BaseToolbarActivity {

    @BindView(R.id.address_tab_layout)
    protected TabLayout addressTabLayout;

    @BindView(R.id.address_view_pager)
    protected ViewPager addressViewPager;

    private AddressViewPagerAdapter adapter;

    /**
     * This request code is matched in onRequestPermissionsResult to recognise the contacts
     * permission reply.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 101;

    /**
     * The caller receives the result in its own onActivityResult under the requestCode it passed.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddressTabsActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_tabs);
        setTitle(R.string.address_tabs_title);
        setHomeAsUpEnabled(true);
        adapter = new AddressViewPagerAdapter(getSupportFragmentManager(), this);
        addressViewPager.setAdapter(adapter);
        addressTabLayout.setupWithViewPager(addressViewPager);
        // With no saved value the pager opens on page 1.
        addressViewPager.setCurrentItem(PrefUtils.get(this, "address_current_tab", 1));
        // Pages within two positions of the current one are kept alive instead of being destroyed.
        addressViewPager.setOffscreenPageLimit(2);
        addressViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is saved before the permission check. If permission is denied, the
                // jump to page 0 fires onPageSelected(0), so 0 is what gets saved.
                PrefUtils.save(AddressTabsActivity.this, "address_current_tab", position);
                if (adapter.getItem(position) instanceof PhoneContactsFragment) {
                    checkContactPermissions();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public ContactsFragment getContactsFragment() {

        // Returns page 0 only when its class is exactly ContactsFragment, so a subclass is
        // rejected. Otherwise it returns null, and every caller checks for null first.
        if (adapter != null && adapter.getItem(0) != null &&
                adapter.getItem(0).getClass().equals(ContactsFragment.class))
            return (ContactsFragment) adapter.getItem(0);
        else return null;

    }

    public RecentsFragment getRecentsFragment() {

        if (adapter != null && adapter.getItem(1) != null &&
                adapter.getItem(1).getClass().equals(RecentsFragment.class))
            return (RecentsFragment) adapter.getItem(1);
        else return null;

    }

    /**
     * Returns page 3 only when its class is exactly LocationsFragment. Otherwise it returns null.
     */
    public LocationsFragment getLocationsFragment() {
        if (adapter != null && adapter.getItem(3).getClass().equals(LocationsFragment.class))
            return (LocationsFragment) adapter.getItem(3);
        else return null;
    }

    /**
     * Returns true if READ_CONTACTS is already granted. Otherwise it starts the request and
     * returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkContactPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // An empty grantResults array counts as a denial, like an explicit refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Refreshes the pager so pages can rebuild now that contacts may be read.
                    adapter.notifyDataSetChanged();
                } else {
                    // On denial the user is moved off the phone contacts page to page 0.
                    addressViewPager.setCurrentItem(0);
                }
                return;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitialSyncCompleteEvent(InitialSyncCompleteEvent event) {
        // MAIN delivery makes the fetch run on the UI thread, which it needs because it updates
        // adapters directly.
        fetchContactsFromDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is dismissed in the async contacts callback. The sync-event path reaches that
        // callback too, without having shown the dialog.
        LoadingDialogFragment.show(getSupportFragmentManager());
        fetchContactsFromDB();
    }

    private void fetchContactsFromDB() {
        // With no stored user id, -1 is used, and both queries then match rows whose userId is -1.
        final long userId = PrefUtils.get(this, "userid", -1L);

        if (getLocationsFragment() != null) {
            getLocationsFragment().getLocations().clear();
            // Runs on the calling thread and orders by lastOpened descending (false means not
            // ascending), so the most recently opened location comes first.
            getLocationsFragment().getLocations().addAll(new Select().from(Location.class)
                    .where(Condition.column("userId").eq(userId)).orderBy(false, "lastOpened").queryList());
            if (getLocationsFragment().getLocationsAdapter() != null)
                getLocationsFragment().getLocationsAdapter().notifyDataSetChanged();
        }

        new Select()
                .from(Contact.class).where(Condition.column("userId").eq(userId))

                .async().queryList(new TransactionListenerAdapter<List<Contact>>() {

            @Override
            public void onResultReceived(List<Contact> contacts) {
                // The dismiss comes before the null check, so the dialog closes even when no list
                // is returned.
                LoadingDialogFragment.dismiss(getSupportFragmentManager());
                if (contacts != null) {

                    if (getContactsFragment() != null) {
                        List<Contact> favoritesList = new ArrayList<>();
                        // Only isFavorite equal to 1 counts as a favourite. Contacts copied from
                        // saved locations have 0 and are skipped.
                        for (Contact contact : contacts)
                            if (contact.isFavorite.intValue() == 1)
                                favoritesList.add(contact);

                        // String.compareTo is case-sensitive, so "Zoe" sorts before "anna".
                        Collections.sort(favoritesList, (o1, o2) -> o1.getFirstName().compareTo(o2.getFirstName()));

                        getContactsFragment().setContacts(favoritesList);

                        if (getContactsFragment().getContactsAdapter() != null)
                            getContactsFragment().getContactsAdapter().notifyDataSetChanged();
                    }


                    if (getRecentsFragment() != null) {

                        final List<Contact> latestContacts = TortaTiaUtils.INSTANCE.get30LastContactsFromDrives(userId, contacts);

                        // The full contact list is set first, then the list from
                        // get30LastContactsFromDrives is added after it.
                        getRecentsFragment().setRecentContacts(contacts);
                        getRecentsFragment().addRecentContacts(latestContacts);

                        // The empty view is chosen from the fragment's list after both calls.
                        if (getRecentsFragment().getRecentContacts().isEmpty())
                            getRecentsFragment().showEmptyView();
                        else
                            getRecentsFragment().hideEmptyView();
                    }
                }
            }
        });


    }

    @Override
    protected void onStop() {
        // While stopped, no events are received. The fetch in onResume covers any sync that
        // finished in the meantime.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RecentsFragment starts ContactCreateActivity from this activity, so its result comes here.
        if (getRecentsFragment() != null)
            getRecentsFragment().onActivityResult(requestCode, resultCode, data);
    }
}
