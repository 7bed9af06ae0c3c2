// Replacement of Google Play services location (com.google.android.gms.location) for this app:
// location updates fused from the device's own providers (LocationManager): GPS and network for
// PRIORITY_HIGH_ACCURACY, else network; a fix never comes sooner than the fastest interval after the
// previous one.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requests = new ConcurrentHashMap<>();

    FusedLocationProviderApi() {
    }

    /** Needs a connected client and the location permission; replaces an earlier request of {@code listener}. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final long fastest = request.getFastestInterval();
        android.location.LocationListener forward = new android.location.LocationListener() {
            private long last = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (last >= 0 && now - last < fastest) return;
                last = now;
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager lm = client.getLocationManager();
        List<String> providers = new ArrayList<>();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        List<String> enabled = lm.getProviders(true);
        for (String provider : providers) {
            if (enabled.contains(provider)) {
                lm.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
            }
        }
        requests.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = requests.remove(listener);
        if (forward != null) client.getLocationManager().removeUpdates(forward);
    }
}
