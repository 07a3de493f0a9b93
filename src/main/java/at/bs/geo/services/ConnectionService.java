/*
 * Uses the activity's ConnectivityManager to report whether an active network exists and is
 * connected; it does not test whether any particular server can be reached.
 */
package at.bs.geo.services;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks whether the device is online.
 */
public class ConnectionService {
    private Activity mActivity;

    public ConnectionService(Activity activity) {
        this.mActivity = activity;
    }

    @SuppressWarnings("deprecation")
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the info is null, which yields false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
