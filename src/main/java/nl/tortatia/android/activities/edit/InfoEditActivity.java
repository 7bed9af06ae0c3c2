/*
 * Lets the user add a new saved-info text or edit an existing one, then hands the record to
 * SyncManager. start may put a record id in the intent. onCreate uses that id to load the
 * SavedInfo row, prefill the single text field and set mEditing. Tapping send runs the validator.
 * On success the record is built or reused, marked NEW or ALTERED, and the screen closes. On
 * failure the rule's message is shown on the failing field.
 */
package nl.tortatia.android.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.muddzdev.styleabletoast.StyleableToast;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.content.models.SavedInfo;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;

public class InfoEditActivity extends BaseToolbarActivity {
    /**
     * Intent extra key for the SavedInfo id; when it is present, onCreate switches to edit mode.
     */
    private final static String INF_ID = "id";

    @BindView(R.id.infoEditText)
    @Required(order = 1)
    EditText mInfoEditText;

    private SavedInfo mInfo;
    /**
     * True only when a non-negative id arrived in the intent; it chooses between a fresh SavedInfo
     * and the loaded one, and between the ALTERED and NEW sync states.
     */
    private boolean mEditing = false;

    public static void start(Context context) {
        InfoEditActivity.start(context, null);
    }

    public static void start(Context context, SavedInfo info) {
        Intent starter = new Intent(context, InfoEditActivity.class);
        if (null != info) {
            starter.putExtra(INF_ID, info.id);
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_infoedit);
        setHomeAsUpEnabled(true);

        setTitle(R.string.add_info);
        if (getIntent().hasExtra(INF_ID)) {
            setTitle(R.string.edit_info);
            Long id = getIntent().getLongExtra(INF_ID, -1);
            mEditing = id >= 0;
            mInfo = new Select().from(SavedInfo.class).where(Condition.column("id").eq(id)).querySingle();
            // An id that matches no row closes the screen before the text field is touched.
            if (mEditing && null == mInfo) {
                finish();
                return;
            }
            mInfoEditText.setText(mInfo.info);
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
        if (!mEditing) {
            mInfo = new SavedInfo();
        } else {
            if (null == mInfo) {
                finish();
                return;
            }
        }
        mInfo.info = mInfoEditText.getText().toString();
        // Stored as the enum's ordinal: ALTERED for an edited record, NEW for a fresh one.
        mInfo.synced = (mEditing ? TortatiaAPI.Synced.ALTERED : TortatiaAPI.Synced.NEW).ordinal();
        SyncManager.syncSavedInfo(this, mInfo);
        finish();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        super.onValidationFailed(failedView, failedRule);

        String message = failedRule.getFailureMessage();
        // EditText fields take focus and show the message inline; any other view gets a warning
        // toast instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            StyleableToast.makeText(this, message, R.style.WarningToast).show();
        }
    }
}
