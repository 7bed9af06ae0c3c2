// Replacement of Google Play services location (com.google.android.gms.location) for this app: how
// often, and how precisely, location updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    /** Use the satellites (GPS) as well as the network. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private int priority;

    public long getInterval() {
        return interval;
    }

    /** The wished time between updates, in milliseconds. */
    public void setInterval(long millis) {
        interval = millis;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    /** Updates never come sooner than this after the previous one, in milliseconds. */
    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
