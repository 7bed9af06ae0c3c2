/*
 * Lets the user enter a location's name, address, house number, postcode, city and country. It
 * either creates a new location or edits one already stored locally, when the intent's LOC_ID
 * matches a row. onCreate picks the mode and fills the fields. The save button only starts
 * validation; onValidationSucceeded then copies the trimmed text into a Location, sends it to the
 * server, and writes the local table only inside the success callback. A loading dialog covers
 * each request and is dismissed on every callback path, with a warning toast when the save does
 * not go through.
 */
package nl.tortatia.android.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.annotation.Required;
import com.muddzdev.styleabletoast.StyleableToast;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.Calendar;

import nl.tortatia.android.R;
import nl.tortatia.android.api.requests.LocationCreate;
import nl.tortatia.android.api.requests.LocationUpdate;
import nl.tortatia.android.api.responses.LocationResponse;
import nl.tortatia.android.content.models.Location;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Screen for creating a location, or editing one when the intent carries LOC_ID. The fields are
 * saved to the server first and written to the local table only after the server accepted them.
 */
public class LocationCreateActivity extends BaseToolbarActivity {

    /**
     * Intent extra key for the local id of the location to edit. It is read as a long, and any
     * negative value turns edit mode off.
     */
    public static final String LOC_ID = "id";

    /**
     * The order values set the sequence in which the validator checks the six required fields,
     * from name (1) down to country (6).
     */
    @BindView(R.id.locationnameEditText)
    @Required(order = 1, messageResId = R.string.err_required_field)
    EditText locationnameEditText;

    @BindView(R.id.addressEditText)
    @Required(order = 2, messageResId = R.string.err_required_field)
    EditText addressEditText;

    @BindView(R.id.housenumberEditText)
    @Required(order = 3, messageResId = R.string.err_required_field)
    EditText housenumberEditText;

    @BindView(R.id.postcodeEditText)
    @Required(order = 4, messageResId = R.string.err_required_field)
    EditText postcodeEditText;

    @BindView(R.id.cityEditText)
    @Required(order = 5, messageResId = R.string.err_required_field)
    EditText cityEditText;

    @BindView(R.id.countryEditText)
    @Required(order = 6, messageResId = R.string.err_required_field)
    EditText countryEditText;

    @BindView(R.id.saveButton)
    Button saveButton;

    /**
     * Holds the row loaded in onCreate, or the new row built on save. The request callbacks read
     * it after the server replies, so it must stay set until then.
     */
    private Location location;
    /**
     * True only when the extra held a non-negative id and a local row with that id was found. It
     * chooses the update branch over the create branch on save.
     */
    private boolean isEditing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_create_location);
        setHomeAsUpEnabled(true);

        if (getIntent().hasExtra(LOC_ID)) {
            // Example: an extra of 12 gives id 12 and, for now, isEditing true. An extra of -1
            // gives false, though the lookup below still runs.
            Long id = getIntent().getLongExtra(LOC_ID, -1L);
            isEditing = id >= 0;
            // Looks up the local row by id. If nothing is found, the fields stay empty and saving
            // creates a new location.
            location = new Select().from(Location.class)
                    .where(Condition.column("id").eq(id)).querySingle();
            // Narrowed after the lookup, so a non-negative id with no matching row falls back to
            // create mode with empty fields.
            isEditing = isEditing && location != null;
            if (location != null) {
                locationnameEditText.setText(location.name);
                addressEditText.setText(location.address);
                housenumberEditText.setText(location.getHouseNumber());
                postcodeEditText.setText(location.getPostCode());
                cityEditText.setText(location.city);
                countryEditText.setText(location.country);
            }
        }
    }

    @OnClick(R.id.saveButton)
    public void onClick() {
        // Nothing is sent from here. The validator calls onValidationSucceeded only when every
        // annotated field passes.
        getMValidator().validate();
    }

    @Override
    public void onValidationSucceeded() {
        super.onValidationSucceeded();
        // Every callback path below dismisses this dialog, including the refused-update path that
        // reroutes to onFailure.
        LoadingDialogFragment.show(getSupportFragmentManager());

        if (isEditing) {
            // The loaded object is changed in memory before the request, so the local table keeps
            // the old values until update() runs in the success callback.
            location.name = locationnameEditText.getText().toString().trim();
            location.address = addressEditText.getText().toString().trim();
            location.houseNumber = housenumberEditText.getText().toString().trim();
            location.postCode = postcodeEditText.getText().toString().trim();
            location.city = cityEditText.getText().toString().trim();
            location.country = countryEditText.getText().toString().trim();
            // The owner comes from saved preferences, with -1 when no user id has been stored.
            location.userId = PrefUtils.get(this, "userid", -1L);

            LocationUpdate locationUpdate = new LocationUpdate(location.userId,
                    location.name, location.address, location.houseNumber, location.postCode,
                    location.city, location.country);

            // The location's id is the key on the server, so the local row and the server record
            // share one id.
            getApi().getService().updateLocation(location.id, locationUpdate).enqueue(new Callback<LocationResponse>() {
                @Override
                public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                    // Retrofit calls this for any HTTP status, so the local row is written only
                    // when the server accepted the update; a refusal is a failure.
                    if (!response.isSuccessful()) {
                        // Rerouting reuses onFailure's dismiss-and-toast handling, and the return
                        // keeps the local update and finish from running.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    // Writes the in-memory changes over the existing local row; finish() then
                    // leaves the screen.
                    location.update();
                    finish();
                }

                @Override
                public void onFailure(Call<LocationResponse> call, Throwable t) {
                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    StyleableToast.makeText(LocationCreateActivity.this, getString(R.string.unknown_error),
                            R.style.WarningToast).show();
                }
            });
        } else {
            // A fresh Location has no id yet. The server assigns one, and the response supplies it
            // before the local insert.
            location = new Location();
            location.name = locationnameEditText.getText().toString().trim();
            location.address = addressEditText.getText().toString().trim();
            location.houseNumber = housenumberEditText.getText().toString().trim();
            location.postCode = postcodeEditText.getText().toString().trim();
            location.city = cityEditText.getText().toString().trim();
            location.country = countryEditText.getText().toString().trim();
            location.userId = PrefUtils.get(this, "userid", -1L);

            LocationCreate locationCreate = new LocationCreate(location.userId,
                    location.name, location.address, location.houseNumber, location.postCode,
                    location.city, location.country);

            getApi().getService().createLocation(locationCreate).enqueue(new Callback<LocationResponse>() {
                @Override
                public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    // body() is null for a non-2xx reply. In that case nothing is stored locally,
                    // and the screen stays open with a message.
                    if (response.body() != null) {
                        // Taking the server's id makes a later edit of this row call
                        // updateLocation with the id the server knows.
                        location.id = response.body().id;
                        // lastOpened is stamped with the current time only on create; the edit
                        // path leaves it unchanged.
                        location.lastOpened = Calendar.getInstance().getTime();
                        location.insert();
                        finish();
                    } else {
                        StyleableToast.makeText(LocationCreateActivity.this, getString(R.string.unknown_error),
                                R.style.WarningToast).show();
                    }
                }

                @Override
                public void onFailure(Call<LocationResponse> call, Throwable t) {
                    // Covers transport errors and unreadable responses. Nothing is stored locally
                    // and the screen stays open.
                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    StyleableToast.makeText(LocationCreateActivity.this, getString(R.string.unknown_error),
                            R.style.WarningToast).show();
                }
            });
        }
    }
}
