/*
 * Turns the extras of the intent that started a BaseActivity into an in-app dialog.
 * isStartedFromMessage checks for a non-empty info extra. handleRemoteMessageIntent then reads the
 * title, body, icon name and link keys from the same Bundle, builds an optional view intent and
 * passes everything to showDialog. The extras are the ones CustomFirebaseMessagingService copies
 * from a push message's data payload under the Constants.MSG_KEY_* names. Once the dialog is shown
 * the info extra is removed, so the same intent no longer counts as a message start.
 */
package at.bs.geo.services.notification;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.util.Constants;

import java.util.Set;

public class MessagingService {
    private static final String TAG = "MessagingService";
    private BaseActivity mBaseActivity;

    public MessagingService(BaseActivity baseActivity){
        this.mBaseActivity = baseActivity;
    }

    /**
     * Counts as started from a message only when the info extra is present and not empty. Other
     * extras alone do not count.
     */
    public boolean isStartedFromMessage() {
        if(mBaseActivity.getIntent().getExtras() != null && mBaseActivity.getIntent().getExtras().keySet().size() > 0) {
            Set<String> keys = mBaseActivity.getIntent().getExtras().keySet();
            Bundle extras = mBaseActivity.getIntent().getExtras();
            // getBodyText returns "" rather than null, so calling isEmpty here cannot fail.
            String text = getBodyText(keys, extras);
            if(!text.isEmpty()) {
                Log.d(TAG, "Activity is started from NotificationMessage");
                return true;
            }
        }

        Log.d(TAG, "Activity is NOT started from NotificationMessage");
        return false;
    }

    /**
     * Unlike isStartedFromMessage, this goes on to showDialog whenever any extra exists, even
     * without info; the body text is then empty.
     */
    public void handleRemoteMessageIntent() {
        if(mBaseActivity.getIntent().getExtras() == null)
            return;

        Set<String> keys = mBaseActivity.getIntent().getExtras().keySet();
        Bundle extras = mBaseActivity.getIntent().getExtras();
        if(keys == null || keys.size() == 0)
            return;

        String bodyText = getBodyText(keys, extras);
        Log.d(TAG, "Bodytext: " + bodyText);

        String title = getTitleText(keys, extras);
        Log.d(TAG, "Title: " + title);

        // The question line and the intent are chosen by separate loops over the same keys set,
        // and each keeps the last fb, store or www key it meets.
        String questionText = getQuestionText(keys);
        int iconId = getIconResourceId(keys, extras);

        Intent intent = getIntent(keys, extras);

        showDialog(title, bodyText, questionText, iconId, intent);

        // Only info is removed, because that is the extra isStartedFromMessage tests: a later
        // check on this intent returns false, while the title, icon and link extras stay in it.
        mBaseActivity.getIntent().removeExtra(Constants.MSG_KEY_INFO);
    }

    /**
     * Inflates messaging_dialog, fills in the title, body, icon and optional question, then adds
     * buttons. With no intent there is a single OK; otherwise Yes starts the intent and No only
     * closes. Any exception while building or showing is logged, and then no dialog appears.
     */
    private void showDialog(String title, String text, String question, int iconResourceId, final Intent intent) {
        try {
            LayoutInflater inflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.messaging_dialog,
                    (ViewGroup) mBaseActivity.findViewById(R.id.messaging_layout));

            TextView tvTitle = (TextView) layout.findViewById(R.id.textViewTitle);
            tvTitle.setText(title);

            TextView tv = (TextView) layout.findViewById(R.id.textViewBodyText);
            tv.setText(text);

            ImageView imgIcon = (ImageView) layout.findViewById(R.id.imageIcon);
            if(imgIcon != null)
                imgIcon.setImageResource(iconResourceId);

            TextView tvQuestion = (TextView) layout.findViewById(R.id.textViewOpenQuestion);
            // An empty question hides the line with GONE so it takes no space; getQuestionText
            // returns "" when no link key is present.
            if(question.isEmpty())
                tvQuestion.setVisibility(View.GONE);
            else {
                tvQuestion.setVisibility(View.VISIBLE);
                tvQuestion.setText(question);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            builder.setView(layout);
            if(intent == null)
                builder.setPositiveButton(mBaseActivity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            else
                builder
                        .setPositiveButton(mBaseActivity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    mBaseActivity.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Log.e(TAG, "No app opens " + intent.getData());
                                }
                            }
                        })
                        .setNegativeButton(mBaseActivity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch(Exception ex){
            Log.e(TAG, "Unable to show Notification Message Dialog, Error: " + ex.getMessage());
        }
    }

    private String getBodyText(Set<String> keys, Bundle extras){
        return getText(keys, extras, Constants.MSG_KEY_INFO);
    }

    private String getTitleText(Set<String> keys, Bundle extras){
        // getText never returns null, so the null test is only a guard; an empty or missing title
        // falls back to the app name.
        String title = getText(keys, extras, Constants.MSG_KEY_TITLE);
        if(title == null || title.isEmpty())
            title = mBaseActivity.getString(R.string.app_name);

        return title;
    }

    private int getIconResourceId(Set<String> keys, Bundle extras){
        // The icon extra is a drawable name looked up among this package's resources; for example
        // "icon" resolves to the id of R.drawable.icon. A missing or empty name uses that icon
        // directly.
        String iconResourceName = getText(keys, extras, Constants.MSG_KEY_ICON);
        if(iconResourceName == null || iconResourceName.isEmpty())
            return R.drawable.icon;
        else{
            try {
                return mBaseActivity.getResources().getIdentifier(iconResourceName, "drawable", mBaseActivity.getPackageName());
            }
            catch(Exception ex){
                return R.drawable.icon;
            }
        }
    }

    /**
     * Both the key set and the bundle are checked, so a key present with a null value also gives
     * "". Values that are not strings are turned into text with String.valueOf.
     */
    private String getText(Set<String> keys, Bundle extras, String key){
        if(keys.contains(key)){
            Object obj = extras.get(key);
            if(obj != null)
                return String.valueOf(obj);
        }

        return "";
    }

    private String getQuestionText(Set<String> keys){
        String text = "";
        for (String key : keys) {
            // Keys are lower-cased before comparing, so for example "FB" also selects the question
            // text.
            if (key.toLowerCase().equals(Constants.MSG_KEY_FACEBOOK)) {
                text = mBaseActivity.getString(R.string.messageDialogQuestionOpenFacebook);
            }
            else if(key.toLowerCase().equals(Constants.MSG_KEY_PLAYSTORE)){
                text = mBaseActivity.getString(R.string.messageDialogQuestionOpenPlayStore);
            }
            else if(key.toLowerCase().equals(Constants.MSG_KEY_WWW)){
                text = mBaseActivity.getString(R.string.messageDialogQuestionOpenWebsite);
            }
        }

        return text;
    }

    /**
     * Builds an ACTION_VIEW intent for the last fb, store or www extra met with a non-null value.
     * When there is none it returns null, and showDialog then offers only OK.
     */
    private Intent getIntent(Set<String> keys, Bundle extras){
        Intent intent = null;

        for (String key : keys) {
            Object obj = extras.get(key);
            if(obj == null)
                continue;

            if (key.toLowerCase().equals(Constants.MSG_KEY_FACEBOOK)) {
                String value = String.valueOf(obj);
                PackageManager packageManager = mBaseActivity.getPackageManager();
                Uri uri = Uri.parse(value);
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
                    if (applicationInfo.enabled) {
                        uri = Uri.parse("fb://facewebmodal/f?href=" + value);
                    }
                } catch (Exception e) {
                    // FB App not installed
                }

                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            else if(key.toLowerCase().equals(Constants.MSG_KEY_PLAYSTORE)){
                String value = String.valueOf(obj);
                PackageManager packageManager = mBaseActivity.getPackageManager();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + value);
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.android.vending", 0);
                    if (applicationInfo.enabled) {
                        uri = Uri.parse("market://details?id=" + value);
                    }
                } catch (Exception e) {
                    // Play Store app not installed
                }

                intent = new Intent(Intent.ACTION_VIEW, uri);
             }
             else if(key.toLowerCase().equals(Constants.MSG_KEY_WWW)){
                String value = String.valueOf(obj);
                Uri uri = Uri.parse(value);
                intent = new Intent(Intent.ACTION_VIEW, uri);
             }
        }

        return intent;
    }
}
