// Stand-in for Firebase's FirebaseApp, which no reachable registry serves: only the data
// collection flag that crashlytics.SetEnabledTask sets, kept for a run to read.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private boolean dataCollectionDefaultEnabled = true;

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public void setDataCollectionDefaultEnabled(Boolean enabled) {
        dataCollectionDefaultEnabled = enabled == null || enabled;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
