/*
 * Receives the routes found for a trip and picks one by the selection type. It stores that route's
 * distance, end mileage and instruction text on the ride editor. The distance fields and the
 * route-info icon are updated through ThreadUtils.runOnUiThread. When the type is TYPE_SHOW_MAP,
 * the route selection screen opens with all routes, whether or not a route was picked.
 */
package nl.tortatia.android.fragments

import android.view.View

import com.google.maps.model.DirectionsRoute

import kotlin.math.roundToLong

import nl.tortatia.android.content.RouteSelectionType
import nl.tortatia.android.utils.DirectionsUtil
import nl.tortatia.android.utils.ThreadUtils
import nl.tortatia.android.utils.toRouteInstructionsString

internal class RouteDistanceCallback(private val owner: RideEditFragment, private val routeSelectionType: Int) :
        (Array<DirectionsRoute>) -> Unit {
    override fun invoke(routes: Array<DirectionsRoute>) {
        val route = DirectionsUtil.getRouteBySelectionType(routes, routeSelectionType)
        if (route != null) {
            // distance in KM
            val distance = (route.legs[0].distance.inMeters.toDouble() / 1000).roundToLong()
            val distanceText = distance.toInt().toString()
            // The end mileage is set even when the fragment is detached; only the display update
            // below depends on isAdded.
            owner.mEndMileage = owner.mCurrentMileage + distance
            if (owner.isAdded && owner.activity != null) {
                ThreadUtils.runOnUiThread(
                        Runnable {
                            owner.mDistance.setText(distanceText)
                            owner.mTotaal.setText(owner.mEndMileage.toString())
                        })
            }
            // Stored before the UI post below, which reads this value to decide the icon
            // visibility.
            owner.mCurrentRoute = route.toRouteInstructionsString()

            ThreadUtils.runOnUiThread(
                    Runnable {
                        val existsVisibility = if (owner.mCurrentRoute.isNotEmpty()) View.VISIBLE else View.GONE
                        owner.ivRouteInfoExists.visibility = existsVisibility
                    })
        }
        if (this.routeSelectionType == RouteSelectionType.TYPE_SHOW_MAP) {
            ThreadUtils.runOnUiThread(
                    Runnable {
                        owner.openRouteSelectActivity(routes)
                    })
        }
    }
}
