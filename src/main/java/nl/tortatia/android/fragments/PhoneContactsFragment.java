/*
 * Lists postal addresses from the device's contacts provider and returns the chosen one as the
 * activity result. The adapter is attached only when READ_CONTACTS is granted. It is built once,
 * and getPhoneContacts reads every matching row when it is. Rows with the same name and address
 * collapse to one. Picking a row puts its address under VALUE with RESULT_OK and finishes the
 * activity.
 */
package nl.tortatia.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashSet;

import nl.tortatia.android.R;
import nl.tortatia.android.adapters.PhoneContactsAdapter;

public class PhoneContactsFragment extends Fragment {
    public static final String ID = "id";
    public final static String VALUE = "value";

    View mRootView;

    @BindView(R.id.phone_contacts_recycler_view) RecyclerView phoneContactsRecyclerView;

    private PhoneContactsAdapter phoneContactsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mRootView = inflater.inflate(R.layout.fragment_phone_contacts, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Querying the contacts provider without this permission throws a SecurityException, so
        // without it no adapter is attached and the list stays empty.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            phoneContactsRecyclerView.setAdapter(getPhoneContactsAdapter());
        }
        // The layout manager is set whether or not permission was granted.
        phoneContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public PhoneContactsAdapter getPhoneContactsAdapter() {
        if (getActivity() == null)
            return null; // Prevents fragment not attached to an activity crash

        if (phoneContactsAdapter == null) {
            // getPhoneContacts runs its query synchronously here, on the main thread during
            // onViewCreated.
            phoneContactsAdapter = new PhoneContactsAdapter(getActivity(), this.getPhoneContacts());
            phoneContactsAdapter.setOnItemClickListener((view, object) -> {
                if (object != null)
                    setLocationAsResult((PhoneContact) object);
            });
        }

        return phoneContactsAdapter;
    }

    /**
     * Only the address is returned; the name is not.
     */
    protected void setLocationAsResult(PhoneContact contact) {
        Intent intent = new Intent();
        intent.putExtra(VALUE, contact.address);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Queries postal rows, builds one PhoneContact per row and keeps only the first of each name
     * and address pair, in the query's sort order.
     */
    public ArrayList<PhoneContact> getPhoneContacts() {
        ArrayList<PhoneContact> contacts = new ArrayList<>();
        HashSet<PhoneContact> hashContacts = new HashSet<>();
        ContentResolver contentResolver = getActivity().getContentResolver();
        // Rows with an empty formatted address are excluded. The sort puts names without "@" first
        // (1) and those with it after (2), then orders by name, then by formatted address; NOCASE
        // applies only to that last key. For example, "Zoe" sorts before "ann@home".
        Cursor cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredPostal._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY},
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS + " NOT LIKE ''",
                null, "CASE WHEN " +
                        ContactsContract.Contacts.DISPLAY_NAME +
                        " NOT LIKE '%@%' THEN 1 ELSE 2 END, " +
                        ContactsContract.Contacts.DISPLAY_NAME +
                        ", " +
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS +
                        " COLLATE NOCASE");

        // For an empty cursor moveToFirst is false, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                PhoneContact phoneContact = new PhoneContact();
                // Indexes follow the projection: 1 is the display name, 2 the street, 3 the post
                // code, 4 the city and 5 the country; column 0 is not read.
                phoneContact.name = cursor.getString(1);
                // Null parts are skipped. For example, street "Main St", a null post code, city
                // "Town" and a null country give "Main St, Town". With a null street the text
                // starts with ", ".
                phoneContact.address =
                        "" +
                        (cursor.getString(2) != null ? cursor.getString(2) : "") +
                        (cursor.getString(3) != null ? ", " + cursor.getString(3) : "") +
                        (cursor.getString(4) != null ? ", " + cursor.getString(4) : "") +
                        (cursor.getString(5) != null ? ", " + cursor.getString(5) : "");

                // add returns false for a name and address already seen, so a later duplicate is
                // not listed.
                if (hashContacts.add(phoneContact)) {
                    contacts.add(phoneContact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contacts;
    }
}
