/*
 * Shows the user's contacts in a list and lets them add, edit, delete or pick one. The list is
 * created lazily, filled in place by setContacts and handed to an adapter that is built once,
 * unless deleteContactFromList discards it. Picking a row returns the contact's id, first name,
 * last name and company to the calling activity with RESULT_OK and finishes it. Deleting goes
 * through the API of the hosting AddressTabsActivity, so the host must be that activity. On
 * success the contact is marked not favorite, saved locally, removed from this list and passed to
 * the recents fragment.
 */
package nl.tortatia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.muddzdev.styleabletoast.StyleableToast;

import java.util.ArrayList;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.AddressTabsActivity;
import nl.tortatia.android.activities.ContactCreateActivity;
import nl.tortatia.android.adapters.ContactsAdapter;
import nl.tortatia.android.adapters.interfaces.OnItemChangeListener;
import nl.tortatia.android.api.responses.BaseResponse;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ContactsFragment extends Fragment {
    /**
     * These keys name the result extras set in setContactAsResult: NAME carries the first name,
     * VALUE the last name and EXTRA_INFO the company.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public final static String VALUE = "value";
    public final static String EXTRA_INFO = "extra_info";

    /**
     * Assigned by ButterKnife.bind in onViewCreated and null before then, which is why
     * showEmptyView and hideEmptyView check llEmpty.
     */
    @BindView(R.id.contacts_recycler_view) RecyclerView contactsRecyclerView;
    @BindView(R.id.ll_empty) LinearLayout llEmpty;
    @BindView(R.id.tv_empty) TextView tvEmpty;
    @BindView(R.id.btn_add_first_ride) Button btnAddFirstRide;

    /**
     * Created on the first call to getContacts, refilled by setContacts and shrunk by the two
     * delete methods.
     */
    private List<Contact> contacts;

    /**
     * Built once by getContactsAdapter; deleteContactFromList sets it to null so that the next
     * call builds a new one.
     */
    private ContactsAdapter contactsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the add-contact action does not
        // appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_contacten, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The fragment is attached during onViewCreated, so getContactsAdapter returns a real
        // adapter here rather than null.
        contactsRecyclerView.setAdapter(getContactsAdapter());
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void navigateToChangeContact(Contact contact) {
        Intent intent = new Intent(getActivity(), ContactCreateActivity.class);
        // The whole Contact goes under "key_extra_contact", so putExtra must accept the Contact
        // type, as a Parcelable or a Serializable.
        intent.putExtra("key_extra_contact", contact);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the same activity as navigateToChangeContact, but without a contact extra.
     */
    private void navigateToCreateContact() {
        Intent intent = new Intent(getActivity(), ContactCreateActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * The caller receives RESULT_OK with the id, first name, last name and company under the key
     * constants, and the hosting activity is finished.
     */
    private void setContactAsResult(Contact contact) {
        Intent intent = new Intent();
        intent.putExtra(ID, contact.id);
        intent.putExtra(NAME, contact.firstName);
        intent.putExtra(VALUE, contact.lastName);
        intent.putExtra(EXTRA_INFO, contact.company);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

    }


    private void deleteContact(Contact contact) {
        // The loading dialog is shown before the asynchronous request and dismissed again in
        // onResponse or onFailure.
        LoadingDialogFragment.show(getActivity().getSupportFragmentManager());

        ((AddressTabsActivity) getActivity()).getApi().getService().deleteContact(contact.id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Retrofit calls onResponse for any HTTP status: an error status is a failure.
                if (!response.isSuccessful()) {
                    // Sends HTTP error statuses down the same dismiss-and-toast path as network
                    // failures.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The activity is gone once the user has left the screen; the contact is still
                // updated below.
                if (getActivity() != null)
                    LoadingDialogFragment.dismiss(getActivity().getSupportFragmentManager());
                // On success the contact is kept locally: its favorite flag is set to 0 and it is
                // saved, not deleted.
                contact.setIsFavorite(0);
                contact.save();
                // Removes the row by id with an item-range notification, so the list animates
                // instead of being rebuilt.
                deleteSmoothContactFromList(contact);
                //Update LaatsteRitten
                if(getActivity() != null) {
                    // The recents fragment may not exist yet, so it is checked for null before it
                    // is given the updated contact.
                    AddressTabsActivity activity = (AddressTabsActivity) getActivity();
                    if(activity.getRecentsFragment() != null)
                        activity.getRecentsFragment().updateContact(contact);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // When the fragment is detached, requireActivity and requireContext would throw,
                // so the callback returns early.
                if (getActivity() == null) return;
                LoadingDialogFragment.dismiss(requireActivity().getSupportFragmentManager());

                StyleableToast.makeText(requireContext(), getString(R.string.unknown_error), R.style.WarningToast).show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacten, menu);

        MenuItem addContactItem = menu.findItem(R.id.action_add_contact);
        // Returning false leaves the click unconsumed, so the normal options-item handling still
        // runs after navigation.
        addContactItem.setOnMenuItemClickListener(item -> {
            navigateToCreateContact();

            return false;
        });

    }

    /**
     * Never returns null, and the same list instance is kept; setContacts clears and refills it
     * rather than replacing it.
     */
    public List<Contact> getContacts() {
        if (contacts == null) {
            contacts = new ArrayList<Contact>();
        }
        return contacts;
    }



    /**
     * Returns null while the fragment is detached. Otherwise it builds the adapter once over
     * getContacts() and wires three callbacks: change opens the editor, delete calls the server,
     * and a plain click returns the contact as the result.
     */
    public ContactsAdapter getContactsAdapter() {
        if (getActivity() == null) {
            return null;
        }

        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(getActivity(), this.getContacts());

            contactsAdapter.setOnItemChangeListener(new OnItemChangeListener() {
                @Override
                public void onChangeItemClicked(View view, Object object) {
                    if(object != null)
                        navigateToChangeContact((Contact) object);
                }

                @Override
                public void onDeleteItemClicked(View view, Object object) {
                    if(object != null)
                        deleteContact((Contact) object);
                    //lengte wordt veranderd
                }
            });

            contactsAdapter.setOnItemClickListener((view, object) -> {
                if (object != null) setContactAsResult((Contact) object);
            });
        }

        return contactsAdapter;
    }

    /**
     * data must not be null. An empty list shows the empty view and any other list hides it; for
     * example, 0 contacts makes llEmpty visible.
     */
    public void setContacts(List<Contact> data) {
        getContacts().clear();
        getContacts().addAll(data);

        if(data.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }


    /**
     * Matches by id (the contact comes from the recents tab, another instance), then builds a new
     * adapter and attaches it instead of animating the removal.
     */
    void deleteContactFromList(Contact contact) {
        for (int i = 0; i < contacts.size(); i++) {
            if(contact.id.compareTo(contacts.get(i).id) == 0) {
                contacts.remove(i);
                // Clearing the field first makes getContactsAdapter build a new adapter over the
                // shortened list, which is then attached in place of the old one.
                contactsAdapter = null;
                contactsAdapter = getContactsAdapter();
                contactsRecyclerView.setAdapter(contactsAdapter);
            }
        }
    }

    /**
     * Called from the delete success callback. The position i of the matching id is reported to
     * the adapter as one removed item.
     */
    private void deleteSmoothContactFromList(Contact contact) {
        for (int i = 0; i < contacts.size(); i++) {
            if(contact.id.compareTo(contacts.get(i).id) == 0) {
                contacts.remove(contact);
                contactsAdapter.notifyItemRangeRemoved(i,1);
            }
        }
    }

    /**
     * setContacts can run before the views are bound, so the empty-state views are only touched
     * once llEmpty is set.
     */
    private void showEmptyView() {
        if(llEmpty != null) {
            llEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.empty_favourite_locations);
        }

    }

    private void hideEmptyView() {
        if(llEmpty != null)
            llEmpty.setVisibility(View.GONE);
    }
}
