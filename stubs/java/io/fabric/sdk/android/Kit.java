// Stand-in for the Fabric SDK (io.fabric.sdk.android) in this app: its crash reporting service is not
// here. A kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
