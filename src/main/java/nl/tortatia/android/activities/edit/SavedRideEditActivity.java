/*
 * Creates or edits a favourite drive (SavedRide) with a name, from and to addresses, distance and
 * drive type, and passes it to SyncManager. A SavedRide extra opens that ride for editing. A Ride
 * extra prefills a new favourite from a driven ride. No extra starts with empty fields. The from
 * and to fields share one Places autocomplete adapter: picking a Google prediction makes
 * fetchPlace resolve the full address, while other suggestions are copied in directly. The send
 * button runs the validator, and onValidationSucceeded also requires a selected drive type before
 * saving.
 */
package nl.tortatia.android.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.muddzdev.styleabletoast.StyleableToast;

import java.util.Arrays;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.adapters.autocomplete.PlaceArrayAdapter;
import nl.tortatia.android.adapters.autocomplete.PlaceAutocomplete;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.content.models.SavedRide;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.DriveTypeUtils;
import nl.tortatia.android.widget.AutocompleteClearableTextView;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class SavedRideEditActivity extends BaseToolbarActivity {
    /**
     * Key for the SavedRide extra written by start; KEY_EXTRA_RIDE is public so that other screens
     * can launch this one with a Ride.
     */
    private static final String KEY_EXTRA_SAVED_RIDE = "key_extra_saved_ride";
    public static final String KEY_EXTRA_RIDE = "key_extra_ride";

    private PlaceArrayAdapter mPlaceArrayAdapter;

    @BindView(R.id.name_edit)
    @Required(order = 1)
    EditText mName;

    @BindView(R.id.from_edit)
    @Required(order = 1)
    AutocompleteClearableTextView mFrom;

    @BindView(R.id.to_edit)
    @Required(order = 1)
    AutocompleteClearableTextView mTo;

    @BindView(R.id.distance_edit)
    @Required(order = 1)
    EditText mDistance;

    @BindView(R.id.scDriveTypes)
    @Required(order = 1)
    SegmentedControl scDriveTypes;

    /**
     * Holds the parcelled SavedRide when editing; in add mode it is replaced by a new SavedRide on
     * save.
     */
    private SavedRide mRide;
    /**
     * The Ride passed in, used only to prefill the fields.
     */
    private Ride ride;
    /**
     * Set only on the SavedRide path; it decides whether mRide is reused and whether the ride is
     * marked ALTERED or NEW.
     */
    private boolean mEditing = false;
    private PlacesClient placesClient;

    public static void start(Context context) {
        SavedRideEditActivity.start(context, null);
    }

    public static void start(Context context, SavedRide ride) {
        Intent starter = new Intent(context, SavedRideEditActivity.class);
        if (null != ride) {
            starter.putExtra(KEY_EXTRA_SAVED_RIDE, ride);
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_savedride);
        setHomeAsUpEnabled(true);

        setTitle(R.string.add_favorite_drive);

        ArrayAdapter<CharSequence> adapterTypes = ArrayAdapter.createFromResource(this, R.array.types, R.layout.spinner_item);
        adapterTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The index comes from DriveTypeUtils; -1 leaves no segment preselected.
        int index = DriveTypeUtils.getDriveTypeIndexSavedRide(this, mRide);
        if (index != -1) {
            scDriveTypes.setSelectedSegment(index);
        }

        if (getIntent().hasExtra(KEY_EXTRA_SAVED_RIDE)) {
            setTitle(R.string.edit_favorite_drive);
            mRide = getIntent().getParcelableExtra(KEY_EXTRA_SAVED_RIDE);
            if (null == mRide) {
                finish();
                return;
            }
            mEditing = true;
            mName.setText(mRide.name);
            mFrom.setText(mRide.depLoc);
            mTo.setText(mRide.destLoc);
            mDistance.setText(Integer.toString(mRide.distance));

            // Segment positions follow the order of the types_api array, so the stored type string
            // maps to its segment index; indexOf gives -1 for a type not in the array.
            List<String> types = Arrays.asList(getResources().getStringArray(R.array.types_api));
            scDriveTypes.setSelectedSegment(types.indexOf(mRide.type));
        }
        // Checked after the SavedRide branch. If both extras are present, the Ride's values and
        // title win while mEditing stays true.
        if (getIntent().hasExtra(KEY_EXTRA_RIDE)) {
            setTitle(R.string.save_favorite_drive);
            ride = getIntent().getParcelableExtra(KEY_EXTRA_RIDE);
            if (null == ride) {
                finish();
                return;
            }
            mFrom.setText(ride.fromAddress);
            mTo.setText(ride.toAddress);
            // The distance is the mileage difference; for example, start 12000 and end 12045 give
            // "45".
            mDistance.setText(String.valueOf(ride.endMileage.longValue() - ride.startMileage.longValue()));
            List<String> types = Arrays.asList(getResources().getStringArray(R.array.types_api));
            scDriveTypes.setSelectedSegment(types.indexOf(ride.type));
        }
        // Construct a PlacesClient
        if (!Places.isInitialized()) {
            // Places initialization is process-wide, so it happens only on the first call.
            Places.initialize(getApplicationContext(), getString(R.string.google_places_key));
        }
        placesClient = Places.createClient(this);

        // Set up the autocomplete adapter.
        mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, placesClient);

        mFrom.setAdapter(mPlaceArrayAdapter);
        mFrom.setOnItemClickListener(fromItemClickListener);
        // Each focus gain starts a new session token, so this field's predictions and the later
        // fetchPlace call share one session.
        mFrom.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                PlaceArrayAdapter.Companion.refreshAutocompleteToken();
            }

        });

        mTo.setAdapter(mPlaceArrayAdapter);
        mTo.setOnItemClickListener(toItemClickListener);
        mTo.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                PlaceArrayAdapter.Companion.refreshAutocompleteToken();
            }
        });
    }

    /**
     * i indexes the adapter's current suggestion list. Google predictions are resolved
     * asynchronously through fetchPlace behind a loading dialog; other entries fill the field at
     * once.
     */
    private AdapterView.OnItemClickListener fromItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                hideSoftKeyboard();
                PlaceAutocomplete item = mPlaceArrayAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                if (item.isGooglePrediction()) {
                    LoadingDialogFragment.show(getSupportFragmentManager());
                    fetchPlace(item.getPlaceId(), mFrom);
                } else {
                    mFrom.setText(item.getAddress());
                    mFrom.clearFocus();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same flow as fromItemClickListener, but the result goes into mTo.
     */
    private AdapterView.OnItemClickListener toItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                hideSoftKeyboard();
                PlaceAutocomplete item = mPlaceArrayAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                if (item.isGooglePrediction()) {
                    LoadingDialogFragment.show(getSupportFragmentManager());
                    fetchPlace(item.getPlaceId(), mTo);
                } else {
                    mTo.setText(item.getAddress());
                    mTo.clearFocus();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Requests only the name and address under the current session token. On success the name is
     * put in front when the address does not already contain it: "Station" with "Main St 1, Town"
     * becomes "Station, Main St 1, Town". A place without an address leaves the field unchanged.
     * Both outcomes dismiss the loading dialog.
     */
    private void fetchPlace(String placeId, AutocompleteClearableTextView v) {
        List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS);
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(PlaceArrayAdapter.Companion.getToken()).build();

        placesClient.fetchPlace(request).addOnSuccessListener(response -> {
            LoadingDialogFragment.dismiss(getSupportFragmentManager());
            Place place = response.getPlace();
            if (place.getAddress() != null) {
                String address;
                if (place.getName() != null && !place.getAddress().contains(place.getName())) {
                    address = place.getName() + ", " + place.getAddress();
                } else {
                    address = place.getAddress();
                }
                v.setText(address);
                v.clearFocus();
            }
        }).addOnFailureListener(exception -> {
            LoadingDialogFragment.dismiss(getSupportFragmentManager());
            exception.printStackTrace();
        });
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @OnClick(R.id.fab_send)
    public void onClick() {
        getMValidator().validate();
    }

    @Override
    public void onValidationSucceeded() {
        super.onValidationSucceeded();
        // A missing drive type stops the save with a toast before any loading dialog is shown.
        if (!scDriveTypes.hasSelectedSegment()) {
            StyleableToast.makeText(this, getString(R.string.select_drive_type), R.style.WarningToast).show();
            return;
        }

        LoadingDialogFragment.show(getSupportFragmentManager());
        if (!mEditing) {
            mRide = new SavedRide();
        }
        mRide.name = mName.getText().toString();
        // Integer.parseInt throws on text that is not a whole number in int range.
        mRide.distance = Integer.parseInt(mDistance.getText().toString());
        mRide.destLoc = mTo.getText().toString();
        mRide.depLoc = mFrom.getText().toString();
        mRide.synced = (mEditing ? TortatiaAPI.Synced.ALTERED : TortatiaAPI.Synced.NEW).ordinal();
        String[] types = getResources().getStringArray(R.array.types_api);
        // The last selected position indexes types_api in segment order, turning the selection
        // back into the API type string.
        mRide.type = types[scDriveTypes.getLastSelectedAbsolutePosition()];
        SyncManager.syncSavedRide(this, mRide);
        // RESULT_OK reaches a caller only if it launched this screen for a result; start uses
        // plain startActivity.
        setResult(RESULT_OK);
        finish();
    }
}
