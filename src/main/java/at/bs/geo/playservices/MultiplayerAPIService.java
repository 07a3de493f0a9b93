/*
 * Runs the app's turn-based multiplayer flow on Google Play Games: it creates matches (from the
 * player picker, by quick automatch or by rematch), turns each API result into a choice of screen,
 * and submits turns, leaves and finishes. Every creation path sends its asynchronous
 * InitiateMatchResult to processResult, which checks the status code and then either opens the
 * game screen for a match without data or passes a match with data to updateMatch. updateMatch
 * routes first on the match status and then on the turn status, opening the game screen, the
 * status screen or a dialog. All calls share one GoogleApiClient and the host BaseActivity, which
 * starts every screen and dialog shown here.
 */
package at.bs.geo.playservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.activity.MultiplayerGameStatusActivity;
import at.bs.geo.activity.MultiplayerMainActivity;
import at.bs.geo.activity.MultiplayerStartActivity;
import at.bs.geo.data.multiplayer.MultiplayerGameData;
import at.bs.geo.playservices.basegameutils.BaseGameUtils;
import at.bs.geo.services.DialogService;
import at.bs.geo.services.LanguageService;
import at.bs.geo.services.MultiplayerGameDataService;
import at.bs.geo.util.Constants;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.ArrayList;
import java.util.List;

public class MultiplayerAPIService {

    /**
     * Log tag for general multiplayer errors and match dumps; TAG2 is used for the match-start
     * trace messages.
     */
    final String TAG = "GEOQuiz.Multiplayer";
    // problem tag to start multiplayer game
    final String TAG2 = "StartMulti.Problem";
    private BaseActivity mBaseActivity;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds a match handed in from outside through setTurnBasedMatchReceivedFromIntent; nothing
     * else in this class reads or writes it.
     */
    private TurnBasedMatch mTurnBasedMatch;

    private DialogService mDialogService;
    private LanguageService mLanguageService;

    /**
     * Both helper services are built on the same activity, so dialogs and language lookups run in
     * that activity's context.
     */
    public MultiplayerAPIService(GoogleApiClient googleApiClient, BaseActivity activity) {
        this.mGoogleApiClient = googleApiClient;
        this.mBaseActivity = activity;
        mDialogService = new DialogService(mBaseActivity);
        mLanguageService = new LanguageService(mBaseActivity);
    }

    /**
     * Receives results from the two Play Games screens this service works with: the match inbox
     * and the player picker. Any other request code falls through the switch and is ignored.
     */
    public void handleOnActivityResult (int requestCode, int responseCode, Intent intent) {
        Log.d(TAG2, "MultiplayerAPIService: handleOnActivitiyResult, requestcode: " + requestCode + " , resultCode: " + responseCode);
        switch (requestCode) {
            case GoogleAPIService.RC_LOOK_AT_MATCHES:
                if (responseCode != Activity.RESULT_OK) {
                    // user cancelled
                    return;
                }
                // The inbox returns the match the user tapped; updateMatch then decides which
                // screen fits its current state.
                TurnBasedMatch match = (TurnBasedMatch) intent.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
                if (match != null) {
                    updateMatch(match);
                    Log.d(TAG, "Match = " + match);
                }
                break;
            case GoogleAPIService.RC_SELECT_PLAYERS:
                if (responseCode != Activity.RESULT_OK) {
                    return;
                }
                final ArrayList<String> invitees = intent.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
                // The picker reports the automatch range separately from named invitees; a default
                // of 0 means the user asked for no automatched opponents.
                final int minAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                final int maxAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

                Bundle autoMatchCriteria = null;
                // Criteria are built only when at least one automatch slot was requested, so a
                // match of invitees only passes null. For example, min 1 and max 1 gives one
                // random opponent; the bitmask 0 puts no role constraint on the pairing.
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                }

                // The question language becomes the match variant, and Play Games automatches only
                // players whose match config has the same variant, so opponents get questions in
                // the same language.
                int variant = mLanguageService.getQuestionLanguageVariantNumber();
                TurnBasedMatchConfig tbmConfig = TurnBasedMatchConfig.builder()
                        .addInvitedPlayers(invitees)
                        .setAutoMatchCriteria(autoMatchCriteria)
                        .setVariant(variant)
                        .build();

                Log.d(TAG2, "Creating Multiplayer TurnbasedMatch");
                // Creation is asynchronous; the screen change happens later in processResult once
                // the server answers.
                Games.TurnBasedMultiplayer.createMatch(mGoogleApiClient, tbmConfig)
                        .setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.InitiateMatchResult initiateMatchResult) {
                                processResult(initiateMatchResult);
                            }
                        });
                break;
        }
    }

    /**
     * Shared end point for createMatch and rematch results. A match that already has data was
     * joined rather than freshly created, so it is routed by state; an empty match has no game yet
     * and goes straight to the game screen.
     */
    public void processResult(TurnBasedMultiplayer.InitiateMatchResult result) {
        if (result == null) {
            Log.e(TAG, "processResult, InitiateMatchResult is null!");
            return;
        }
        TurnBasedMatch match = result.getMatch();
        if (match == null) {
            Log.e(TAG, "processResult, Match is null!");
            return;
        }

        Log.d(TAG2, "processResult, Match initiated, match id: " + match.getMatchId());

        // Error statuses are shown to the user inside checkStatusCode, so this method only needs
        // to stop.
        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
            return;
        }

        if (match.getData() != null) {
            updateMatch(match);
            return;
        }

        Log.d(TAG2, "Starting match: " + match.getMatchId());
        startMatch(match);
    }

    /**
     * Asks Play Games for a new match with the same participants; the new match comes back through
     * processResult like any other created match. Exceptions thrown while sending the request are
     * only logged.
     */
    public void rematch(TurnBasedMatch match) {
        try {
            final String matchId = match.getMatchId();
            Games.TurnBasedMultiplayer.rematch(mGoogleApiClient, matchId)
                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.InitiateMatchResult initiateMatchResult) {
                            processResult(initiateMatchResult);
                        }
                    });
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Starts a two-player match with exactly one random opponent and no invitees.
     */
    public void startQuickMultiplayerGame() {

        final int MIN_OPPONENTS = 1;
        final int MAX_OPPONENTS = 1;

        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);

        TurnBasedMatchConfig turnBasedMatchConfig = TurnBasedMatchConfig.builder()
                .setAutoMatchCriteria(autoMatchCriteria)
                .setVariant(mLanguageService.getQuestionLanguageVariantNumber())
                .build();

        try {
            Games.TurnBasedMultiplayer.createMatch(mGoogleApiClient, turnBasedMatchConfig)
                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.InitiateMatchResult initiateMatchResult) {
                            processResult(initiateMatchResult);
                        }
                    });
        } catch (Exception exc) {
            Log.e(TAG, exc.getMessage());
        }
    }

    /**
     * Opens the game screen, passing only the match id; FLAG_ACTIVITY_NO_HISTORY keeps that screen
     * off the back stack once the user leaves it.
     */
    public void startMatch(TurnBasedMatch match) {
        String matchId = match.getMatchId();
        Intent intent = new Intent(mBaseActivity, MultiplayerMainActivity.class);
        intent.putExtra(Constants.EXTRA_MATCH_ID, matchId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mBaseActivity.startActivity(intent);
    }

    /**
     * removeFromBackStack adds FLAG_ACTIVITY_NO_HISTORY so pressing back from a later screen does
     * not return to this status view. Every call in this class passes true.
     */
    public void startMultiplayerStatusActivity(String matchId, boolean removeFromBackStack) {
        Intent intent =  new Intent(mBaseActivity, MultiplayerGameStatusActivity.class);
        if (removeFromBackStack)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra(Constants.EXTRA_MATCH_ID, matchId);
        mBaseActivity.startActivity(intent);
    }

    /**
     * The match status is checked first because finished, expired or canceled matches must not
     * reach the turn logic. Active matches fall through to the turn status; a turn status not
     * listed below opens nothing.
     */
    public void updateMatch(TurnBasedMatch match) {
        int status = match.getStatus();
        int turnStatus = match.getTurnStatus();
        final String matchId = match.getMatchId();
        switch (status) {
            // Automatching and completed matches cannot be played by this user right now, so only
            // their status is shown.
            case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
            case TurnBasedMatch.MATCH_STATUS_COMPLETE:
                startMultiplayerStatusActivity(matchId, true);
                return;
            case TurnBasedMatch.MATCH_STATUS_EXPIRED:
            case TurnBasedMatch.MATCH_STATUS_CANCELED:
                // An expired or canceled match without data was never started, so there is nothing
                // to show and the user is told to start again; with data, the status screen shows
                // how far it got.
                if (match.getData() == null) {
                    mDialogService.showDialog("Match expired!", "Please start another multiplayer game");
                    return;
                }
                else {
                    startMultiplayerStatusActivity(matchId, true);
                    return;
                }
        }
        switch (turnStatus) {
            case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
                // My turn with no data means the first turn of a new match, so the game starts.
                if (match.getData() == null) {
                    startMatch(match);
                }
                else {
                    // On later turns the stored JSON tells whether this participant has already
                    // added a round. If so, the status screen is shown; otherwise the game screen
                    // opens so they can play.
                    MultiplayerGameData gameData = MultiplayerGameData.fromJson(match.getData());
                    String currentPlayerId = match.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));

                    MultiplayerGameDataService multiplayerGameDataService = new MultiplayerGameDataService();
                    if (multiplayerGameDataService.isPlayerAdded(currentPlayerId, gameData)) {
                        startMultiplayerStatusActivity(matchId, true);
                    } else {
                        startMatch(match);
                    }
                }
                return;
            // The match is still waiting for invitees to respond, so a dialog is shown instead of
            // a screen.
            case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
                mDialogService.showDialog("Good inititative!", "Still waiting for invitations.\n\nBe patient!");
                return;
            case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
                startMultiplayerStatusActivity(matchId, true);
                return;
        }
    }

    // returns true if statusCode has indicated success, false otherwise.
    private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
        // Only the status code decides the outcome. Each listed error status loads its own string
        // resource, logs it and shows it as a warning, then returns false; an unknown code gets a
        // generic unexpected-status message.
        switch (statusCode) {
            case GamesStatusCodes.STATUS_OK:          //Request was successful
                return true;
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER: //Game is not yet trusted, user who is attempting to play is not on the testing list
                String message = mBaseActivity.getString(R.string.status_multiplayer_error_not_trusted_tester);
                Log.e(TAG, message);
                mDialogService.showWarning( message);
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED: //Attempting to rematch one that already has
                String message2 = mBaseActivity.getString(R.string.match_error_already_rematched);
                Log.e(TAG, message2);
                mDialogService.showWarning(message2);
                break;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED: //Operation failed due to a network error
                String message3 = mBaseActivity.getString(R.string.network_error_operation_failed);
                Log.e(TAG, message3);
                mDialogService.showWarning( message3);
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH: //The match is no longer active
                String message4 = mBaseActivity.getString(R.string.match_error_inactive_match);
                Log.e(TAG, message4);
                mDialogService.showWarning(message4);
                break;
            case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED: //Client needs to reconnect for this call to succeed.
                String message5 = mBaseActivity.getString(R.string.client_reconnect_required);
                Log.e(TAG, message5);
                mDialogService.showWarning(message5);
                break;
            case GamesStatusCodes.STATUS_INTERNAL_ERROR: //An internal error occurred.
                String message6 = mBaseActivity.getString(R.string.internal_error);
                Log.e(TAG, message6);
                mDialogService.showWarning(message6);
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_LOCALLY_MODIFIED: //The local version of the match being operated on has already been submitted
                String message7 = mBaseActivity.getString(R.string.match_error_locally_modified);
                Log.e(TAG, message7);
                mDialogService.showWarning(message7);
                break;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
                // The action is stored by Play Services and sent later, so it counts as success.
                Log.e(TAG, "Stored action for later.  (Please remove this toast before release.)");
                BaseGameUtils.makeSimpleDialog(mBaseActivity, "Stored action for later.  (Please remove this toast before release.)").show();
                return true;
            default:
                String message9 = mBaseActivity.getString(R.string.unexpected_status);
                Log.e(TAG, message9);
                mDialogService.showWarning(message9);
        }
        return false;
    }

    /**
     * Sends this user's encoded game data and names participantId as the next player. On success
     * the status screen opens for the match returned by the server.
     */
    public void takeTurn(final String participantId, final String matchId, final byte[] gameData) {
        try {
            Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, matchId, gameData, participantId)
                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                            // A failed turn carries no match; its status is shown instead.
                            if (!checkStatusCode(updateMatchResult.getMatch(), updateMatchResult.getStatus().getStatusCode()))
                                return;
                            final String matchId = updateMatchResult.getMatch().getMatchId();
                            startMultiplayerStatusActivity(matchId, true);
                        }
                    });
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Runs in two steps: the turn with gameData is submitted first, and its callback then leaves
     * the match during the turn, passing play to nextParticipantId. The start screen opens when
     * the leave result arrives; neither result's status is read here.
     */
    public void leaveMatch(final String nextParticipantId, final String participantId, final String matchId,  final byte[] gameData) {
        try {
            Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, matchId, gameData, participantId)
                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                            Games.TurnBasedMultiplayer.leaveMatchDuringTurn(mGoogleApiClient, matchId, nextParticipantId)
                                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.LeaveMatchResult>() {
                                        @Override
                                        public void onResult(TurnBasedMultiplayer.LeaveMatchResult leaveMatchResult) {
                                            Intent intent = new Intent(mBaseActivity, MultiplayerStartActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            mBaseActivity.startActivity(intent);
                                        }
                                    });
                        }
                    });
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Ends the match with final data and each participant's result; on success the status screen
     * for the finished match opens.
     */
    public void finishGame(final String matchId, final byte[] gameData, List<ParticipantResult> results) {
        try {
            Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, matchId, gameData, results)
                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                            if (!checkStatusCode(updateMatchResult.getMatch(), updateMatchResult.getStatus().getStatusCode()))
                                return;
                            final String matchId = updateMatchResult.getMatch().getMatchId();
                            startMultiplayerStatusActivity(matchId, true);
                        }
                    });
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Finishes the match without new data or results; no callback is attached, so the outcome is
     * not observed here.
     */
    public void finishGame(final String matchId) {
        try {
            Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, matchId);
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Finds the next player by position among participants who have neither left nor declined. For
     * example, with active ids A, B, C and the current player B, the index is 2 and C is returned.
     */
    public String getNextParticipantId(TurnBasedMatch match) {
        String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        String myParticipantId = match.getParticipantId(playerId);

        List<String> participantIds = new ArrayList<>();
        String result = null;
        int desiredIndex = -1;

        for (Participant p : match.getParticipants()) {
            int status = p.getStatus();
            if (status != Participant.STATUS_LEFT && status != Participant.STATUS_DECLINED) {
                participantIds.add(p.getParticipantId());
            }
        }
        // The scan does not stop at the match, so the index is taken from the last occurrence of
        // this player's id.
        for (int i = 0; i < participantIds.size(); ++i) {
            String participantId = participantIds.get(i);
            if (participantId.equals(myParticipantId)) {
                desiredIndex = i + 1;
            }
        }
        // If the current player is last, for example C in A, B, C giving index 3, no successor
        // exists. Play wraps to the first participant only when no automatch slots remain; while
        // slots are open, null is returned so the turn can go to a player not yet matched.
        if (desiredIndex < participantIds.size()) {
            result = participantIds.get(desiredIndex);
        } else if (match.getAvailableAutoMatchSlots() <= 0) {
            // You've run out of automatch slots, so we start over.
            result = participantIds.get(0);
        }

        return result;
    }

    /**
     * Callback for the asynchronous count of matches that need this user's attention.
     */
    public interface OnMultiplayerOpenMatchCountLoaded {
        void onOpenMatchCountLoaded(int count);
    }

    /**
     * Counts matches where the user is invited or it is their turn. For example, 2 invitations and
     * 1 my-turn match report 3.
     */
    public void getOpenMultiplayerMatches(final OnMultiplayerOpenMatchCountLoaded onMultiplayerOpenMatchCountLoaded) {
        try {
            Games.TurnBasedMultiplayer.loadMatchesByStatus(mGoogleApiClient,
                    new int[] {
                            TurnBasedMatch.MATCH_TURN_STATUS_INVITED,
                            TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN})
                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.LoadMatchesResult loadMatchesResult) {
                            int openMatchCount = 0;
                            openMatchCount += loadMatchesResult.getMatches().getInvitations().getCount();
                            openMatchCount += loadMatchesResult.getMatches().getMyTurnMatches().getCount();
                            // The result holds data buffers that must be released; the counts are
                            // read before this, and the listener gets only the plain number.
                            loadMatchesResult.release();
                            // A null listener is allowed; the buffers are still loaded and
                            // released.
                            if (onMultiplayerOpenMatchCountLoaded != null) {
                                onMultiplayerOpenMatchCountLoaded.onOpenMatchCountLoaded(openMatchCount);
                            }
                        }
                    });
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void setTurnBasedMatchReceivedFromIntent(TurnBasedMatch match) {
        mTurnBasedMatch = match;
    }

    public TurnBasedMatch getTurnBasedMatchReceivedFromIntent() {
        return mTurnBasedMatch;
    }

}
