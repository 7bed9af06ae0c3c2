// Stand-in for Google Analytics (com.google.android.gms.analytics) in this app: the analytics service
// is not here; the tracker records nothing.
package com.google.android.gms.analytics;

public final class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
