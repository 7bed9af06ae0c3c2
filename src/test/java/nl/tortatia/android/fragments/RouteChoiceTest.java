/*
 * Tests how RideEditFragment on MainActivity applies driving routes from a Directions API request:
 * a route picked automatically by type, a route tapped on the map in RouteSelectionActivity, and
 * an empty result. Each test signs in, builds a fresh MainActivity, fetches the routes itself and
 * hands them to RouteDistanceCallback. It then idles the main looper so the posted view updates
 * have run before the fields are read. Expected values are computed from the same routes array, so
 * the checks hold for whatever distances the request returns.
 */
package nl.tortatia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.errors.NotFoundException;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.TravelMode;

import java.util.Arrays;
import java.util.Comparator;

import nl.tortatia.android.R;
import nl.tortatia.android.TestServer;
import nl.tortatia.android.TortatiaTestRunner;
import nl.tortatia.android.activities.MainActivity;
import nl.tortatia.android.activities.RouteSelectionActivity;
import nl.tortatia.android.utils.TortaTiaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 12: route distance and route choice. The account is expired (the server sells no licence),
 * so RideEditFragment never asks for directions itself; these tests start behind that check, with
 * the routes the Directions stand-in gives for the request getDirections sends.
 */
@RunWith(TortatiaTestRunner.class)
public class RouteChoiceTest {

    private MainActivity main;
    private RideEditFragment form;

    @Before
    public void form() throws Exception {
        TestServer.get();
        TestServer.signIn(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TestServer.waitFor(() -> true);
        form = (RideEditFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Precondition for every test: with an expired licence the form does not fetch directions
        // by itself, so the only routes it sees are the ones each test passes in.
        assertTrue(TortaTiaUtils.INSTANCE.isLicenseExpired(main));
    }

    /**
     * Builds a context with the key from resources and a base URL taken from the
     * tortatia.directions.url system property. It then asks synchronously for driving routes with
     * alternatives, so more than one route can come back; failures are thrown, as the third test
     * relies on.
     */
    private DirectionsRoute[] directions(String from, String to) throws Exception {
        GeoApiContext context = new GeoApiContext.Builder().apiKey(main.getString(R.string.google_directions_key))
                .baseUrlOverride(System.getProperty("tortatia.directions.url")).build();
        return DirectionsApi.getDirections(context, from, to).mode(TravelMode.DRIVING).alternatives(true).await().routes;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Rounds the first leg's meters to whole kilometres, e.g. 42600 m gives 42.6, which rounds to
     * 43; later legs are ignored.
     */
    private static long km(DirectionsRoute route) {
        return Math.round(route.legs[0].distance.inMeters / 1000.0);
    }

    @Test
    public void theAutomaticChoiceTakesTheFastestShortestOrLongestRoute() throws Exception {
        DirectionsRoute[] routes = directions("Amsterdam", "Utrecht");
        // The start mileage shown in the form; each expected total is this plus the chosen route's
        // kilometres.
        long start = Long.parseLong(text(R.id.mileage));
        Comparator<DirectionsRoute> byDistance = Comparator.comparingLong(r -> r.legs[0].distance.inMeters);
        DirectionsRoute fastest = Arrays.stream(routes).min(Comparator.comparingLong(r -> r.legs[0].duration.inSeconds)).get();
        DirectionsRoute shortest = Arrays.stream(routes).min(byDistance).get();
        DirectionsRoute longest = Arrays.stream(routes).max(byDistance).get();
        // If the fastest and shortest routes rounded to the same kilometres, types 2 and 3 could
        // not be told apart, so the test would prove nothing.
        assertNotEquals(km(fastest), km(shortest));
        // Indexed by type minus 2: type 2 expects the fastest route, 3 the shortest, 4 the
        // longest.
        DirectionsRoute[] expected = {fastest, shortest, longest};
        for (int type = 2; type <= 4; type++) {
            // The same fragment takes all three types in turn, so each pass must overwrite the
            // distance, total and route left by the previous one.
            new RouteDistanceCallback(form, type).invoke(routes);
            shadowOf(Looper.getMainLooper()).idle();
            DirectionsRoute route = expected[type - 2];
            assertEquals(String.valueOf(km(route)), text(R.id.distance));
            assertEquals(String.valueOf(start + km(route)), text(R.id.totaal));
            assertTrue(form.getMCurrentRoute().contains(route.summary));
            assertEquals(View.VISIBLE, main.findViewById(R.id.ivRouteInfoExists).getVisibility());
        }
        // None of the automatic types may have asked for the map screen; no request at all also
        // passes.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(next == null || !new Intent(main, RouteSelectionActivity.class).getComponent().equals(next.intent.getComponent()));
    }

    @Test
    public void theMapShowsTheRoutesAndTheTappedOneGoesToTheForm() throws Exception {
        DirectionsRoute[] routes = directions("Amsterdam", "Utrecht");
        long start = Long.parseLong(text(R.id.mileage));
        // Type 1 hands the choice to the user, so the form should start RouteSelectionActivity for
        // a result.
        new RouteDistanceCallback(form, 1).invoke(routes);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RouteSelectionActivity.class.getName(), request.intent.getComponent().getClassName());

        RouteSelectionActivity selection = Robolectric.buildActivity(RouteSelectionActivity.class, request.intent).setup().get();
        // A one-element array lets the lambda store the map it receives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) selection.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map is delivered asynchronously; idling runs the getMapAsync callback before map[0]
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(routes.length, map[0].getPolylines().size());
        assertEquals(2, map[0].getMarkers().size());
        // Taps the third polyline and expects routes[2], so polylines must be in route order and
        // at least three routes are needed.
        map[0].performPolylineClick(map[0].getPolylines().get(2));
        DirectionsRoute tapped = routes[2];
        assertEquals("Amsterdam", ((TextView) selection.findViewById(R.id.etDeparture)).getText().toString());
        assertEquals("Utrecht", ((TextView) selection.findViewById(R.id.etDestination)).getText().toString());
        assertEquals(tapped.legs[0].distance.humanReadable, ((TextView) selection.findViewById(R.id.etDistance)).getText().toString());
        // Integer division truncates here, e.g. 42900 m gives 42, whereas km() would round it to
        // 43.
        long tappedKm = tapped.legs[0].distance.inMeters / 1000;
        assertEquals(String.valueOf(start + tappedKm), ((TextView) selection.findViewById(R.id.etEndMileage)).getText().toString());
        selection.findViewById(R.id.btnSelect).performClick();
        assertTrue(selection.isFinishing());

        // Robolectric only records the started activity, so its result is handed back to
        // MainActivity by hand, using the original request intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        assertEquals(String.valueOf(tappedKm), text(R.id.distance));
        assertEquals(String.valueOf(start + tappedKm), text(R.id.totaal));
        assertTrue(form.getMCurrentRoute().contains(tapped.summary));
    }

    @Test
    public void anAddressTheStandInCantPlaceGivesNoRouteAndTheDistanceStays() throws Exception {
        try {
            // The API can't place this destination, so the request must throw; fail() catches the
            // case where it returns.
            directions("Amsterdam", "Nergenshuizen");
            fail();
        } catch (NotFoundException expected) {
            // getDirections' onFailure only dismisses the loading dialog
        }
        // With no routes, type 3 has nothing to pick: the distance keeps its initial "0" and the
        // route-info icon stays hidden.
        new RouteDistanceCallback(form, 3).invoke(new DirectionsRoute[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(R.id.distance));
        assertEquals(View.GONE, main.findViewById(R.id.ivRouteInfoExists).getVisibility());
    }
}
