/*
 * Shows the stored contacts of the user whose id is kept under "userid", most recently opened
 * first, in the inherited locationsRecyclerView, and lets the user pick one, edit it or delete it.
 * getRecentContacts loads the list lazily from the local database into the contacts field.
 * setRecentContacts, addRecentContacts and updateData refill or extend that same list object and
 * then notify the adapter, which getRecentContactsAdapter creates once. Tapping a row hands the
 * contact back to the calling activity and finishes it. The change button opens
 * ContactCreateActivity, or, when its view is selected, deletes the contact through the API and
 * clears its favourite flag locally.
 */
package nl.tortatia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.muddzdev.styleabletoast.StyleableToast;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.AddressTabsActivity;
import nl.tortatia.android.activities.ContactCreateActivity;
import nl.tortatia.android.activities.MainActivity;
import nl.tortatia.android.adapters.RecentContactsAdapter;
import nl.tortatia.android.adapters.interfaces.OnItemChangeListener;
import nl.tortatia.android.api.responses.BaseResponse;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RecentsFragment extends LocationsFragment {
    /**
     * Extra keys of the result intent built by setContactAsResult.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String EXTRA_INFO = "extra_info";
    /**
     * Request code for ContactCreateActivity; onActivityResult reacts only to this value.
     */
    public static final int REQUEST_CODE_CREATE_CONTACT = 898;

    @BindView(R.id.llEmpty)
    LinearLayout llEmpty;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.btnAddFirstRide)
    Button btnAddFirstRide;
    View mRootView;
    /**
     * Backing list for the adapter: null until first loaded, then kept as the same object and
     * refilled in place by the setters.
     */
    private List<Contact> contacts;
    private RecentContactsAdapter recentContactsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        mRootView = inflater.inflate(R.layout.fragment_recent, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);
        // Binds the @BindView fields of this class to views inside v; they are null before this
        // runs.
        ButterKnife.bind(this, v);
        // Building the adapter here on first use also triggers the first database load through
        // getRecentContacts.
        locationsRecyclerView.setAdapter(getRecentContactsAdapter());
        locationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recent, menu);
    }

    /**
     * The editor gets the contact as an extra. The result goes to the host activity's
     * onActivityResult; this fragment's onActivityResult sees it only if the host passes it on.
     */
    private void navigateToChangeContact(Contact contact) {
        Intent intent = new Intent(getActivity(), ContactCreateActivity.class);
        intent.putExtra("key_extra_contact", contact);
        getActivity().startActivityForResult(intent, REQUEST_CODE_CREATE_CONTACT);
    }

    /**
     * Returns the chosen contact to whoever started the host activity: id, firstName under NAME,
     * lastName under VALUE and company under EXTRA_INFO. It then closes the host activity.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from ContactCreateActivity with RESULT_OK are handled, and only once the
        // list exists. Every row whose id equals the returned "id" extra is redrawn; the rows
        // taken from rides have no id. A missing extra reads as -1.
        if (requestCode == REQUEST_CODE_CREATE_CONTACT && resultCode == Activity.RESULT_OK && contacts != null) {
            for(int i = 0; i<contacts.size(); i++) {
                // Long.equals is false for a null contact id, so a row without an id never
                // matches, not even the -1 default.
                if(Long.valueOf(data.getLongExtra("id", -1L)).equals(contacts.get(i).id)) {
                    if(recentContactsAdapter != null) recentContactsAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Loads at most once; when contacts is already set it is returned as is. With no context an
     * empty list is cached, so later calls return it without querying. A missing "userid"
     * preference queries for userId -1.
     */
    public List<Contact> getRecentContacts() {
        Context c = getContext();
        if (contacts == null && c != null) {
            contacts = new Select()
                    .from(Contact.class)
                    .where(Condition.column("userId").eq(PrefUtils.get(c, "userid", -1L)))
                    .orderBy(false, "lastOpened")
                    .queryList();
            // Most recently opened first, never opened last
            Collections.sort(contacts, (o1, o2) -> {
                if (o1.lastOpened == null && o2.lastOpened == null) return 0;
                if (o1.lastOpened == null) return 1;
                if (o2.lastOpened == null) return -1;
                // Comparing o2 to o1 gives descending order. Example: lastOpened values 5, null, 9
                // sort to 9, 5, null. Collections.sort is stable, so equal keys keep the query's
                // order.
                return o2.lastOpened.compareTo(o1.lastOpened);
            });
        }
        if (contacts == null) contacts = new ArrayList<>();
        return contacts;
    }

    /**
     * Replaces the contents of the existing list rather than the list object itself, then applies
     * the same newest-first, nulls-last order as getRecentContacts.
     */
    public void setRecentContacts(List<Contact> contacts) {
        if (this.contacts == null) this.contacts = new ArrayList<>();
        else this.contacts.clear();
        this.contacts.addAll(contacts);
        Collections.sort(this.contacts, (o1, o2) -> {
            if (o1.lastOpened == null && o2.lastOpened == null) return 0;
            if (o1.lastOpened == null) return 1;
            if (o2.lastOpened == null) return -1;
            return o2.lastOpened.compareTo(o1.lastOpened);
        });
        // Before the adapter exists, only the list is updated.
        if (recentContactsAdapter != null) recentContactsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null while detached from an activity. Otherwise the adapter is created once over
     * getRecentContacts() with its listeners attached, and later calls return the same instance.
     */
    public RecentContactsAdapter getRecentContactsAdapter() {
        if(getActivity() == null) return null;
        if (recentContactsAdapter == null) {
            recentContactsAdapter = new RecentContactsAdapter(getActivity(), getRecentContacts());
            recentContactsAdapter.setOnItemChangeListener(new OnItemChangeListener() {
                @Override
                public void onChangeItemClicked(View v, Object item) {
                    // The selected state of the change view chooses the action: selected deletes
                    // the contact, unselected opens the editor.
                    if (v.isSelected())
                        deleteContact((Contact) item, v);
                    else
                        navigateToChangeContact((Contact) item);
                }

                @Override
                public void onDeleteItemClicked(View caller, Object item) {
                }
            });
            // A plain row tap returns the contact and finishes the host activity; a null item is
            // ignored.
            recentContactsAdapter.setOnItemClickListener((view, object) -> {
                if (object != null) {
                    setContactAsResult((Contact) object);
                }
            });
        }
        return recentContactsAdapter;
    }

    /**
     * Requires the host to be an AddressTabsActivity. The loading dialog stays up until onResponse
     * or onFailure dismisses it.
     */
    private void deleteContact(Contact contact, final View view) {
        LoadingDialogFragment.show(getActivity().getSupportFragmentManager());

        ((AddressTabsActivity) getActivity()).getApi().getService().deleteContact(contact.id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Retrofit calls onResponse for any HTTP status: an error status is a failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The activity is gone once the user has left the screen; the contact is still
                // saved below.
                if (getActivity() != null)
                    LoadingDialogFragment.dismiss(getActivity().getSupportFragmentManager());
                // Local state changes only after a successful response. The view is unselected,
                // the favourite flag is set to 0 and the contact is saved, then the contact is
                // removed from the contacts tab's list if that fragment exists.
                view.setSelected(false);
                contact.setIsFavorite(0);
                contact.save();
                if (getActivity() != null) {
                    AddressTabsActivity activity = ((AddressTabsActivity) getActivity());
                    if (activity.getContactsFragment() != null) {
                        activity.getContactsFragment().deleteContactFromList(contact);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Once the fragment is detached there is no dialog to dismiss and no context for a
                // toast, so nothing is done.
                if (getActivity() == null) return;
                LoadingDialogFragment.dismiss(requireActivity().getSupportFragmentManager());
                StyleableToast.makeText(requireContext(), getString(R.string.unknown_error), R.style.WarningToast).show();
            }
        });
    }

    /**
     * Appends without a duplicate check, so a contact already in the list appears twice. The
     * merged list is then sorted newest first again. Unlike setRecentContacts, this method creates
     * the adapter if it is missing.
     */
    public void addRecentContacts(List<Contact> contacts) {
        if (this.contacts == null) this.contacts = new ArrayList<>();
        this.contacts.addAll(contacts);
        Collections.sort(this.contacts, (o1, o2) -> {
            if (o1.lastOpened == null && o2.lastOpened == null) return 0;
            if (o1.lastOpened == null) return 1;
            if (o2.lastOpened == null) return -1;
            return o2.lastOpened.compareTo(o1.lastOpened);
        });
        if (getRecentContactsAdapter() != null) getRecentContactsAdapter().notifyDataSetChanged();
    }

    /**
     * Reloads the stored contacts of the user stored under "userid", as getRecentContacts does.
     */
    public void updateData() {
        // Unlike getRecentContacts, this re-runs the query even when the list is already loaded,
        // and refills the existing list in place.
        if (contacts == null) contacts = new ArrayList<>();
        contacts.clear();
        contacts.addAll(new Select().from(Contact.class)
                .where(Condition.column("userId").eq(PrefUtils.get(getContext(), "userid", -1L)))
                .orderBy(false, "lastOpened").queryList());
        Collections.sort(contacts, (o1, o2) -> {
            if (o1.lastOpened == null && o2.lastOpened == null) return 0;
            if (o1.lastOpened == null) return 1;
            if (o2.lastOpened == null) return -1;
            return o2.lastOpened.compareTo(o1.lastOpened);
        });
        if (getRecentContactsAdapter() != null) getRecentContactsAdapter().notifyDataSetChanged();
    }

    /**
     * Matches by id with compareTo, skips null ids and copies only isFavorite from the given
     * contact. Expects the list and adapter to exist already; the adapter is notified once per
     * matching row.
     */
    public void updateContact(Contact contact) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contact.id != null && contacts.get(i).id != null && contact.id.compareTo(contacts.get(i).id) == 0) {
                contacts.get(i).isFavorite = contact.isFavorite;
                recentContactsAdapter.notifyDataSetChanged();
            }
        }
    }

    public void showEmptyView() {
        // The isAdded check skips the update when the fragment is not attached.
        if (isAdded()) {
            llEmpty.setVisibility(View.VISIBLE);
            btnAddFirstRide.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.empty_recent_locations);
            btnAddFirstRide.setOnClickListener(v -> {
                // The cast fails when the host is not a MainActivity; the host activity is then
                // finished instead of opening the ride editor.
                try {
                    ((MainActivity) getActivity()).openRideEditFragment();
                } catch (Exception e) {
                    Activity activity = getActivity();
                    if (activity != null) activity.finish();
                }
            });
        }
    }

    public void hideEmptyView() {
        if (isAdded()) {
            // Only the container is hidden; btnAddFirstRide keeps whatever visibility it was
            // given.
            llEmpty.setVisibility(View.GONE);
        }
    }
}
