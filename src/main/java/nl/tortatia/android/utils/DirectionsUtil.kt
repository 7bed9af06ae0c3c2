package nl.tortatia.android.utils

import com.google.maps.model.DirectionsRoute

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
        // Only the first leg of each route is compared, so every route needs at least one leg. An
        // empty routes array yields null.
        return when (selectionType) {
            RouteSelectionType.TYPE_SELECT_SHORTEST -> {
                var shortestDistanceRoute: DirectionsRoute? = null
                if (routes.isNotEmpty()) {
                    shortestDistanceRoute = routes.first()
                    // Seeded with the first route. Only a strictly smaller distance replaces it,
                    // so on a tie the earliest route wins.
                    var routeDistance = routes.first().legs[0].distance.inMeters
                    routes.forEach {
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
                        // Strictly greater, so among routes of equal longest distance the first
                        // one is kept.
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
                    // Compares durations in seconds. As above, ties keep the earliest route.
                    var routeDuration = routes.first().legs[0].duration.inSeconds
                    routes.forEach {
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
