/*
 * Lets the user create a contact, or edit one passed in the intent, from a name, an extra-info
 * text and an address, then sends it to the API and returns the server id to the caller. The
 * address is typed with Places autocomplete, where picking a Google prediction resolves it through
 * fetchPlace, or it is filled from the device position. The location button starts fused location
 * updates through a GoogleApiClient, and the first fix is reverse-geocoded into the address field.
 * The connected and locationRequested flags link getLocation, onConnected and onLocationChanged,
 * so a tap made before the client connects is still served once it connects.
 */
package nl.tortatia.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.adapters.autocomplete.PlaceArrayAdapter;
import nl.tortatia.android.adapters.autocomplete.PlaceAutocomplete;
import nl.tortatia.android.api.requests.ContactCreate;
import nl.tortatia.android.api.requests.ContactUpdate;
import nl.tortatia.android.api.responses.ContactResponse;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.NetworkUtils;
import nl.tortatia.android.utils.PrefUtils;
import nl.tortatia.android.widget.AutocompleteClearableTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the connection callback, the failure listener and the LocationListener,
 * so `this` is what gets passed to requestLocationUpdates and removeLocationUpdates.
 */
public class ContactCreateActivity extends BaseToolbarActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Request code passed with the runtime permission request in startLocationUpdates.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_ACCESS = 11;
    /**
     * When the launching intent carries this extra, the parcel is read as the contact to edit and
     * the title switches to the edit text.
     */
    public static final String KEY_EXTRA_CONTACT = "key_extra_contact";
    private String TAG = getClass().getName();
    /**
     * The order values make the validator check the name (1) before the address (2); the
     * extra-info field is optional.
     */
    @Required(order = 1, messageResId = R.string.err_required_field)
    @BindView(R.id.et_location_name)
    EditText etContactName;
    @BindView(R.id.et_extra_info)
    EditText etExtraInfo;
    @Required(order = 2, messageResId = R.string.err_required_field)
    @BindView(R.id.et_address)
    AutocompleteClearableTextView etAddress;

    /**
     * Holds the contact being edited; after a successful create it is replaced by the newly saved
     * contact.
     */
    private Contact contact;
    /**
     * True only when the extra was present and its parcel was not null, so contact is non-null
     * whenever this flag is set.
     */
    private boolean isEditing;

    /**
     * Desired interval for fused updates, in milliseconds; applied together with the 500 ms
     * fastest interval in createLocationRequest.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value, but they may be less frequent.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;

    /**
     * Set by onConnected; getLocation reads it to decide whether updates can start now or must
     * wait for the connection.
     */
    private boolean connected;

    /**
     * Marks a pending location-button request; onLocationChanged geocodes a fix only while this is
     * true and then clears it, so each tap fills the address at most once.
     */
    private boolean locationRequested;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * Shared by the autocomplete adapter and fetchPlace, so suggestion queries and place detail
     * fetches go through one client.
     */
    private PlacesClient placesClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates both the client and the location request during creation, so onStart has a
        // client to connect.
        buildGoogleApiClient();
        super.onCreate(savedInstanceState, R.layout.activity_create_contact);
        setHomeAsUpEnabled(true);
        setTitle(R.string.add_location);
        // The stored fields map onto the form as name in firstName, extra info in company and
        // address in lastName; onValidationSucceeded writes them back the same way.
        if (getIntent().hasExtra(KEY_EXTRA_CONTACT)) {
            setTitle(R.string.edit_location);
            contact = getIntent().getParcelableExtra(KEY_EXTRA_CONTACT);
            if (contact != null) {
                isEditing = true;
                etContactName.setText(contact.getFirstName());
                etExtraInfo.setText(contact.getCompany());
                etAddress.setText(contact.getLastName());
            }
        }

        // Places must be initialized before createClient; the guard skips a second initialization
        // when the activity is recreated.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_places_key));
        }

        placesClient = Places.createClient(this);

        mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1,
                placesClient);

        etAddress.setAdapter(mPlaceArrayAdapter);

        etAddress.setOnItemClickListener(predictionItemClickListener);
        // A new autocomplete session token is started each time the address field gains focus;
        // fetchPlace reuses that token, so typing and the following detail fetch belong to one
        // Places session.
        etAddress.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        PlaceArrayAdapter.Companion.refreshAutocompleteToken();
                    }
                }
        );

    }

    private AdapterView.OnItemClickListener predictionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View clickedView, final int position, final long id) {
            try {
                hideSoftKeyboard();
                final PlaceAutocomplete place = mPlaceArrayAdapter.getItem(position);
                // Google predictions hold only an id, so the full address is fetched and the
                // loading dialog stays up until fetchPlace finishes; other entries already carry
                // their address text.
                if (place.isGooglePrediction()) {
                    LoadingDialogFragment.show(getSupportFragmentManager());
                    fetchPlace(place.getPlaceId(), etAddress);

                } else {
                    final String vicinity = place.getAddress();
                    etAddress.setText(vicinity);
                    etAddress.clearFocus();
                }
            } catch (Exception ex) {

            }

        }
    };

    /**
     * Asks only for the name and address fields. On success the field gets the name plus address,
     * unless the address already contains the name. For example, name "Station" and address
     * "Square 1, Town" give "Station, Square 1, Town", while name "Square 1" gives just "Square 1,
     * Town". The loading dialog is dismissed on both success and failure; a place with no address
     * leaves the field unchanged.
     */
    private void fetchPlace(final String placeId, final AutocompleteClearableTextView autocompleteTextView) {
        FetchPlaceRequest placeReq = FetchPlaceRequest.builder(placeId, Arrays.asList(Place.Field.NAME,
                Place.Field.ADDRESS))
                .setSessionToken(PlaceArrayAdapter.Companion.getToken())
                .build();
        placesClient.fetchPlace(placeReq).addOnSuccessListener((response) -> {
            LoadingDialogFragment.dismiss(getSupportFragmentManager());
            final Place place = response.getPlace();
            if (place.getAddress() != null) {
                Log.i(TAG, "Place found: " + place.getName());
                String placeDetails = "";
                if (place.getName() != null && !place.getAddress().contains(place.getName())) {
                    placeDetails += place.getName() + ", ";
                }
                placeDetails += place.getAddress();
                autocompleteTextView.setText(placeDetails);
                autocompleteTextView.clearFocus();
            }
        }).addOnFailureListener((exception) -> {
                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    exception.printStackTrace();
                }
        );
    }

    /**
     * Hides the keyboard only when some view has focus, because the window token is taken from
     * that focused view.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @OnClick({R.id.loc_button, R.id.validate_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loc_button:
                if (isGpsOff()) {
                    buildAlertMessageNoGps();
                } else {
                    getLocation();
                }
                break;
            case R.id.validate_button:
                getMValidator().validate();
                break;
        }
    }

    /**
     * Connecting here, and disconnecting in onStop, ties the location client to the visible
     * lifetime of the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }


    /**
     * Updates are removed before disconnecting, and only while connected, because
     * removeLocationUpdates needs a connected client.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Sets up the location request with high accuracy and a short update interval.
     */
    protected void createLocationRequest() {
        // High-accuracy priority with intervals of 1000 ms and 500 ms; one fix is enough, because
        // onLocationChanged removes updates again.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Returns true when updates were requested. It returns false when neither fine nor coarse
     * permission is held; in that case only fine permission is requested and no updates start.
     */
    private boolean startLocationUpdates() {
        // Check if neither location permission has been granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION_ACCESS);
            return false;
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest,
                    this);
            return true;
        }
    }

    /**
     * Nothing happens without a network except a warning toast, since the later geocoding step
     * needs network access. If the client is already connected, updates start now and the pending
     * flag reflects whether they did. Otherwise the flag is set to true and onConnected starts the
     * updates later.
     */
    public void getLocation() {
        if (NetworkUtils.isNetworkConnected(this)) {
            if (ActivityCompat
                    .checkSelfPermission(this, Manifest
                            .permission
                            .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The loading dialog is shown only when fine permission is already held;
                // geocodeLocation dismisses it after the lookup.
                LoadingDialogFragment.show(getSupportFragmentManager());
            }
            if (connected) {
                locationRequested = startLocationUpdates();
            } else {
                locationRequested = true;
            }
        } else {
            StyleableToast.makeText(this, getString(R.string.no_internet),
                    R.style.WarningToast)
                    .show();
        }
    }


    /**
     * Runs the Geocoder lookup on a background thread and writes the result on the main thread in
     * onPostExecute.
     */
    private void geocodeLocation(final Location location) {
        AsyncTask<Void, Void, Address> task = new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void[] params) {
                Geocoder geocoder = new Geocoder(ContactCreateActivity.this);
                Address address = null;
                try {
                    // A fix at exactly 0,0 makes the task wait 2000 ms before geocoding the same
                    // coordinates.
                    if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                        Thread.sleep(2000);
                    }
                    // Asks for at most one address; an empty or null list leaves address null, and
                    // the error toast is shown.
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (addressList != null && addressList.size() > 0) {
                        address = addressList.get(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return address;
            }

            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);
                if (address != null) {
                    StringBuilder builder = new StringBuilder();
                    // The address lines from index 0 through the max index inclusive are joined
                    // with ", ". For example, lines "A" and "B" (max index 1) give "A, B".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        builder.append(address.getAddressLine(i));
                        if (i != address.getMaxAddressLineIndex()) {
                            builder.append(", ");
                        }
                    }
                    etAddress.setText(builder.toString());
                } else {
                    StyleableToast.makeText(ContactCreateActivity.this,
                            getString(R.string.unknown_error),
                            R.style.WarningToast)
                            .show();
                }
                // Dismissed on both outcomes, closing the dialog shown by getLocation or by the
                // location button flow.
                LoadingDialogFragment.dismiss(getSupportFragmentManager());
            }
        };
        task.execute();
    }

    private boolean isGpsOff() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The dialog cannot be dismissed by tapping outside. "Ja" opens the system location settings
     * and "Nee" only closes it; neither choice fetches a location, so the user must tap the button
     * again.
     */
    private void buildAlertMessageNoGps() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.use_location))
                .setMessage(getString(R.string.gps_seems_disabled))
                .setCancelable(false)
                .setPositiveButton("Ja", (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Nee", (dialog, which) -> {
                })
                .setIcon(R.drawable.ic_location)
                .create()
                .show();
    }

    /**
     * Only an edited contact with isFavorite == 1 is updated on the server. Every other case
     * creates a new contact, which replaces any local copy once the server has made it. userId
     * falls back to -1 when not stored.
     * Success returns RESULT_OK with the server "id". A null body dismisses the dialog and leaves
     * the screen open without a message.
     */
    @Override
    public void onValidationSucceeded() {
        super.onValidationSucceeded();
        LoadingDialogFragment.show(getSupportFragmentManager());
        // Short-circuiting on isEditing keeps contact.isFavorite from being read when no contact
        // was passed in.
        if (isEditing && contact.isFavorite == 1) {
            contact.company = etExtraInfo.getText().toString().trim();
            contact.firstName = etContactName.getText().toString().trim();
            contact.userId = PrefUtils.get(this, "userid", -1L);
            contact.lastName = etAddress.getText().toString().trim();
            ContactUpdate contactUpdate = new ContactUpdate(contact.userId, contact.firstName,
                    contact.lastName, contact.company);
            getApi().getService().updateContact(contact.id, contactUpdate).enqueue(new Callback<ContactResponse>() {
                @Override
                public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {

                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    if (response.body() != null) {
                        // The local record is updated only after the server accepts the change, so
                        // a failure leaves the stored copy as it was.
                        contact.update();
                        Intent intent = new Intent();
                        intent.putExtra("id", response.body().id);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }

                @Override
                public void onFailure(Call<ContactResponse> call, Throwable t) {
                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    StyleableToast.makeText(ContactCreateActivity.this,
                            getString(R.string.unknown_error),
                            R.style.WarningToast)
                            .show();
                }
            });
        } else {
            // The new contact is built apart, so a failed create keeps the local copy and the
            // contact being edited, and saving again retries.
            final Contact created = new Contact();
            created.company = etExtraInfo.getText().toString().trim();
            created.firstName = etContactName.getText().toString().trim();
            created.lastName = etAddress.getText().toString().trim();
            created.userId = PrefUtils.get(this, "userid", -1L);
            ContactCreate contactCreate = new ContactCreate(created.userId, created.firstName,
                    created.lastName, created.company);
            getApi().getService().createContact(contactCreate)
                    .enqueue(new Callback<ContactResponse>() {
                        @Override
                        public void onResponse(Call<ContactResponse> call,
                                               Response<ContactResponse> response) {
                            LoadingDialogFragment.dismiss(getSupportFragmentManager());
                            if (response.body() != null) {
                                // The local copy is removed only now that the new one exists.
                                if (contact != null) {
                                    contact.delete();
                                }
                                contact = created;
                                contact.id = response.body().id;
                                // Marking the saved contact as favorite means a later edit of it
                                // goes through the update branch instead of creating yet another
                                // contact.
                                contact.isFavorite = 1;
                                contact.lastOpened = Calendar.getInstance().getTime();
                                contact.save();
                                Intent intent = new Intent();
                                intent.putExtra("id",
                                        response.body().id);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ContactResponse> call, Throwable t) {
                            LoadingDialogFragment.dismiss(getSupportFragmentManager());
                            StyleableToast.makeText(ContactCreateActivity.this,
                                    getString(R.string.unknown_error),
                                    R.style.WarningToast)
                                    .show();
                        }
                    });
        }

    }

    /**
     * Updates start on every connection, but onLocationChanged fills the address only if a button
     * request is pending.
     */
    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
        startLocationUpdates();
    }

    /**
     * A suspension is not handled; the pending flag stays as it was.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Every fix removes the updates again, so each start delivers about one location, and only a
     * pending request turns it into an address.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (locationRequested) {
            geocodeLocation(location);
            locationRequested = false;
        }
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    /**
     * A failed connection triggers an immediate new connect attempt, with no limit on retries.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }


}
