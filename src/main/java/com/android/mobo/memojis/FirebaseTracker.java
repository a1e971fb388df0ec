package com.android.mobo.memojis;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the app's click events to Firebase Analytics, by event name.
 */
public class FirebaseTracker {

    private static FirebaseTracker sInstance;

    public static FirebaseTracker getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseTracker();
        }
        return sInstance;
    }

    public void track(String eventName) {
        FirebaseAnalytics.getInstance(MainApplication.application).logEvent(eventName, null);
    }
}
