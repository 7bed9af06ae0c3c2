@file:JvmName("DirectionsUtilKt")

package nl.tortatia.android.utils

import android.content.res.Resources

import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.model.DirectionsRoute

import nl.tortatia.android.R

/**
 * Produces one clickable polyline per route, in the same order as the array.
 */
fun Array<DirectionsRoute>.toPolylines(resources: Resources): List<PolylineOptions> {
    return this.map { route ->
        PolylineOptions()
            .clickable(true)
            .addAll(route.overviewPolyline.decodePath().map { LatLng(it.lat, it.lng) })
            .width(resources.getDimension(R.dimen.map_polyline_width))
            .startCap(RoundCap())
            .endCap(RoundCap())
    }.apply {
        // The first route is drawn in the primary color on top (zIndex 1).
        firstOrNull()?.apply {
            this.zIndex(1f)
            this.color(ResourcesCompat.getColor(resources, R.color.primary, null))
        }
        if (this.size > 1) {
            // takeLast(size - 1) is every route after the first, e.g. 3 routes gives the last 2.
            // These are grey and beneath at zIndex 0.
            this.takeLast(this.size - 1).forEach {
                it.color(ResourcesCompat.getColor(resources, R.color.grey, null))
                it.zIndex(0f)
            }
        }
    }
}
