// Stand-in for the Fabric SDK (io.fabric.sdk.android) in this app: its crash reporting service is not
// here, so starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
