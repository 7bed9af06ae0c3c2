/*
 * Reverse-geocodes a location inside an Anko async context. On the UI thread it then writes the
 * resulting address into an optional text view of the ride editor. The lookup asks for at most one
 * result. An IOException or an empty result leaves the address null, and a warning toast is shown
 * instead. The whole UI step is skipped once the fragment is no longer added. Afterwards the route
 * is recalculated when "auto_calc" is on; otherwise the loading dialog is dismissed here.
 */
package nl.tortatia.android.fragments

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.widget.TextView

import com.muddzdev.styleabletoast.StyleableToast

import java.io.IOException

import nl.tortatia.android.R
import nl.tortatia.android.dialogfragments.LoadingDialogFragment
import nl.tortatia.android.utils.PrefUtils

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class GeocodeLocationAction(private val owner: RideEditFragment, private val location: Location,
                                     private val textView: TextView?) :
        (AnkoAsyncContext<RideEditFragment>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<RideEditFragment>) {
        // Declared outside the try so the uiThread block can read whatever the lookup produced,
        // including null on failure.
        var address: Address? = null
        val geocoder = Geocoder(owner.mActivity)
        try {
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addresses != null && addresses.size > 0) {
                address = addresses[0]
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        asyncContext.uiThread {
            if (owner.isAdded) {
                if (address != null) {
                    val addressText = StringBuilder()
                    // Address lines are joined with ", ": lines "A" and "B" with
                    // maxAddressLineIndex 1 give "A, B". An index of -1 makes the range empty, so
                    // the text is blank.
                    for (i in 0..address.maxAddressLineIndex) {
                        addressText.append(address.getAddressLine(i))
                        if (i != address.maxAddressLineIndex) addressText.append(", ")
                    }
                    owner.mInfo.setText(owner.retrieveExtraInfo())
                    // The safe call skips writing when no target view was given, while the info
                    // field is still refreshed.
                    textView?.text = addressText.toString()
                } else {
                    val ctx = owner.context
                    if (ctx != null) {
                        StyleableToast.makeText(
                                ctx,
                                owner.getString(R.string.unknown_error),
                                R.style.WarningToast).show()
                    }
                }
                // The loading dialog is dismissed here only in the else branch; with auto-calc on,
                // it is left open.
                val autoCalc: Boolean = PrefUtils.get(owner.mActivity, "auto_calc", true)
                if (autoCalc) {
                    owner.selectAndCalculateRoute()
                } else {
                    LoadingDialogFragment.dismiss(owner.childFragmentManager)
                }
            }
        }
    }
}
