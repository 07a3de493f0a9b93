/*
 * Counts app starts in the default shared preferences and, on the tenth start since the last
 * prompt, resets the count and shows a yes/no dialog asking for a store rating. Either button
 * stores an answered flag that stops all later counting and prompting. Yes also opens the app's
 * store page, where a failure is only logged.
 */
package at.bs.geo.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import at.bs.geo.R;
import at.bs.geo.util.Constants;

/**
 * Asks the player now and then to rate the app in the store, until the player answered yes or no.
 */
public class RatingReminderService {
    private static final String SETTINGS_RATING_START_COUNT = "ratingReminderStartCount";
    private static final String SETTINGS_RATING_ANSWERED = "ratingReminderAnswered";
    /**
     * With the stored count at 9, this start makes it 10, so the dialog shows and the stored count
     * goes back to 0.
     */
    private static final int STARTS_UNTIL_REMINDER = 10;

    private Activity mActivity;

    public RatingReminderService(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Counts this start and asks every STARTS_UNTIL_REMINDER starts. A dialog closed without an
     * answer asks again later.
     * @return true if the rating dialog was shown
     */
    public boolean StartRatingReminder() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Once answered, the method returns before touching the counter, so the stored count stays
        // as it was.
        if (pref.getBoolean(SETTINGS_RATING_ANSWERED, false)) return false;

        int startCount = pref.getInt(SETTINGS_RATING_START_COUNT, 0) + 1;
        boolean showReminder = startCount >= STARTS_UNTIL_REMINDER;
        // The count is written before the dialog shows, so a dialog closed without a button leaves
        // the flag unset and the next ten starts count again from 0.
        pref.edit().putInt(SETTINGS_RATING_START_COUNT, showReminder ? 0 : startCount).commit();
        if (!showReminder) return false;

        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.ratingReminderHeader))
                .setMessage(mActivity.getString(R.string.ratingReminderText))
                .setPositiveButton(mActivity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(SETTINGS_RATING_ANSWERED, true).commit();
                        openStorePage();
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No sets the same flag as yes, so declining ends the reminders just as
                        // rating does.
                        pref.edit().putBoolean(SETTINGS_RATING_ANSWERED, true).commit();
                    }
                })
                .show();
        return true;
    }

    private void openStorePage() {
        try {
            // If no activity handles the market URI, startActivity throws and the catch below only
            // logs it.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
        } catch (Exception e) {
            Log.e(Constants.LOG_NAME, "Error opening android market: " + e.getMessage());
        }
    }
}
