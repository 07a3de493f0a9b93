package at.bs.geo.playservices.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Dialog helpers for signing in to Google Play games.
 */
public class BaseGameUtils {

	private static final String TAG = "GEOQuiz.BaseGameUtils";

	/**
	 * A dialog with the message and an OK button; the caller shows it.
	 */
	public static Dialog makeSimpleDialog(Activity activity, String text) {
		// A null listener on the neutral button makes OK just close the dialog.
		return new AlertDialog.Builder(activity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	/**
	 * Starts the resolution of a failed connection for a result with requestCode and returns
	 * true; without a resolution shows the fallback message and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity,
			GoogleApiClient client, ConnectionResult result, int requestCode,
			String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				// The outcome arrives in the activity's onActivityResult under requestCode.
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent, so try connecting again.
				client.connect();
				return false;
			}
		}
		// Both failure paths return false; only this one shows a message.
		makeSimpleDialog(activity, fallbackErrorMessage).show();
		return false;
	}

	/**
	 * Shows the message of a failed sign-in or other Play games screen.
	 */
	public static void showActivityResultError(Activity activity,
			int requestCode, int resultCode, int errorDescription) {
		// Without an activity there is nothing to attach a dialog to, so the failure is only
		// logged.
		if (activity == null) {
			Log.e(TAG, "No Activity. Can't show failure dialog!");
			return;
		}
		Log.e(TAG, "Request " + requestCode + " failed with result " + resultCode);
		// errorDescription is a string resource id, not the text itself.
		makeSimpleDialog(activity, activity.getString(errorDescription)).show();
	}
}
