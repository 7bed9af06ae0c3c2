/*
 * Sets up the process at start: multidex, Crashlytics, DBFlow and a Google Analytics tracker, and
 * keeps a static reference to the application for code without a Context. On launches where a
 * preference flag is unset, it asynchronously reads every SavedLocation and queues a Contact save
 * for each one. The flag is set only once that callback has run, so the copy is not repeated after
 * that. onTerminate shuts DBFlow down.
 */
package nl.tortatia.android;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.SavedLocation;
import nl.tortatia.android.utils.PrefUtils;

public class TortatiaApplication extends MultiDexApplication {

    /**
     * This is assigned in onCreate, so getAppContext returns null if it is called before then.
     */
    private static TortatiaApplication sThis;

    public TortatiaApplication() {
    }

    public static TortatiaApplication getAppContext() {
        return sThis;
    }

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        sThis = this;
        // DBFlow must be initialised before the Select further down, which queries through it.
        FlowManager.init(this);

        // Obtain the shared Tracker instance.
        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so stored hits are sent in batches every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(Constants.ANALYTICS);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(false);
        tracker.enableAutoActivityTracking(true);
        // One-time migration of saved locations into contacts
        if (!PrefUtils.get(getApplicationContext(), PrefUtils.DB_MIGRATED, false)) {
            // The flag is written only inside the callback. If the process dies before the
            // callback runs, the copy runs again on the next launch.
            new Select().from(SavedLocation.class).async().queryList(new TransactionListenerAdapter<List<SavedLocation>>() {
                @Override
                public void onResultReceived(List<SavedLocation> savedLocations) {
                    for (SavedLocation savedLocation : savedLocations) {
                        Contact contact = new Contact();
                        contact.userId = savedLocation.userId;
                        // The location text goes into lastName. isFavorite is set to 0, so
                        // AddressTabsActivity's favourites filter, which keeps only the value 1,
                        // leaves these copies out.
                        contact.lastName = savedLocation.location;
                        contact.isFavorite = 0;
                        contact.async().save();
                    }
                    // Marked done only once the saved locations are read and their saves queued.
                    PrefUtils.save(getApplicationContext(), PrefUtils.DB_MIGRATED, true);
                }
            });
        }


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases DBFlow's resources when the application is terminated.
        FlowManager.destroy();
    }

}
