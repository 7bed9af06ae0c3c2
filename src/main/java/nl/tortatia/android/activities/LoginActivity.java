/*
 * Signs a user in and prepares local state for that user. onCreate clears the stored session,
 * compensation and vehicle preferences. The login button validates email and password, then a
 * chain of nested calls runs in strict order: token request, user read (saving session and account
 * details to preferences), OS version report, car list fetch with local car sync, and a full sync.
 * Each step starts only inside the previous step's callback; every onFailure, and a missing login
 * or account body, dismisses the loading dialog and shows a warning toast. When the full sync
 * reports back, the onboarding state is stored and the activity finishes with RESULT_OK.
 */
package nl.tortatia.android.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDoneException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.muddzdev.styleabletoast.StyleableToast;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.api.SyncHelper;
import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.api.requests.UserOsUpdate;
import nl.tortatia.android.api.responses.AccountResponse;
import nl.tortatia.android.api.responses.CarResponse;
import nl.tortatia.android.api.responses.LoginResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.PrefUtils;
import nl.tortatia.android.utils.ProgressIndex;
import nl.tortatia.android.utils.ThreadUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseToolbarActivity {
    @BindView(R.id.usernameEditText)
    @Required(order = 1, messageResId = R.string.err_required_field)
    @Regex(order = 2, pattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}", messageResId = R.string.err_emailaddress)
    EditText mUsernameEditText;

    @BindView(R.id.passwordEditText)
    @Required(order = 3, messageResId = R.string.err_required_field)
    @Password(order = 4)
    EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login);
        setHomeAsUpEnabled(true);
        setTitle(R.string.login);

        //Resetting shared preferences
        PrefUtils.remove(this, "Vergoeding_ZAK");
        // These keys are cleared each time the screen is created. The name, is_business_license,
        // expiration_date and onboarding_state keys are not in this list; they are only
        // overwritten by a later successful login.
        PrefUtils.remove(this, "Vergoeding_WW");
        PrefUtils.remove(this, PrefUtils.getVehicleKey(this));
        PrefUtils.remove(this, "userid");
        PrefUtils.remove(this, "email");
        PrefUtils.remove(this, "expires");
        PrefUtils.remove(this, "token");
        PrefUtils.remove(this, "auto_calc");
        PrefUtils.remove(this, "license_expired_shown");
    }


    @OnClick({R.id.loginButton, R.id.forgotPass})
    public void onClick(View v) {
        // One handler serves both bound views, and the clicked view's id picks the action.
        switch (v.getId()) {
            case R.id.loginButton:
                getMValidator().validate();
                break;
            case R.id.forgotPass:
                // Forgot password opens the reset page in the in-app web screen; no API call is
                // made.
                WebActivity.start(this, "https://www.ride-app.example/Security/lostpassword");
                break;

        }
    }


    /**
     * Hides the keyboard for whichever view has focus. With no focused view there is no window
     * token, so nothing happens. Any exception is printed and swallowed, so a keyboard problem
     * cannot stop the login.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValidationSucceeded() {
        super.onValidationSucceeded();

        // The username is sent as typed, without trimming, and is later stored unchanged as the
        // email preference.
        final String username = mUsernameEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();
        hideSoftKeyboard();
        LoadingDialogFragment.show(getSupportFragmentManager());
        getApi().getService().getAuthenticationToken(username,
                password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // body() is null for a non-2xx reply. With a body, result false means the
                // credentials were refused. Both cases reach the wrong-credentials toast below.
                final LoginResponse loginResponse = response.body();

                if (loginResponse != null && loginResponse.result) {
                    // The token goes to the API client before readUser so that the following calls
                    // can use it. It reaches preferences only once the account read returns a
                    // body.
                    getApi().setAuthToken(loginResponse.token);
                    getApi().getService().readUser(loginResponse.userID).enqueue(new Callback<AccountResponse>() {
                        @Override
                        public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                            AccountResponse result = response.body();
                            if (result != null) {
                                // Preferences are written only once the account read returns a
                                // body, so a failed read leaves the session keys cleared in
                                // onCreate unset.
                                PrefUtils.save(LoginActivity.this, "Vergoeding_ZAK",
                                        result.getCompensationBusiness());
                                PrefUtils.save(LoginActivity.this, "Vergoeding_WW",
                                        result.getCompensationCommute());
                                PrefUtils.save(LoginActivity.this, "token", loginResponse.token);
                                PrefUtils.save(LoginActivity.this, "userid", loginResponse.userID.longValue());
                                PrefUtils.save(LoginActivity.this, "expires", loginResponse.expire.longValue());
                                PrefUtils.save(LoginActivity.this, "email", username);
                                PrefUtils.save(getApplicationContext(), "is_business_license", result.hasBusinessLicense());
                                PrefUtils.save(LoginActivity.this, "name", result.getName());
                                PrefUtils.saveDate(LoginActivity.this, "expiration_date", result.getExpirationDate());

                                // Read back from the preference just written. It is final so the
                                // nested callbacks can capture it.
                                final long userId = PrefUtils.get(LoginActivity.this, "userid", 0L);
                                // Update OS version of user
                                getApi().getService()
                                        .updateUserOsVersion(userId, new UserOsUpdate(Build.VERSION.RELEASE,
                                                "1.3.4"))
                                        .enqueue(new Callback<AccountResponse>() {
                                            @Override
                                            public void onResponse(Call<AccountResponse> call,
                                                                   Response<AccountResponse> response) {
                                                // Runs on any HTTP reply to the OS report,
                                                // successful or not; only onFailure stops the chain
                                                // there.
                                                getApi().getService().getCarsForUser(loginResponse.userID).enqueue(new Callback<ArrayList<CarResponse>>() {
                                                    @Override
                                                    public void onResponse(Call<ArrayList<CarResponse>> call, Response<ArrayList<CarResponse>> response) {
                                                        // Stays false both when the body is missing and when
                                                        // the server list is empty, and it later picks the
                                                        // onboarding step.
                                                        boolean carsFromServer = false;
                                                        if (response.body() != null) {
                                                            carsFromServer = !response.body().isEmpty();
                                                            //Sync cars
                                                            List<Car> currentLocalCars = new Select().from(Car.class).where(Condition.column("userId").eq(Long.valueOf(userId))).queryList();
                                                            // Reconciles the server's car list with this user's
                                                            // local cars.
                                                            SyncHelper.INSTANCE.handleCarsSync(response.body(), currentLocalCars, userId);
                                                            // Set initial vehicle for user if 1 vehicle is returned
                                                            if (response.body().size() == 1) {
                                                                // Exactly one server car becomes the selected
                                                                // vehicle; for example, a list holding only car 7
                                                                // stores 7 under the vehicle key. With zero or
                                                                // several cars, no vehicle is chosen here.
                                                                PrefUtils.save(LoginActivity.this, PrefUtils.getVehicleKey(LoginActivity.this), response.body().get(0).id.longValue());
                                                            }
                                                        }

                                                        try {
                                                            // Check if vehicle from prefs exists in local db
                                                            long currentVehicleId = PrefUtils.get(LoginActivity.this, PrefUtils.getVehicleKey(LoginActivity.this), -1L);
                                                            // The vehicle key is removed only when no local car
                                                            // has the stored id and the server returned an empty
                                                            // list; a missing body skips the removal. Example:
                                                            // nothing stored gives -1, no car has id -1, and an
                                                            // empty list leads to removal.
                                                            if (new Select().from(Car.class).where(Condition.column("id").eq(Long.valueOf(currentVehicleId))).count() <= 0
                                                                    && response.body() != null && response.body().size() <= 0) {
                                                                PrefUtils.remove(LoginActivity.this, PrefUtils.getVehicleKey(LoginActivity.this));
                                                            }
                                                        } catch (SQLiteDoneException ex) {
                                                                /* Ignore error */
                                                        }

                                                        // Perform full sync
                                                        performFullSync(carsFromServer);
                                                    }

                                                    @Override
                                                    public void onFailure(Call<ArrayList<CarResponse>> call, Throwable t) {
                                                        LoadingDialogFragment.dismiss(getSupportFragmentManager());
                                                        StyleableToast.makeText(LoginActivity.this, getString(R.string.unknown_error),
                                                                R.style.WarningToast).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Call<AccountResponse> call, Throwable t) {
                                                LoadingDialogFragment.dismiss(getSupportFragmentManager());
                                                StyleableToast.makeText(LoginActivity.this, getString(R.string.unknown_error),
                                                        R.style.WarningToast).show();
                                            }
                                        });

                            } else {
                                StyleableToast.makeText(LoginActivity.this, getString(R.string.unknown_error),
                                        R.style.WarningToast).show();
                                LoadingDialogFragment.dismiss(getSupportFragmentManager());
                            }
                        }

                        @Override
                        public void onFailure(Call<AccountResponse> call, Throwable t) {
                            LoadingDialogFragment.dismiss(getSupportFragmentManager());
                            StyleableToast.makeText(LoginActivity.this, getString(R.string.unknown_error),
                                    R.style.WarningToast).show();
                        }
                    });
                } else {
                    LoadingDialogFragment.dismiss(getSupportFragmentManager());
                    StyleableToast.makeText(LoginActivity.this, "De ingevoerde inloggegevens zijn incorrect",
                            R.style.WarningToast).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                LoadingDialogFragment.dismiss(getSupportFragmentManager());
                StyleableToast.makeText(LoginActivity.this, getString(R.string.unknown_error),
                        R.style.WarningToast).show();
            }
        });
    }

    /**
     * Starts the full sync, passing true as its second argument. The callback switches to the UI
     * thread before touching preferences, the dialog and finish. The sync result is not inspected,
     * so the screen finishes whatever it reports.
     */
    private void performFullSync(final boolean carsFromServer) {
        SyncManager.sync(syncResult -> ThreadUtils.runOnUiThread(() -> {
            // No server cars, or no car body at all, sends onboarding to ADD_VEHICLE; otherwise
            // onboarding starts at INITIAL.
            if (!carsFromServer) {
                PrefUtils.save(LoginActivity.this, "onboarding_state", ProgressIndex.ADD_VEHICLE.ordinal());
            } else {
                PrefUtils.save(LoginActivity.this, "onboarding_state", ProgressIndex.INITIAL.ordinal());
            }
            LoadingDialogFragment.dismiss(getSupportFragmentManager());
            Intent result = new Intent();
            result.putExtra("key_extra_after_login_screen", true);
            // The result is set before finish() so that the caller receives RESULT_OK with the
            // key_extra_after_login_screen flag.
            setResult(RESULT_OK, result);
            finish();
        }), true);
    }

}
