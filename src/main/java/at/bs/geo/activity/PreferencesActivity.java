package at.bs.geo.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import at.bs.geo.R;

/**
 * Options screen. The preferences are stored in the default shared preferences, where the game
 * reads them.
 */
public class PreferencesActivity extends PreferenceActivity {

    /**
     * The annotation silences the deprecation warning of addPreferencesFromResource on
     * PreferenceActivity.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
