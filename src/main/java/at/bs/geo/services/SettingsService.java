package at.bs.geo.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.bs.geo.R;
import at.bs.geo.util.Constants;

import java.util.Map;

/**
 * Prepares the user settings in the default shared preferences: the defaults of the options screen
 * and the values of the old settings store, each once.
 */
public class SettingsService {

    /**
     * Writes the defaults of res/xml/preferences.xml for every setting not set yet.
     */
    public static void InitDefaultValues(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag makes this a one-time step, so later changes to the defaults in preferences.xml
        // never reach an install that already ran it.
        if (pref.getBoolean(Constants.SETTINGS_DEFAULT_SET, false)) return;

        // With readAgain true the file is read even if it was read before. Settings that already
        // hold a value keep it.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
        pref.edit().putBoolean(Constants.SETTINGS_DEFAULT_SET, true).commit();
    }

    /**
     * Copies every value of the old store (Constants.SETTINGS) into the default shared preferences,
     * keeping its type.
     */
    public static void CopyOldSettings(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs once, so values the user changes after the copy are never overwritten from the old
        // store again.
        if (pref.getBoolean(Constants.SETTINGS_COPIED_OLD, false)) return;

        SharedPreferences oldPref = context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        for (Map.Entry<String, ?> entry : oldPref.getAll().entrySet()) {
            Object value = entry.getValue();
            // Only these five types are carried over. A value of any other type stays behind.
            if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof String) editor.putString(entry.getKey(), (String) value);
            else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
        }
        // The flag goes into the same commit as the copied values, so the copy and its flag are
        // saved together.
        editor.putBoolean(Constants.SETTINGS_COPIED_OLD, true);
        editor.commit();
    }
}
