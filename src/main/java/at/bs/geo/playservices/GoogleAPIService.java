package at.bs.geo.playservices;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.controls.CircularImageView;
import at.bs.geo.playservices.basegameutils.BaseGameUtils;
import at.bs.geo.util.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

/**
 * Class to manage all requests to the GoogleAPI Service
 */
public class GoogleAPIService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	final String TAG2 = "StartMulti.Problem";
	final String TAG = "GEOQuiz.PlayServices";

	private BaseActivity mBaseActivity;
	private GoogleApiClient mGoogleApiClient;
	private GoogleAchievementService mGoogleAchievementService;
	private MultiplayerAPIService mMultiplayerService;
	/**
	 * Boxed Booleans are compared by value only through unboxing here; keep them non-null or a
	 * NullPointerException follows.
	 */
	private Boolean mInit = false;
	private Boolean mIsBackgroundService = false;
	private Boolean mRegisterTurnbasedMatchUpdates = false;
	private Boolean mRegisterMatchInvitations = false;

	private OnConnectedChanged mOnConnectedChangedListener;
	private SharedPreferences mSettings;
	private boolean mResolvingConnectionFailure = false;
	// Automatically start the sign-in flow when the Activity starts
	private boolean mAutoStartSignInFlow = true;
	// Track whether the sign-in button has been clicked so that we know to
	// resolve
	// all issues preventing sign-in without waiting.
	private boolean mSignInClicked = false;

	// True if the user explicitly signed out; in that case the sign in flow
	// is not started automatically when the Activity starts.
	boolean mExplicitSignOut = true;

	// Set to true when signing in or signing out, to know to ignore the
	// isConnecting
	// variable.
	boolean mInSignInFlow = false;

	// Request codes for activities we'll spawn
	private static final int RC_RESOLVE = 5000;
	private static final int RC_UNUSED = 5001;
	private static final int RC_SIGN_IN = 9001;
	
	public static final int RC_SELECT_PLAYERS = 10000;
	public static final int RC_LOOK_AT_MATCHES = 10001;

	private static final int REQUEST_ACHIEVEMENTS = 11111;
	private static final int REQUEST_ALL_LEADERBOARDS = 22222;
	
	public interface OnConnectedChanged {
		void onConnectedChanged(boolean connected);
	}

	public void setOnConnectedListener(
			OnConnectedChanged onConnectedChangedListener) {
		this.mOnConnectedChangedListener = onConnectedChangedListener;
	}

	public GoogleAPIService() {
	}

	/**
	 * Initializes the google API service
	 * 
	 * @param activity
	 * @param settings
	 * @param isBackgroundService
	 * @param registerTurnbasedMatchUpdates
	 * @param registerMatchInvitations
	 */

	public void Init(BaseActivity activity, SharedPreferences settings,
			Boolean isBackgroundService,
			boolean registerTurnbasedMatchUpdates,
			boolean registerMatchInvitations) {
		this.mBaseActivity = activity;
		mSettings = settings;
		mIsBackgroundService = isBackgroundService;
		mRegisterTurnbasedMatchUpdates = registerTurnbasedMatchUpdates;
		mRegisterMatchInvitations = registerMatchInvitations;

		// This is the GoogleAchievementService which contains
		// all logic regarding achievements
		mGoogleAchievementService = new GoogleAchievementService();

		// keeps track of the sign-in status;
		// defaults to true unless the settings say otherwise
		mExplicitSignOut = true;
		// Without settings the user counts as signed out, so handleOnStart never connects on its
		// own and only Login can start a connection.
		if (mSettings != null) {
			mExplicitSignOut = mSettings.getBoolean(
					Constants.EXPLICIT_LOGOUT, true);
		}

		Games.GamesOptions.Builder gamesOptions = Games.GamesOptions.builder();
		if (mIsBackgroundService) {
			// A background service connects without the connecting popup; the options go with
			// Games.API to the client built below.
			gamesOptions.setShowConnectingPopup(false);

		}

		mGoogleApiClient = new GoogleApiClient.Builder(mBaseActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API, gamesOptions.build())
				.addScope(Games.SCOPE_GAMES).build();

		mMultiplayerService = new MultiplayerAPIService(mGoogleApiClient,
				mBaseActivity);
		
		mInit = true;
	}

	/**
	 * Must be called from within the OnStart method of an Activity
	 */
	public void handleOnStart() {
		if (!checkInit())
			return;

		// Connects only when no connect is already pending and the user has not signed out, so a
		// restart after Logout stays offline.
		if (!mInSignInFlow && !mExplicitSignOut) {
			mInSignInFlow = true;
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Must be called from within the OnStop method of an Activity
	 */
	public void handleOnStop() {
		if (!checkInit())
			return;

		// Listeners are removed before disconnect because unregistering needs a connected client;
		// if not signed in, nothing is sent to the listener.
		if (isSignedIn()) {
			if (mRegisterTurnbasedMatchUpdates) {
				Games.TurnBasedMultiplayer
						.unregisterMatchUpdateListener(mGoogleApiClient);
			}

			if (mRegisterMatchInvitations) {
				Games.Invitations.unregisterInvitationListener(mGoogleApiClient);
			}

			mGoogleApiClient.disconnect();
			sendConnectionChanged(false);
		}
	}

	/**
	 * Must be called from within the OnActivityResult method of an Activity
	 * 
	 * @param requestCode
	 * @param responseCode
	 * @param intentData
	 */
	public void handleOnActivityResult(int requestCode, int responseCode,
			Intent intentData) {
		if (!checkInit())
			return;

		// Only the sign-in resolution is handled here; every other request code, including player
		// selection and inbox results, goes to the multiplayer service.
		if (requestCode == RC_SIGN_IN) {
			// Both flags are cleared before reconnecting so that a later onConnectionFailed may
			// start a fresh resolution instead of returning as "already resolving".
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == BaseActivity.RESULT_OK) {
				mGoogleApiClient.connect();

			} else {

				// bring up an error dialog to alert the user that sign-in
				// failed.
				BaseGameUtils.showActivityResultError(this.mBaseActivity,
						requestCode, responseCode, R.string.sign_in_failed);
			}
		} else
			mMultiplayerService.handleOnActivityResult(requestCode,
					responseCode, intentData);
	}

	/**
	 * Shows a dialog with the full leaderboard-list of the Application
	 */

	public void showHighscore() {
		if (!checkInit())
			return;

		try {
			// A connected client can still report no current player; in that case nothing is shown
			// and no error dialog appears.
			if (isSignedIn()
					&& Games.Players.getCurrentPlayer(mGoogleApiClient) != null) {
				mBaseActivity
						.startActivityForResult(
								Games.Leaderboards
										.getAllLeaderboardsIntent(mGoogleApiClient),
								REQUEST_ALL_LEADERBOARDS);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, e.getMessage())
					.show();
		}
	}

	/**
	 * Shows a dialog with all Achievements of the application
	 */

	public void showAchievements() {
		if (!checkInit()) {
			return;
		}
		
		try {
			if (isSignedIn()
					&& Games.Players.getCurrentPlayer(mGoogleApiClient) != null)
				mBaseActivity
						.startActivityForResult(
								Games.Achievements
										.getAchievementsIntent(mGoogleApiClient),
								REQUEST_ACHIEVEMENTS);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, e.getMessage())
					.show();
		}
	}

	/**
	 * Shows a dialog for the googlePlay games player profile
	 */

	public void showPlayerProfile() {
		if (!checkInit()) {
			return;
		}
		
		try {
			if (isSignedIn()
					&& Games.Players.getCurrentPlayer(mGoogleApiClient) != null) {
				// getLaunchIntentForPackage returns null when the Games app is absent; the store
				// page opens then.
				Intent intent = mBaseActivity.getPackageManager()
						.getLaunchIntentForPackage("com.google.android.play.games");
				if (intent == null) {
					openMarketGooglePlay();
					return;
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startGooglePlayGames(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, e.getMessage())
					.show();
		}
	}

	/**
	 * Start the multiplayer selection screen modal
	 */

	public void showMultiplayerPlayerSelection() {
		if (!checkInit())
			return;

		try {
			if (isSignedIn()) {

				Log.d(TAG2, "Starting Player selection intent");
				
				// Opponents exclude the local player, so 1 to 3 opponents make matches of 2 to 4
				// players, the same counts the multiplayer achievements accept.
				int minPlayers = 1;
				int maxPlayers = 3;

				// The last argument permits automatch slots in the selection screen.
				Intent i = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(
						mGoogleApiClient, minPlayers, maxPlayers, true);
				mBaseActivity.startActivityForResult(i, RC_SELECT_PLAYERS);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, e.getMessage())
					.show();
		}
	}

	/**
	 * Start the view to see current player games
	 */

	public void showMyMultiplayerGames() {
		if (!checkInit())
			return;

		try {
			if (isSignedIn()) {
				Intent intent = Games.TurnBasedMultiplayer
						.getInboxIntent(mGoogleApiClient);
				mBaseActivity.startActivityForResult(intent,
						RC_LOOK_AT_MATCHES);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, e.getMessage())
					.show();
		}
	}

	/**
	 * Start a new random multiplayer game
	 */

	public void startQuickMultiplayerGame() {
		this.mMultiplayerService.startQuickMultiplayerGame();
	}

	/**
	 * start a rematch
	 */
	
	public void rematch(TurnBasedMatch match) {
		this.mMultiplayerService.rematch(match);
	}
	
	/**
	 * Login to Google
	 */

	public void Login() {
		if (!checkInit())
			return;

		mSignInClicked = true;
		mInSignInFlow = true;
		mGoogleApiClient.connect();
	}

	/**
	 * Logout of Google
	 */

	public void Logout() {
		if (!checkInit())
			return;
		
		try {
			if (isSignedIn()) {
				mSignInClicked = false;

				// signOut is requested first; mExplicitSignOut is set before the disconnect so no
				// later handleOnStart reconnects.
				Games.signOut(mGoogleApiClient);

				mInSignInFlow = false;
				mExplicitSignOut = true;

				if (isSignedIn()) {
					mGoogleApiClient.disconnect();
					sendConnectionChanged(false);
				}

				// write to settings that the user
				// explicitly logged out, so the next Init also skips automatic sign-in; mSettings
				// must be non-null here, otherwise the catch shows an error dialog.
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(Constants.EXPLICIT_LOGOUT, true);
				editor.commit();

			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, e.getMessage())
					.show();
		}
	}

	/**
	 * Submits a new score
	 * 
	 * @param score
	 * @param leaderBoard
	 *            GoogleAPIConstants.Leaderboard
	 * @return true in case of success, otherwise false
	 */

	public Boolean submitScore(int score, String leaderBoard) {
		if (!checkInit())
			return false;
		
		// After an explicit sign-out nothing is submitted and no dialog is shown, unlike the
		// not-connected branch below.
		if (mExplicitSignOut)
			return false;

		if (isSignedIn()) {
			try {
				Games.Leaderboards.submitScore(mGoogleApiClient, leaderBoard,
						score);
				return true;
			} catch (Exception e) {
				String error = "Highscore not submitted, Error: "
						+ e.getMessage();
				Log.e(TAG, error);
				BaseGameUtils.makeSimpleDialog(mBaseActivity, error).show();
				return false;
			}

		} else {
			Log.e(TAG, "Highscore not submitted -> Client not connected");
			BaseGameUtils
					.makeSimpleDialog(mBaseActivity,
							"Highscore not submitted -> Client not connected")
					.show();
			return false;
		}
	}

	/**
	 * Function to update an achievement. This function gets called every time
	 * the user clicks on the correct button. The achievement is chosen by the
	 * answerNumber and incremented by one.
	 * 
	 * @param answerNumber
	 * @return True if successful
	 */
	public Boolean onCorrectAnswer(int answerNumber) {
		Log.i(TAG, "OnCorrectAnswer");

		if (!checkInit())
			return false;
		
		if (mExplicitSignOut)
			return false;

		Log.i(TAG, "Correct answer clicked, Number: " + answerNumber);

		if (isSignedIn()) {
			try {
				String AchievmentID = mGoogleAchievementService
						.GetAchievmentIDOnCorrectAnswer(answerNumber);
				Log.i(TAG, "Achievement ID: " + AchievmentID);

				// if AchievmentID is not empty, increment the achievment on google
				// play.
				if (AchievmentID != "") {
					Games.Achievements.increment(mGoogleApiClient,
							AchievmentID, 1);
					return true;
				}

			} catch (Exception e) {
				String error = "Achievement not submitted, Error: "
						+ e.getMessage();
				Log.e(TAG, error);
				BaseGameUtils.makeSimpleDialog(mBaseActivity, error).show();
			}
		} else {
			Log.e(TAG, "Achievement not submitted -> Client not connected");
			BaseGameUtils
					.makeSimpleDialog(mBaseActivity,
							"Achievement not submitted -> Client not connected")
					.show();
		}
		return false;
	}

	/**
	 * Method to increment the BonusQuestion Achievement
	 * 
	 * @return True if successful
	 */
	public Boolean onCorrectBonusquestionAnswer() {
		if (!checkInit())
			return false;
		
		if (mExplicitSignOut)
			return false;

		if (isSignedIn()) {
			try {
				// If this constant is empty nothing is incremented and false is returned silently.
				String AchievmentID = GoogleAPIConstants.AchievementBonusQuestion;
				if (AchievmentID != "") {
					Games.Achievements.increment(mGoogleApiClient,
							AchievmentID, 1);
					return true;
				}
			} catch (Exception e) {
				String error = "Achievement not submitted, Error: "
						+ e.getMessage();
				Log.e(TAG, error);
				BaseGameUtils.makeSimpleDialog(mBaseActivity, error).show();
			}
		} else {

			Log.e(TAG, "Achievement not submitted -> Client not connected");
			BaseGameUtils
					.makeSimpleDialog(mBaseActivity,
							"Achievement not submitted -> Client not connected")
					.show();
		}
		return false;
	}

	/**
	 * Increments the achievement if someone played a MultiplayerGame
	 * 
	 * @return True if successful
	 */
	private Boolean incrementMultiplayerAchievement(int playersCount) {
		Log.i(TAG, "incrementMultiplayerAchievement");

		if (!checkInit())
			return false;
		
		if (mExplicitSignOut)
			return false;

		Log.i(TAG, "Multiplayer Game Finished, Number of Players: "
				+ playersCount);

		if (isSignedIn()) {
			
			try {
				String AchievmentID = mGoogleAchievementService
						.GetAchievmentIDOnMultiplayerFinished(playersCount);
				Log.i(TAG, "Achievement ID: " + AchievmentID);

				// if AchievmentID is not empty, increment the achievment on google
				// play.
				if (AchievmentID != "") {
					Games.Achievements.increment(mGoogleApiClient,
							AchievmentID, 1);
					return true;
				}

			} catch (Exception e) {
				String error = "MultiplayerGame finished: Achievement not submitted, Error: "
						+ e.getMessage();
				Log.e(TAG, error);
				BaseGameUtils.makeSimpleDialog(mBaseActivity, error).show();
			}
		} else {
			Log.e(TAG,
					"MultiplayerGame finished: Achievement not submitted -> Client not connected");
			BaseGameUtils
					.makeSimpleDialog(
							mBaseActivity,
							"MultiplayerGame finished: Achievement not submitted -> Client not connected")
					.show();
		}
		return false;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected(): connected to Google APIs");

		// indicate that the sign in process is complete
		mInSignInFlow = false;

		// save the state of connection to signed in!
		mExplicitSignOut = false;

		// Initialize the multiplayer matchReceivedFromIntent with
		//the intent we got at via onConnected Callback.
		// default set to null
		mMultiplayerService.setTurnBasedMatchReceivedFromIntent(null);
		// A match that launched the app arrives in the connection hint under Multiplayer.EXTRA_TURN_BASED_MATCH;
		// it is cleared first so a stale match from an earlier connection is never started.
		if (connectionHint != null) {
			TurnBasedMatch match = (TurnBasedMatch) connectionHint
					.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
			mMultiplayerService.setTurnBasedMatchReceivedFromIntent(match);
		}
		if (mOnConnectedChangedListener != null) {
			mOnConnectedChangedListener.onConnectedChanged(true);
		}
		
		// Background use skips the avatar and does not rewrite the stored sign-out flag.
		if (!mIsBackgroundService){
			Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
			getProfileInformation(p);
			// Persisting false lets the next Init connect automatically from handleOnStart; without
			// settings there is nothing to persist.
			if (mSettings != null) {
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(Constants.EXPLICIT_LOGOUT, false);
				editor.commit();
			}
		}
		
		// These casts require the activity to implement the listener interfaces whenever
		// registration was requested, or a ClassCastException is thrown.
		if (mRegisterTurnbasedMatchUpdates) {
			Games.TurnBasedMultiplayer.registerMatchUpdateListener(
					mGoogleApiClient,
					(OnTurnBasedMatchUpdateReceivedListener) mBaseActivity);
		}

		if (mRegisterMatchInvitations) {
			Games.Invitations
					.registerInvitationListener(mGoogleApiClient,
							(OnInvitationReceivedListener) mBaseActivity);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		// Reconnects right away; mInSignInFlow keeps handleOnStart from issuing a second connect
		// meanwhile.
		mInSignInFlow = true;
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		Log.e(TAG, connectionResult.toString());

		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving");
			return;
		}

		// Only the first automatic failure or a click resolves; later automatic failures just end
		// the flow, so the user must press Login again.
		if (mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			if (!BaseGameUtils.resolveConnectionFailure(mBaseActivity,
					mGoogleApiClient, connectionResult, RC_SIGN_IN, "Other Error")) {
				// When no resolution could start, the flag is reset so the next failure may try
				// again.
				mResolvingConnectionFailure = false;
			}
		}

		// This builder is thrown away and has no effect on the client.
		Games.GamesOptions.builder().setShowConnectingPopup(true);
		mInSignInFlow = false;
	}

	/**
	 * Simple helper method to check if a user is signed in or not
	 * 
	 * @return true if the client is connected
	 */

	private boolean isSignedIn() {
		if (!checkInit())
			return false;
		
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * Start a google play games activity via intent
	 * 
	 * @param intent
	 * @return true if the activity was started
	 */

	private boolean startGooglePlayGames(Intent intent) {
		// Asks the package manager first so that startActivity cannot fail for an intent with no
		// matching activity; otherwise the store opens.
		boolean isIntentSafe = ((mBaseActivity.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY).size()) > 0);
		boolean done = false;

		if (isIntentSafe) {
			mBaseActivity.startActivity(intent);
			done = true;
		} else {
			openMarketGooglePlay();
		}

		return done;
	}

	/**
	 * Open the Google Play main page (install GoogePlay Games)
	 */

	private void openMarketGooglePlay() {
		// The market scheme needs a store app; the web URL is used when none handles it.
		try {
			mBaseActivity
					.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.google.android.play.games")));

		} catch (ActivityNotFoundException anfe) {
			mBaseActivity
					.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.play.games")));

		}
	}

	/**
	 * Get the avatar for the current logged in player
	 * 
	 * @param p
	 */

	private void getProfileInformation(Player p) {
		try {
			// Requires the current layout to contain R.id.playerImage; otherwise the resulting
			// exception is only printed.
			final CircularImageView imageView = (CircularImageView) mBaseActivity
					.findViewById(R.id.playerImage);

			if (p != null) {
				imageView.setVisibility(View.VISIBLE);
				if (p.hasHiResImage()) {
					Log.i(TAG, "Logged on player has Hi-Res image");
					loadImageAsync(imageView, p.getHiResImageUrl());
				} else if (p.hasIconImage()) {
					Log.i(TAG, "Logged on player has Icon image");
					loadImageAsync(imageView, p.getIconImageUrl());
				} else {
					Log.i(TAG,
							"Logged on player doesn't have Hi-Res image or icon");
				}
			} else {
				imageView.setVisibility(View.GONE);
				Log.e(TAG,
						"Current player is null, cannot retrieve profiel informations");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadImageAsync(final CircularImageView imageView, String url) {

		Ion.with(mBaseActivity).load(url).asBitmap()
				.setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap b) {
						if (e == null) {

							// On success the bitmap is set but visibility is left as set by
							// getProfileInformation.
							imageView.setImageBitmap(b);
						} else {
							Log.e(TAG,
									"Error loading logged on player image");
							imageView.setVisibility(View.GONE);
						}
					}
				});

	}

	private Boolean checkInit() {
		if (!mInit) {
			Log.e(TAG, "Google API Service not initialized");
			BaseGameUtils.makeSimpleDialog(mBaseActivity,
					"Google API Service not initialized").show();

		}
		return mInit;
	}

	private void sendConnectionChanged(boolean connectedValue) {
		if (mOnConnectedChangedListener != null)
			mOnConnectedChangedListener
					.onConnectedChanged(connectedValue);
	}

	// Begin Google Turnbased Multiplayer Game Methods

	public void loadMatch(String matchId,
			ResultCallback<TurnBasedMultiplayer.LoadMatchResult> callback) {

		Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient, matchId)
				.setResultCallback(callback);

	}

	public String getCurrentPlayerId() {
		return Games.Players.getCurrentPlayerId(mGoogleApiClient);
	}

	// Code to support the common act of taking a turn:
	public void takeMultiplayerTurn(String nextParticipantId, String matchId,
			byte[] matchData) {
		mMultiplayerService.takeTurn(nextParticipantId, matchId, matchData);
	}

	public void finishGame(String matchId, byte[] matchData,
			List<ParticipantResult> results, boolean updateScore,
			int playersCount) {
		// Increment the multiplayer achievement if requested
		if (updateScore)
			incrementMultiplayerAchievement(playersCount);

		mMultiplayerService.finishGame(matchId, matchData, results);
	}

	public void leaveMatch(String nextParticipantId, String currentParticipantId,
			String matchId, byte[] matchData) {
		mMultiplayerService.leaveMatch(nextParticipantId, currentParticipantId,
				matchId, matchData);
	}

	public void finishGame(String matchId, boolean updateScore,
			int playersCount) {
		// Increment the multiplayer achievement if requested
		if (updateScore)
			incrementMultiplayerAchievement(playersCount);

		mMultiplayerService.finishGame(matchId);
	}

	public String getNextParticipantId(TurnBasedMatch match) {
		return mMultiplayerService.getNextParticipantId(match);
	}

	public void startTurnbasedMatch(TurnBasedMatch match) {
		mMultiplayerService.startMatch(match);
	}

	public void getOpenMultiplayerMatches(
			MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded callback) {
		mMultiplayerService.getOpenMultiplayerMatches(callback);
	}

	public boolean canStartTurnBasedMatchReceivedFromIntent() {
		// True only while a match from the connection hint is pending; starting it clears it.
		return mMultiplayerService.getTurnBasedMatchReceivedFromIntent() == null ? false
				: true;
	}

	public void startTurnBasedMatchReceivedFromIntent() {
		
		// Make a local copy of the match
		TurnBasedMatch match = mMultiplayerService.getTurnBasedMatchReceivedFromIntent();

		if (match != null) {
			// Cleared before dispatch so the same match is not opened twice.
			mMultiplayerService.setTurnBasedMatchReceivedFromIntent(null);
			Integer matchStatus = match.getStatus();
			Integer turnStatus = match.getTurnStatus();
			
			// Only an active match where it is the local player's turn is opened for play;
			// completed and all other states open the status screen.
			if (matchStatus == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
				mMultiplayerService.startMultiplayerStatusActivity(match.getMatchId(), true);
			} else if (matchStatus == TurnBasedMatch.MATCH_STATUS_ACTIVE
					&& turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
				mMultiplayerService.startMatch(match);
			} else {
				mMultiplayerService.startMultiplayerStatusActivity(match.getMatchId(), true);
			}
		}
	}
}
