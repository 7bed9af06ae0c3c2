/*
 * Runs an add-vehicle form: the user enters model, plate, optional mileage and an optional
 * location, then createCar sends the car to the API. The location can come from Places
 * autocomplete suggestions or from the device's last known position turned into an address by
 * Geocoder. Most async paths open the LoadingDialogFragment and close it on their success or
 * failure paths. newInstance must be used so the completion callback is set, and onCreate builds
 * placesClient before onViewCreated hands it to the adapter.
 */
package nl.tortatia.android.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.FacebookSdk
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.muddzdev.styleabletoast.StyleableToast

import java.io.IOException

import kotlinx.android.synthetic.main.fragment_add_vehicle.*
import kotlinx.android.synthetic.main.fragment_add_vehicle.view.*

import nl.tortatia.android.R
import nl.tortatia.android.adapters.autocomplete.PlaceArrayAdapter
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.api.requests.CarCreate
import nl.tortatia.android.api.responses.CarResponse
import nl.tortatia.android.content.models.Car
import nl.tortatia.android.dialogfragments.LoadingDialogFragment
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.widget.AutocompleteClearableTextView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddVehicleFragment : Fragment() {
    private val api = TortatiaAPI.getInstance()
    private var fusedLocationClient: FusedLocationProviderClient? = null

    private lateinit var placesClient: PlacesClient
    private lateinit var mPlaceArrayAdapter: PlaceArrayAdapter

    /**
     * Invoked with true after the server returns a created car. It is set only by newInstance and
     * is not stored in the arguments bundle.
     */
    private var onCarCreated: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // Places is initialized at most once per process, and it must be initialized before
        // createClient below.
        if (!Places.isInitialized()) {
            Places.initialize(FacebookSdk.getApplicationContext(), getString(R.string.google_places_key))
        }

        placesClient = Places.createClient(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_vehicle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setOnLocationClickListener()
        mPlaceArrayAdapter = PlaceArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, placesClient)
        requireView().etLocation.setAdapter(mPlaceArrayAdapter)
        etLocation.setOnItemClickListener(predictionItemClickListener)
        // Gaining focus refreshes the adapter's session token. fetchPlace later puts
        // PlaceArrayAdapter.getToken() on its request, so the detail fetch uses the token the
        // adapter holds at that time.
        requireView().etLocation.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) PlaceArrayAdapter.refreshAutocompleteToken()
        }
        // AllCaps upper-cases the plate as it is typed, so the value read in createCar is already
        // upper case.
        etPlate.filters = arrayOf(InputFilter.AllCaps())
    }

    /**
     * Only NAME and ADDRESS are requested. The caller opens the loading dialog first, and both
     * listeners dismiss it.
     */
    private fun fetchPlace(placeId: String, textView: AutocompleteClearableTextView) {
        val request = FetchPlaceRequest.builder(placeId, listOf(Place.Field.NAME, Place.Field.ADDRESS))
                .setSessionToken(PlaceArrayAdapter.getToken())
                .build()

        placesClient.fetchPlace(request)
                .addOnSuccessListener {
                    LoadingDialogFragment.dismiss(childFragmentManager)
                    val place = it.place
                    var newAddress = place.address
                    // With a null address the field is left unchanged and only the dialog is
                    // closed.
                    if (newAddress != null) {
                        // The name is prepended only when the address does not already contain it.
                        // For example, name "X" and address "Y, Z" give "X, Y, Z", while name "Y"
                        // leaves "Y, Z" as it is.
                        if (place.name != null && !newAddress.contains(place.name!!)) {
                            newAddress = "${place.name}, $newAddress"
                        }
                        textView.setText(newAddress)
                        textView.clearFocus()
                    }
                }
                .addOnFailureListener {
                    LoadingDialogFragment.dismiss(childFragmentManager)
                    it.printStackTrace()
                    StyleableToast.makeText(requireContext(), getString(R.string.unknown_error), R.style.WarningToast).show()
                }
    }

    /**
     * Any exception thrown while handling a tap is swallowed, so a failure here leaves the field
     * unchanged.
     */
    private val predictionItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        try {
            hideSoftKeyboard()
            val item = mPlaceArrayAdapter.getItem(position)
            if (item != null) {
                // Google predictions need a network fetch for their address. Other items already
                // carry an address and are written straight into the field.
                if (item.isGooglePrediction) {
                    LoadingDialogFragment.show(childFragmentManager)
                    fetchPlace(item.placeId, requireView().etLocation)
                } else {
                    requireView().etLocation.setText(item.address)
                    requireView().etLocation.clearFocus()
                }
            }
        } catch(_: Exception) { }
    }

    private fun setOnLocationClickListener() {
        requireView().btnLocation.setOnClickListener { getLocation() }
    }

    private fun geocodeLocation(location: Location) {
        // This is written on the background thread and read in uiThread, which runs only after the
        // background block has finished.
        var addresses: MutableList<Address>? = null
        doAsync {
            val geocoder = Geocoder(requireContext())
            try {
                // A location of exactly 0,0 gets a short delay before geocoding
                if (location.latitude == 0.0 && location.longitude == 0.0) Thread.sleep(2000)
                addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Runs whether or not geocoding succeeded. Caught exceptions leave addresses null, and
            // the toast branch handles that case.
            uiThread {
                if (addresses != null && addresses!!.isNotEmpty()) {
                    val sb = StringBuilder()
                    // The range includes maxAddressLineIndex, so all address lines are joined.
                    // Lines "A" and "B" become "A, B". If the index is -1 the loop does not run
                    // and an empty string is set.
                    for (i in 0..addresses!![0].maxAddressLineIndex) {
                        sb.append(addresses!![0].getAddressLine(i))
                        if (i != addresses!![0].maxAddressLineIndex)
                            sb.append(", ")
                    }

                    requireView().etLocation.setText(sb.toString())
                } else StyleableToast.makeText(requireContext(), getString(R.string.unknown_error), R.style.WarningToast).show()

                // This is the only place that hides the progress dialog once a location has
                // reached geocoding.
                hideProgress()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLocation(): Boolean {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                MY_PERMISSIONS_REQUEST_LOCATION_ACCESS)
            return false
        } else {
            showProgress()
            // A null last location or a failed task just closes the dialog, with no message.
            fusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                if (location != null)
                    geocodeLocation(location)
                else hideProgress()
            }?.addOnFailureListener { hideProgress() }
            return true
        }
    }

    /**
     * Only request code 12 is handled. The lookup is retried only when the first result is a
     * grant, so a denial or an empty result (a cancelled dialog) does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION_ACCESS -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getLocation()
            }
        }
    }

    /**
     * Does nothing if validation fails. Otherwise it shows progress, and every callback path
     * either hides the progress or calls unknownError, which also hides it.
     */
    fun createCar() {
        if (validate()) {
            showProgress()
            val car = Car()
            car.type = requireView().etCarModel.text.toString()
            car.plate = etPlate.text.toString()
            val mileage = requireView().etMileage.text.toString()
            // Blank mileage and a blank location are both stored as null.
            car.currentMileage = if (!mileage.isNullOrBlank()) mileage.toLong() else null
            val currentLocation = requireView().etLocation.text.toString()
            car.currentLocation = if (!currentLocation.isBlank()) currentLocation else null

            api.setAuthToken(PrefUtils.get(requireContext(), "token", ""))
            // validate has already rejected blank model and plate, so these !! run on set values.
            // Only type, plate and the stored user id are sent. Mileage and location stay on the
            // local Car object. The user id defaults to 0 and the token defaults to "".
            api.service.createCarForUser(CarCreate(car.type!!, car.plate!!,
                PrefUtils.get(requireContext(), "userid", 0L)))
                .enqueue(object : Callback<CarResponse?> {
                    override fun onResponse(call: Call<CarResponse?>, response: Response<CarResponse?>) {
                        // Retrofit returns a null body for non-success HTTP codes, so those codes
                        // fall through to unknownError.
                        val body = response.body()
                        if (body != null) {
                            car.id = body.id
                            car.userId = body.user
                            car.save()

                            hideProgress()
                            // Records the new car's id under the key from getVehicleKey. This
                            // needs body.id to be non-null.
                            PrefUtils.save(requireContext(), PrefUtils.getVehicleKey(requireContext()), car.id!!)
                            // invoke returns Unit, so the comparison is non-null only when a
                            // callback was set and has run.
                            if (onCarCreated?.invoke(true) != null) return
                        }
                        unknownError()
                    }

                    override fun onFailure(call: Call<CarResponse?>, t: Throwable) {
                        unknownError()
                    }
                })
        }
    }

    private fun hideSoftKeyboard() {
        // Returns quietly if the fragment is detached. It also does nothing if no view has focus,
        // because hiding needs that view's window token.
        val currentActivity = activity ?: return
        if (currentActivity.currentFocus != null) {
            val inputMethodManager = currentActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentActivity.currentFocus!!.windowToken, 0)
        }
    }

    private fun validate(): Boolean {
        // Checks run in order, so only the first failing field's toast is shown.
        return when {
            etCarModel.text.toString().isBlank() -> {
                StyleableToast.makeText(requireActivity(), getString(R.string.car_model_empty),
                    R.style.WarningToast).show()
                false
            }
            etPlate.text.toString().isBlank() -> {
                StyleableToast.makeText(requireActivity(), getString(R.string.plate_empty),
                    R.style.WarningToast).show()
                false
            }
            else -> true
        }
    }

    /**
     * Shared by the Retrofit failure and empty-body paths. It hides progress so the non-cancelable
     * dialog does not stay open.
     */
    private fun unknownError() {
        StyleableToast.makeText(requireActivity(), getString(R.string.unknown_error), R.style.WarningToast).show()
        hideProgress()
    }

    private fun showProgress() {
        LoadingDialogFragment.show(childFragmentManager, false)
    }

    private fun hideProgress() {
        LoadingDialogFragment.dismiss(childFragmentManager)
    }

    companion object {
        /**
         * Must match the request code that getLocation passes to requestPermissions, so that
         * onRequestPermissionsResult can recognize the reply.
         */
        const val MY_PERMISSIONS_REQUEST_LOCATION_ACCESS = 12

        fun newInstance(onCarCreated: ((Boolean) -> Unit)) : AddVehicleFragment {
            val fragment = AddVehicleFragment()
            fragment.onCarCreated = onCarCreated
            return fragment
        }
    }
}
