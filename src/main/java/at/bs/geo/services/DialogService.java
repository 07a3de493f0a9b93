/*
 * Each call builds an alert dialog and shows it immediately; the OK button has no listener, so it
 * only dismisses. showWarning adds the system alert icon and a fixed warning title.
 */
package at.bs.geo.services;

import android.app.Activity;
import android.app.AlertDialog;

import at.bs.geo.R;

/**
 * Shows simple message dialogs with an OK button.
 */
public class DialogService {
    private Activity mActivity;

    public DialogService(Activity activity) {
        this.mActivity = activity;
    }

    public void showDialog(String title, String text) {
        // show attaches the dialog to the activity's window, so it must run on the UI thread while
        // the activity is alive.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(mActivity.getString(R.string.dialog_ok), null)
                .show();
    }

    public void showWarning(String text) {
        new AlertDialog.Builder(mActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(mActivity.getString(R.string.dialogWarningHeader))
                .setMessage(text)
                .setPositiveButton(mActivity.getString(R.string.dialog_ok), null)
                .show();
    }
}
