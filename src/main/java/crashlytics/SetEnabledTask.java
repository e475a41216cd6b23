/*
 * Applies two separate switches to the default Firebase app: first the data collection default,
 * then Crashlytics collection.
 */
package crashlytics;

import com.draberia.cordova.plugins.firebase.FirebaseCrashlyticsPlugin;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Turns crash reporting and the app's data collection on or off. */
public final class SetEnabledTask implements Runnable {
    public final FirebaseCrashlyticsPlugin plugin;
    public final boolean crashlyticsEnabled;
    public final boolean dataCollectionEnabled;

    public SetEnabledTask(final FirebaseCrashlyticsPlugin plugin, final boolean crashlyticsEnabled,
            final boolean dataCollectionEnabled) {
        this.plugin = plugin;
        this.crashlyticsEnabled = crashlyticsEnabled;
        this.dataCollectionEnabled = dataCollectionEnabled;
    }

    @Override
    public final void run() {
        // FirebaseApp.getInstance() returns the default app. Firebase must be initialised before
        // this runs, or the call throws IllegalStateException.
        FirebaseApp.getInstance().setDataCollectionDefaultEnabled(dataCollectionEnabled);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashlyticsEnabled);
    }
}
