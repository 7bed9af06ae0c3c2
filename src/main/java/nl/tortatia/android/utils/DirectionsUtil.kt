/*
 * Picks one Directions API route from a set and turns routes into map polylines.
 * getRouteBySelectionType scans the routes once and keeps the best by distance or duration of the
 * first leg. toPolylines decodes each route's overview polyline into a clickable, round-capped
 * line. It styles the first line so it stands out from the rest. If the selected route is placed
 * first, it is the highlighted one.
 */
package nl.tortatia.android.utils

import android.content.res.Resources

import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.model.DirectionsRoute

import nl.tortatia.android.R
import nl.tortatia.android.content.RouteSelectionType

object DirectionsUtil {

    /**
     * Selection type 3 picks the shortest distance, 4 the longest distance,
     * any other type the shortest duration.
     */
    fun getRouteBySelectionType(
        routes: Array<DirectionsRoute>,
        selectionType: Int
    ): DirectionsRoute? {
        return when (selectionType) {
            RouteSelectionType.TYPE_SELECT_SHORTEST -> {
                var shortestDistanceRoute: DirectionsRoute? = null
                // An empty array skips the scan and the result stays null.
                if (routes.isNotEmpty()) {
                    shortestDistanceRoute = routes.first()
                    // Only the first leg of each route is measured, so any later legs are ignored
                    // in the comparison.
                    var routeDistance = routes.first().legs[0].distance.inMeters
                    routes.forEach {
                        // The strict less-than keeps the earliest route on ties: distances 5000,
                        // 4000, 4000 select the second route.
                        if (it.legs[0].distance.inMeters < routeDistance) {
                            routeDistance = it.legs[0].distance.inMeters
                            shortestDistanceRoute = it
                        }
                    }
                }
                shortestDistanceRoute
            }
            RouteSelectionType.TYPE_SELECT_LONGEST -> {
                var mostDistanceRoute: DirectionsRoute? = null
                if (routes.isNotEmpty()) {
                    mostDistanceRoute = routes.first()
                    var routeDistance = routes.first().legs[0].distance.inMeters
                    routes.forEach {
                        // The strict greater-than also keeps the earliest of equally long routes:
                        // 3000, 7000, 7000 select the second.
                        if (it.legs[0].distance.inMeters > routeDistance) {
                            routeDistance = it.legs[0].distance.inMeters
                            mostDistanceRoute = it
                        }
                    }
                }
                mostDistanceRoute
            }
            else -> {
                var shortestDurationRoute: DirectionsRoute? = null
                if (routes.isNotEmpty()) {
                    shortestDurationRoute = routes.first()
                    var routeDuration = routes.first().legs[0].duration.inSeconds
                    routes.forEach {
                        // Ties on duration keep the earlier route, as with distance: 600, 540, 540
                        // seconds select the second.
                        if (it.legs[0].duration.inSeconds < routeDuration) {
                            routeDuration = it.legs[0].duration.inSeconds
                            shortestDurationRoute = it
                        }
                    }
                }
                shortestDurationRoute
            }
        }
    }
}

fun Array<DirectionsRoute>.toPolylines(resources: Resources): List<PolylineOptions> {
    return this.map { route ->
        PolylineOptions()
            .clickable(true)
            .addAll(route.overviewPolyline.decodePath().map { LatLng(it.lat, it.lng) })
            .width(resources.getDimension(R.dimen.map_polyline_width))
            .startCap(RoundCap())
            .endCap(RoundCap())
    }.apply {
        // PolylineOptions setters change the object in place, so styling the list elements here
        // affects the returned list. The first route is drawn on top in the primary color.
        firstOrNull()?.apply {
            this.zIndex(1f)
            this.color(ResourcesCompat.getColor(resources, R.color.primary, null))
        }
        // For an empty list, size - 1 would be -1, which takeLast rejects; the check skips that
        // case and the single-route case.
        if (this.size > 1) {
            // takeLast(size - 1) is every element but the first, so with three routes the items at
            // indices 1 and 2 turn grey beneath the first.
            this.takeLast(this.size - 1).forEach {
                it.color(ResourcesCompat.getColor(resources, R.color.grey, null))
                it.zIndex(0f)
            }
        }
    }
}
