// Stand-in for Firebase Crashlytics, which no registry here serves: it writes what it receives to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setCrashlyticsCollectionEnabled: " + enabled);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }
}
