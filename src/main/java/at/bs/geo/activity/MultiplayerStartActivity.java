/*
 * Drives the multiplayer start screen: menu button clicks are logged to analytics and passed to
 * the shared Google API service, which opens player selection, the match list or a quick game. The
 * service's connection callback enables or disables the four game buttons, requiring both a Google
 * connection and internet access, and then requests the open match count. That count arrives
 * asynchronously on a second callback, which writes it into the counter button and vibrates when
 * it has grown. Turn-based match and invitation callbacks reload the count the same way, and
 * onStart squares two buttons once layout has measured them.
 */
package at.bs.geo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import at.bs.geo.R;
import at.bs.geo.playservices.BaseGoogleAPIActivity;
import at.bs.geo.playservices.GoogleAPIService;
import at.bs.geo.playservices.MultiplayerAPIService;
import at.bs.geo.services.ConnectionService;
import at.bs.geo.services.FirebaseAnalyticsService;
import at.bs.geo.services.NotificationService;
import at.bs.geo.util.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * Multiplayer start screen.
 * Shows the multiplayer game selection buttons (host game, quick game, ...)
 */
public class MultiplayerStartActivity extends BaseGoogleAPIActivity implements OnTurnBasedMatchUpdateReceivedListener, OnInvitationReceivedListener {

    private Button multiplayerOpenGamesButton;
    private Button mHelpButton;
    private FirebaseAnalyticsService mFirebaseAnalyticsService;
    private ConnectionService mConnectionService;
    private NotificationService mNotificationService;
    /**
     * Last count reported, kept so the next load can tell a rise; starting at 0 means the first
     * load with any open match vibrates, e.g. 0 to 2 vibrates, 2 to 2 does not, and 2 to 1 lowers
     * the baseline so a later 2 vibrates again.
     */
    private int mOpenMatchCountOld = 0;

    /**
     * Registered in onCreate before Init; on every connection change the button state is
     * recomputed and the count is reloaded.
     */
    GoogleAPIService.OnConnectedChanged onConnectedChanged = new GoogleAPIService.OnConnectedChanged() {

        @Override
        public void onConnectedChanged(boolean isConnected) {

            toggleButtons(isConnected);

            // update open multiplayer games count
            updateOpenMatchCount();
        }
    };

    MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded onMultiplayerOpenMatchCountLoaded = new MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded() {

        @Override
        public void onOpenMatchCountLoaded(int openMatchCount) {
            // The counter button's label is the raw number, so it reads "0" when nothing is open.
            multiplayerOpenGamesButton.setText(String.valueOf(openMatchCount));

            if(openMatchCount > mOpenMatchCountOld) {
                mNotificationService.shortVibration();
            }

            // Stored only after the comparison so the next load compares against this value.
            mOpenMatchCountOld = openMatchCount;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_start);

        multiplayerOpenGamesButton = (Button) findViewById(R.id.buttonMultiplayerOpenGames);
        mHelpButton = (Button) findViewById(R.id.buttonHelp);
        mFirebaseAnalyticsService = new FirebaseAnalyticsService(this);

        // The listener is attached before Init so it is already in place once initialization
        // starts.
        googleApiService.setOnConnectedListener(onConnectedChanged);
        googleApiService.Init(this, settings, true, true, true);
        // toggleButtons reads mConnectionService and the count callback uses mNotificationService,
        // so both must exist before those callbacks first run.
        mConnectionService = new ConnectionService(this);
        mNotificationService = new NotificationService(this);
    }

    /**
     * Start button click.
     * Starts the selected multiplayer game mode.
     */
    public void OnMenuClick(View view) {
        // The open-games counter and the my-games button share one action; an id matching no
        // branch does nothing.
        int id = view.getId();

        if(id == R.id.buttonStartMultiplayerGame) {
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_START);
            googleApiService.showMultiplayerPlayerSelection();
        } else if(id == R.id.buttonMyMultiplayerGames || id == R.id.buttonMultiplayerOpenGames) {
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_OPEN_GAMES);
            googleApiService.showMyMultiplayerGames();
        } else if(id == R.id.buttonQuickStartMultiplayerGame) {
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_QUICKSTART);
            googleApiService.startQuickMultiplayerGame();
        }

    }

    /**
     * Show help popup
     */
    public void onHelpClick(View view) {

        // get help popup view
        LayoutInflater layoutInflater
                = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.help_popup_multiplayer, (ViewGroup) findViewById(R.id.helpInfoLayout));

        // create a dialog window
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(popupView);

        // popup header
        alertDialog.setTitle(R.string.helpMultiplayerHeader);

        // ok button
        alertDialog.setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    // The dialog closes itself when a button is clicked, so the listener has
                    // nothing to do.
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

        // show dialog
        AlertDialog alertD = alertDialog.create();
        alertD.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result is not used here; checkPlayServices acts on its own by showing a dialog or
        // finishing the activity.
        checkPlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both resizes are posted to the views, so they take effect after this call returns.
        resizeMultiplayerOpenGamesButton();
        resizeHelpButton();

        // Paired with handleOnStop in onStop, so the service follows the visible lifecycle of this
        // screen.
        googleApiService.handleOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        googleApiService.handleOnStop();
    }

    /**
     * Check if correct Google Play Services version is installed.
     *
     * @return true if it is supported
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS is either offered to the user for repair or ends the
        // screen.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {  // user can update Google services
                showGooglePlayErrorDialog(resultCode);
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                // Unrecoverable errors close the activity, since every multiplayer action needs
                // Play Services.
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the base activity unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decide if buttons need to be enabled or not.
     */
    private void toggleButtons(boolean connected) {

        // Internet access is checked anew on each call instead of being cached, so a reconnect
        // reflects the current network state.
        boolean hasInternet = mConnectionService.checkInternetConnection();
        // Both conditions are required; a Google connection without internet still disables every
        // button.
        if(connected && hasInternet == true) {
            // buttons enabled
            findViewById(R.id.buttonStartMultiplayerGame).setEnabled(true);
            findViewById(R.id.buttonQuickStartMultiplayerGame).setEnabled(true);
            findViewById(R.id.buttonMyMultiplayerGames).setEnabled(true);
            findViewById(R.id.buttonMultiplayerOpenGames).setEnabled(true);
        } else {
            // buttons disabled
            findViewById(R.id.buttonStartMultiplayerGame).setEnabled(false);
            findViewById(R.id.buttonQuickStartMultiplayerGame).setEnabled(false);
            findViewById(R.id.buttonMyMultiplayerGames).setEnabled(false);
            findViewById(R.id.buttonMultiplayerOpenGames).setEnabled(false);
        }
    }

    /**
     * Resize button for dynamically showing count of open matches to a square of its measured height.
     */
    private void resizeMultiplayerOpenGamesButton() {
        // Posting defers the work until the view has been laid out, so getMeasuredHeight returns
        // the real height rather than 0.
        multiplayerOpenGamesButton.post(new Runnable() {

            @Override
            public void run() {
                final int newSize = multiplayerOpenGamesButton.getMeasuredHeight();

                // Width is set equal to height to make a square, e.g. a measured height of 96 px
                // gives 96x96.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(newSize, newSize);
                // New LayoutParams replace those from the layout file, so the position rules must
                // be added again here.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);

                multiplayerOpenGamesButton.setLayoutParams(rlp);
            }
        });
    }

    /**
     * Resize help button to a square of its measured height.
     */
    private void resizeHelpButton() {
        mHelpButton.post(new Runnable() {

            @Override
            public void run() {
                final int newSize = mHelpButton.getMeasuredHeight();

                // Only ALIGN_PARENT_RIGHT is re-added, so any other rule or percent value from the
                // layout file is no longer applied after this call.
                PercentRelativeLayout.LayoutParams rlp =
                        new PercentRelativeLayout.LayoutParams(newSize, newSize);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                mHelpButton.setLayoutParams(rlp);
            }
        });
    }

    private void updateOpenMatchCount() {
        // The request is asynchronous; the result arrives later through
        // onMultiplayerOpenMatchCountLoaded, which updates the label.
        googleApiService.getOpenMultiplayerMatches(onMultiplayerOpenMatchCountLoaded);
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch tbm) {
        // Each match or invitation event reloads the full count instead of adjusting the stored
        // number, keeping the label in step with the service.
        updateOpenMatchCount();
    }

    @Override
    public void onTurnBasedMatchRemoved(String matchid) {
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
