/*
 * Edits the display name kept in preferences and offers logout. onCreate fills the field from the
 * stored "name" and wires two buttons. saveName sends the trimmed text with the stored "userid" to
 * updateUser. It writes the preference only after the server accepts the change, so the local name
 * matches what the server holds.
 */
package nl.tortatia.android.activities.settings;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;

import com.muddzdev.styleabletoast.StyleableToast;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.api.requests.UserUpdate;
import nl.tortatia.android.api.responses.AccountResponse;
import nl.tortatia.android.utils.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's full name, saves a changed name to the account, and logs out: RESULT_OK tells
 * the caller (MainActivity, request 5261) to clear the login.
 */
public class AccountSettingsActivity extends BaseToolbarActivity {

    @BindView(R.id.usernameEditText)
    EditText mUsernameEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_account_settings);

        setHomeAsUpEnabled(true);
        setTitle(R.string.account_settings);

        // An empty string is shown when no name has been stored yet.
        mUsernameEditText.setText(PrefUtils.get(this, "name", ""));

        findViewById(R.id.btnSaveName).setOnClickListener(v -> saveName());
        findViewById(R.id.btnLogout).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    private void saveName() {
        // Leading and trailing spaces are removed before sending; an empty field is sent as an
        // empty name.
        final String name = mUsernameEditText.getText().toString().trim();

        // A missing "userid" preference is sent as 0.
        getApi().getService().updateUser(PrefUtils.get(this, "userid", 0L), new UserUpdate(name))
                .enqueue(new Callback<AccountResponse>() {
                    @Override
                    public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                        AccountResponse account = response.body();
                        // A body with a code is the server's refusal, shown with its message.
                        if (account != null && account.code == null) {
                            // The preference takes the trimmed name captured before the call, only
                            // on success.
                            PrefUtils.save(AccountSettingsActivity.this, "name", name);
                            StyleableToast.makeText(AccountSettingsActivity.this,
                                    getString(R.string.data_saved), R.style.ConfirmationToast).show();
                        } else {
                            // For a non-2xx status Retrofit gives a null body, so the generic
                            // error message is shown.
                            StyleableToast.makeText(AccountSettingsActivity.this,
                                    account != null ? account.message : getString(R.string.unknown_error),
                                    R.style.WarningToast).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AccountResponse> call, Throwable t) {
                        // Network and conversion failures arrive here and get the same generic
                        // warning.
                        StyleableToast.makeText(AccountSettingsActivity.this,
                                getString(R.string.unknown_error), R.style.WarningToast).show();
                    }
                });
    }
}
