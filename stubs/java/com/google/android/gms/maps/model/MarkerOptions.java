// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model) in this app: what a marker to
// add looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
