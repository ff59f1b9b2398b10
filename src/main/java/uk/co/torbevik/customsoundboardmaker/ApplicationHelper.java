/*
 * Runs once when the app process starts, before any activity: it opens the shared "sharedPrefs"
 * file, starts the Mobile Ads SDK asynchronously, bumps a launch counter, then initialises
 * Firebase and turns Crashlytics collection on. The ads completion listener only logs the status.
 * BillingHelper and CustomDialog open the same preferences file by name, and CustomDialog declares
 * the same numberOfOpens key, so they see the count written here.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ApplicationHelper extends Application {

    public static final String SHARED_PREFERENCES = "sharedPrefs";
    private static final String TAG = "ApplicationHelper";

    public static final String KEY_NUMBER_OF_OPENS = "numberOfOpens";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: initializationStatus: " + initializationStatus);
            }
        });

        // A missing key reads as 0, so the first launch stores 1 and a stored 4 becomes 5; apply
        // writes in the background without blocking startup.
        int numberOfOpens = prefs.getInt(KEY_NUMBER_OF_OPENS, 0);
        prefsEditor.putInt(KEY_NUMBER_OF_OPENS, numberOfOpens + 1).apply();

        FirebaseApp.initializeApp(this);
        // Retrieve Crashlytics instance
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
    }
}
