// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model) in this app: the rectangle
// between two corners on the map.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
