// Stand-in for the Chartboost SDK's lifecycle calls. No ads are served here, so there is nothing to start or stop.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
