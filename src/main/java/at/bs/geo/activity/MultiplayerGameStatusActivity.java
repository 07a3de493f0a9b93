/*
 * Shows the status of one turn-based multiplayer match whose ID comes from the launching intent.
 * Once the Google API connects, a background thread requests the match, and the result callback
 * decodes the match's JSON data and hands it to GUI services that draw the rounds and a round
 * spinner. A progress dialog stays up until the GUI service reports it is ready. Match updates
 * received in onTurnBasedMatchReceived and spinner picks both re-run initInternal. mUpdateSpinner
 * decides whether the spinner is rebuilt, and mRoundToDisplay decides which round is drawn. A
 * completed match loaded on the player's own turn is finished through the API service.
 */
package at.bs.geo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import at.bs.geo.R;
import at.bs.geo.data.multiplayer.MultiplayerGameData;
import at.bs.geo.data.multiplayer.QuestionPlayerAnswer;
import at.bs.geo.data.multiplayer.Round;
import at.bs.geo.playservices.BaseGoogleAPIActivity;
import at.bs.geo.playservices.GoogleAPIService;
import at.bs.geo.services.DialogService;
import at.bs.geo.services.FirebaseAnalyticsService;
import at.bs.geo.services.MultiplayerGameDataService;
import at.bs.geo.services.MultiplayerReviewQuestionGuiService;
import at.bs.geo.services.MultiplayerStatusGuiService;
import at.bs.geo.services.NotificationService;
import at.bs.geo.util.Constants;
import at.bs.geo.util.RoundSpinnerItem;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public class MultiplayerGameStatusActivity extends BaseGoogleAPIActivity
        implements OnTurnBasedMatchUpdateReceivedListener {

    private DialogService mDialogService;
    private MultiplayerGameDataService mMultiplayerGameDataService;
    private MultiplayerReviewQuestionGuiService mMultiplayerReviewQuestionGuiService;
    private MultiplayerStatusGuiService mMultiplayerStatusGuiService;
    private ProgressDialog mProgressDialog;
    /**
     * Decoded again from the match data on every initInternal call, so it always reflects
     * mTurnBasedMatch.
     */
    private MultiplayerGameData mMultiplayerGameData;
    private TurnBasedMatch mTurnBasedMatch;
    private String mMyParticipantId;
    /**
     * Round picked in the spinner; null means the latest round, and it is reset to null after each
     * draw.
     */
    private Round mRoundToDisplay;
    /**
     * When true, the next initInternal rebuilds the spinner and may finish a completed match. It
     * starts true so the first load builds the spinner.
     */
    private boolean mUpdateSpinner = true;
    private NotificationService mNotificationService;
    private FirebaseAnalyticsService mFirebaseAnalyticsService;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiplayer_game_status);

        mMultiplayerGameDataService = new MultiplayerGameDataService();
        mDialogService = new DialogService(this);
        mMultiplayerReviewQuestionGuiService = new MultiplayerReviewQuestionGuiService(this);
        mMultiplayerStatusGuiService = new MultiplayerStatusGuiService(this);
        mMultiplayerStatusGuiService.setOnGuiInitializedListener(mGuiInitialized);
        // Must run before the listener is set here and before handleOnStart is called in onStart.
        googleApiService.Init(this, settings, true, true, false);
        googleApiService.setOnConnectedListener(onConnectedChanged);
        mNotificationService = new NotificationService(this);
        mFirebaseAnalyticsService = new FirebaseAnalyticsService(this);

        // The review dialog is built once here and filled with values on each question click.
        mMultiplayerReviewQuestionGuiService.initQuestionReviewDialog();
        // Stays visible until mGuiInitialized dismisses it after the GUI service finishes drawing.
        showProgress();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void  onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Forwards the start of the activity to the API service, which reports connection changes
        // through onConnectedChanged.
        googleApiService.handleOnStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        googleApiService.handleOnStop();
    }

    private GoogleAPIService.OnConnectedChanged onConnectedChanged = new GoogleAPIService.OnConnectedChanged()
    {
        @Override
        public void onConnectedChanged(boolean connected)
        {
            if (connected)
            {
                // Kept in the loadStats field; any exception from init is printed and swallowed,
                // so the background thread ends without crashing the app.
                loadStats = new Runnable()
                {
                    @Override
                    public void run() {
                        try {
                            init();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };
                // run non-UI queries on background thread
                new Thread(null, loadStats, "LoadStatsBackGround").start();

                // Cleared after the first connection so a later reconnect does not load the match
                // a second time.
                googleApiService.setOnConnectedListener(null);
            }
        }
    };

    private void init()
    {
        // The match ID comes from the intent extra, and loadMatch delivers its result
        // asynchronously to rc.
        String matchId = this.getIntent().getStringExtra(Constants.EXTRA_MATCH_ID);
        ResultCallback<TurnBasedMultiplayer.LoadMatchResult> rc =
                new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>()
                {
                    @Override
                    public void onResult(final TurnBasedMultiplayer.LoadMatchResult result)
                    {
                        mTurnBasedMatch = result.getMatch();
                        // A failed load carries no match: the screen closes with a message.
                        if (mTurnBasedMatch == null) {
                            Toast.makeText(MultiplayerGameStatusActivity.this, R.string.match_error_not_loaded, Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        initInternal();
                    }
                };

        googleApiService.loadMatch(matchId, rc);
    }

    private void initInternal()
    {
        // Without match data nothing is decoded or drawn; only an error is logged, and the
        // progress dialog is not dismissed here.
        if (mTurnBasedMatch.getData() == null) {
            Log.e(TAG, "Turnbased Match data should never be empty in GameStatus Page");
        } else {
            String currentPlayerId = googleApiService.getCurrentPlayerId();
            // This player's participant ID within the match, used to mark their answers and to
            // decide whether they won.
            mMyParticipantId = mTurnBasedMatch.getParticipantId(currentPlayerId);
            mMultiplayerGameData = MultiplayerGameData.fromJson(mTurnBasedMatch.getData());
            // Set for a loaded or updated match, not for a round picked in the spinner.
            boolean matchChanged = mUpdateSpinner;

            // Runs on the calling thread, while the spinner below is posted to the UI thread.
            initMultiplayerControls.run();

            // do following operations only the first time (when creating the status page) or when
            // round changed
            if (mUpdateSpinner) {
                // The flag is cleared at once, so later calls from a spinner pick leave the
                // spinner unchanged.
                runOnUiThread(initSpinner);
                mUpdateSpinner = false;
            }

            // at first the latest round should be displayed
            mRoundToDisplay = null;

            // When game finished, call finishGame once per loaded or updated match
            if (matchChanged && (mTurnBasedMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE)
                 && (mTurnBasedMatch.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN))
            {
                // false leaves out automatch placeholders; the count is forwarded for achievements.
                int activePlayers = mMultiplayerGameDataService.getActivePlayersCount(mMultiplayerGameData, false);
                boolean currentPlayerWon = mMultiplayerGameDataService.isCurrentPlayerWinner(mMyParticipantId, mMultiplayerGameData);

                // Passes the match ID, whether this player won, and the count of active players.
                googleApiService.finishGame(mTurnBasedMatch.getMatchId(), currentPlayerWon, activePlayers);
            }
        }
    }

    private void showProgress()
    {
        mProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.preparing_status), true);
    }

    public void onStartClick(View view) {
        googleApiService.startTurnbasedMatch(mTurnBasedMatch);
    }

    public void onReplayClick(View view) {
        googleApiService.rematch(mTurnBasedMatch);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onPlayerQuestionImageClick(View view)
    {
        // A tagged image carries the answer to review. An untagged one means that round was not
        // played, so an explanatory dialog is shown instead.
        if (view.getTag() != null) {
            QuestionPlayerAnswer questionPlayerAnswer = (QuestionPlayerAnswer) view.getTag();
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_REVIEW_QUESTION);
            mMultiplayerReviewQuestionGuiService.initQuestionReviewDialogValues(questionPlayerAnswer);
            mMultiplayerReviewQuestionGuiService.showDialog();
        }
        else {
            mDialogService.showDialog(getString(R.string.roundNotPlayedDialogHeader),
                    getString(R.string.roundNotPlayedDialogText));
        }
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        // Updates are ignored when no match has loaded yet or when they belong to a different
        // match.
        if (match == null)
            return;

        if (mTurnBasedMatch == null)
            return;

        if (mTurnBasedMatch.getMatchId().equals(match.getMatchId())) {
            mTurnBasedMatch = match;
            // Setting the flag makes initInternal rebuild the spinner for the new match state and
            // check again whether the match is complete.
            mUpdateSpinner = true;
            initInternal();
            // A short vibration tells the player that the displayed match changed.
            mNotificationService.shortVibration();
        }
    }


    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
    }

    private Runnable initMultiplayerControls = new Runnable()
    {
        @Override
        public void run() {
            mMultiplayerStatusGuiService.init(mMultiplayerGameData, mRoundToDisplay, mTurnBasedMatch, mMyParticipantId);
        }
    };

    private Runnable initSpinner = new Runnable()
    {
        @Override
        public void run() {

            mMultiplayerStatusGuiService.initSpinner(mMultiplayerGameData, mRoundToDisplay);
        }
    };

    AdapterView.OnItemSelectedListener mSpinnerSelectedItemChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Shows a new progress dialog, which is dismissed again when the GUI service reports
            // it has finished redrawing.
            showProgress();
            mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_STATUS_ROUND_CHANGED);
            RoundSpinnerItem roundSpinnerItem = (RoundSpinnerItem) parent.getAdapter().getItem(position);
            mRoundToDisplay = roundSpinnerItem.getRound();
            // Clearing the flag keeps the current spinner and prevents finishGame from running
            // again for the same match.
            mUpdateSpinner = false;
            // Draws the picked round, then mRoundToDisplay is reset to null for the next update.
            initInternal();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    MultiplayerStatusGuiService.OnGuiInitialized mGuiInitialized = new MultiplayerStatusGuiService.OnGuiInitialized()
    {
        @Override
        public void onGuiInit() {
            // Dismisses the dialog most recently created by showProgress.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            // The selection listener is attached only here, after the GUI is initialised, so picks
            // made earlier do not trigger a redraw.
            mMultiplayerStatusGuiService.setOnRoundSelectionChangedListener(mSpinnerSelectedItemChanged);
            // The main layout stays hidden until the first draw completes.
            mMultiplayerStatusGuiService.setMainLayoutVisibility(View.VISIBLE);
        }
    };

    /**
     * Set in onConnectedChanged when the connection comes up, and run on the LoadStatsBackGround
     * thread.
     */
    private Runnable loadStats;
}
