package at.bs.geo.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import at.bs.geo.R;
import at.bs.geo.util.Constants;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Tells the player when the store has a newer version than the installed one. The latest
 * versionCode comes from remote config and is kept in the preferences.
 */
public class UpdateReminderService {
    /** Remote config key of the latest versionCode in the store. */
    public static final String REMOTE_CONFIG_LATEST_VERSION = "latest_version_code";
    /**
     * isUpdateAvailable reads only this stored value, never remote config itself.
     */
    private static final String SETTINGS_LATEST_VERSION = "latestVersionCode";
    private static final String SETTINGS_UPDATE_START_COUNT = "updateReminderStartCount";
    /**
     * Counted only on starts with an update available.
     */
    private static final int STARTS_BETWEEN_REMINDERS = 5;

    private Activity mActivity;

    public UpdateReminderService(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Reads the latest versionCode from remote config and keeps it; none set reads 0, so no update.
     */
    public static void loadLatestVersionNumber(Activity activity) {
        // Overwrites the stored value on every call, so a lower remote value withdraws the
        // reminder.
        long latestVersion = FirebaseRemoteConfig.getInstance().getLong(REMOTE_CONFIG_LATEST_VERSION);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(SETTINGS_LATEST_VERSION, latestVersion).commit();
    }

    /**
     * Shows the update dialog on the first start with an update available and then every
     * STARTS_BETWEEN_REMINDERS starts.
     */
    public void StartUpdateReminder() {
        if (!isUpdateAvailable()) return;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The count is never reset, so it keeps running across later updates.
        int startCount = pref.getInt(SETTINGS_UPDATE_START_COUNT, 0);
        pref.edit().putInt(SETTINGS_UPDATE_START_COUNT, startCount + 1).commit();
        // Counts 0, 5 and 10 show the dialog, that is the 1st, 6th and 11th start with an update
        // available.
        if (startCount % STARTS_BETWEEN_REMINDERS == 0) {
            showUpdateDialog();
        }
    }

    /**
     * @return true if an update is available and the dialog was shown
     */
    public boolean StartUpdateReminderImmediately() {
        // Leaves the start count unchanged.
        if (!isUpdateAvailable()) return false;

        showUpdateDialog();
        return true;
    }

    /**
     * versionCode is deprecated on newer API levels but is still read here as an int.
     */
    @SuppressWarnings("deprecation")
    private boolean isUpdateAvailable() {
        long latestVersion = PreferenceManager.getDefaultSharedPreferences(mActivity).getLong(SETTINGS_LATEST_VERSION, 0);
        try {
            int installedVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
            // Strictly greater: a stored value equal to the installed versionCode is no update.
            return latestVersion > installedVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, this is treated as no update.
            return false;
        }
    }

    private void showUpdateDialog() {
        // No only closes the dialog. The reminder comes back after the next
        // STARTS_BETWEEN_REMINDERS counted starts.
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.updateReminderHeader))
                .setMessage(mActivity.getString(R.string.updateReminderText))
                .setPositiveButton(mActivity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
                        } catch (Exception e) {
                            Log.e(Constants.LOG_NAME, "Error opening android market: " + e.getMessage());
                        }
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.dialog_no), null)
                .show();
    }
}
