/*
 * Lists saved locations and lets the user add, edit, delete or pick one. Picking a row builds a
 * comma-separated address, stamps the location's last-opened time, saves it, and returns the id
 * and address with RESULT_OK before finishing the activity. Deleting calls the API of the hosting
 * AddressTabsActivity. Only on success is the location deleted locally and its row removed with a
 * positional notification. The list is created lazily and handed to an adapter that is built once.
 */
package nl.tortatia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.muddzdev.styleabletoast.StyleableToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.AddressTabsActivity;
import nl.tortatia.android.activities.LocationCreateActivity;
import nl.tortatia.android.adapters.LocationsAdapter;
import nl.tortatia.android.adapters.interfaces.OnItemChangeListener;
import nl.tortatia.android.api.responses.BaseResponse;
import nl.tortatia.android.content.models.Location;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class LocationsFragment extends Fragment {

    /**
     * These are the result extra keys: ID holds the location id and VALUE the joined address text.
     */
    public static final String ID = "id";
    public final static String VALUE = "value";

    View mRootView;

    @BindView(R.id.locations_recycler_view) RecyclerView locationsRecyclerView;

    private List<Location> locations;

    private LocationsAdapter locationsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu runs and the add-location action is shown.
        setHasOptionsMenu(true);
        mRootView = inflater.inflate(R.layout.fragment_locaties, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        locationsRecyclerView.setAdapter(getLocationsAdapter());
        locationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void navigateToChangeLocation(Location location) {
        Intent intent = new Intent(getActivity(), LocationCreateActivity.class);
        // Passes only the location id, under the literal key "id".
        intent.putExtra("id", location.id);
        getActivity().startActivity(intent);
    }

    private void navigateToCreateLocation() {
        Intent intent = new Intent(getActivity(), LocationCreateActivity.class);
        getActivity().startActivity(intent);
    }

    protected void setLocationAsResult(Location location) {
        // Each part is trimmed and all five must be non-null. For example, address "Main St ",
        // number "12", post code "1234 AB", city "Town" and country "NL" give "Main St, 12, 1234
        // AB, Town, NL".
        String address = location.address.trim() + ", " + location.getHouseNumber().trim() + ", " + location.getPostCode().trim() + ", " + location.city.trim() + ", " + location.country.trim();

        Intent intent = new Intent();
        intent.putExtra(ID, location.id);
        intent.putExtra(VALUE, address);
        // Records the current time as lastOpened and saves it through async() before the result is
        // returned.
        location.lastOpened = Calendar.getInstance().getTime();
        location.async().save();

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void deleteLocation(Location location) {
        // The dialog is shown before the request; onResponse and onFailure each dismiss it.
        LoadingDialogFragment.show(getActivity().getSupportFragmentManager());

        ((AddressTabsActivity) getActivity()).getApi().getService().deleteLocation(location.id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Runs for any HTTP response: an error status is a failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The local record is deleted only after the server reports success.
                location.async().delete();
                // The index is read before removal so the adapter is told which position
                // disappeared. indexOf compares with equals; a location no longer listed is -1.
                int index = locations.indexOf(location);
                if (index > -1) {
                    locations.remove(location);
                    locationsAdapter.notifyItemRemoved(index);
                }

                // Dismissed only after the list and adapter are updated, while the activity is
                // still there.
                if (getActivity() != null)
                    LoadingDialogFragment.dismiss(getActivity().getSupportFragmentManager());
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Once the fragment is detached there is nothing to dismiss, and requireContext
                // would throw.
                if (getActivity() == null) return;
                LoadingDialogFragment.dismiss(getActivity().getSupportFragmentManager());

                StyleableToast.makeText(requireContext(), getString(R.string.unknown_error), R.style.WarningToast).show();
                Log.e("LocationsFragment", "can't delete location: "+t.getMessage());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_locaties, menu);

        MenuItem addLocationItem = menu.findItem(R.id.action_add_location);
        // Returning false leaves the click unconsumed after the editor is opened.
        addLocationItem.setOnMenuItemClickListener(item -> {
            navigateToCreateLocation();

            return false;
        });

    }

    /**
     * Never returns null; the same list is shared with the adapter built in getLocationsAdapter.
     */
    public List<Location> getLocations() {
        if (locations == null) {
            locations = new ArrayList<Location>();
        }
        return locations;
    }

    /**
     * Returns null while the fragment is detached. Otherwise it builds the adapter once and wires
     * edit, delete and pick callbacks.
     */
    public LocationsAdapter getLocationsAdapter() {
        if (getActivity() == null) {
             return null;
        }

        if (locationsAdapter == null) {
            locationsAdapter = new LocationsAdapter(getActivity(), this.getLocations());

            locationsAdapter.setOnItemChangeListener(new OnItemChangeListener() {
                @Override
                public void onChangeItemClicked(View view, Object object) {
                    if(object != null)
                        navigateToChangeLocation((Location) object);
                }

                @Override
                public void onDeleteItemClicked(View view, Object object) {
                    if(object != null)
                        deleteLocation((Location) object);
                }
            });

            locationsAdapter.setOnItemClickListener((view, object) -> {
                if (object != null) setLocationAsResult((Location) object);
            });
        }

        return locationsAdapter;
    }
}
