/*
 * Loads the user's report email and report interval from the server into a form and sends edited
 * values back after validation. onCreate starts the read request and fills the spinner from
 * R.array.periods. The FAB starts the validator; its success callback posts a ReportUpdate built
 * from the email text and the REPORT_PERIODS entry at the spinner's position. Spinner positions
 * and REPORT_PERIODS indices are treated as equal, so the array resource and this constant must
 * list the same periods in the same order. A non-null code in a response marks a server error, and
 * its message is shown in a warning toast.
 */
package nl.tortatia.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.muddzdev.styleabletoast.StyleableToast;

import java.util.Arrays;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.api.requests.ReportUpdate;
import nl.tortatia.android.api.responses.AccountResponse;
import nl.tortatia.android.api.responses.BaseResponse;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportSettingsActivity extends BaseToolbarActivity {

    @BindView(R.id.period_spinner)
    Spinner mPeriodSpinner;

    /**
     * Holds the report email, validated in order: first required, then email format, each failure
     * with its own message resource.
     */
    @BindView(R.id.usernameEditText)
    @Required(order = 1, messageResId = R.string.err_required_field)
    @Email(order = 2, messageResId = R.string.err_emailaddress)
    EditText mEmailEditText;

    /**
     * Values exchanged with the server; entry i must match position i of R.array.periods.
     */
    private static final String[] REPORT_PERIODS = {"Week", "Maand", "Kwartaal", "Halfjaar", "Jaar"};

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReportSettingsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_report);

        setHomeAsUpEnabled(true);
        setTitle(R.string.report);

        // The dialog stays up until readUser answers or fails, and each of those callbacks
        // dismisses it.
        LoadingDialogFragment.show(getSupportFragmentManager());

        // Sends user id 0 when none was saved.
        getApi().getService().readUser(PrefUtils.get(this, "userid", 0L))
                .enqueue(new Callback<AccountResponse>() {
                    @Override
                    public void onResponse(Call<AccountResponse> call,
                                           Response<AccountResponse> response) {

                        AccountResponse reportData = response.body();

                        LoadingDialogFragment.dismiss(getSupportFragmentManager());
                        if (reportData != null) {
                            // A null code means success; otherwise message carries the server's
                            // error text.
                            if (reportData.code == null) {
                                mEmailEditText.setText(reportData.getReportEmail());
                                // Maps the stored interval back to a spinner position by its index
                                // in REPORT_PERIODS; for example the third entry selects position
                                // 2.
                                mPeriodSpinner.setSelection(Arrays.asList(REPORT_PERIODS)
                                        .indexOf(reportData.getReportInterval()));
                            } else {
                                StyleableToast.makeText(ReportSettingsActivity.this,
                                        reportData.message, R.style.WarningToast).show();
                            }
                        } else {
                            StyleableToast.makeText(ReportSettingsActivity.this,
                                    getString(R.string.unknown_error), R.style.WarningToast).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AccountResponse> call, Throwable t) {
                        LoadingDialogFragment.dismiss(getSupportFragmentManager());
                        StyleableToast.makeText(ReportSettingsActivity.this,
                                getString(R.string.unknown_error), R.style.WarningToast).show();
                    }
                });

        // Retrofit on Android delivers callbacks on the main thread after onCreate returns, so
        // setSelection in the callback acts on a spinner that already has this adapter.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.periods,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPeriodSpinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The about item opens ReportAboutActivity; every item, this one included, still goes to
        // super.
        if (item.getItemId() == R.id.action_about) {
            ReportAboutActivity.start(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.fab)
    public void onClick() {
        // The result arrives in onValidationSucceeded or onValidationFailed below.
        getMValidator().validate();
    }

    /**
     * Sends the form without a loading dialog, and each outcome ends in a toast: a confirmation
     * when code is null, the server message otherwise, and a generic error on a null body or a
     * failure.
     */
    @Override
    public void onValidationSucceeded() {
        super.onValidationSucceeded();

        String email = mEmailEditText.getText().toString();
        // Example: spinner position 1 sends REPORT_PERIODS[1], the second period.
        String period = REPORT_PERIODS[mPeriodSpinner.getSelectedItemPosition()];

        getApi().getService().updateReportForUser(PrefUtils.get(this, "userid", 0L),
                new ReportUpdate(email, period)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                BaseResponse resp = response.body();

                // A null body, as Retrofit gives for non-2xx responses, shows the error toast.
                if (resp != null) {
                    if (resp.code == null) {
                        StyleableToast.makeText(ReportSettingsActivity.this,
                                getString(R.string.data_saved),
                                R.style.ConfirmationToast).show();
                    } else {
                        StyleableToast.makeText(ReportSettingsActivity.this, resp.message,
                                R.style.WarningToast).show();
                    }
                } else {
                    StyleableToast.makeText(ReportSettingsActivity.this,
                            getString(R.string.unknown_error), R.style.WarningToast).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                StyleableToast.makeText(ReportSettingsActivity.this,
                        getString(R.string.unknown_error), R.style.WarningToast).show();
            }
        });
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        super.onValidationFailed(failedView, failedRule);

        String message = failedRule.getFailureMessage();

        // An EditText gets focus and an inline error with the rule's message; any other view gets
        // a toast instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            StyleableToast.makeText(this, message, R.style.WarningToast).show();
        }
    }
}
