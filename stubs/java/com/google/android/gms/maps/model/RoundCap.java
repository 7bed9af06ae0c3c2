// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model) in this app: a rounded end of a
// polyline.
package com.google.android.gms.maps.model;

public final class RoundCap {
}
