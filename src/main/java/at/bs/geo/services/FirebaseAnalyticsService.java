/*
 * Sends events by name only, each with an empty parameter bundle, through the analytics instance
 * obtained from the activity at construction.
 */
package at.bs.geo.services;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs named events (Constants.FIREBASE_EVENT_*) to the analytics service.
 */
public class FirebaseAnalyticsService {
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsService(Activity activity) {
        // getInstance returns the app-wide shared instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void logEvent(String eventName) {
        mFirebaseAnalytics.logEvent(eventName, new Bundle());
    }
}
