// Stand-in for Play Games' TurnBasedMultiplayer: calls run on the in-memory PlayGamesStandIn once connected; results reach
// the callback on the main looper. Inbox and opponent screens are plain intents that nothing answers.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Each match call hands the client and a lambda around the matching PlayGamesStandIn call to a
 * PendingResult, and MatchResult serves every single-match result type. Leaving during a turn is
 * takeTurn with null data and the leave flag set, and unregistering registers a null listener.
 */
public class TurnBasedMultiplayer {

	public interface InitiateMatchResult extends Result {
		TurnBasedMatch getMatch();
	}

	public interface UpdateMatchResult extends Result {
		TurnBasedMatch getMatch();
	}

	public interface LeaveMatchResult extends Result {
		TurnBasedMatch getMatch();
	}

	public interface LoadMatchResult extends Result {
		TurnBasedMatch getMatch();
	}

	public interface LoadMatchesResult extends Result {
		LoadMatchesResponse getMatches();

		/** Frees the buffers; they are empty afterwards. */
		void release();
	}

	/** The one result type of every single-match call; a failed turn, finish or load carries no match. */
	public static final class MatchResult implements InitiateMatchResult, UpdateMatchResult, LeaveMatchResult,
			LoadMatchResult {

		private final Status mStatus;
		private final TurnBasedMatch mMatch;

		public MatchResult(int statusCode, TurnBasedMatch match) {
			mStatus = new Status(statusCode);
			mMatch = match;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		@Override
		public TurnBasedMatch getMatch() {
			return mMatch;
		}
	}

	/** The invitations and my-turn matches of loadMatchesByStatus. */
	public static final class LoadMatchesResponse implements LoadMatchesResult {

		private final Buffer<Invitation> mInvitations = new Buffer<>();
		private final Buffer<TurnBasedMatch> mMyTurn = new Buffer<>();

		@Override
		public Status getStatus() {
			// Always OK here, whereas Play Games reports a failed load through this status.
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		@Override
		public LoadMatchesResponse getMatches() {
			return this;
		}

		public Buffer<Invitation> getInvitations() {
			return mInvitations;
		}

		public Buffer<TurnBasedMatch> getMyTurnMatches() {
			return mMyTurn;
		}

		@Override
		public void release() {
			mInvitations.clear();
			mMyTurn.clear();
		}
	}

	public static final class Buffer<T> extends ArrayList<T> {
		public int getCount() {
			return size();
		}
	}

	public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
		return new PendingResult<>(client, () -> PlayGamesStandIn.createMatch(client, config));
	}

	public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] matchData, String pendingParticipantId) {
		return new PendingResult<>(client, () -> PlayGamesStandIn.takeTurn(client, matchId, matchData, pendingParticipantId, false));
	}

	public PendingResult<LeaveMatchResult> leaveMatchDuringTurn(GoogleApiClient client, String matchId, String pendingParticipantId) {
		return new PendingResult<>(client, () -> PlayGamesStandIn.takeTurn(client, matchId, null, pendingParticipantId, true));
	}

	public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] matchData, List<ParticipantResult> results) {
		// The results list is dropped here, while Play Games stores each participant's result with
		// the finished match.
		return new PendingResult<>(client, () -> PlayGamesStandIn.finishMatch(client, matchId, matchData));
	}

	public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
		return new PendingResult<>(client, () -> PlayGamesStandIn.finishMatch(client, matchId, null));
	}

	public PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId) {
		return new PendingResult<>(client, () -> PlayGamesStandIn.rematch(client, matchId));
	}

	public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId) {
		return new PendingResult<>(client, () -> PlayGamesStandIn.loadMatch(client, matchId));
	}

	public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] matchTurnStatuses) {
		return new PendingResult<>(client, () -> PlayGamesStandIn.loadMatches(client, matchTurnStatuses));
	}

	public Intent getInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_MULTIPLAYER_INBOX");
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
		// The player counts and auto-match flag are ignored here, while Play Games passes them to
		// its opponent picker.
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
	}

	public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
		PlayGamesStandIn.registerMatchUpdateListener(client, listener);
	}

	public void unregisterMatchUpdateListener(GoogleApiClient client) {
		PlayGamesStandIn.registerMatchUpdateListener(client, null);
	}
}
