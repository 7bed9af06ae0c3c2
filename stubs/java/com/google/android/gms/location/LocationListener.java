// Replacement of Google Play services location (com.google.android.gms.location) for this app: told of
// each new location of the device.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
