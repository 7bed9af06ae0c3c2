/*
 * Lets the user add a new car or edit an existing one, chosen by an optional id extra. onCreate
 * loads the matching local Car row and fills the fields from it. It also wires the location field
 * to Places autocomplete and a button that geocodes the device's last known position. Saving
 * checks that model and plate are filled in, then sends a create or update request. The local row
 * is saved or updated, and the screen closed, only from the server's reply. A loading dialog
 * covers each remote step and is dismissed in its listeners.
 */
package nl.tortatia.android.activities.edit

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.InputFilter
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ImageButton

import androidx.core.app.ActivityCompat

import com.devspark.robototextview.widget.RobotoButton
import com.facebook.FacebookSdk
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.muddzdev.styleabletoast.StyleableToast
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Select

import java.io.IOException
import java.util.Locale

import nl.tortatia.android.R
import nl.tortatia.android.activities.BaseToolbarActivity
import nl.tortatia.android.adapters.autocomplete.PlaceArrayAdapter
import nl.tortatia.android.api.requests.CarCreate
import nl.tortatia.android.api.requests.CarUpdate
import nl.tortatia.android.api.responses.CarResponse
import nl.tortatia.android.content.models.Car
import nl.tortatia.android.dialogfragments.LoadingDialogFragment
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.widget.AutocompleteClearableTextView
import nl.tortatia.android.widget.ClearableEditText

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VehicleEditActivity : BaseToolbarActivity() {
    /**
     * The car being edited, or the new car built on save; null when there is no id extra or no row
     * matches it.
     */
    private var mCar: Car? = null
    /**
     * Decides between update and create on save; true only when the extra held a non-negative id
     * and a row with that id was found.
     */
    private var mEditing: Boolean = false

    private var fusedLocationClient: FusedLocationProviderClient? = null

    private lateinit var placesClient: PlacesClient
    private lateinit var mPlaceArrayAdapter: PlaceArrayAdapter
    /**
     * A Google prediction carries only a place id, so its full address is fetched by fetchPlace,
     * whose listeners dismiss the loading dialog. Other items already carry their address. Any
     * exception here is swallowed.
     */
    private val predictionItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        try {
            hideSoftKeyboard()
            val item = mPlaceArrayAdapter.getItem(position)
            if (item.isGooglePrediction) {
                LoadingDialogFragment.show(supportFragmentManager)
                fetchPlace(item.placeId, findViewById<AutocompleteClearableTextView>(R.id.etLocation))
            } else {
                findViewById<AutocompleteClearableTextView>(R.id.etLocation).setText(item.address)
                findViewById<AutocompleteClearableTextView>(R.id.etLocation).clearFocus()
            }
        } catch (ignore: Exception) {
            // Failures while handling the selected suggestion are ignored
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_vehicle)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Places must be initialized before createClient; the check skips initializing again on
        // later launches in the same process.
        if (!Places.isInitialized()) {
            Places.initialize(FacebookSdk.getApplicationContext(), getString(R.string.google_places_key))
        }
        placesClient = Places.createClient(this)

        setHomeAsUpEnabled(true)
        setTitle(R.string.add_vehicle)

        if (intent.hasExtra(CAR_ID)) {
            setTitle(R.string.edit_vehicle)
            // A negative id, including the -1 default, turns editing off.
            val carId = intent.getLongExtra(CAR_ID, -1)
            mEditing = carId >= 0

            // If no row has this id, mCar stays null, the fields stay empty and saving creates a
            // new car.
            mCar = Select().from(Car::class.java).where(Condition.column("id").eq(carId)).querySingle()
            // A valid id counts as editing only when the row also exists.
            mEditing = mEditing && mCar != null

            mCar?.let {
                findViewById<ClearableEditText>(R.id.etPlate).setText(it.plate)
                findViewById<ClearableEditText>(R.id.etCarModel).setText(it.type)
                // Null mileage or location shows as empty text; saving turns blank text back into
                // null.
                findViewById<ClearableEditText>(R.id.etMileage).setText(it.currentMileage?.toString() ?: "")
                findViewById<AutocompleteClearableTextView>(R.id.etLocation).setText(it.currentLocation ?: "")
            }
        }

        setOnClickListeners()

        mPlaceArrayAdapter = PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, placesClient)
        findViewById<AutocompleteClearableTextView>(R.id.etLocation).setAdapter(mPlaceArrayAdapter)
        findViewById<AutocompleteClearableTextView>(R.id.etLocation).onItemClickListener = predictionItemClickListener
        // Each time the field gains focus a new session token is made, which fetchPlace then
        // reuses through getToken, so the predictions and the fetch share one session.
        findViewById<AutocompleteClearableTextView>(R.id.etLocation).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                PlaceArrayAdapter.refreshAutocompleteToken()
            }
        }

        val editText = findViewById<ClearableEditText>(R.id.etPlate)
        // Typed plate text is upper-cased as it is entered; the create path relies on this filter
        // alone, while the update path upper-cases again.
        editText.filters = arrayOf(InputFilter.AllCaps())
    }

    /**
     * Asks only for name and address, under the current autocomplete session token, and writes the
     * result into the given field.
     */
    private fun fetchPlace(placeId: String, textView: AutocompleteClearableTextView) {
        // Specify the fields to return.
        val placeFields = listOf(Place.Field.NAME, Place.Field.ADDRESS)

        // Construct a request object, passing the place ID and fields array.
        val request = FetchPlaceRequest.builder(placeId, placeFields)
                .setSessionToken(PlaceArrayAdapter.getToken())
                .build()

        // Add a listener to handle the response.
        placesClient.fetchPlace(request)
                .addOnSuccessListener { response: FetchPlaceResponse ->
                    LoadingDialogFragment.dismiss(supportFragmentManager)
                    val place = response.place
                    // With no address the field keeps its text; the dialog is already dismissed.
                    var address = place.address ?: return@addOnSuccessListener
                    // Prefixes the name unless the address already contains it: name "Town Hall"
                    // with address "Main Street 1" gives "Town Hall, Main Street 1".
                    if (place.name != null && !address.contains(place.name!!)) {
                        address = place.name + ", " + address
                    }
                    textView.setText(address)
                    textView.clearFocus()
                }
                .addOnFailureListener { exception ->
                    LoadingDialogFragment.dismiss(supportFragmentManager)
                    exception.printStackTrace()
                }
    }

    @Suppress("DEPRECATION")
    private fun hideSoftKeyboard() {
        // With no focused view there is no keyboard to hide.
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun setOnClickListeners() {
        findViewById<ImageButton>(R.id.btnLocation).setOnClickListener { getLocation() }
        findViewById<RobotoButton>(R.id.saveButton).setOnClickListener {
            if (validate()) onValidationSucceeded()
        }
    }

    /**
     * Returns whether a lookup was started; false when permission must first be asked for, and
     * onRequestPermissionsResult calls this again once it is granted.
     */
    private fun getLocation(): Boolean {
        val permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    MY_PERMISSIONS_REQUEST_LOCATION_ACCESS)
            return false
        } else {
            showProgress()

            // A null last location skips geocoding and closes the progress, as a failed lookup
            // does.
            fusedLocationClient?.lastLocation?.addOnSuccessListener {
                it?.let { location ->
                    geocodeLocation(location)
                } ?: hideProgress()
            }?.addOnFailureListener { hideProgress() }
            return true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result is checked, since one permission is requested.
            MY_PERMISSIONS_REQUEST_LOCATION_ACCESS -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) getLocation()
        }// permission was granted, yay!
    }

    private fun geocodeLocation(location: Location) {
        doAsync {
            // Runs on a background thread, so the blocking geocoder call and the sleep below do
            // not hold up the UI.
            val geocoder = Geocoder(this@VehicleEditActivity)
            var address: Address? = null

            try {
                // A reading of exactly 0,0 waits two seconds before the lookup.
                if (location.latitude == 0.0 && location.longitude == 0.0) {
                    Thread.sleep(2000)
                }
                // At most one result is asked for; an IOException leaves address null, which ends
                // in the error toast below.
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                if (addresses != null && addresses.size > 0) {
                    address = addresses[0]
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            uiThread {
                address?.let {
                    StringBuilder().apply {
                        for (i in 0..it.maxAddressLineIndex) {
                            append(it.getAddressLine(i))
                            if (i != it.maxAddressLineIndex) append(", ")
                        }
                    }.toString().let {
                        findViewById<AutocompleteClearableTextView>(R.id.etLocation).setText(it)
                    }
                } ?: run {
                    StyleableToast.makeText(this@VehicleEditActivity, getString(R.string.unknown_error), R.style.WarningToast).show()
                }
                hideProgress()
            }

        }
    }

    override fun onValidationSucceeded() {
        super.onValidationSucceeded()

        showProgress()

        if (mEditing) {
            mCar?.let {
                // Blank mileage and location are stored as null rather than as empty values.
                it.plate = findViewById<ClearableEditText>(R.id.etPlate).text.toString().toUpperCase(Locale.getDefault())
                it.type = findViewById<ClearableEditText>(R.id.etCarModel).text.toString()
                it.currentMileage = findViewById<ClearableEditText>(R.id.etMileage).text.toString().takeIf { it.isNotBlank() }?.toLong()
                it.currentLocation = findViewById<AutocompleteClearableTextView>(R.id.etLocation).text.toString().takeIf { it.isNotBlank() }

                // Only type and plate go to the server; mileage and location are kept in the local
                // row alone. validate has already rejected blank type and plate.
                api.service.updateCar(it.id, CarUpdate(it.type!!, it.plate!!)).enqueue(object : Callback<CarResponse> {
                    override fun onResponse(call: Call<CarResponse>, response: Response<CarResponse>) {
                        // The local row is written only after the server accepted the update, never
                        // on a refusal or failure.
                        if (!response.isSuccessful) {
                            unknownError()
                            return
                        }
                        it.update()
                        hideProgress()
                        finish()
                    }

                    // On a network failure the local row is not written, though the in-memory car
                    // already holds the new values.
                    override fun onFailure(call: Call<CarResponse>, t: Throwable) {
                        unknownError()
                    }
                })
            }

        } else {
            // A fresh car built from the fields; it has no id until the server returns one.
            val car = Car().apply {
                plate = findViewById<ClearableEditText>(R.id.etPlate).text.toString()
                type = findViewById<ClearableEditText>(R.id.etCarModel).text.toString()
                currentMileage = findViewById<ClearableEditText>(R.id.etMileage).text.toString().takeIf { it.isNotBlank() }?.toLong()
                currentLocation = findViewById<AutocompleteClearableTextView>(R.id.etLocation).text.toString().takeIf { it.isNotBlank() }
            }
            mCar = car

            mCar?.let {
                // The user id comes from preferences, defaulting to 0 when none is stored.
                api.service.createCarForUser(CarCreate(it.type!!, it.plate!!, PrefUtils.get(this@VehicleEditActivity, "userid", 0L))).enqueue(object : Callback<CarResponse> {
                    override fun onResponse(call: Call<CarResponse>, response: Response<CarResponse>) {
                        hideProgress()
                        val body = response.body()
                        // With no body, as on a refused request, the dialog closes but no error is
                        // shown and the screen stays open.
                        if (body != null) {
                            // The server's id is set before saving, so the local row uses the same
                            // id as the remote car.
                            it.id = body.id
                            it.userId = PrefUtils.get(this@VehicleEditActivity, "userid", 0L)

                            it.save()

                            // Stores the new car's id under the key from getVehicleKey.
                            PrefUtils.save(this@VehicleEditActivity, PrefUtils.getVehicleKey(this@VehicleEditActivity), it.id!!)

                            finish()
                        }
                    }

                    override fun onFailure(call: Call<CarResponse>, t: Throwable) {
                        unknownError()
                    }
                })
            }
        }
    }

    /**
     * Model is checked before plate, so only the first failing field's message is shown.
     */
    private fun validate(): Boolean {

        return if (findViewById<ClearableEditText>(R.id.etCarModel).text.toString().isBlank()) {
            StyleableToast.makeText(this, getString(R.string.car_model_empty), R.style.WarningToast).show()
            false
        } else if (findViewById<ClearableEditText>(R.id.etPlate).text.toString().isBlank()) {
            StyleableToast.makeText(this, getString(R.string.plate_empty), R.style.WarningToast).show()
            false
        } else {
            true
        }
    }

    private fun showProgress() {
        LoadingDialogFragment.show(supportFragmentManager, false)
    }

    internal fun hideProgress() {
        LoadingDialogFragment.dismiss(supportFragmentManager)
    }

    /**
     * Shared by the save paths' failure callbacks: shows the warning toast and closes the loading
     * dialog.
     */
    internal fun unknownError() {
        StyleableToast.makeText(this, getString(R.string.unknown_error), R.style.WarningToast).show()
        hideProgress()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the location request.
         */
        const val MY_PERMISSIONS_REQUEST_LOCATION_ACCESS = 12

        private const val CAR_ID = "id"

        /**
         * Without a car the screen opens in add mode; with one, its id is passed as the extra and
         * must not be null. JvmOverloads also gives Java callers a one-argument form.
         */
        @JvmOverloads
        fun start(context: Context, car: Car? = null) {
            context.startActivity(Intent(context, VehicleEditActivity::class.java).apply {
                car?.let {
                    putExtra(CAR_ID, it.id!!)
                }
            })
        }
    }
}
