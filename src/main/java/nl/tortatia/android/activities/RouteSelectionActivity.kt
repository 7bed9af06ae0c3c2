/*
 * Shows a set of driving routes passed in by the caller on a map and lets the user pick one. The
 * routes and the current mileage come from the launching intent or from saved state. Details of
 * the first route are shown at once. Once the map is ready, every route is drawn as a polyline.
 * Tapping a line highlights it and shows that route's details. The select button returns the
 * chosen route to the caller as the activity result.
 */
package nl.tortatia.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnPolylineClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.maps.model.DirectionsRoute
import kotlinx.android.synthetic.main.activity_route_selection.*
import nl.tortatia.android.R
import nl.tortatia.android.utils.StringUtils
import nl.tortatia.android.utils.getRouteDistance
import nl.tortatia.android.utils.toPolylines
import org.jetbrains.anko.dimen

class RouteSelectionActivity : BaseToolbarActivity(), OnMapReadyCallback, OnPolylineClickListener {

    /**
     * Holds one polyline per route, in the same order as mRoutes, so a polyline's index in this
     * list is its route's index.
     */
    private var polylines : List<Polyline>? = null
    private var googleMap : GoogleMap? = null
    private var mRoutes : Array<DirectionsRoute>? = null
    private var selectedRoute : DirectionsRoute? = null
    private var routeDistance : Long = 0
    private var curMileage : Long = 0

    companion object {
        const val KEY_CURRENT_MILEAGE = "key_current_mileage"
        const val KEY_ROUTES = "key_routes"
        const val KEY_SELECTED_ROUTE = "key_selected_route"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_route_selection)

        try {
            // Saved state is read first, then the intent extra, falling back to 0; a non-null
            // bundle without the key also gives 0.
            curMileage = savedInstanceState?.getLong(KEY_CURRENT_MILEAGE) ?: intent?.getLongExtra(KEY_CURRENT_MILEAGE, 0) ?: 0

            // Unlike the mileage, the intent extra is checked before saved state; if the cast or
            // the read throws, the catch below leaves the fields at their defaults.
            mRoutes = intent?.getSerializableExtra(KEY_ROUTES) as? Array<DirectionsRoute> ?: savedInstanceState?.getSerializable(KEY_ROUTES) as? Array<DirectionsRoute>
        } catch (e : Exception) {
            // no op
        }

        setHomeAsUpEnabled(true)
        setTitle(R.string.select_route)

        (supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync(this)

        // The first route is selected before the map loads, so pressing select without tapping a
        // line returns the first route.
        mRoutes?.firstOrNull()?.let { displayRouteInfo(it) }

        setupOnClickListeners()
    }

    override fun onMapReady(map : GoogleMap?) {
        map?.let {
            drawRoutes(it)
            // Returning true consumes marker taps, so the map's default marker-tap handling does
            // not run.
            it.setOnMarkerClickListener { true }
            it.setOnPolylineClickListener(this)
        }
        this.googleMap = map
    }

    private fun drawRoutes(gMap : GoogleMap) {
        mRoutes?.let { routes ->
            polylines = routes.toPolylines(resources).map {
                gMap.addPolyline(it)
            }

            // Only the first route gets markers and a camera fit, and they use its first leg
            // alone.
            routes.firstOrNull()?.let { route ->
                llRoot.post {
                    gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(LatLng(route.bounds.southwest.lat, route.bounds.southwest.lng), LatLng(route.bounds.northeast.lat, route.bounds.northeast.lng)),
                        dimen(R.dimen.navlist_item_height))
                    )

                    gMap.addMarker(MarkerOptions().position(LatLng(route.legs[0].startLocation.lat, route.legs[0].startLocation.lng)))
                    gMap.addMarker(MarkerOptions().position(LatLng(route.legs[0].endLocation.lat, route.legs[0].endLocation.lng)))
                }
            }
        }
    }

    private fun displayRouteInfo(route: DirectionsRoute) {
        selectedRoute = route
        etDeparture.setText(route.legs[0].startAddress)
        etDestination.setText(route.legs[0].endAddress)
        etDistance.setText(route.legs[0].distance.humanReadable)
        // The leg duration is in seconds and is converted to milliseconds, for example 90 s
        // becomes 90000.
        etTravelTime.setText(StringUtils.getShortTimeString(route.legs[0].duration.inSeconds * 1000))
        // The expected end mileage is the current mileage plus the route distance from
        // getRouteDistance.
        etEndMileage.setText(curMileage.plus(route.getRouteDistance()).toString())
    }

    override fun onPolylineClick(polyline : Polyline?) {

        polylines?.forEach { p ->
            p.color = ResourcesCompat.getColor(resources, R.color.grey, null)
            // All lines are reset to grey at z-index 0, and the tapped one is then raised to 1 so
            // it is drawn over any lines it overlaps.
            p.zIndex = 0f
        }

        polyline?.let {
            it.color = ResourcesCompat.getColor(resources, R.color.primary, null)
            it.zIndex = 1f

            // A polyline not in the list gives -1, which getOrNull turns into null, so the shown
            // details stay unchanged.
            mRoutes?.getOrNull(polylines?.indexOf(it) ?: -1)?.let { route ->
                displayRouteInfo(route)
            }
        }
    }

    private fun setupOnClickListeners() {
        btnSelect.setOnClickListener {
            val intent = Intent()
            // This is null only when no routes were loaded, since displayRouteInfo runs for the
            // first route in onCreate.
            intent.putExtra(KEY_SELECTED_ROUTE, selectedRoute)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onSaveInstanceState(outState : Bundle) {
        outState.putLong(KEY_CURRENT_MILEAGE, curMileage)
        // selectedRoute is not saved, so after recreation the first route is selected again.
        outState.putSerializable(KEY_ROUTES, mRoutes)
        super.onSaveInstanceState(outState)
    }
}
