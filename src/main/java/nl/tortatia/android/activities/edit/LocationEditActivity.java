/*
 * Lets the user add or rename a saved location and writes the change straight to the local
 * database. start passes an optional location id. onCreate loads the matching SavedLocation,
 * prefills the field and sets mEditing. The send button runs the validator. On success the loaded
 * row is updated, or a new one is inserted with the stored user id, and the screen closes.
 */
package nl.tortatia.android.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.annotation.Required;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.content.models.SavedLocation;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.PrefUtils;

public class LocationEditActivity extends BaseToolbarActivity {
    private final static String LOC_ID = "id";

    @BindView(R.id.locationEditText)
    @Required(order = 1)
    EditText mLocationEditText;

    private SavedLocation mLocation;
    private boolean mEditing = false;

    public static void start(Context context) {
        LocationEditActivity.start(context, null);
    }

    public static void start(Context context, SavedLocation location) {
        Intent starter = new Intent(context, LocationEditActivity.class);
        if (null != location) {
            starter.putExtra(LOC_ID, location.id);
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_location);
        setHomeAsUpEnabled(true);

        setTitle(R.string.add_location);
        // Without the id extra the screen stays in add mode with an empty field.
        if (getIntent().hasExtra(LOC_ID)) {
            setTitle(R.string.edit_location);
            Long id = getIntent().getLongExtra(LOC_ID, -1);
            // Only a non-negative id counts as editing.
            mEditing = id >= 0;
            mLocation = new Select().from(SavedLocation.class).where(Condition.column("id").eq(id)).querySingle();
            if (mEditing && null == mLocation) {
                finish();
                return;
            }
            mLocationEditText.setText(mLocation.location);
        }
    }

    @OnClick(R.id.fab_send)
    public void onClick() {
        getMValidator().validate();
    }

    @Override
    public void onValidationSucceeded() {
        super.onValidationSucceeded();

        LoadingDialogFragment.show(getSupportFragmentManager());
        // Edits reuse the row loaded in onCreate and call update directly; no sync state is set,
        // unlike the info and saved-ride screens.
        if (mEditing) {
            mLocation.location = mLocationEditText.getText().toString();
            mLocation.update();
            finish();
        } else {
            mLocation = new SavedLocation();
            mLocation.location = mLocationEditText.getText().toString();
            // The owner comes from the "userid" preference, or -1 when none is stored.
            mLocation.userId = PrefUtils.get(this, "userid", -1L);
            mLocation.insert();
            finish();
        }
    }
}
