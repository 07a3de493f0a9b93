// Stand-in for Firebase Analytics: logged events stay in memory (one instance per application), nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final Context mAppContext;
    private final List<String> mEvents = new ArrayList<>();

    private FirebaseAnalytics(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new FirebaseAnalytics(appContext);
        }
        return sInstance;
    }

    /**
     * The params bundle is ignored and only the name is kept, unlike Firebase, which logs both.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (mEvents) {
            mEvents.add(name);
        }
    }

    /** Names of the events logged so far, oldest first. */
    public List<String> getLoggedEvents() {
        synchronized (mEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mEvents));
        }
    }
}
