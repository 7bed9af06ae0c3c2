// Replacement of Google Play services (com.google.android.gms.common.api) for this app: a client that
// connects to the device's own location service (LocationManager) in place of Play services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, where GoogleApiClient is abstract and the Builder makes the client, this
 * stub is a concrete class whose connect() checks only for the device's location service, and
 * whose getLocationManager() has no counterpart in the public class.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    /** Connects on the main thread, unless disconnect() comes first; the callbacks are told whether
     *  the location service is there. */
    public void connect() {
        if (connecting || isConnected()) return;
        connecting = true;
        handler.post(() -> {
            if (!connecting) return;
            connecting = false;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                    l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
                return;
            }
            locationManager = lm;
            for (ConnectionCallbacks c : new ArrayList<>(connectionCallbacks)) c.onConnected(null);
        });
    }

    public void disconnect() {
        connecting = false;
        locationManager = null;
    }

    public boolean isConnected() {
        return locationManager != null;
    }

    /** The location service of a connected client. */
    public LocationManager getLocationManager() {
        if (!isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return locationManager;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** Only LocationServices.API is offered. */
        public Builder addApi(Api api) {
            // The api argument is ignored, so build() succeeds even when no API was added, whereas
            // Play services registers each API here and build() throws when none was added.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
