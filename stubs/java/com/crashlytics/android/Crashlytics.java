// Stand-in for Crashlytics (com.crashlytics.android) in this app: the crash reporting service is not
// here; the kit reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
