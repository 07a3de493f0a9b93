/*
 * Runs the app's start screen: sets up sign-in, billing, messaging, analytics and reminder
 * services, prepares the local database, and sends menu taps to other screens or external apps. On
 * each new app version it shows an update dialog while a background thread prepares the database;
 * the dialog's OK button stays disabled until that work posts its completion back to the UI
 * thread. Otherwise the reminders are tried and the database is prepared directly. Connection
 * changes reported by googleApiService switch the visible sign-in controls and refresh the
 * open-match count, and match and invitation events refresh that count too.
 */
package at.bs.geo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.bs.geo.R;
import at.bs.geo.data.DatabaseHelper;
import at.bs.geo.playservices.BaseGoogleAPIActivity;
import at.bs.geo.playservices.GoogleAPIService;
import at.bs.geo.playservices.MultiplayerAPIService;
import at.bs.geo.services.BillingService;
import at.bs.geo.services.FirebaseAnalyticsService;
import at.bs.geo.services.NotificationService;
import at.bs.geo.services.RatingReminderService;
import at.bs.geo.services.SettingsService;
import at.bs.geo.services.UpdateReminderService;
import at.bs.geo.services.notification.MessagingService;
import at.bs.geo.util.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.sql.SQLException;

@SuppressWarnings("deprecation")
public class StartActivity extends BaseGoogleAPIActivity implements View.OnClickListener, OnTurnBasedMatchUpdateReceivedListener, OnInvitationReceivedListener {

    /**
     * These views live in the update dialog and stay null when no dialog is shown, so updateDbDone
     * checks each of them before use.
     */
    private ProgressBar updateDbProgress;
    private TextView updateDbTextView;
    private CheckBox updateCheckBox;
    /**
     * dialogOKButton is only set once the update dialog is on screen, in its show listener.
     */
    private Button dialogOKButton, multiplayerOpenGamesButton;

    private MessagingService mMessagingService;
    private UpdateReminderService mUpdateReminderService;
    private BillingService mBillingService;
    private NotificationService mNotificationService;
    private FirebaseAnalyticsService mFirebaseAnalyticsService;

    private RatingReminderService mRatingReminderService;

    /**
     * Set by DatabaseHelper.initializeDataBase; it stays false if that call throws SQLException,
     * so the "database updated" text is then hidden.
     */
    private boolean dbNeedsUpdate;
    /**
     * Shared between the database work and the dialog setup, so whichever finishes second sees the
     * other's result: the dialog enables OK at once if the database was ready first.
     */
    private boolean updateFinished;
    /**
     * Baseline for spotting a rise in open matches; starting at 0 means the first load with any
     * open match vibrates.
     */
    private int mOpenMatchCountOld = 0;
    /**
     * Keeps the PRO button's visibility in step with the billing state whenever BillingService
     * reports a change.
     */
    BillingService.OnBillingAvailabilityChanged onBillingAvailabilityChanged = new BillingService.OnBillingAvailabilityChanged() {
        @Override
        public void billingChanged(boolean status) {
            updateBillingButtons();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        updateFinished = false;
        // The listener is registered before Init so that a connection made during Init still
        // toggles the buttons.
        googleApiService.setOnConnectedListener(onConnectedChanged);
        googleApiService.Init(this, settings, false, true, true);

        mUpdateReminderService = new UpdateReminderService(this);
        mBillingService = new BillingService(this);
        mBillingService.setOnBillingChangedListener(onBillingAvailabilityChanged);
        // Bound here and unbound in onDestroy; updateBillingButtons below relies on
        // mBillingService already existing.
        mBillingService.bindService();
        mNotificationService = new NotificationService(this);
        mMessagingService = new MessagingService(this);
        mFirebaseAnalyticsService = new FirebaseAnalyticsService(this);
        updateBillingButtons();

        multiplayerOpenGamesButton = (Button) findViewById(R.id.buttonMultiplayerOpenGames);

        mRatingReminderService = new RatingReminderService(this);

        try {
            SettingsService.InitDefaultValues(this);
            SettingsService.CopyOldSettings(this);

            // When the update dialog is shown, it has already started the database work on its own
            // thread, so only the other branch starts reminders and database setup. A rating
            // reminder takes precedence, and the update reminder runs only if no rating reminder
            // was started.
            if (!showUpdateInfo()) {
                boolean ratingReminder = mRatingReminderService.StartRatingReminder();
                if (!ratingReminder) {
                    mUpdateReminderService.StartUpdateReminder();
                }

                UpdateReminderService.loadLatestVersionNumber(this);

                // onCreate runs on the UI thread, so runOnUiThread executes initDb right away
                // instead of queueing it; the database is then prepared synchronously on that
                // thread.
                runOnUiThread(initDb);
            }

        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkPlayServices();

        // Lets a launch from a push message be handled each time the activity comes to the front,
        // not only on creation.
        if (mMessagingService.isStartedFromMessage()) {
            mMessagingService.handleRemoteMessageIntent();
        }

        // Refreshed on resume because a purchase may have changed while another screen was in
        // front.
        updateBillingButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resizing is repeated on every start; the actual change is posted until after layout,
        // when the button's height is known.
        resizeMultiplayerOpenGamesButton();

        googleApiService.handleOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        googleApiService.handleOnStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBillingService != null) {
            mBillingService.unbindService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // With request code 1001, a response of -1 (RESULT_OK) refreshes the PRO button and then
        // continues to the dispatch below. A response of 0 (RESULT_CANCELED) returns at once, so
        // that result never reaches the base activity.
        if (requestCode == 1001 && responseCode == -1) {
            try {
                updateBillingButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1001 && responseCode == 0) {
            return;
        }

        // Request codes other than REQUEST_CODE_RECOVER_PLAY_SERVICES are passed to the base
        // activity, which handles its own results.
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            // A cancelled recovery leaves the app without Play Services, so the activity is
            // closed.
            if (responseCode == RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services must be installed.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            super.onActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * A recoverable error, such as an outdated Play Services install, shows the platform's fix-it
     * dialog. Any other failure closes the activity. Both cases return false, and true means the
     * services are ready.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                showGooglePlayErrorDialog(resultCode);
            } else {
                Toast.makeText(this, "This device is not supported.",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Runs either on the background thread started by showUpdateInfo or directly on the UI thread
     * from onCreate; exceptions are only printed so they cannot crash either thread.
     */
    private Runnable initDb = new Runnable() {
        @Override
        public void run() {
            try {
                initDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Whichever thread runs it, the UI updates are always posted to the UI thread through
     * updateDbDone, because views may only be touched there.
     */
    private void initDatabase() {
        DatabaseHelper myDbHelper = new DatabaseHelper(this);

        try {
            dbNeedsUpdate = myDbHelper.initializeDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        runOnUiThread(updateDbDone);
    }

    private Runnable updateDbDone = new Runnable() {
        public void run() {
            // When no update dialog was built, all of these views are null, and only
            // updateFinished is set.
            if (updateDbProgress != null)
                updateDbProgress.setVisibility(View.GONE);

            if (updateDbTextView != null) {
                updateDbTextView.setText(getString(R.string.updateDbDone));
                updateDbTextView.setTextColor(getResources().getColor(R.color.updateDB_text_done));
            }

            // If the dialog is not yet shown, the button is still null; the show listener then
            // enables it from updateFinished instead.
            if (dialogOKButton != null) {
                dialogOKButton.setEnabled(true);
            }

            // The "done" text stays visible only when the database actually needed an update;
            // otherwise it is hidden.
            if (!dbNeedsUpdate && updateDbTextView != null) {
                updateDbTextView.setVisibility(View.GONE);
            }

            updateFinished = true;
        }
    };

    /**
     * Returns true only when it showed the dialog, which also started the database work. It
     * returns false when settings is null or this version's flag is already saved; for versionCode
     * 42 the key is "UpdateInfo_42". The package lookup runs before the settings check, so it can
     * throw even when no dialog would be shown.
     */
    private boolean showUpdateInfo() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int version = pInfo.versionCode;

        if (settings == null) {
            return false;
        }

        if (settings.getBoolean("UpdateInfo_" + version, false)) {
            return false;
        }

        // The database is prepared in the background while the update dialog is shown
        Thread mThread = new Thread(null, initDb, "InitDatabaseInBackground");
        mThread.start();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The dialog's views are kept in fields so that updateDbDone, running later on the UI
        // thread, can update them.
        final View layout = inflater.inflate(R.layout.update_popup, (ViewGroup) findViewById(R.id.updateInfoLayout));

        updateCheckBox = (CheckBox) layout.findViewById(R.id.chkBoxUpdatePopup);

        updateDbProgress = (ProgressBar) layout.findViewById(R.id.progressBarDbUpdate);
        updateDbTextView = (TextView) layout.findViewById(R.id.textViewUpdateDb);

        AlertDialog.Builder updateInfoBuilder = new AlertDialog.Builder(this);

        updateInfoBuilder.setView(layout);

        // Pressing OK saves the "don't show again" choice; the dialog closes either way.
        updateInfoBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    saveUpdateInfoStatus();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        final AlertDialog updateInfoAlertDialog = updateInfoBuilder.create();
        updateInfoAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialogOKButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                // Disabled while the database work is still running, so the user cannot leave
                // before it finishes.
                dialogOKButton.setEnabled(updateFinished);
            }
        });

        // Covers a background thread that finished before this point: its updateDbDone found the
        // fields null or unset, so the done state is applied here.
        if (updateFinished) {
            updateDbProgress.setVisibility(View.GONE);
            updateDbTextView.setText(getString(R.string.updateDbDone));
            updateDbTextView.setTextColor(getResources().getColor(R.color.updateDB_text_done));
        }

        updateInfoAlertDialog.show();

        return true;
    }

    /**
     * Stores the flag only when the checkbox is ticked; otherwise the dialog appears again on the
     * next launch of the same version.
     */
    private void saveUpdateInfoStatus() throws PackageManager.NameNotFoundException {
        if (!updateCheckBox.isChecked()) {
            return;
        }

        if (settings == null) {
            return;
        }

        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int version = pInfo.versionCode;

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("UpdateInfo_" + version, true);
        // commit writes synchronously, so the flag is stored before the click handler returns.
        editor.commit();
    }

    public void OnMenuClick(View v) {
        switch (v.getId()) {
            case R.id.buttonStartGame: {
                mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_SP_START);
                startActivity(new Intent(StartActivity.this, MainActivity.class));

                break;
            }
            case R.id.buttonOptions: {
                mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_OPTIONS);
                Intent preferencesIntent = new Intent(StartActivity.this, PreferencesActivity.class);
                // NO_HISTORY keeps the preferences screen out of the back stack once the user
                // leaves it.
                preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(preferencesIntent);

                break;
            }
            case R.id.buttonHighscore: {
                mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_LOCAL_HIGHSCORE);
                startActivity(new Intent(StartActivity.this, HighscoreActivity.class));

                break;
            }
            case R.id.buttonGetPRO: {
                // Users who already own PRO get no purchase flow and no analytics event.
                if (mBillingService.hasPRO()) break;

                mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_GETPRO);
                mBillingService.getPRO();

                break;
            }
            case R.id.buttonMultiplayer: {
                // Both multiplayer entries are blocked while StartUpdateReminderImmediately
                // returns true; only a false result lets the user through and logs the event.
                if (!mUpdateReminderService.StartUpdateReminderImmediately()) {
                    mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_MENU);
                    startActivity(new Intent(StartActivity.this, MultiplayerStartActivity.class));
                }

                break;
            }
            case R.id.buttonMultiplayerOpenGames: {
                if (!mUpdateReminderService.StartUpdateReminderImmediately()) {
                    mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_OPEN_GAMES);
                    googleApiService.showMyMultiplayerGames();
                }

                break;
            }
        }
    }

    /**
     * If the named app package is installed and enabled, the page opens through that app's own URI
     * scheme, wrapping the same web address. If the package is missing, NameNotFoundException
     * keeps the plain web URI for a browser.
     */
    public void OnFacebookClick(View v) {
        Uri uri = Uri.parse("https://www.facebook.com/examplequizpage");

        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplequizpage");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void OnShareClick(View v) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_market_url));

        // The chooser lets the user pick any app that accepts plain text, with the app name as
        // subject and the store link as body.
        startActivity(Intent.createChooser(shareIntent, "Select an action for sharing"));
    }

    public void OnHighscoreImageClick(View v) {
        mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_PLAY_HIGHSCORE);
        googleApiService.showHighscore();
    }

    public void OnAwardImageClick(View v) {
        mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_PLAY_ACHIEVEMENTS);
        googleApiService.showAchievements();
    }

    public void OnPlayerImageClick(View v) {
        mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_PLAY_PLAYER_PROFILE);
        googleApiService.showPlayerProfile();
    }

    public void OnLogoutImageClick(View v) {
        mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_PLAY_LOGOUT);
        googleApiService.Logout();
    }

    public void OnQuestionImageClick(View v) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.help_popup, (ViewGroup) findViewById(R.id.helpInfoLayout));

        AlertDialog.Builder helpInfoBuilder = new AlertDialog.Builder(this);

        helpInfoBuilder.setView(layout);
        helpInfoBuilder.setTitle(R.string.helpHeader);
        // The empty listener only gives the dialog an OK button that dismisses it.
        helpInfoBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog helpInfoAlertDialog = helpInfoBuilder.create();

        helpInfoAlertDialog.show();
    }

    /**
     * Builds a plain-text send intent with the support address, a subject tagged "(Android)" and a
     * body formatted with the app name, and lets the user choose the mail app.
     */
    public void OnContactClick(View v) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                getString(R.string.mailAddress)});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (Android)");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mailToDeveloperBody, getString(R.string.app_name)));

        startActivity(Intent.createChooser(shareIntent, getString(R.string.mailToDeveloperIntentName)));
    }

    public void OnMarketClick(View v) {
        String query = "q=pub:example_publisher";
        String url = "market://search?" + query;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Log.e("GeoQuiz", "Error opening android market: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the sign-in button is wired to this listener in onCreate, but the id check keeps
        // other views from starting a login.
        if (v.getId() == R.id.sign_in_button) {
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_PLAY_LOGIN);
            googleApiService.Login();
        }
    }

    /**
     * Opens another app's store page; as with OnMarketClick, a missing store app only produces a
     * log entry.
     */
    public void OnCategoryQuizClick(View v) {
        String url = "market://details?id=hmas.category.quiz";

        try {
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_OTHERGAMES_CATEGORYQUIZ);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Log.e("GeoQuiz", "Error opening android market (category quiz): " + e.getMessage());
        }
    }

    public void OnEuro2016QuizClick(View v) {
        String url = "market://details?id=at.bs.euro2016";

        try {
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_OTHERGAMES_EURO2016);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Log.e("GeoQuiz", "Error opening android market (category quiz): " + e.getMessage());
        }
    }

    public void onUsaGeoQuizClick(View v) {
        String url = "market://details?id=at.bs.usa.geo";

        try {
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_OTHERGAMES_USA_GEOQUIZ);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Log.e("GeoQuiz", "Error opening android market (geo quiz): " + e.getMessage());
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does not
     * shift when PRO is bought. A null button, for example in a layout without it, is left alone.
     */
    private void updateBillingButtons() {
        Button getProButton = (Button) findViewById(R.id.buttonGetPRO);

        if (getProButton != null && mBillingService.hasPRO()) {
            getProButton.setVisibility(View.INVISIBLE);
        } else if (getProButton != null && !mBillingService.hasPRO()) {
            getProButton.setVisibility(View.VISIBLE);
        }
    }

    private void resizeMultiplayerOpenGamesButton() {
        // post defers the work until after the view has been laid out; before that
        // getMeasuredHeight is 0 and the button would shrink to nothing.
        multiplayerOpenGamesButton.post(
                new Runnable() {
                    @Override
                    public void run() {
                        int buttonHeight = multiplayerOpenGamesButton.getMeasuredHeight();
                        // Makes the button square, with width equal to its measured height; a
                        // 48-pixel-high button becomes 48 by 48.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);

                        // The new LayoutParams replace the ones from the layout, so right
                        // alignment is the only rule the button keeps.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        multiplayerOpenGamesButton.setLayoutParams(layoutParams);
                    }
                });

    }

    /**
     * Signed in, the game-service icons and the multiplayer section appear and the sign-in and
     * help controls are removed. Signed out, the reverse holds, but the multiplayer section is
     * only INVISIBLE so its space stays reserved.
     */
    private void toggleButtons(boolean googleApiServiceConnected) {
        if (googleApiServiceConnected) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.questionImage).setVisibility(View.GONE);
            findViewById(R.id.playerImage).setVisibility(View.VISIBLE);
            findViewById(R.id.highscoreImage).setVisibility(View.VISIBLE);
            findViewById(R.id.awardImage).setVisibility(View.VISIBLE);
            findViewById(R.id.logoutImage).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutButtonMultiplayer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.questionImage).setVisibility(View.VISIBLE);
            findViewById(R.id.playerImage).setVisibility(View.GONE);
            findViewById(R.id.highscoreImage).setVisibility(View.GONE);
            findViewById(R.id.awardImage).setVisibility(View.GONE);
            findViewById(R.id.logoutImage).setVisibility(View.GONE);
            findViewById(R.id.layoutButtonMultiplayer).setVisibility(View.INVISIBLE);
        }
    }

    GoogleAPIService.OnConnectedChanged onConnectedChanged = new GoogleAPIService.OnConnectedChanged() {
        @Override
        public void onConnectedChanged(boolean status) {
            toggleButtons(status);
            // The count is requested on every change, including sign-out, and the result depends
            // on how googleApiService handles a disconnected state.
            updateOpenMatchCount();

            // A match that arrived with the launching intent is started only after connecting, and
            // only if no update reminder has to be shown first.
            if (googleApiService.canStartTurnBasedMatchReceivedFromIntent()) {
                if (!mUpdateReminderService.StartUpdateReminderImmediately()) {
                    googleApiService.startTurnBasedMatchReceivedFromIntent();
                }
            }
        }
    };


    MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded onMultiplayerOpenMatchCountLoaded = new MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded() {
        @Override
        public void onOpenMatchCountLoaded(int openMatchCount) {
            // The button shows the count as text, for example "3".
            multiplayerOpenGamesButton.setText(String.valueOf(openMatchCount));

            // Vibrates only on an increase: going from 2 to 3 vibrates, while going from 3 to 1 or
            // staying at 3 does not.
            if (openMatchCount > mOpenMatchCountOld) {
                mNotificationService.shortVibration();
            }

            mOpenMatchCountOld = openMatchCount;
        }
    };

    /**
     * The count loads asynchronously and comes back through onMultiplayerOpenMatchCountLoaded,
     * which updates the button and the stored baseline.
     */
    private void updateOpenMatchCount() {
        googleApiService.getOpenMultiplayerMatches(onMultiplayerOpenMatchCountLoaded);
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        updateOpenMatchCount();
    }

    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
        updateOpenMatchCount();
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        updateOpenMatchCount();
    }


    @Override
    public void onInvitationRemoved(String invitationId) {
        updateOpenMatchCount();
    }
}
