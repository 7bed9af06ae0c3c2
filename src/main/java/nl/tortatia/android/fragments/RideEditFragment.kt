/*
 * Runs the screen for entering a new ride or editing an existing one: start and end odometer
 * readings, departure and destination addresses, drive type, date and time, detour distance, route
 * text and an optional return trip. For a new ride, the starting mileage comes from the selected
 * car, from that car's latest ride, or from a start value kept in preferences, and a server lookup
 * can raise it afterwards. Addresses come from Places autocomplete, from reverse geocoding a
 * fused-location fix, or from picker activities whose results arrive in onActivityResult. Once
 * both addresses are filled in, the Directions API can compute the distance. Saving runs Saripaar
 * validation, then the checks in onValidationSucceeded, then saveRide, which hands the ride to
 * SyncManager and then either finishes the host activity (edit mode) or resets the form for the
 * next ride. A null mRide means new-ride mode, setRideManually switches to edit mode, and
 * setBaseRideParams does nothing once a ride is set.
 */
package nl.tortatia.android.fragments

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.FacebookSdk
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.maps.DirectionsApi
import com.google.maps.GeoApiContext
import com.google.maps.PendingResult
import com.google.maps.model.DirectionsResult
import com.google.maps.model.DirectionsRoute
import com.google.maps.model.TravelMode
import com.mobsandgeeks.saripaar.Rule
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Required
import com.muddzdev.styleabletoast.StyleableToast
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.Select
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import nl.tortatia.android.TortatiaApplication
import nl.tortatia.android.R
import nl.tortatia.android.RepeatListener
import nl.tortatia.android.activities.AddressTabsActivity
import nl.tortatia.android.activities.BaseToolbarActivity
import nl.tortatia.android.activities.MainActivity
import nl.tortatia.android.activities.RouteSelectionActivity
import nl.tortatia.android.activities.edit.CreateRideActivity
import nl.tortatia.android.activities.list.ManageSyncRidesActivity
import nl.tortatia.android.activities.list.SavedInfoActivity
import nl.tortatia.android.adapters.StringListRecyclerAdapter
import nl.tortatia.android.adapters.autocomplete.PlaceArrayAdapter
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.api.SyncManager
import nl.tortatia.android.api.responses.RideResponse
import nl.tortatia.android.content.RouteSelectionType
import nl.tortatia.android.content.models.Car
import nl.tortatia.android.content.models.Contact
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.dialogfragments.CarSelectedDialog
import nl.tortatia.android.dialogfragments.DatePickerFragment
import nl.tortatia.android.dialogfragments.LoadingDialogFragment
import nl.tortatia.android.dialogfragments.NoConnectionDialog
import nl.tortatia.android.dialogfragments.NumberInputDialogFragment
import nl.tortatia.android.dialogfragments.PositionDoesNotMatchDialog
import nl.tortatia.android.dialogfragments.RideNullDialog
import nl.tortatia.android.dialogfragments.RouteEditDialogFragment
import nl.tortatia.android.dialogfragments.TimePickerFragment
import nl.tortatia.android.dialogfragments.listeners.InputListener
import nl.tortatia.android.utils.DriveTypeUtils
import nl.tortatia.android.utils.TortaTiaUtils
import nl.tortatia.android.utils.NetworkUtils
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.ThreadUtils
import nl.tortatia.android.utils.VehicleSelectedEvent
import nl.tortatia.android.utils.getRouteDistance
import nl.tortatia.android.utils.navigateWithGMaps
import nl.tortatia.android.utils.toRouteInstructionsString
import nl.tortatia.android.widget.AutocompleteClearableTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl

/**
 * The fragment registers itself as the click listener for every button, as the Saripaar validation
 * listener, as the GoogleApiClient connection and failure callback, and as the fused-location
 * listener, so all of those events end up in the override methods below.
 */
class RideEditFragment : Fragment(), View.OnClickListener, Validator.ValidationListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    @BindView(R.id.dec_list_button)
    lateinit var mDecListButton: ImageButton

    @BindView(R.id.dest_list_button)
    lateinit var mDestListButton: ImageButton

    @BindView(R.id.info_button)
    lateinit var mInfoButton: ImageButton

    @BindView(R.id.dep_loc_button)
    lateinit var mDepLocButton: ImageButton

    @BindView(R.id.dest_loc_button)
    lateinit var mDestLocButton: ImageButton

    @BindView(R.id.distance)
    lateinit var mDistance: TextView

    @BindView(R.id.date)
    lateinit var mDate: TextView

    @BindView(R.id.mileage)
    lateinit var mMileage: TextView

    @BindView(R.id.totaal)
    lateinit var mTotaal: TextView

    /**
     * Saripaar fails validation while this field is empty and reports the failure through
     * onValidationFailed; the order values set the sequence in which the two required address
     * fields are checked.
     */
    @Required(messageResId = R.string.err_required_field, order = 2)
    @BindView(R.id.departure_loc)
    lateinit var mDepLocation: AutocompleteClearableTextView

    @Required(messageResId = R.string.err_required_field, order = 3)
    @BindView(R.id.destination_loc)
    lateinit var mDestLocation: AutocompleteClearableTextView

    @BindView(R.id.extra_info)
    lateinit var mInfo: EditText

    @BindView(R.id.rides_button)
    lateinit var mRidesButton: ImageButton

    @BindView(R.id.deroute_button)
    lateinit var mDerouteButton: ImageButton

    @BindView(R.id.route_button)
    lateinit var mRouteButton: ImageButton

    @BindView(R.id.save_button)
    lateinit var mSaveButton: Button

    @BindView(R.id.mileage_minus)
    lateinit var minMileage: TextView

    @BindView(R.id.distance_minus)
    lateinit var minDistance: TextView

    @BindView(R.id.mileage_plus)
    lateinit var plusMileage: TextView

    @BindView(R.id.distance_plus)
    lateinit var plusDistance: TextView

    @BindView(R.id.mileage_add)
    lateinit var addMileage: TextView

    @BindView(R.id.distance_add)
    lateinit var addDistance: TextView

    @BindView(R.id.scDriveTypes)
    lateinit var scDriveTypes: SegmentedControl<String>

    @BindView(R.id.ivRouteInfoExists)
    lateinit var ivRouteInfoExists: ImageView

    @BindView(R.id.ivDerouteValueSet)
    lateinit var ivDerouteValueSet: ImageView

    @BindView(R.id.scrollview)
    lateinit var scrollview: ScrollView

    @BindView(R.id.swNavigate)
    lateinit var swNavigate: SwitchCompat

    @BindView(R.id.swReturn)
    lateinit var swReturn: SwitchCompat

    @BindView(R.id.etReturnTime)
    lateinit var etReturnTime: EditText

    @BindView(R.id.tvNavTitle)
    lateinit var tvNavTitle: TextView

    @BindView(R.id.tvReturnTitle)
    lateinit var tvReturnTitle: TextView
    lateinit var mRootView: View
    /**
     * The ride being edited. When it is null the fragment is in new-ride mode: saveRide builds a
     * fresh Ride, and setBaseRideParams is free to reload the baseline values.
     */
    private var mRide: Ride? = null
    /**
     * Start odometer reading. The distance shown is always mEndMileage minus this value, e.g.
     * start 12000 and end 12035 display a distance of 35.
     */
    var mCurrentMileage: Long = 0
    var mEndMileage: Long = 0
    /**
     * Departure date and time. setDateText dereferences it with !!, so it must be assigned first
     * (by setBaseRideNewValues, setRideManually or the date picker) before the date text is drawn.
     */
    private var mSelectedDate: Calendar? = null
    /**
     * Stays null until the return switch is first turned on. After that, the date and time
     * callbacks keep it one hour after the departure.
     */
    private var mSelectedReturnDate: Calendar? = null
    /**
     * While false, each resume that does not reload the form resets the departure time to now;
     * picking a date or time sets it so the user's choice is kept.
     */
    private var dateManuallyChanged = false
    /**
     * Running totals of the plus/minus taps on the start and end readings. setRideValues shows
     * them in green when positive, red when negative and white at zero.
     */
    private var startDif = 0
    private var endDif = 0
    private var mValidator: Validator? = null
    /**
     * Detour distance entered through the number dialog. onValidationSucceeded refuses to save
     * when it exceeds mEndMileage.
     */
    private var mCurrentDeroute: Long = 0
    /**
     * Marks that the form already holds values that should survive a resume. While it is true and
     * updateBaseRideParams is false, setBaseRideParams only refreshes the date and leaves the
     * mileage alone.
     */
    private var mStarted = false
    /**
     * Route instruction text, typed in the route dialog or built from a selected DirectionsRoute.
     * When it is not empty, the ivRouteInfoExists indicator is shown.
     */
    var mCurrentRoute = ""
    /**
     * The extra-info strings for the departure and destination addresses, joined by
     * retrieveExtraInfo into the info field.
     */
    internal var depExtra = ""
    internal var destExtra = ""
    internal var mActivity: BaseToolbarActivity? = null
    /**
     * Becomes true once the server mileage lookup has answered. It is kept in the saved instance
     * state so the lookup is not repeated after recreation; a vehicle change clears it.
     */
    internal var mileageChecked = false
    internal var mCurrentCar: Car? = null
    /**
     * Set when the departure location button starts a lookup, and cleared in geocodeLocation once
     * the lookup has finished.
     */
    internal var depLocationBtnClicked = false

    /**
     * Works out the active car. It reads the vehicle id stored in preferences (-1 when none) and
     * loads that Car. Failing that, it falls back to the car of the user's most recent ride by
     * date, stores that car's id as the selected vehicle and announces the choice with
     * CarSelectedDialog. The getter has side effects: every read can write preferences and show a
     * dialog, and both setBaseRideParams and getMileage read it.
     */
    private val currentCar: Car?
        get() {
            val currentVehicleId = PrefUtils.get(
                activity,
                PrefUtils.getVehicleKey(activity),
                -1L
            )
            var car = Select().from(Car::class.java)
                .where(Condition.column("id").eq(currentVehicleId))
                .querySingle()
            if (car == null) {
                val lastRide = Select()
                    .from(Ride::class.java)
                    .where(Condition.column("userId").eq(PrefUtils.get(mActivity, "userid", -1L)))
                    .orderBy(OrderBy.columns("date").descending())
                    .querySingle()
                // With no previous ride, or a previous ride without a car, the getter returns
                // null, and callers treat that as "no vehicle".
                if (lastRide != null) {
                    val rideCar = lastRide.car
                    if (rideCar != null) {
                        PrefUtils.save(
                            mActivity,
                            PrefUtils.getVehicleKey(activity),
                            rideCar.id!!
                        )
                        // Clearing the new-version flag here means the welcome dialog in the else
                        // branch is not offered to a user whose car was just picked automatically.
                        PrefUtils.save(mActivity, PrefUtils.USER_NEW_TO_1_1_2, false)
                        CarSelectedDialog.show(childFragmentManager, rideCar)
                        car = rideCar
                    }
                }
            } else {
                // The flag defaults to true, so a user who has never stored it sees the welcome
                // dialog once; it is cleared before the dialog is shown, so it is not shown again.
                val welcomeNew = PrefUtils.get(requireContext(), PrefUtils.USER_NEW_TO_1_1_2, true)
                if (welcomeNew) {
                    PrefUtils.save(requireContext(), PrefUtils.USER_NEW_TO_1_1_2, false)
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.welcome_to_new_app_version)
                        .setMessage(R.string.would_you_like_to_see_new_features_q)
                        .setPositiveButton(R.string.yes) { _, _ ->
                            if (mActivity != null) {
                                (mActivity as MainActivity).openVersionInfo()
                            }
                        }
                        .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                        .setCancelable(false)
                        .show()
                }
            }
            return car
        }

    /**
     * Holds a "starting position updated" notice that was requested while the fragment was paused,
     * so onResume can show it later. It is saved in the instance state.
     */
    private var showPosUpdatedDialogOnResume = false

    /**
     * Timer that restores the save button's clickability ten seconds after a validation failure. A
     * new failure replaces the pending timer.
     */
    private var mTimer: Timer? = null

    /**
     * Repeats clicks while a plus or minus control is held; the two numbers are passed to
     * RepeatListener as given. The start buttons move the start and end together, so the distance
     * stays the same: start 100 and end 130 become 99 and 129 after a minus, with startDif -1. In
     * new-ride mode the new start is stored as local_ride_start so later reloads keep it.
     */
    private val repeatListener: RepeatListener =
        RepeatListener(
            400,
            50,
            View.OnClickListener { view ->
                when (view.id) {
                    R.id.mileage_minus -> {
                        mCurrentMileage--
                        if (!editActivity) {
                            PrefUtils.save(activity, "local_ride_start", mCurrentMileage)
                        }
                        mEndMileage--
                        startDif--
                        setRideValues()
                    }
                    R.id.mileage_plus -> {
                        startDif++
                        mCurrentMileage++
                        if (!editActivity) {
                            PrefUtils.save(activity, "local_ride_start", mCurrentMileage)
                        }
                        mEndMileage++
                        setRideValues()
                    }
                    R.id.distance_minus -> {
                        // The end reading can only go down while it is above the start, so this
                        // button never makes the distance negative; the plus button has no upper
                        // limit.
                        if (mEndMileage > mCurrentMileage) {
                            mEndMileage--
                            endDif--
                            setRideValues()
                        }
                    }
                    R.id.distance_plus -> {
                        mEndMileage++
                        endDif++
                        setRideValues()
                    }
                }
            }
        )

    private var mLocationRequest: LocationRequest? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private var locationRequested = false
    private var locationTypeRequested = 0
    private var connected = false

    /**
     * Receives the values typed into the number and route dialogs, keyed by the request code each
     * dialog was opened with.
     */
    private val mInputListener: InputListener =
        object : InputListener {
            override fun onDialogInput(type: Int, value: String) {
                // The route is handled before the empty check, so clearing the route text also
                // hides its indicator; for every other type an empty entry changes nothing.
                if (type == SELECT_ROUTE) {
                    mCurrentRoute = value
                    if (mCurrentRoute.isNotEmpty()) {
                        ivRouteInfoExists.visibility = View.VISIBLE
                    } else {
                        ivRouteInfoExists.visibility = View.GONE
                    }
                }
                if (value.isEmpty()) {
                    return
                }
                when (type) {
                    SELECT_DISTANCE -> {
                        mDistance.text = value
                        // The end reading is rebuilt from the start plus the typed distance, e.g.
                        // start 12000 and input "35" give an end of 12035.
                        mEndMileage = mCurrentMileage + value.toLong()
                        mTotaal.text = mEndMileage.toString()
                    }
                    SELECT_MILEAGE -> {
                        mMileage.text = value
                        mCurrentMileage = value.toLong()
                        if (!editActivity) {
                            PrefUtils.save(activity, "local_ride_start", mCurrentMileage)
                        }
                        // A new start keeps the distance currently displayed: with a distance of
                        // 35 and a new start of 13000, the end becomes 13035.
                        mEndMileage = mCurrentMileage + mDistance.text.toString().toLong()
                        mTotaal.text = mEndMileage.toString()
                    }
                    SELECT_ENDMILEAGE -> {
                        val valueLong = value.toLong()
                        // An end below the start is rejected. The distance field shows 0 and the
                        // total shows the unchanged mEndMileage, e.g. start 12000 and input 11990.
                        // An input of 12040 is accepted and shows a distance of 40.
                        if (valueLong - mCurrentMileage < 0) {
                            mDistance.text = 0.toString()
                            mTotaal.text = mEndMileage.toString()
                            StyleableToast.makeText(
                                requireContext(),
                                getString(R.string.err_out_or_range),
                                R.style.WarningToast
                            ).show()
                        } else {
                            mEndMileage = valueLong
                            val distance = mEndMileage - mCurrentMileage
                            mDistance.text = distance.toInt().toString()
                            mTotaal.text = mEndMileage.toString()
                        }
                    }
                    SELECT_DEROUTE -> {
                        mCurrentDeroute = value.toLong()
                        if (mCurrentDeroute > 0) {
                            ivDerouteValueSet.visibility = View.VISIBLE
                        } else {
                            ivDerouteValueSet.visibility = View.GONE
                        }
                    }
                }
            }
        }

    /**
     * Set by setRideManually. In edit mode the start value is not written to local_ride_start and
     * the server mileage never raises the start.
     */
    private var editActivity = false

    /**
     * The ride that follows the one being edited. checkEndPositionMatches compares its start
     * reading with this ride's end before saving.
     */
    private var nextRide: Ride? = null

    /**
     * The Places SDK is initialized once per process, guarded by isInitialized. placesClient has
     * to exist before onViewCreated passes it to PlaceArrayAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!Places.isInitialized()) {
            Places.initialize(
                FacebookSdk.getApplicationContext(),
                getString(R.string.google_places_key)
            )
        }
        placesClient = Places.createClient(requireContext())
    }

    /**
     * The GoogleApiClient is built here so that onStart can connect it. The fragment registers
     * with EventBus to receive VehicleSelectedEvent and unregisters in onDestroyView, so
     * registration lasts as long as the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        buildGoogleApiClient()
        if (savedInstanceState != null) {
            mileageChecked = savedInstanceState.getBoolean("mileageChecked", false)
            showPosUpdatedDialogOnResume =
                savedInstanceState.getBoolean("showPosUpdatedDialogOnResume", false)
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mRootView = inflater.inflate(R.layout.fragment_editride, container, false)
        return mRootView
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Runs from onViewCreated and from the reset menu item. A preference decides whether the
     * navigate switch is visible, and the switch always starts unchecked.
     */
    private fun setupNavigationViews() {
        val showNavSwitch = PrefUtils.get(activity, PrefUtils.SHOW_NAV_SWITCH, true)
        if (showNavSwitch) {
            setNavVisibility(View.VISIBLE)
        } else {
            setNavVisibility(View.GONE)
        }
        swNavigate.isChecked = false
    }

    fun setNavVisibility(visibility: Int) {
        tvNavTitle.visibility = visibility
        swNavigate.visibility = visibility
    }

    /**
     * Turning the switch on creates the return time, if none exists yet, as the departure plus one
     * hour (departure 14:30 gives 15:30) and opens the time picker at once. Turning it off only
     * hides the field, so the earlier return time comes back when the switch is checked again. On
     * the reset path, the listener from the previous setup fires on the uncheck above and hides
     * the field before this new listener replaces it.
     */
    private fun setupReturnViews() {
        val showReturnSwitch = PrefUtils.get(activity, PrefUtils.SHOW_RETURN_SWITCH, true)
        if (showReturnSwitch) {
            setReturnVisibility(View.VISIBLE)
        } else {
            setReturnVisibility(View.GONE)
        }
        swReturn.isChecked = false
        swReturn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (mSelectedReturnDate == null) {
                    val calendar = Calendar.getInstance()
                    if (mSelectedDate != null) {
                        calendar.timeInMillis = mSelectedDate!!.timeInMillis
                    }
                    calendar.add(Calendar.HOUR, 1)
                    mSelectedReturnDate = calendar
                }
                setReturnTime(mSelectedReturnDate!!, true)
                etReturnTime.visibility = View.VISIBLE
            } else {
                etReturnTime.visibility = View.GONE
            }
        }
    }

    /**
     * The touch listener captures the hour and minute at this call, so it is installed again on
     * every call to keep the picker prefilled with the current value. It returns true to consume
     * the touch, and it opens no second picker while one is already showing.
     */
    private fun setReturnTime(returnDate: Calendar, showPickerImmediately: Boolean) {
        val df: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val hour = returnDate[Calendar.HOUR_OF_DAY]
        val minute = returnDate[Calendar.MINUTE]
        etReturnTime.setText(df.format(returnDate.time))
        etReturnTime.setOnTouchListener { _, _ ->
            if (timeDialog == null || timeDialog?.isShowing == false) {
                showReturnTimePicker(hour, minute)
            }
            true
        }
        if (showPickerImmediately) {
            showReturnTimePicker(hour, minute)
        }
    }

    private var timeDialog: TimePickerDialog? = null
    /**
     * Opens a 24-hour picker. The chosen time is written into mSelectedReturnDate in place,
     * leaving its date unchanged, and the field is redrawn without reopening the picker. If the
     * return date was cleared in the meantime, the result is dropped.
     */
    private fun showReturnTimePicker(hour: Int, minute: Int) {
        val dialog = TimePickerDialog(mActivity, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            val calendar = mSelectedReturnDate ?: return@OnTimeSetListener
            calendar[Calendar.HOUR_OF_DAY] = hourOfDay
            calendar[Calendar.MINUTE] = minute
            setReturnTime(calendar, false)
        }, hour, minute, true)
        dialog.show()
        timeDialog = dialog
    }

    fun setReturnVisibility(visibility: Int) {
        swReturn.visibility = visibility
        tvReturnTitle.visibility = visibility
    }

    /**
     * Shows the notice right away while the fragment is resumed; otherwise it sets the flag so
     * that onResume calls this method again.
     */
    fun showPosUpdatedDialog() {
        showPosUpdatedDialogOnResume = false
        if (fragmentVisible) {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.starting_position_updated)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        } else {
            showPosUpdatedDialogOnResume = true
        }
    }

    /**
     * The Validator scans this fragment's annotated fields, so the views must be bound before
     * validate is called from the save button.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity as BaseToolbarActivity?
        mValidator = Validator(this)
        mValidator!!.setValidationListener(this)
        if (!NetworkUtils.isNetworkConnected(TortatiaApplication.getAppContext())) {
            noConnectionDialog()
        }
    }

    private var fragmentVisible = false
    /**
     * fragmentVisible tracks the resumed state for showPosUpdatedDialog.
     */
    override fun onPause() {
        super.onPause()
        fragmentVisible = false
    }

    /**
     * setBaseRideParams runs on every resume. Results from picker activities arrive before
     * onResume, and because they set mStarted, the values they entered are not overwritten here.
     */
    override fun onResume() {
        super.onResume()
        fragmentVisible = true
        setBaseRideParams()
        if (showPosUpdatedDialogOnResume) {
            showPosUpdatedDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed picker changes nothing, and it does not set mStarted either.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            SELECT_DEST -> {
                mDestLocation.setText(retrieveAddress(data))
                mDestLocation.clearFocus()
                // With the automatic extra-info preference on, the destination's extra info is
                // merged with the departure's in the info field.
                if (PrefUtils.get(mActivity, PrefUtils.AUTO_EXTRA_INFO, false)) {
                    destExtra = data?.getStringExtra("extra_info") ?: ""
                    mInfo.setText(retrieveExtraInfo())
                }
                selectAndCalculateRoute()
            }
            SELECT_DEP -> {
                mDepLocation.setText(retrieveAddress(data))
                mDepLocation.clearFocus()
                selectAndCalculateRoute()
            }
            SELECT_INFO -> {
                val info = data?.getStringExtra("value") ?: ""
                mInfo.setText(info)
            }
            // Copies a previous ride into the form. Its API drive-type string is matched to a
            // position in types_api, and the match is used only if that segment exists. The end
            // becomes the current start plus the copied distance: start 12000 and distance 42 give
            // 12042.
            SELECT_RIDE -> {
                mDepLocation.setText(data?.getStringExtra("from") ?: "")
                mDestLocation.setText(data?.getStringExtra("to") ?: "")
                val distance = data?.getIntExtra("distance", 0) ?: 0
                val driveType = data?.getStringExtra("type")
                if (driveType != null) {
                    val typesArray = resources.getStringArray(R.array.types_api)
                    val index = typesArray.indexOf(driveType)
                    if (index > -1 && index < scDriveTypes.size()) {
                        scDriveTypes.setSelectedSegment(index)
                    }
                }
                mEndMileage = mCurrentMileage + distance
                setRideValues()
            }
            CODE_REQUEST_ROUTE -> {
                val route = data?.getSerializableExtra("key_selected_route") as? DirectionsRoute
                // A missing route counts as distance 0, so the end falls back to the start, and
                // the route text and its indicator are cleared.
                val distance = if (route != null) route.getRouteDistance() else 0L
                mEndMileage = mCurrentMileage + distance
                mCurrentRoute = if (route == null) {
                    ""
                } else {
                    route.toRouteInstructionsString() ?: ""
                }
                ivRouteInfoExists.visibility = if (mCurrentRoute.isNotEmpty()) View.VISIBLE else View.GONE
                setRideValues()
            }
        }
        // Marks the form as started so the setBaseRideParams call in the next onResume keeps these
        // values.
        mStarted = true
    }

    /**
     * Returns the "value" extra, or an empty string when the intent or the extra is missing.
     */
    private fun retrieveAddress(data: Intent?): String {
        var address = ""
        if (data != null) {
            address = data.getStringExtra("value") ?: ""
        }
        return address
    }

    /**
     * Joins the two parts with " - ". "Gate 2" and "Reception" give "Gate 2 - Reception", a
     * destination part alone gives just "Reception", and neither gives an empty string.
     */
    internal fun retrieveExtraInfo(): String {
        var extraInfo = ""
        if (depExtra.isNotEmpty()) {
            extraInfo += depExtra
        }
        if (destExtra.isNotEmpty()) {
            extraInfo += if (extraInfo.isEmpty()) "" else " - "
            extraInfo += destExtra
        }
        return extraInfo
    }

    /**
     * Location buttons need the location provider enabled, otherwise the user is offered the
     * location settings. The number dialogs need isAdded because they use childFragmentManager.
     * Save only starts validation, and the result arrives in onValidationSucceeded or
     * onValidationFailed.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.dep_loc_button -> if (isGpsOff) {
                buildAlertMessageNoGps()
            } else {
                depLocationBtnClicked = true
                getLocation(LOC_PERMS_DEP)
            }
            R.id.dest_loc_button -> if (isGpsOff) {
                buildAlertMessageNoGps()
            } else {
                getLocation(LOC_PERMS_DEST)
            }
            R.id.distance -> if (isAdded) {
                NumberInputDialogFragment.show(
                    childFragmentManager,
                    SELECT_DISTANCE,
                    R.string.travelled_distance,
                    R.string.distance_desc,
                    mDistance.text.toString(),
                    mInputListener
                )
            }
            R.id.mileage -> if (isAdded) {
                NumberInputDialogFragment.show(
                    childFragmentManager,
                    SELECT_MILEAGE,
                    R.string.mileage,
                    R.string.mileage_desc,
                    mMileage.text.toString(),
                    mInputListener
                )
            }
            R.id.totaal -> if (isAdded) {
                NumberInputDialogFragment.show(
                    childFragmentManager,
                    SELECT_ENDMILEAGE,
                    R.string.mileage,
                    R.string.endmileage_desc,
                    mTotaal.text.toString(),
                    mInputListener
                )
            }
            R.id.deroute_button -> if (isAdded) {
                NumberInputDialogFragment.show(
                    childFragmentManager,
                    SELECT_DEROUTE,
                    R.string.deroute,
                    R.string.deroute_desc,
                    mCurrentDeroute.toInt().toString(),
                    mInputListener
                )
            }
            R.id.save_button -> {
                mValidator?.validate()
            }
            R.id.route_button -> {
                if (isAdded) {
                    RouteEditDialogFragment.show(
                        childFragmentManager,
                        SELECT_ROUTE,
                        R.string.route,
                        mCurrentRoute,
                        mInputListener
                    )
                }
            }
            R.id.dec_list_button -> {
                // The flag is only set when the host is a MainActivity. Under any other host the
                // cast throws and the exception is swallowed, and the picker still opens.
                try {
                    (activity as MainActivity?)!!.anotherActivityWasStarted = true
                } catch (ignored: Exception) {
                }
                AddressTabsActivity.startForResult(
                    activity,
                    SELECT_DEP
                )
            }
            R.id.dest_list_button -> {
                try {
                    (activity as MainActivity?)!!.anotherActivityWasStarted = true
                } catch (ignored: Exception) {
                }
                AddressTabsActivity.startForResult(
                    activity,
                    SELECT_DEST
                )
            }
            R.id.info_button -> {
                try {
                    (activity as MainActivity?)!!.anotherActivityWasStarted = true
                } catch (ignored: Exception) {
                }
                SavedInfoActivity.startForResult(
                    activity,
                    SELECT_INFO
                )
            }
            R.id.rides_button -> {
                try {
                    (activity as MainActivity?)!!.anotherActivityWasStarted = true
                } catch (ignored: Exception) {
                }
                ManageSyncRidesActivity.startForResult(
                    activity,
                    SELECT_RIDE
                )
            }
        }
    }

    /**
     * Connecting here and disconnecting in onStop ties location services to the visible lifetime.
     * Updates are removed before the disconnect.
     */
    override fun onStart() {
        super.onStart()
        mGoogleApiClient?.connect()
    }

    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient!!,
                this
            )
            mGoogleApiClient!!.disconnect()
        }
    }

    /**
     * Redraws the three readouts from the two mileage fields, with distance = end - start, and
     * colors the tap counters by sign.
     */
    private fun setRideValues() {
        mMileage.text = mCurrentMileage.toString()
        mDistance.text = (mEndMileage - mCurrentMileage).toString()
        mTotaal.text = mEndMileage.toString()
        addMileage.text = startDif.toString()
        addDistance.text = endDif.toString()
        if (startDif > 0) {
            addMileage.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.green_pressed,
                    null
                )
            )
        } else if (startDif < 0) {
            addMileage.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.badge_red,
                    null
                )
            )
        } else {
            addMileage.setTextColor(
                ResourcesCompat.getColor(
                    resources, android.R.color.white,
                    null
                )
            )
        }
        if (endDif > 0) {
            addDistance.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.green_pressed,
                    null
                )
            )
        } else if (endDif < 0) {
            addDistance.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.badge_red,
                    null
                )
            )
        } else {
            addDistance.setTextColor(
                ResourcesCompat.getColor(
                    resources, android.R.color.white,
                    null
                )
            )
        }
    }

    /**
     * startDif is kept when a local start value is stored, because setBaseRideParams computed it
     * from that value; otherwise both counters go back to zero and the route is cleared.
     */
    internal fun resetRideValues() {
        val localRideStart = PrefUtils.get(activity, "local_ride_start", -1L)
        if (localRideStart == -1L) {
            startDif = 0
        }
        endDif = 0
        mCurrentRoute = ""
        ivRouteInfoExists.visibility = View.GONE
        setRideValues()
    }

    /**
     * The fragment itself is registered for connection results, and the location request is
     * prepared so it is ready when onConnected starts updates.
     */
    @Synchronized
    private fun buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient")
        mGoogleApiClient = GoogleApiClient.Builder(requireContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        createLocationRequest()
    }

    /**
     * Asks for high-accuracy fixes at a 1000 ms interval, accepting them as often as every 500 ms.
     */
    private fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest!!.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * If neither fine nor coarse location is granted, it asks for fine location and uses
     * locationTypeRequested as the request code. Otherwise it starts updates only while the client
     * is connected. It returns true only when updates were actually requested.
     */
    private fun startLocationUpdates(): Boolean {
        if (activity != null) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity!!,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    locationTypeRequested
                )
            } else {
                if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient!!, mLocationRequest, this
                    )
                    return true
                }
            }
        }
        return false
    }

    /**
     * Offline, it only shows a toast. The loading dialog appears only when fine location is
     * already granted. If the client is not connected yet, locationRequested is set to true so
     * that the fix which follows onConnected is used.
     */
    fun getLocation(type: Int) {
        if (NetworkUtils.isNetworkConnected(mActivity)) {
            locationTypeRequested = type
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                hideSoftKeyboard()
                LoadingDialogFragment.show(childFragmentManager)
            }
            locationRequested = if (connected) {
                startLocationUpdates()
            } else {
                true
            }
        } else {
            StyleableToast.makeText(
                requireContext(),
                getString(R.string.no_internet),
                R.style.WarningToast
            ).show()
        }
    }

    private fun geocodeLocation(location: Location) {
        // The request type picks the field to fill: the departure for LOC_PERMS_DEP, the
        // destination otherwise.
        val textView: TextView = if (locationTypeRequested == LOC_PERMS_DEP) mDepLocation else mDestLocation
        // Reverse-geocode the position off the main thread, then fill in the requested field.
        doAsync {
            // Asks for at most one address. An IOException gives null, and then the field is left
            // unchanged but the loading dialog is still dismissed.
            val addresses = try {
                Geocoder(textView.context, Locale.getDefault())
                    .getFromLocation(location.latitude, location.longitude, 1)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            uiThread {
                LoadingDialogFragment.dismiss(childFragmentManager)
                val address = addresses?.firstOrNull()
                if (address != null) {
                    textView.text = address.getAddressLine(0)
                    textView.clearFocus()
                    selectAndCalculateRoute()
                }
                depLocationBtnClicked = false
            }
        }
    }

    /**
     * ButterKnife.bind must run before any bound view is touched. The plus and minus controls use
     * a touch listener so a long press repeats. Picking a date chains into the time picker through
     * mDateCallback. Both address fields share one PlaceArrayAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        mDecListButton.setOnClickListener(this)
        mDestListButton.setOnClickListener(this)
        mRidesButton.setOnClickListener(this)
        mInfoButton.setOnClickListener(this)
        mDepLocButton.setOnClickListener(this)
        mDestLocButton.setOnClickListener(this)
        mDistance.setOnClickListener(this)
        mMileage.setOnClickListener(this)
        mTotaal.setOnClickListener(this)
        mDerouteButton.setOnClickListener(this)
        mSaveButton.setOnClickListener(this)
        mRouteButton.setOnClickListener(this)
        minMileage.setOnTouchListener(repeatListener)
        plusMileage.setOnTouchListener(repeatListener)
        minDistance.setOnTouchListener(repeatListener)
        plusDistance.setOnTouchListener(repeatListener)
        mDate.setOnClickListener {
            val date = DatePickerFragment()
            date.setCallback(mDateCallback)
            date.show(childFragmentManager, "date_picker")
        }
        mPlaceArrayAdapter = PlaceArrayAdapter(requireContext(),
                android.R.layout.simple_list_item_1, placesClient)
        mDepLocation.setAdapter(mPlaceArrayAdapter)
        mDepLocation.onItemClickListener = DepLocationClickListener(this)
        mDepLocation.onFocusChangeListener = View.OnFocusChangeListener { focusView, hasFocus ->
            if (!hasFocus) {
                val imm = focusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(focusView.windowToken, 0)
            }
        }
        // The Done key starts route calculation when automatic calculation is on (the default).
        // Returning false leaves the default editor-action handling in place.
        mDepLocation.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (PrefUtils.get(mActivity, PrefUtils.AUTO_CALC, true)) {
                        selectAndCalculateRoute()
                    }
                }
                return false
            }
        })
        mDestLocation.setAdapter(mPlaceArrayAdapter)
        mDestLocation.onItemClickListener = DestLocationClickListener(this)
        mDestLocation.onFocusChangeListener = View.OnFocusChangeListener { focusView, hasFocus ->
            if (!hasFocus) {
                val imm = focusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(focusView.windowToken, 0)
            }
        }
        mDestLocation.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (PrefUtils.get(mActivity, PrefUtils.AUTO_CALC, true)) {
                        selectAndCalculateRoute()
                    }
                }
                return false
            }
        })
        setupNavigationViews()
        setupReturnViews()
    }

    private lateinit var placesClient: PlacesClient

    /**
     * Asks for name and address only, with the adapter's session token. The stored text is "name,
     * address" unless the address already contains the name: "Station" and "Main St 1" give
     * "Station, Main St 1". The caller shows the loading dialog, and both outcomes dismiss it.
     */
    fun fetchPlace(placeId: String, addressField: AutocompleteClearableTextView, onFetched: (Boolean) -> Unit) {
        val fields = listOf(Place.Field.NAME, Place.Field.ADDRESS)
        val request = FetchPlaceRequest.builder(placeId, fields).setSessionToken(PlaceArrayAdapter.getToken()).build()

        placesClient.fetchPlace(request)
            .addOnSuccessListener { response: FetchPlaceResponse ->
                LoadingDialogFragment.dismiss(childFragmentManager)
                val place = response.place
                if (place.address != null) {
                    Log.i(TAG, "Place found: " + place.name)
                    val newValue = if (place.name != null) {
                        if (place.address != null && place.address!!.contains(place.name!!)) {
                            place.address
                        } else {
                            "${place.name}, ${place.address}"
                        }
                    } else {
                        place.address
                    }
                    addressField.setText(newValue)
                    addressField.clearFocus()
                    onFetched(true)
                } else {
                    // A place without an address reports false, so callers skip route calculation
                    // and the field keeps what the user typed.
                    onFetched(false)
                }
            }
            .addOnFailureListener { exception: Exception ->
                LoadingDialogFragment.dismiss(childFragmentManager)
                onFetched(false)
                exception.printStackTrace()
                StyleableToast.makeText(requireContext(), getString(R.string.unknown_error), R.style.WarningToast).show()
            }
    }

    private fun buildAlertMessageNoGps() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.use_location))
            .setMessage(getString(R.string.gps_seems_disabled))
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }
            .setIcon(R.drawable.ic_location)
            .create()
            .show()
    }

    /**
     * Resets the form for a new ride that continues from latestRide. The departure becomes that
     * ride's destination, the date becomes now, the detour, destination and info are cleared, and
     * the drive type comes from DriveTypeUtils, or no segment is selected.
     */
    private fun setBaseRideNewValues(latestRide: Ride?) {
        val index = DriveTypeUtils.getDriveTypeIndex(mActivity, latestRide)
        mCurrentDeroute = 0
        ivDerouteValueSet.visibility = View.GONE
        mSelectedDate = Calendar.getInstance()
        dateManuallyChanged = false
        setDateText()
        if (latestRide != null) {
            latestRideEndMileage = latestRide.endMileage!!
            mDepLocation.setText(latestRide.toAddress)
        }
        if (index != -1 && index < scDriveTypes.size()) {
            scDriveTypes.setSelectedSegment(index)
        } else {
            scDriveTypes.clearSelection()
        }
        mDestLocation.setText("")
        mInfo.setText("")
        resetRideValues()
    }

    /**
     * Same reset when the car has no latest ride: the departure is the car's current location, and
     * latestRideEndMileage takes the car's mileage or keeps its old value when that is null.
     */
    private fun setBaseRideNewValues(car: Car?) {
        val index = DriveTypeUtils.getDriveTypeIndex(mActivity, null)
        mCurrentDeroute = 0
        ivDerouteValueSet.visibility = View.GONE
        mSelectedDate = Calendar.getInstance()
        dateManuallyChanged = false
        setDateText()
        if (car != null) {
            latestRideEndMileage = if (car.currentMileage != null) car.currentMileage!! else latestRideEndMileage
            mDepLocation.setText(car.currentLocation)
        }
        if (index != -1 && index < scDriveTypes.size()) {
            scDriveTypes.setSelectedSegment(index)
        } else {
            scDriveTypes.clearSelection()
        }
        mDestLocation.setText("")
        mInfo.setText("")
        resetRideValues()
    }

    /**
     * The end mileage of the ride a new ride continues from, or the car's current mileage.
     */
    internal var latestRideEndMileage: Long = 0

    /**
     * Formats as day-month-year followed by 24-hour time in the default locale.
     */
    private fun setDateText() {
        val df: DateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        val date = df.format(mSelectedDate!!.time)
        mDate.text = date
    }

    /**
     * A vehicle change forces a full reload through the shared flag and clears mileageChecked, so
     * the server lookup runs again for the new car.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleSelectedEvent(event: VehicleSelectedEvent) {
        BaseToolbarActivity.updateBaseRideParams = true
        mileageChecked = false
        setBaseRideParams()
    }

    /**
     * Loads the baseline for a new ride. A car different from the previous one sets mStarted to
     * false. With a latest ride, a stored local start wins and startDif records the gap from that
     * ride's end: end 12000 and local 12005 give start 12005 and startDif 5. Without one, the
     * car's mileage or 0 is used. A started form that is not forced to reload only refreshes the
     * date. Otherwise the form is reset on the UI thread and the server mileage is requested once.
     * Exceptions are printed and swallowed.
     */
    private fun setBaseRideParams() {
        if (mRide != null) {
            return
        }
        try {
            val car = currentCar
            if (mCurrentCar != null && mCurrentCar != car) {
                mStarted = false
            }
            mCurrentCar = car
            if (isAdded && activity != null) {
                ThreadUtils.runOnUiThread {
                    (activity as BaseToolbarActivity?)!!.setVehicleTitle(getString(R.string.enter_ride_vehicle_format,
                        mCurrentCar?.plate ?: ""), mRide == null)
                }
            }
            val local = PrefUtils.get(activity, "local_ride_start", -1L)
            if (!mStarted) {
                mCurrentMileage = 0
                mEndMileage = mCurrentMileage
            }
            val latestRide = mCurrentCar?.latestRide
            if (latestRide != null) {
                if (BaseToolbarActivity.updateBaseRideParams || !mStarted) {
                    if (local > -1) {
                        mCurrentMileage = local
                        mEndMileage = mCurrentMileage
                        startDif = (local - latestRide.endMileage!!).toInt()
                    } else {
                        mCurrentMileage = latestRide.endMileage!!
                        mEndMileage = mCurrentMileage
                    }
                }
            } else if (BaseToolbarActivity.updateBaseRideParams || !mStarted) {
                if (local > -1) {
                    mCurrentMileage = local
                    mEndMileage = mCurrentMileage
                    if (car?.currentMileage != null) {
                        startDif = (local - car.currentMileage!!).toInt()
                    }
                } else {
                    mCurrentMileage = car?.currentMileage ?: 0
                    mEndMileage = mCurrentMileage
                }
            }
            // This early return keeps the user's entries across ordinary resumes; only a forced
            // reload or an unstarted form gets past it.
            if (mStarted && !BaseToolbarActivity.updateBaseRideParams) {
                if (!dateManuallyChanged) {
                    mSelectedDate = Calendar.getInstance()
                    dateManuallyChanged = false
                    setDateText()
                }
                return
            }
            mStarted = true
            BaseToolbarActivity.updateBaseRideParams = false
            if (isAdded && activity != null) {
                ThreadUtils.runOnUiThread {
                    if (latestRide != null) {
                        setBaseRideNewValues(latestRide)
                    } else {
                        setBaseRideNewValues(car)
                    }
                }
            }
            if (!mileageChecked) {
                getMileage()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses any loading dialog first, because callers may have shown one. Both fields need
     * more than one character. The stored route selection type (0 by default) chooses between the
     * options sheet and a direct calculation.
     */
    internal fun selectAndCalculateRoute() {
        if (!isAdded) {
            return
        }
        LoadingDialogFragment.dismiss(childFragmentManager)
        if (isDetached) {
            return
        }
        if (mDepLocation.length() <= 1) {
            return
        }
        if (mDestLocation.length() <= 1) {
            return
        }
        val routeSelectionType = PrefUtils.get(mActivity, "route_selection_type", 0)
        if (routeSelectionType == RouteSelectionType.TYPE_ASK) {
            showSelectRouteOptions()
        } else {
            calculateDistance(routeSelectionType)
        }
    }

    /**
     * Stops without a context, with an expired license, or with automatic calculation turned off.
     */
    private fun calculateDistance(routeSelectionType: Int) {
        if (context == null) {
            return
        }
        if (TortaTiaUtils.isLicenseExpired(requireContext())) {
            return
        }
        if (!PrefUtils.get(mActivity, PrefUtils.AUTO_CALC, true)) {
            return
        }
        // content/RouteSelectionType: 1 shows the map, 2 takes the fastest, 3 the shortest, 4 the
        // longest route.
        getDirections(RouteDistanceCallback(this, routeSelectionType))
    }

    /**
     * Does nothing, apart from dismissing the loading dialog, when detached or when either field
     * is empty. A request goes out only when online, attached and licensed. The
     * tortatia.directions.url system property, when set, replaces the base URL. The request asks
     * for driving routes with alternatives, in the device language. The callback runs only when
     * there is at least one route and the first route has at least one leg.
     */
    private fun getDirections(onDirectionsLoaded: (Array<DirectionsRoute>) -> Unit) {
        if (isDetached || mDepLocation.length() <= 0 || mDestLocation.length() <= 0) {
            LoadingDialogFragment.dismiss(childFragmentManager)
            return
        }
        if (NetworkUtils.isNetworkConnected(TortatiaApplication.getAppContext()) && isAdded && context != null
            && !TortaTiaUtils.isLicenseExpired(requireContext())) {
            LoadingDialogFragment.show(childFragmentManager)
            val context = GeoApiContext.Builder()
                .apiKey(getString(R.string.google_directions_key))
                .apply { System.getProperty("tortatia.directions.url")?.let { baseUrlOverride(it) } }
                .build()
            DirectionsApi.getDirections(
                context,
                mDepLocation.text.toString(),
                mDestLocation.text.toString()
            )
                .mode(TravelMode.DRIVING)
                .language(Locale.getDefault().language)
                .alternatives(true)
                .setCallback(object : PendingResult.Callback<DirectionsResult> {
                    override fun onResult(result: DirectionsResult) {
                        // One context per request: its threads and connections end with it.
                        context.shutdown()
                        LoadingDialogFragment.dismiss(childFragmentManager)
                        if (result.routes.isNotEmpty() && result.routes[0].legs.isNotEmpty()) {
                            onDirectionsLoaded(result.routes)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        context.shutdown()
                        if (isAdded) {
                            LoadingDialogFragment.dismiss(childFragmentManager)
                        }
                    }
                })
        }
    }

    /**
     * Passes every route together with the current start so the selection screen can show end
     * readings. The result comes back as CODE_REQUEST_ROUTE through the host activity.
     */
    internal fun openRouteSelectActivity(routes: Array<DirectionsRoute>) {
        val intent = Intent(requireContext(), RouteSelectionActivity::class.java)
        intent.putExtra("key_routes", routes)
        intent.putExtra("key_current_mileage", mCurrentMileage)
        activity?.startActivityForResult(
            intent,
            CODE_REQUEST_ROUTE
        )
        try {
            (activity as MainActivity?)!!.anotherActivityWasStarted = true
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stops without an activity or context, or with an expired license. The bottom sheet is
     * dismissed before calculateDistance runs with the chosen type; 250L is passed to
     * showBottomSheet as given.
     */
    private fun showSelectRouteOptions() {
        if (mActivity == null || context == null || TortaTiaUtils.isLicenseExpired(requireContext())) {
            return
        }
        val routeSelectOptions: Array<String> = resources.getStringArray(R.array.arr_route_selection)
        // The first and last entries of arr_route_selection are left out. List position 0 maps to
        // type 1 (map), 1 to 2 (fastest), 2 to 3 (shortest) and 3 to 4 (longest).
        val options = routeSelectOptions.toList().subList(1, routeSelectOptions.size - 1)
        val adapter = StringListRecyclerAdapter(options,
            { _, position ->
                mActivity?.dismissBottomSheet()
                calculateDistance(position + 1)
            })
        mActivity?.showBottomSheet(adapter, getString(R.string.route_selection_available_options), 250L)
    }

    /**
     * Both lookups are limited to the current user (userid, 0 when none stored). An id with no
     * match gives null, and setRideManually then only records the next ride and the edit mode.
     */
    fun setRideById(id: Long?, nextRideId: Long?) {
        val nextRide: Ride? = Select().from(Ride::class.java)
            .where(Condition.column("id").eq(nextRideId))
            .and(Condition.column("userId").eq(PrefUtils.get(activity, "userid", 0L)))
            .querySingle()
        setRideManually(
            Select().from(Ride::class.java)
                .where(Condition.column("id").eq(id))
                .and(Condition.column("userId").eq(PrefUtils.get(activity, "userid", 0L)))
                .querySingle(),
            nextRide
        )
    }

    /**
     * Switches to edit mode and fills every field from ride, with both tap counters at zero. The
     * drive type comes from DriveTypeUtils when driveTypeFromSettings is set, with no selection
     * when nothing matches. Otherwise ride.type is matched against types_api, falling back to the
     * first segment. mRide is assigned last, and the title's second argument reflects whether a
     * ride is now set.
     */
    fun setRideManually(ride: Ride?, nextRide: Ride? = null, driveTypeFromSettings: Boolean = false) {
        this.nextRide = nextRide
        editActivity = true
        if (ride != null) {
            mCurrentRoute = ride.route ?: ""
            if (mCurrentRoute.isNotEmpty()) {
                ivRouteInfoExists.visibility = View.VISIBLE
            } else {
                ivRouteInfoExists.visibility = View.GONE
            }
            mCurrentDeroute = if (ride.derouteDistance != null) ride.derouteDistance!! else mCurrentDeroute
            if (mCurrentDeroute > 0) {
                ivDerouteValueSet.visibility = View.VISIBLE
            } else {
                ivDerouteValueSet.visibility = View.GONE
            }
            mCurrentMileage = ride.startMileage!!
            mEndMileage = ride.endMileage!!
            startDif = 0
            endDif = 0
            mCurrentCar = ride.car
            val cal = Calendar.getInstance()
            if (ride.date != null) {
                cal.time = ride.date
            }
            mSelectedDate = cal
            if (driveTypeFromSettings) {
                val index = DriveTypeUtils.getDriveTypeIndex(mActivity, ride)
                if (index > -1 && index < scDriveTypes.size()) {
                    scDriveTypes.setSelectedSegment(index)
                } else {
                    scDriveTypes.clearSelection()
                }
            } else {
                val driveTypes: List<String> =
                    ArrayList(Arrays.asList(*resources.getStringArray(R.array.types_api)))
                val index = driveTypes.indexOf(ride.type)
                if (index > -1 && index < scDriveTypes.size()) {
                    scDriveTypes.setSelectedSegment(index)
                } else {
                    scDriveTypes.setSelectedSegment(0)
                }
            }
            mDestLocation.setText(ride.toAddress)
            mDepLocation.setText(ride.fromAddress)
            mInfo.setText(ride.extraInfo ?: "")
            setRideValues()
            setDateText()
        }
        mRide = ride
        (activity as BaseToolbarActivity?)!!.setVehicleTitle(getString(R.string.enter_ride_vehicle_format,
            mCurrentCar?.plate ?: ""), mRide == null)
    }

    /**
     * A mismatch with the next ride opens a dialog and aborts; resolveMileageMatchingConflict
     * calls back in with the check skipped. A new ride gets a nanoTime id and NEW sync state, and
     * it raises the ride count. After syncing, edit mode returns a result and finishes the host.
     * New-ride mode clears the local start, optionally starts navigation, and reloads the base
     * values.
     */
    internal fun saveRide(
        skipEndPositionCheck: Boolean = false,
        finishActivity: Boolean = true
    ) {
        if (!skipEndPositionCheck && !checkEndPositionMatches()) {
            return
        }
        var ride = mRide
        var rideCount = PrefUtils.get(mActivity, "ride_count", 0)
        if (ride == null) {
            rideCount++
            checkReviewDialog(rideCount)
            savedRideNoConnectionDialog()
            ride = Ride()
            ride.id = System.nanoTime()
            ride.synced = TortatiaAPI.Synced.NEW.ordinal
        }
        ride.car = mCurrentCar
        ride.fromAddress = mDepLocation.text.toString()
        ride.toAddress = mDestLocation.text.toString()
        ride.extraInfo = mInfo.text.toString()
        ride.derouteDistance = mCurrentDeroute
        ride.route = mCurrentRoute
        ride.endMileage = mEndMileage
        ride.startMileage = mCurrentMileage
        ride.userId = PrefUtils.get(mActivity, "userid", -1L)
        if (mSelectedDate != null) {
            if (mSelectedDate!!.time != null) {
                ride.date = mSelectedDate!!.time
            }
        }
        val types = resources.getStringArray(R.array.types_api)
        // Safe to index because onValidationSucceeded refuses to save without a selected segment;
        // the segment position maps straight to the API drive-type string.
        ride.type = types[scDriveTypes.lastSelectedAbsolutePosition]
        SyncManager.syncRide(activity, ride)
        // Collects every ride saved during this fragment's lifetime. Under a host other than
        // CreateRideActivity, the whole list is returned on finish.
        editedRides.add(ride)
        if (mRide == null) {
            if (swReturn.isChecked) {
                val returnRide = Ride()
                returnRide.id = System.nanoTime()
                returnRide.synced = TortatiaAPI.Synced.NEW.ordinal
                returnRide.car = mCurrentCar
                returnRide.fromAddress = mDestLocation.text.toString()
                returnRide.toAddress = mDepLocation.text.toString()
                returnRide.extraInfo = mInfo.text.toString()
                returnRide.derouteDistance = mCurrentDeroute
                returnRide.route = mCurrentRoute
                returnRide.startMileage = mEndMileage
                // The return trip repeats the same distance from the outbound end: start 12000 and
                // end 12035 give a return ride from 12035 to 12070.
                returnRide.endMileage = 2 * mEndMileage - mCurrentMileage
                returnRide.userId = PrefUtils.get(mActivity, "userid", -1L)
                returnRide.date = if (mSelectedReturnDate != null) mSelectedReturnDate!!.time else null
                returnRide.type = types[scDriveTypes.lastSelectedAbsolutePosition]
                SyncManager.syncRide(activity, returnRide)
                // The return ride counts as a ride too, so the review prompt can fire on it.
                rideCount++
                checkReviewDialog(rideCount)
            }
        }
        PrefUtils.save(mActivity, "ride_count", rideCount)
        StyleableToast.makeText(
            requireContext(),
            getString(R.string.ride_added),
            R.style.ConfirmationToast
        ).show()
        if (finishActivity) {
            if (mRide != null) {
                BaseToolbarActivity.updateBaseRideParams = true
                val activity = activity
                if (activity != null) {
                    val resultIntent: Intent
                    if (activity is CreateRideActivity) {
                        resultIntent = Intent()
                        resultIntent.putExtra("key_extra_ride", ride)
                        resultIntent.putExtra("key_extra_next_ride", nextRide)
                    } else {
                        resultIntent = Intent()
                        resultIntent.putParcelableArrayListExtra(
                            "key_extra_updated_rides",
                            editedRides
                        )
                    }
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    activity.finish()
                }
                // This return skips recording recent addresses, so only new rides, or edits saved
                // without finishing, reach the lines below.
                return
            } else {
                mStarted = false
                PrefUtils.save(activity, "local_ride_start", -1L)
                val showNavSwitch = PrefUtils.get(mActivity, PrefUtils.SHOW_NAV_SWITCH, true)
                if (showNavSwitch) {
                    if (swNavigate.isChecked) {
                        mDestLocation.text.navigateWithGMaps(requireContext())
                    }
                }
                setBaseRideParams()
            }
        }
        ride.fromAddress?.let { saveRecentAddressIfNeeded(it) }
        ride.toAddress?.let { saveRecentAddressIfNeeded(it) }
    }

    /**
     * Passes when there is no next ride or when the readings meet. End 12035 against a next start
     * of 12040 opens the conflict dialog and returns false.
     */
    private fun checkEndPositionMatches(): Boolean {
        val nextRide = this.nextRide
        return if (nextRide == null) {
            true
        } else {
            val rideStart = nextRide.startMileage
            if (rideStart == mEndMileage) {
                true
            } else {
                PositionDoesNotMatchDialog.newInstance(
                    mEndMileage, nextRide.startMileage,
                    { resolveOption ->
                        resolveMileageMatchingConflict(nextRide, resolveOption)
                    }
                ).show(childFragmentManager, "PositionDoesNotMatchDialog")
                false
            }
        }
    }

    /**
     * CHANGE_SAVE moves the end to the next ride's start before saving. SAVE_ADD_NEW saves without
     * finishing, then loads a gap ride from this ride's end and destination to the next ride's
     * start and origin (12035 to 12040 in the earlier example), dated one second later and sharing
     * this ride's type and car. Because the next ride is passed along, saving the gap ride checks
     * again. SAVE_VIEW_CONFLICT just saves. The last option asks for confirmation and hands the
     * next ride to ResolveMileageConflictListener.
     */
    fun resolveMileageMatchingConflict(
        nextRide: Ride,
        resolveOption: PositionDoesNotMatchDialog.ResolveOption
    ) {
        when (resolveOption) {
            PositionDoesNotMatchDialog.ResolveOption.CHANGE_SAVE -> {
                mEndMileage = nextRide.startMileage!!
                saveRide(skipEndPositionCheck = true)
            }
            PositionDoesNotMatchDialog.ResolveOption.SAVE_ADD_NEW -> {
                saveRide(skipEndPositionCheck = true, finishActivity = false)
                val newRide = Ride()
                newRide.id = System.nanoTime()
                newRide.toAddress = nextRide.fromAddress
                newRide.endMileage = nextRide.startMileage
                newRide.synced = TortatiaAPI.Synced.NEW.ordinal
                val ride = this.mRide
                if (ride != null) {
                    newRide.userId = ride.userId
                    newRide.fromAddress = ride.toAddress
                    newRide.startMileage = ride.endMileage
                    if (ride.date != null) {
                        newRide.date = Date(ride.date!!.time + 1000)
                    }
                    newRide.type = ride.type
                    newRide.car = ride.car
                }
                setRideManually(newRide, nextRide, true)
            }
            PositionDoesNotMatchDialog.ResolveOption.SAVE_VIEW_CONFLICT -> {
                saveRide(skipEndPositionCheck = true)
            }
            PositionDoesNotMatchDialog.ResolveOption.SAVE_CHANGE_SUBSEQUENT_POSITIONS -> {
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.positions_will_be_adjusted)
                    .setPositiveButton(android.R.string.ok, ResolveMileageConflictListener(this, nextRide))
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
            else -> {}
        }
    }

    /**
     * Looks up a Contact whose lastName equals the address, on a background transaction. A match
     * only gets its last-opened time refreshed. Otherwise a contact is created with the address as
     * lastName and an id taken from the address hash code, so the same address always maps to the
     * same id.
     */
    private fun saveRecentAddressIfNeeded(address: String) {
        Select()
            .from(Contact::class.java)
            .where(Condition.column("lastName").eq(address))
            .async()
            .queryList(object : TransactionListenerAdapter<List<Contact>>() {
                override fun onResultReceived(result: List<Contact>?) {
                    if (result != null && !result.isEmpty()) {
                        val existingContact = result[0]
                        val cal = Calendar.getInstance()
                        existingContact.setLastOpened(cal.time)
                        existingContact.update()
                    } else {
                        val newContact = Contact()
                        newContact.id = address.hashCode().toLong()
                        newContact.firstName = ""
                        newContact.lastName = address
                        newContact.userId = PrefUtils.get(mActivity, "userid", -1L)
                        newContact.isFavorite = 0
                        val cal = Calendar.getInstance()
                        newContact.setLastOpened(cal.time)
                        newContact.save()
                    }
                }
            })
    }

    /**
     * Any earlier timer is cancelled before a new ten-second one is scheduled. EditText fields get
     * focus and an inline error, and any other view gets a toast.
     */
    override fun onValidationFailed(failedView: View, failedRule: Rule<*>) {
        mTimer?.cancel()
        mTimer = null
        mTimer = Timer()
        mTimer!!.schedule(ValidationTask(), 10000)
        val message = failedRule.failureMessage
        if (failedView is EditText) {
            failedView.requestFocus()
            failedView.error = message
        } else {
            StyleableToast.makeText(requireContext(), message, R.style.WarningToast).show()
        }
    }

    /**
     * Runs on the Timer thread, so it checks attachment and posts the clickability change to the
     * UI thread.
     */
    internal inner class ValidationTask : TimerTask() {
        internal val fragment: RideEditFragment get() = this@RideEditFragment
        override fun run() {
            if (isAdded && activity != null) {
                ThreadUtils.runOnUiThread { mSaveButton.isClickable = true }
            }
        }
    }

    /**
     * Runs at most once until mileageChecked is cleared, and not at all without a car. The answer
     * goes to MileageSyncListener.
     */
    fun getMileage() {
        if (mileageChecked) {
            return
        }
        var car: Car? = null
        try {
            car = currentCar
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (car == null) {
            return
        }
        mCurrentCar = car
        SyncManager.getMileage(car.id, MileageSyncListener(this))
    }

    /**
     * Starting updates on connect either asks for location permission or begins updates;
     * onLocationChanged uses a fix only if one was requested.
     */
    override fun onConnected(bundle: Bundle?) {
        connected = true
        startLocationUpdates()
    }

    override fun onConnectionSuspended(i: Int) {
    }

    /**
     * Used as a one-shot lookup: updates are removed after the first fix whether or not it was
     * requested, and getLocation starts them again.
     */
    override fun onLocationChanged(location: Location) {
        if (locationRequested) {
            geocodeLocation(location)
            locationRequested = false
        }
        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient!!,
                this
            )
        }
    }

    /**
     * Retries the connection while the fragment is attached.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        if (isAdded && mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    /**
     * The displayed distance takes precedence: start 12000, end 12030 and a displayed 35 make the
     * end 12035. The checks then run in order: drive type, vehicle, detour not above the end
     * reading, distance not negative, and return time not before departure. A distance below 1 or
     * above 5000 asks for confirmation; any other distance saves at once.
     */
    override fun onValidationSucceeded() {
        var dist = mEndMileage - mCurrentMileage
        if (dist != mDistance.text.toString().toLong()) {
            mEndMileage = mCurrentMileage + mDistance.text.toString().toLong()
            mTotaal.text = mEndMileage.toString()
        }
        if (!scDriveTypes.hasSelectedSegment()) {
            StyleableToast.makeText(
                requireContext(),
                getString(R.string.select_drive_type),
                R.style.WarningToast
            ).show()
            return
        }

        if (mCurrentCar == null) {
            StyleableToast.makeText(
                requireContext(),
                getString(R.string.err_needs_vehicle),
                R.style.WarningToast
            ).show()
            return
        }
        if (mCurrentDeroute > mEndMileage) {
            StyleableToast.makeText(
                requireContext(),
                getString(R.string.err_deroute_great),
                R.style.WarningToast
            ).show()
            return
        }
        dist = mEndMileage - mCurrentMileage
        if (dist < 0) {
            StyleableToast.makeText(
                requireContext(),
                getString(R.string.err_mileage_great),
                R.style.WarningToast
            ).show()
            return
        }
        // The return time is compared only while the return switch is on and a return date exists.
        if (swReturn.isChecked && mSelectedReturnDate != null && mSelectedReturnDate!!.before(
                mSelectedDate
            )
        ) {
            StyleableToast.makeText(
                requireContext(),
                getString(R.string.return_time_should_be_in_future),
                R.style.WarningToast
            ).show()
            return
        }
        if (mEndMileage - mCurrentMileage < 1) {
            if (isAdded) {
                try {
                    RideNullDialog.show(
                        childFragmentManager,
                        DialogInterface.OnClickListener { di, _ ->
                            saveRide()
                            di.dismiss()
                        },
                        DialogInterface.OnClickListener { di, _ -> di.dismiss() }
                    )
                } catch (ignored: Exception) {
                }
            }
            return
        } else if (mEndMileage - mCurrentMileage > 5000) {
            try {
                RideNullDialog.show(
                    childFragmentManager, R.string.err_big_mileage_title, R.string.err_big_mileage_message,
                    DialogInterface.OnClickListener { di, _ ->
                        saveRide()
                        di.dismiss()
                    },
                    DialogInterface.OnClickListener { di, _ -> di.dismiss() }
                )
            } catch (ignored: Exception) {
            }
            return
        }
        saveRide()
    }

    /**
     * Only the tenth ride offers the review prompt, which opens the app's store page through a
     * market URI.
     */
    private fun checkReviewDialog(rideCount: Int) {
        if (rideCount == 10) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.review_dialog_title)
                .setMessage(R.string.review_dialog_message)
                .setPositiveButton(R.string.review_dialog_yes) { _, _ ->
                    val marketIntent = Intent(Intent.ACTION_VIEW)
                    marketIntent.data = Uri.parse("market://details?id=" + requireActivity().packageName)
                    (activity as? MainActivity)?.anotherActivityWasStarted = true
                    startActivity(marketIntent)
                }
                .setNegativeButton(R.string.review_dialog_no, null)
                .show()
        }
    }

    /**
     * Shown while a new ride is saved without a network connection.
     */
    private fun savedRideNoConnectionDialog() {
        if (!NetworkUtils.isNetworkConnected(TortatiaApplication.getAppContext())) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.saved_ride_no_connection_title)
                .setMessage(R.string.saved_ride_no_connection_message)
                .setPositiveButton(R.string.saved_ride_no_connection_dialog_yes, null)
                .show()
        }
    }

    /**
     * Hides the keyboard for whichever view has focus; with no activity or no focused view it does
     * nothing.
     */
    internal fun hideSoftKeyboard() {
        val activity = activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val windowToken = activity.currentFocus?.windowToken
        if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    private fun noConnectionDialog() {
        if (!NetworkUtils.isNetworkConnected(TortatiaApplication.getAppContext())) {
            NoConnectionDialog.show(childFragmentManager)
        }
    }

    /**
     * Only these two flags are kept across recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("mileageChecked", mileageChecked)
        outState.putBoolean("showPosUpdatedDialogOnResume", showPosUpdatedDialogOnResume)
        super.onSaveInstanceState(outState)
    }

    /**
     * Reset clears the stored local start, forces a full reload, resets both switches and drops
     * the return time. Returning false lets normal menu handling continue.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_edit_ride, menu)
        val resetItem = menu.findItem(R.id.actionReset)
        resetItem.setOnMenuItemClickListener {
            PrefUtils.save(activity, "local_ride_start", -1L)
            BaseToolbarActivity.updateBaseRideParams = true
            setupNavigationViews()
            mSelectedReturnDate = null
            setupReturnViews()
            setBaseRideParams()
            false
        }
    }

    /**
     * Sets only the hour and minute of the departure, keeping the date picked just before.
     */
    private val mTimeCallback: TimePickerFragment.Callback = object : TimePickerFragment.Callback {
        override fun onTimeSet(calendar: Calendar) {
            mSelectedDate?.set(Calendar.HOUR_OF_DAY, calendar[Calendar.HOUR_OF_DAY])
            mSelectedDate?.set(Calendar.MINUTE, calendar[Calendar.MINUTE])
            dateManuallyChanged = true
            setDateText()
            // Once a return time exists, changing the departure time moves it to the departure
            // plus one hour, overriding an earlier manual choice.
            if (mSelectedReturnDate != null) {
                mSelectedReturnDate!!.timeInMillis = mSelectedDate!!.timeInMillis
                mSelectedReturnDate!!.add(Calendar.HOUR, 1)
                setReturnTime(mSelectedReturnDate!!, false)
            }
        }
    }

    /**
     * Replaces the departure with the picked calendar. The time picker opens only if none is
     * already attached under its tag, so repeated callbacks cannot stack pickers.
     */
    private val mDateCallback: DatePickerFragment.Callback = object : DatePickerFragment.Callback {
        override fun onDateSet(calendar: Calendar) {
            mSelectedDate = calendar
            dateManuallyChanged = true
            setDateText()
            if (mSelectedReturnDate != null) {
                mSelectedReturnDate!!.timeInMillis = calendar.timeInMillis
                mSelectedReturnDate!!.add(Calendar.HOUR, 1)
                setReturnTime(mSelectedReturnDate!!, false)
            }
            val timeManager = childFragmentManager
            if (timeManager.findFragmentByTag("time_picker") == null) {
                val timePicker = TimePickerFragment()
                timePicker.setCallback(mTimeCallback)
                timePicker.show(timeManager, "time_picker")
            }
        }
    }

    /**
     * Sets mileageChecked even when the server sends no reading. Only a higher reading replaces
     * the start, only in new-ride mode, and the update happens on the UI thread and triggers the
     * position notice.
     */
    private val mSyncListener: SyncManager.MileageListener = object : SyncManager.MileageListener {
        override fun mileageData(mileageData: RideResponse) {
            mileageChecked = true
            val mileage = mileageData.endDistance ?: return
            if (!editActivity && mileage > mCurrentMileage) {
                ThreadUtils.runOnUiThread {
                    mCurrentMileage = mileage
                    mEndMileage = mileage
                    setRideValues()
                    showPosUpdatedDialog()
                }
            }
        }
    }

    /**
     * Looks up the place id of the tapped suggestion, ignoring taps with none, then fetches the
     * place into the departure field and calculates the route when automatic calculation is on.
     */
    private val mDepClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { _, _, position, _ ->
            val placeId = mPlaceArrayAdapter.getItem(position)?.placeId?.toString() ?: return@OnItemClickListener
            hideSoftKeyboard()
            LoadingDialogFragment.show(childFragmentManager)
            fetchPlace(placeId, mDepLocation) { found ->
                if (found && PrefUtils.get(mActivity, PrefUtils.AUTO_CALC, true)) {
                    selectAndCalculateRoute()
                }
            }
        }

    /**
     * Same flow as the departure listener, but fills the destination field.
     */
    private val mDestClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { _, _, position, _ ->
            val placeId = mPlaceArrayAdapter.getItem(position)?.placeId?.toString() ?: return@OnItemClickListener
            hideSoftKeyboard()
            LoadingDialogFragment.show(childFragmentManager)
            fetchPlace(placeId, mDestLocation) { found ->
                if (found && PrefUtils.get(mActivity, PrefUtils.AUTO_CALC, true)) {
                    selectAndCalculateRoute()
                }
            }
        }

    internal var editedRides: ArrayList<Ride>

    internal lateinit var mPlaceArrayAdapter: PlaceArrayAdapter

    private val TAG: String = RideEditFragment::class.java.name

    /**
     * True only when a LocationManager is available and the network provider is disabled; with no
     * activity or manager it is false.
     */
    private val isGpsOff: Boolean
        get() {
            val locationManager =
                activity?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            return locationManager != null && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

    companion object {
        /**
         * The request codes are distinct so that onActivityResult and mInputListener can tell
         * their sources apart.
         */
        private const val CODE_REQUEST_ROUTE = 10
        private const val SELECT_DEST = 1
        private const val SELECT_DEP = 2
        private const val SELECT_INFO = 3
        private const val SELECT_DISTANCE = 4
        private const val SELECT_MILEAGE = 5
        private const val SELECT_DEROUTE = 6
        private const val SELECT_ENDMILEAGE = 7
        const val SELECT_RIDE = 8
        private const val SELECT_ROUTE = 9
        /**
         * These values mark which address field a location fix fills, and are the permission
         * request codes that MainActivity hands back to getLocation.
         */
        const val LOC_PERMS_DEST = 1337
        const val LOC_PERMS_DEP = 1338
        private const val MY_PERMISSIONS_REQUEST_LOCATION_ACCESS = 11
        /**
         * Intervals used by createLocationRequest, in milliseconds.
         */
        const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 500
        const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000
    }

    /**
     * Each fragment instance starts with an empty list of edited rides.
     */
    init {
        editedRides = ArrayList()
    }
}
