/*
 * Checks the screens reached from the main screen's settings tab for a TestServer account signed
 * in during setup. settingsTab builds MainActivity and switches to the tab, and open taps a row
 * there and builds the activity it starts. Each settingsTab call replaces the field main, so the
 * shadow reads that follow refer to the latest MainActivity. Helpers lay out RecyclerViews so rows
 * exist, read the address a WebActivity loaded, and fetch the account from the server to compare
 * saved values.
 */
package nl.tortatia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.tortatia.android.Constants;
import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.list.ManageSyncRidesActivity;
import nl.tortatia.android.activities.settings.ReportAboutActivity;
import nl.tortatia.android.activities.settings.ReportSettingsActivity;
import nl.tortatia.android.activities.settings.TermsActivity;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.responses.AccountResponse;
import nl.tortatia.android.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(TortatiaTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    /**
     * User id returned by signIn, used to read the account back from the server.
     */
    private long userId;
    /**
     * Set by settingsTab; null until a test calls it.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        userId = TestServer.signIn(app);
    }

    /** The main screen's settings tab, as the user opens it. */
    private View settingsTab() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).setCurrentItem(2);
        // Tab content appears after the switch, so the wait is on a row inside it.
        TestServer.waitFor(() -> main.findViewById(R.id.llPreferences) != null);
        return main.findViewById(R.id.container);
    }

    /** Taps a row of the settings tab and starts the screen it opens. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        settingsTab().findViewById(row).performClick();
        // A plain start, not for a result; the asserted class fails the test early if the row
        // opens something else.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Rows get view holders only once laid out, so the list is measured and laid out at 480 by
     * 1600 pixels first; a position outside that area has no holder and gives null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** The address the click on {@code view} opens in WebActivity, after WebActivity loaded it. */
    private static String webPage(Activity from, int view) {
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // WebActivity loads its address during setup, so the last loaded URL is the page the click
        // asked for.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private AccountResponse account() throws Exception {
        return TortatiaAPI.getInstance().getService().readUser(userId).execute().body();
    }

    @Test
    public void aSwitchAndARouteSelectionTypeAreStoredAndShown() {
        PreferencesActivity prefs = open(R.id.llPreferences, PreferencesActivity.class);
        RecyclerView rv = prefs.findViewById(R.id.recyclerView);
        // The list shows seven rows; positions 2, 3 and 5 are the ones read below.
        assertEquals(7, rv.getAdapter().getItemCount());
        // the defaults its readers use: navigation switch on, automatic extra info off
        assertTrue(((CheckBox) row(rv, 3).itemView.findViewById(android.R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(rv, 2).itemView.findViewById(android.R.id.checkbox)).isChecked());

        // a second tap before the list is redrawn is dropped
        View navigation = row(rv, 3).itemView;
        navigation.performClick();
        navigation.performClick();
        // Only one toggle took effect: the switch, on by default, is now off both in preferences
        // and in the redrawn row.
        assertFalse(PrefUtils.get(app, PrefUtils.SHOW_NAV_SWITCH, true));
        assertFalse(((CheckBox) row(rv, 3).itemView.findViewById(android.R.id.checkbox)).isChecked());

        String[] options = app.getResources().getStringArray(R.array.arr_route_selection);
        // Row 5 opens a sheet listing every route selection option.
        row(rv, 5).itemView.performClick();
        RecyclerView sheet = prefs.findViewById(R.id.rvItems);
        assertEquals(options.length, sheet.getAdapter().getItemCount());
        row(sheet, 5).itemView.performClick();
        // Option 5 is stored by index and turns AUTO_CALC off; option 2 below turns it on, so the
        // flag follows which option is picked.
        assertEquals(5, (int) PrefUtils.get(app, PrefUtils.ROUTE_SELECTION_TYPE, 0));
        assertFalse(PrefUtils.get(app, PrefUtils.AUTO_CALC, true));
        assertTrue(((TextView) row(rv, 5).itemView.findViewById(android.R.id.text2)).getText().toString()
                .contains(options[5]));
        // The sheet closes after a pick.
        assertNull(prefs.findViewById(R.id.rvItems));

        row(rv, 5).itemView.performClick();
        row((RecyclerView) prefs.findViewById(R.id.rvItems), 2).itemView.performClick();
        assertEquals(2, (int) PrefUtils.get(app, PrefUtils.ROUTE_SELECTION_TYPE, 0));
        assertTrue(PrefUtils.get(app, PrefUtils.AUTO_CALC, false));
    }

    @Test
    public void theReportAddressIsReadValidatedAndSavedOnTheServer() throws Exception {
        ReportSettingsActivity report = open(R.id.llReport, ReportSettingsActivity.class);
        EditText email = report.findViewById(R.id.usernameEditText);
        Spinner period = report.findViewById(R.id.period_spinner);
        // The current address comes from the server, so the field is read once it is filled.
        TestServer.waitFor(() -> email.getText().length() > 0);
        assertEquals(PrefUtils.get(app, PrefUtils.EMAIL, ""), email.getText().toString());
        // Position 1 is the period shown for this account before any change.
        assertEquals(1, period.getSelectedItemPosition());
        // The loading dialog is gone once the read is handled.
        assertNull(report.getSupportFragmentManager().findFragmentByTag("loading_dialog"));

        email.setText("geen-adres");
        report.findViewById(R.id.fab).performClick();
        TestServer.waitFor(() -> true);
        // An invalid address sets an error on the field and sends nothing: the server still holds
        // the old report address, equal to the signed-in email.
        assertEquals(app.getString(R.string.err_emailaddress), email.getError().toString());
        assertEquals(PrefUtils.get(app, PrefUtils.EMAIL, ""), account().getReportEmail());

        email.setText("rapport@example.nl");
        period.setSelection(2);
        report.findViewById(R.id.fab).performClick();
        // The data_saved toast is the sign that the server accepted the save.
        TestServer.waitFor(() -> app.getString(R.string.data_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rapport@example.nl", account().getReportEmail());
        // Spinner position 2 is saved on the server as the interval Kwartaal.
        assertEquals("Kwartaal", account().getReportInterval());

        shadowOf(report).clickMenuItem(R.id.action_about);
        assertEquals(ReportAboutActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedReportReadStillClosesTheLoadingDialog() {
        // A token the server refuses makes the report read fail; the loading dialog must still
        // close, leaving the field empty.
        PrefUtils.save(app, PrefUtils.TOKEN, "expired");
        ReportSettingsActivity report = open(R.id.llReport, ReportSettingsActivity.class);
        TestServer.waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        assertEquals("", ((EditText) report.findViewById(R.id.usernameEditText)).getText().toString());
        // The failed read shows the unknown-error toast.
        TestServer.waitForEquals(app.getString(R.string.unknown_error), ShadowToast::getTextOfLatestToast);

        // a refused save says so too
        ShadowToast.reset();
        ((EditText) report.findViewById(R.id.usernameEditText)).setText("rapport@example.nl");
        // A save with the same refused token also ends in the unknown-error toast.
        report.findViewById(R.id.fab).performClick();
        TestServer.waitForEquals(app.getString(R.string.unknown_error), ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void theServersLicenceIsExpiredOnTheMainScreenAndTheLicenceScreenWhichLinksToRenewal() throws Exception {
        // The account's licence is expired on the server, so the main screen must show the expired
        // dialog.
        settingsTab();
        TestServer.waitFor(() -> expiredDialog() != null);
        AHBottomNavigation nav = main.findViewById(R.id.bottomNavigation);
        // Tab 2 carries a ! badge for the expired licence.
        assertEquals("!", ((TextView) nav.getViewAtPosition(2)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivExpirationState).getVisibility());

        shadowOf(main).clearNextStartedActivities(); // the ride form's location permission request
        ((AlertDialog) expiredDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> true);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The dialog's positive button opens UserLicenseActivity.
        assertEquals(UserLicenseActivity.class.getName(), next.getComponent().getClassName());
        UserLicenseActivity licence = Robolectric.buildActivity(UserLicenseActivity.class, next).setup().get();
        TextView expiration = licence.findViewById(R.id.tvExpiration);
        // Formatted with the device locale, as the expiration line on the screen is.
        String date = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
                .format(PrefUtils.getDate(app, PrefUtils.EXPIRATION_DATE, null));
        assertEquals(app.getString(R.string.was_valid_until_format, date), expiration.getText().toString());
        // The expiration line is drawn in the red badge colour.
        assertEquals(ContextCompat.getColor(app, R.color.badge_red), expiration.getCurrentTextColor());

        // The renewal page address is built from the current token.
        assertEquals(Constants.INSTANCE.getLicenseRenewUrl(PrefUtils.get(app, PrefUtils.TOKEN, "")),
                webPage(licence, R.id.btnRenewal));

        // the ride form's favourite rides show the expired screen, whose middle button opens the licence
        ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).setCurrentItem(0);
        TestServer.waitFor(() -> main.findViewById(R.id.rides_button) != null);
        // Cleared so the next started activity is the one the rides button opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rides_button).performClick();
        Activity rides = Robolectric.buildActivity(ManageSyncRidesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        rides.findViewById(R.id.btnRenewal).performClick();
        assertEquals(UserLicenseActivity.class.getName(),
                shadowOf(rides).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Scans every dialog shown so far and returns the first still showing whose message view has
     * the expired-licence text; dialogs without a message view are skipped, and null means none is
     * up yet.
     */
    private Dialog expiredDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null
                    && app.getString(R.string.license_expired_message).contentEquals(message.getText())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void termsAboutVersionInfoAndInfoOpenTheirPagesAndRateOpensTheStore() {
        TermsActivity terms = open(R.id.llTerms, TermsActivity.class);
        // Each of these screens opens a fixed page in WebActivity.
        assertEquals("https://www.appvendor.example/algemene-voorwaarden", webPage(terms, R.id.website_button));
        VersionInfoActivity version = open(R.id.llVersionInfo, VersionInfoActivity.class);
        assertEquals("https://www.rides.example/mijn-mening", webPage(version, R.id.btnShareOpinion));
        // ReportAboutActivity and InfoActivity are built directly, without going through a
        // settings row.
        ReportAboutActivity about = Robolectric.buildActivity(ReportAboutActivity.class).setup().get();
        assertEquals("http://appvendor.example", webPage(about, R.id.website_button));
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("http://company.example", webPage(info, R.id.website_button));

        // Rate starts a market link with the app's package name.
        settingsTab().findViewById(R.id.llRate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
