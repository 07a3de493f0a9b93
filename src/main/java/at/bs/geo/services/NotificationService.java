package at.bs.geo.services;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import at.bs.geo.util.Constants;

/**
 * Notifies the player of multiplayer match updates by a short vibration, if the setting is on.
 */
public class NotificationService {
    private static final long SHORT_VIBRATION_MS = 200;

    private Activity mActivity;

    public NotificationService(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A missing setting counts as on, as in BaseActivity.readUserSettingsBoolean.
     */
    @SuppressWarnings("deprecation")
    public void shortVibration() {
        // With the setting off, the method returns before touching the vibrator.
        if (!PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(Constants.SETTINGS_NOTIFY_ON_MP_MATCH_UPDATE, true))
            return;

        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Uses the deprecated single-duration vibrate, hence the annotation; it needs the VIBRATE
        // permission.
        vibrator.vibrate(SHORT_VIBRATION_MS);
    }
}
