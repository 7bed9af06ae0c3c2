/*
 * Handles a pick from the destination suggestion list in the same way as for the departure, but
 * writes to the destination field and destExtra. A Google prediction is resolved through
 * fetchPlace behind a loading dialog, and the route is calculated only on success. Other entries
 * apply their address and extra text directly. In both paths the route is calculated only when the
 * "auto_calc" preference, which defaults to true, is on. Any exception is swallowed.
 */
package nl.tortatia.android.fragments

import android.view.View
import android.widget.AdapterView

import nl.tortatia.android.dialogfragments.LoadingDialogFragment
import nl.tortatia.android.utils.PrefUtils

internal class DestLocationClickListener(private val owner: RideEditFragment) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        try {
            owner.hideSoftKeyboard()
            val placeArrayAdapter = owner.mPlaceArrayAdapter
            if (placeArrayAdapter != null) {
                val item = placeArrayAdapter.getItem(position)
                if (item != null) {
                    if (item.isGooglePrediction) {
                        LoadingDialogFragment.show(owner.childFragmentManager)
                        // The boolean passed to the lambda signals a successful lookup; on failure
                        // nothing further happens here.
                        owner.fetchPlace(item.placeId, owner.mDestLocation) {
                            if (it) {
                                val autoCalc: Boolean = PrefUtils.get(owner.mActivity, "auto_calc", true)
                                if (autoCalc) {
                                    owner.selectAndCalculateRoute()
                                }
                            }
                        }
                    } else {
                        owner.mDestLocation.setText(item.address)
                        owner.mDestLocation.clearFocus()
                        // A null extra becomes an empty string, so the info text rebuilt on the
                        // next line never sees null.
                        owner.destExtra = item.extra ?: ""
                        owner.mInfo.setText(owner.retrieveExtraInfo())
                        val autoCalc: Boolean = PrefUtils.get(owner.mActivity, "auto_calc", true)
                        if (autoCalc) {
                            owner.selectAndCalculateRoute()
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

    }
}
