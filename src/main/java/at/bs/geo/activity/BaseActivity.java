/*
 * Base screen that keeps the display fully awake while in the foreground, opens an ORMLite
 * database helper on first use, and wraps reads and writes of the default shared preferences. The
 * wake lock is created in onStart, acquired in onResume and released in onPause, so it relies on
 * the normal activity lifecycle order. The database helper is cached per activity and released
 * again in onDestroy.
 */
package at.bs.geo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import at.bs.geo.data.DatabaseHelper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class BaseActivity extends FragmentActivity
{
    /**
     * Passed with the Play Services error dialog so the outcome can be recognised as belonging to
     * that dialog.
     */
    public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    protected final String TAG = "GeoQuiz";

    private PowerManager.WakeLock wl;

    protected SharedPreferences settings = null;

    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            settings = getSharedPreferences();
        }catch (Exception ex)
        {
            Log.e(TAG, "Error connection to Google API: " +  ex.toString());
        }
    }

    protected void onStart()
    {
        super.onStart();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A fresh FULL_WAKE_LOCK is built on every start; the previous one was already released in
        // onPause, so replacing the reference leaves no lock held.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Acquired without a timeout; the release in onPause balances each acquisition.
        wl.acquire();
    };

    @Override
    protected void onPause()
    {
        super.onPause();
        wl.release();
    };

    public DatabaseHelper getHelper() {
        // Created on the first call and cached, so every caller in this activity shares one
        // helper, and onDestroy releases it only if it was ever obtained.
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            // Cleared so a later getHelper call would obtain a new helper instead of reusing the
            // released one.
            databaseHelper = null;
        }
    }

    protected void writeUserSettingsString(String key, String value)
    {
        SharedPreferences pref = getSharedPreferences();
        if (pref == null)
            return;

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);

        // commit writes synchronously before returning.
        editor.commit();
    }

    protected void writeUserSettingsBoolean(String key, Boolean value)
    {
        SharedPreferences pref = getSharedPreferences();
        if (pref == null)
            return;

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);

        editor.commit();
    }


    protected String readUserSettingsString(String key)
    {
        SharedPreferences pref = getSharedPreferences();
        if (pref == null)
            return "";

        return pref.getString(key, "");
    }

    public int readUserSettingsInt(String key)
    {
        SharedPreferences pref = getSharedPreferences();
        if (pref == null)
            return 1;

        // Missing integer keys read as 1, the same value returned when no preferences object
        // exists.
        return pref.getInt(key, 1);
    }

    public Boolean readUserSettingsBoolean(String key)
    {
        SharedPreferences pref = getSharedPreferences();
        if (pref == null)
            return false;

        // A missing key reads as true, so an unset flag counts as on; false comes back only when
        // no preferences object is available.
        return pref.getBoolean(key, true);
    }

    private SharedPreferences getSharedPreferences()
    {
      return PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected void showGooglePlayErrorDialog(int errorCode)
    {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
        dialog.show();
    }
}
