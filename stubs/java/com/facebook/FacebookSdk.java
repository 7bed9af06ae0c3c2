// Stand-in for the Facebook SDK (com.facebook) in this app, which only asks it for the application
// context: that is the context of the running application.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            // the application of this process, as android.app.ActivityThread knows it
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
