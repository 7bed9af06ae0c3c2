/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar and one container that holds a
 * ride-edit, rides-list or settings fragment at a time. The bottom bar's tab callback and a few
 * public open methods swap the fragment through replaceFragment, which also keeps currentFragment
 * for later casts. onStart drives the background work: a sync, an account fetch and a local
 * private-km check, whose async callbacks return to update badges and show dialogs. The flags
 * anotherActivityWasStarted, afterLoginScreen and isActivityVisible decide when that work runs and
 * when dialogs may appear. Dialogs are shown only between onStart and onStop.
 */
package nl.tortatia.android.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.aurelhubert.ahbottomnavigation.notification.AHNotification
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Select
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_main.*
import nl.tortatia.android.Constants
import nl.tortatia.android.R
import nl.tortatia.android.adapters.CarListAdapter
import nl.tortatia.android.api.SyncManager
import nl.tortatia.android.api.responses.AccountResponse
import nl.tortatia.android.content.UserLicenseState
import nl.tortatia.android.content.models.Car
import nl.tortatia.android.content.models.MonthReport
import nl.tortatia.android.fragments.MyRidesFragment
import nl.tortatia.android.fragments.RideEditFragment
import nl.tortatia.android.fragments.SettingsFragment
import nl.tortatia.android.utils.AccountInfoReceivedEvent
import nl.tortatia.android.utils.NetworkUtils
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.ThreadUtils
import nl.tortatia.android.utils.VehicleSelectedEvent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This activity is a core of the app, it has a header, footer navigation and a container for
 * fragments. On the footer there is a navigation between available
 * fragments. Three fragments inhabit the main container:
 * 1) RideEditFragment
 * 2) MyRidesFragment
 * 3) SettingsFragment
 */

class MainActivity : BaseToolbarActivity(){
    /**
     * Set together with every fragment transaction so that permission results, activity results
     * and sync callbacks reach the fragment that is on screen.
     */
    private var currentFragment: Fragment? = null
    /**
     * Set just before launching another screen so the next onStart skips sync and account fetch
     * once; onStart or the expired-license branch clears it again.
     */
    var anotherActivityWasStarted = false
    /**
     * True only between onStart and onStop; all dialog builders check it so no dialog is shown
     * while the activity is stopped.
     */
    private var isActivityVisible = false

    /**
     * Share of the annual private-km border that would be reached by today if it were spread
     * evenly over the year; for example on day 73 it is 73/365, one fifth of
     * Constants.BORDER_ANNUAL_PRIVATE_KM. It is computed once, when the activity is constructed,
     * so it does not advance if the activity lives past midnight.
     */
    private val currentNominalPrivateKm =
            (DateTime.now().dayOfYear * Constants.BORDER_ANNUAL_PRIVATE_KM) / 365f
    /**
     * Saved in onSaveInstanceState and restored in onCreate so a recreated activity keeps knowing
     * that a sync has already finished.
     */
    var initialSyncComplete = false
    /**
     * True only for the first onStart after login, which then skips the sync and only asks the
     * ride-edit fragment for its mileage.
     */
    private var afterLoginScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the flag is ready before any setup that the base class may
        // run.
        afterLoginScreen = intent?.getBooleanExtra("key_extra_after_login_screen", false) ?: false
        super.onCreate(savedInstanceState, R.layout.activity_main)

        initialSyncComplete = savedInstanceState?.getBoolean(KEY_SYNC_COMPLETE) ?: false

        setToolbarClickListener()
        setupBottomNavigation()

        // When the stored auto_calc value is false, route_selection_type is forced to 5.
        if (PrefUtils.get(this, "auto_calc",true) == false) {
            PrefUtils.save(this, "route_selection_type", 5)
        }

        // The stored token is applied here, before onStart sends any request through api.
        api.setAuthToken(PrefUtils.get(this, "token", ""))

        // On recreation the fragment manager restores the container, so a fresh fragment is added
        // only on first creation; otherwise the restored one becomes the current fragment.
        if (savedInstanceState == null) {
            replaceFragment(RideEditFragment())
        } else {
            currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        }
    }

    private fun setToolbarClickListener() {
        val llTitle = findViewById<LinearLayout>(R.id.llTitle)
        llTitle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadCarsAndShowBottomSheet()
            }
        })
    }

    /**
     * Queries the cars of the stored user id, or -1 when none is stored, on a background
     * transaction, then offers them in a bottom sheet.
     */
    private fun loadCarsAndShowBottomSheet() {
        val userId = PrefUtils.get(this@MainActivity, "userid", -1L)
        Select().from(Car::class.java)
                .where(Condition.column("userId").eq(userId))
                .async()
                .queryList(object : TransactionListenerAdapter<List<Car>>() {
                    override fun onResultReceived(carsList: List<Car>?) {
                        super.onResultReceived(carsList)

                        val carAdapter = CarListAdapter(carsList, false)
                        carAdapter.setOnItemClickListener(object: CarListAdapter.OnItemClickListener{
                            override fun onItemClick(itemView: View, car: Car, pos: Int) {
                                // Picking a car stores its id, resets local_ride_start to -1 and
                                // posts VehicleSelectedEvent, so listeners see the new vehicle
                                // only after it is saved.
                                PrefUtils.save(this@MainActivity, PrefUtils.getVehicleKey(this@MainActivity), car.id)
                                PrefUtils.save(this@MainActivity, "local_ride_start", -1L)
                                EventBus.getDefault().post(VehicleSelectedEvent(car))
                                dismissBottomSheet()
                            }
                        })

                        // The sheet opens only for a non-null result; an empty list still opens
                        // it.
                        carsList?.let {
                            showBottomSheet(carAdapter)
                        }
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        isActivityVisible = true
        // The private-km check runs on every start, with or without network.
        checkLocalPrivateKmStatus()
        if (NetworkUtils.isNetworkConnected(this)) {
            // Returning from a screen launched by this activity skips the whole network refresh
            // once and clears the flag.
            if (!anotherActivityWasStarted) {
                if (!afterLoginScreen) {
                    SyncManager.sync(object : SyncManager.SyncListener {
                        override fun syncComplete(anyRidesUploaded: Boolean) {
                            ThreadUtils.runOnUiThread(Runnable { 
                                this@MainActivity.syncComplete(anyRidesUploaded)
                            })
                        }
                    }, false)
                } else {
                    afterLoginScreen = false
                    val handler = Handler()
                    // Posting to the handler defers the mileage request until after the current
                    // start work, when currentFragment has been set by onCreate.
                    handler.post(Runnable { 
                        (currentFragment as? RideEditFragment)?.getMileage()
                    })
                }
                getAccountInfo()
                // With private-ride management switched off, the my-rides badge is cleared.
                if (!PrefUtils.get(this, "max_500km_private_manager", true)) {
                    hideBadge(FRAGMENT_MY_RIDES)
                }
            } else {
                anotherActivityWasStarted = false
            }
        }
    }

    override fun onStop() {
        isActivityVisible = false
        super.onStop()
    }

    /**
     * Fetches account info from the server
     */
    private fun getAccountInfo() {
        val userid = PrefUtils.get(this@MainActivity, "userid", -1L)

        // On a non-null body the account values are saved first, then AccountInfoReceivedEvent is
        // posted and the license check runs on the fresh values. A null body does nothing; a
        // failure still runs the license check on the values saved earlier.
        api.service.readUser(userid).enqueue(object : Callback<AccountResponse> {
            override fun onResponse(call: Call<AccountResponse>, response: Response<AccountResponse>) {
                val body = response.body()
                if (body != null) {
                    PrefUtils.save(this@MainActivity, "Vergoeding_ZAK", body.compensationBusiness)
                    PrefUtils.save(this@MainActivity, "Vergoeding_WW", body.compensationCommute)
                    PrefUtils.saveDate(this@MainActivity, "expiration_date", body.getExpirationDate())
                    PrefUtils.save(this@MainActivity, "is_business_license", body.hasBusinessLicense())
                    PrefUtils.save(this@MainActivity, "name", body.name)
                    EventBus.getDefault().post(AccountInfoReceivedEvent(body.getExpirationDate(), body.hasBusinessLicense()))
                    checkUserLicenseState()
                }
            }

            override fun onFailure(call: Call<AccountResponse>, t: Throwable) {
                checkUserLicenseState()
            }
        })
    }

    /**
     * Checks user's license state, if it expires soon or already expired starts showing the badge
     * with an exclamation mark. If it expired it also shows a dialog, unless another activity
     * was just started.
     */
    private fun checkUserLicenseState() {
        // Works only from stored preferences, so it gives the same result after a failed fetch;
        // with no stored expiration date it leaves the settings badge unchanged.
        val expirationDate = PrefUtils.getDate(this, "expiration_date", null)
        val isBusinessLicense = PrefUtils.get(this, "is_business_license", false)

        if (expirationDate != null) {
            when (UserLicenseState.getLicenseState(expirationDate, isBusinessLicense)) {
                // expired
                3 -> {
                    // A pending flag from a launched screen suppresses the expired dialog once and
                    // is cleared here, which also keeps onStart from skipping the next refresh.
                    if (!anotherActivityWasStarted) {
                        showLicenseExpiredDialog()
                    } else {
                        anotherActivityWasStarted = false
                    }
                    showBadge(FRAGMENT_SETTINGS, ContextCompat.getColor(this, R.color.badge_red))
                }
                // expires soon
                2 -> {
                    // license_expired_shown is set when the expired dialog is shown; the first
                    // check that no longer finds the license expired shows the thanks dialog once
                    // and clears the flag. The flag is cleared even when the activity is hidden
                    // and the dialog is therefore not shown.
                    val hasExpiredDialogBeenShown = PrefUtils.get(this, "license_expired_shown", false)

                    if (hasExpiredDialogBeenShown) {
                        showThanksForPurchaseDialog()
                        PrefUtils.save(this, "license_expired_shown", false)
                    }

                    showBadge(FRAGMENT_SETTINGS, ContextCompat.getColor(this, R.color.orange_warning))
                }
                else -> {
                    val hasExpiredDialogBeenShown = PrefUtils.get(this, "license_expired_shown", false)

                    if (hasExpiredDialogBeenShown) {
                        showThanksForPurchaseDialog()
                        PrefUtils.save(this, "license_expired_shown", false)
                    }

                    hideBadge(FRAGMENT_SETTINGS)
                }
            }
        }
    }

    /**
     * Shows the over-border warning when the current sum is above today's share, for example 120
     * km on day 73 against one fifth of the border; otherwise it shows the year, the current sum
     * and the rounded share.
     */
    private fun showPrivateKmStatusDialog(privateKmCurrent: Int) {
        val messageBody = if (privateKmCurrent > currentNominalPrivateKm) {
            getString(R.string.private_distance_warning)
        } else {
            getString(R.string.your_private_distance_is_format, DateTime.now().year, privateKmCurrent, currentNominalPrivateKm.roundToInt())
        }

        if (isActivityVisible) {
            AlertDialog.Builder(this)
                    .setMessage(messageBody)
                    .setPositiveButton(R.string.show_me, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            openMyRidesFragmentAnnualOverview()
                        }
                    })
                    .setNegativeButton(R.string.close, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            //close the dialog
                        }
                    })
                    .show()

            //save timestamp
            PrefUtils.save(this@MainActivity, "private_km_dialog_shown_timestamp", DateTime.now().millis)
        }
    }

    /**
     * Displays a dialog with message that user's license expired. Allows user to go to purchase
     */
    private fun showLicenseExpiredDialog() {
        if (isActivityVisible) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.user_license)
                    .setMessage(R.string.license_expired_message)
                    .setPositiveButton(R.string.show_me, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            openUserLicence()
                        }
                    })
                    .setNegativeButton(R.string.no_remind_me_later, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            //close the dialog
                        }
                    })
                    .show()
            // Saved only when the dialog was shown; checkUserLicenseState reads this flag to show
            // the thanks dialog later.
            PrefUtils.save(this, "license_expired_shown", true)
        }
    }

    private fun showThanksForPurchaseDialog() {
        if (isActivityVisible) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.thanks_for_your_purchase)
                    .setMessage(R.string.user_licence_updated)
                    .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            //close the dialog
                        }
                    })
                    .show()
        }
    }

    /**
     * Puts a "!" notification on the given tab, coloured when a colour is passed.
     */
    private fun showBadge(fragmentId: Int, color: Int? = null) {
        val badgeBuilder = AHNotification.Builder().setText("!")
        if (color != null) {
            badgeBuilder.setBackgroundColor(color)
        }
        val notification = badgeBuilder.build()

        bottomNavigation.setNotification(notification, fragmentId)
    }

    private fun hideBadge(fragmentId: Int) {
        // Setting an empty notification text clears the badge on that tab.
        bottomNavigation.setNotification("", fragmentId)
    }

    private fun setupBottomNavigation() {
        val adapter = AHBottomNavigationAdapter(this, R.menu.navigation)
        // The listener is attached before the adapter fills the bar from the menu resource.
        bottomNavigation.setOnTabSelectedListener(mOnTabSelectedListener)
        bottomNavigation.accentColor = ResourcesCompat.getColor(resources, R.color.primary, null)
        adapter.setupWithBottomNavigation(bottomNavigation)
    }

    private fun openMyRidesFragmentAnnualOverview() {
        // Passing false selects the tab without running the tab callback, so the rides fragment
        // with argument 2 is placed here instead of the listener's default instance.
        bottomNavigation?.setCurrentItem(FRAGMENT_MY_RIDES, false)
        replaceFragment(MyRidesFragment.newInstance(2))
    }

    fun openRideEditFragment() {
        // Changing the current item runs the tab callback, which swaps in a new fragment.
        bottomNavigation?.currentItem = FRAGMENT_ADD_RIDES
    }

    fun openVersionInfo() {
        bottomNavigation?.currentItem = FRAGMENT_SETTINGS
        // Both openers set the flag before launching, so the next onStart does not refresh or show
        // the expired dialog.
        anotherActivityWasStarted = true
        startActivity<VersionInfoActivity>()
    }

    fun openUserLicence() {
        bottomNavigation?.currentItem = FRAGMENT_SETTINGS
        anotherActivityWasStarted = true
        startActivity<UserLicenseActivity>()
    }

    private val mOnTabSelectedListener = object : AHBottomNavigation.OnTabSelectedListener {
        // Only a change to another tab swaps the fragment and returns true; reselecting the
        // current tab, or a position with no branch, returns false. Every swap builds a new
        // fragment instance.
        override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
            if (position != bottomNavigation.currentItem){
                when (position) {
                    FRAGMENT_ADD_RIDES -> {
                        replaceFragment(RideEditFragment())
                        return true
                    }
                    FRAGMENT_MY_RIDES -> {
                        replaceFragment(MyRidesFragment.newInstance())
                        return true
                    }
                    FRAGMENT_SETTINGS -> {
                        replaceFragment(SettingsFragment())
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * currentFragment is updated before the commit runs, so casts see the new fragment at once.
     * commitAllowingStateLoss lets the swap happen even from async callbacks or dialog clicks that
     * arrive after the state was saved.
     */
    private fun replaceFragment(newFragment: Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()

        currentFragment = newFragment

        transaction.replace(R.id.container, newFragment)
                .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After a successful logout the stored account keys are removed, the start screen is
        // opened and this activity finishes. Every other result is forwarded to the current
        // fragment.
        if (requestCode == CODE_REQUEST_LOGOUT && resultCode == Activity.RESULT_OK) {
            PrefUtils.remove(this, "userid")
            PrefUtils.remove(this, "email")
            PrefUtils.remove(this, "expires")
            PrefUtils.remove(this, "token")
            PrefUtils.remove(this, "license_expired_shown")
            PrefUtils.remove(this, "Vergoeding_ZAK")
            PrefUtils.remove(this, "Vergoeding_WW")
            anotherActivityWasStarted = true
            startActivity<StartActivity>()
            finish()
        } else {
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called on the UI thread from the sync listener. When rides were uploaded and the activity is
     * visible, mileage is requested only after the user confirms the dialog; otherwise it is
     * requested at once.
     */
    fun syncComplete(anyRidesUploaded: Boolean) {
        initialSyncComplete = true
        if (anyRidesUploaded && !isFinishing && isActivityVisible) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.sync_complete)
                    .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                        (currentFragment as? RideEditFragment)?.getMileage()
                    })
                    .show()
        } else {
            (currentFragment as? RideEditFragment)?.getMileage()
        }
        // The private-km check runs again because the synced data may have changed the local month
        // reports.
        checkLocalPrivateKmStatus()
    }

    private fun checkLocalPrivateKmStatus() {
        // The default is true, so private-ride management counts as on until the user turns it
        // off.
        val isPrivateRidesManagement = PrefUtils.get(this, "max_500km_private_manager", true)

        if (isPrivateRidesManagement) {
            //get private km
            fetchCurrentLocalPrivateKmSum { privateKmCurrent: Int ->                
                val currentYearlyNominalPrivateKm = (privateKmCurrent.toFloat() / DateTime.now().dayOfYear) * 365
                //add notification badge
                if (currentYearlyNominalPrivateKm > Constants.BORDER_ANNUAL_PRIVATE_KM) {
                    showBadge(FRAGMENT_MY_RIDES, ContextCompat.getColor(this, R.color.badge_red))
                } else {
                    hideBadge(FRAGMENT_MY_RIDES)
                }

                //show dialog
                val lastShownMillis = PrefUtils.get(this@MainActivity, "private_km_dialog_shown_timestamp", 0L)
                // The dialog is shown at most once per week number; only the week of the year is
                // compared, not the year itself.
                if (DateTime.now().weekOfWeekyear != DateTime(lastShownMillis).weekOfWeekyear) {
                    showPrivateKmStatusDialog(privateKmCurrent)
                }
            }
        } else {
            hideBadge(FRAGMENT_MY_RIDES)
        }
    }

    /**
     * Sums privateKm over this year's month reports on a background transaction; on a null result
     * the listener is never called, and an empty list gives 0.
     */
    private fun fetchCurrentLocalPrivateKmSum(privateKmSumResultListener: (Int) -> Unit) {
        Select().from(MonthReport::class.java)
                .where(Condition.column("year").eq(DateTime.now().year))
                .async()
                .queryList(object : TransactionListenerAdapter<List<MonthReport>>() {
                    override fun onResultReceived(monthReports: List<MonthReport>?) {
                        super.onResultReceived(monthReports)
                        monthReports?.let {
                            privateKmSumResultListener(monthReports.sumBy { it.privateKm })
                        }
                    }
                })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Restored in onCreate, so a sync finished before recreation is not treated as pending.
        outState.putBoolean(KEY_SYNC_COMPLETE, initialSyncComplete)
        super.onSaveInstanceState(outState)
    }

    /**
     * Called when a permissions request response comes. We currently use it only in RideEditFragment
     * to fetch knowledge about current location.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the two location request codes of the ride-edit fragment are handled, and only the
        // first grant result is checked; the request code is passed on so the fragment knows which
        // location was asked for.
        if (RideEditFragment.LOC_PERMS_DEP == requestCode || RideEditFragment.LOC_PERMS_DEST == requestCode) {
            if (grantResults.isNotEmpty() && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                (currentFragment as? RideEditFragment)?.getLocation(requestCode)
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Request code whose OK result triggers the logout branch in onActivityResult.
         */
        const val CODE_REQUEST_LOGOUT = 5261

        private const val KEY_SYNC_COMPLETE = "sync_complete"
        /**
         * These tab positions follow the item order of the navigation menu resource.
         */
        private const val FRAGMENT_ADD_RIDES = 0
        private const val FRAGMENT_MY_RIDES = 1
        private const val FRAGMENT_SETTINGS = 2

        /**
         * Puts the after-login flag into the intent that onCreate reads; callers that omit it get
         * false.
         */
        fun start(context: Context, afterLoginScreen: Boolean = false) {
            val startIntent = Intent(context, MainActivity::class.java)
            startIntent.putExtra("key_extra_after_login_screen", afterLoginScreen)
            context.startActivity(startIntent)
        }
    }
}
