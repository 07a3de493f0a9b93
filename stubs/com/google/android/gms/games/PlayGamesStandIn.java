// Stand-in for the Play Games sign-in and game server: one in-memory server for all clients of this process.
// Tests: signIn(...) picks who the next connect() signs in; inboxResult gives what the inbox sends back.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.MatchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.google.android.gms.games.multiplayer.Participant.*;
import static com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch.*;

public final class PlayGamesStandIn {

	private static final HashMap<String, Player> sPlayers = new HashMap<>();
	private static Player sCurrent;
	/** connected client -> id of its player (null after signOut) */
	private static final HashMap<GoogleApiClient, String> sClients = new HashMap<>();
	private static final HashMap<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> sMatchListeners = new HashMap<>();
	private static final HashMap<GoogleApiClient, OnInvitationReceivedListener> sInvitationListeners = new HashMap<>();
	/** "playerId/leaderboardId" -> best score, "playerId/achievementId" -> steps */
	private static final HashMap<String, Long> sValues = new HashMap<>();
	private static final LinkedHashMap<String, Match> sMatches = new LinkedHashMap<>();

	static {
		reset();
	}

	/** Forgets every client, listener, player, score, step and match (statics outlive a test), and picks the default player. */
	public static synchronized void reset() {
		sClients.clear();
		sMatchListeners.clear();
		sInvitationListeners.clear();
		sPlayers.clear();
		sValues.clear();
		sMatches.clear();
		signIn("local_player", "Local Player", null, null);
	}

	/** Picks the player that the next connect() of a client signs in; the image URLs may be null. */
	public static synchronized void signIn(String playerId, String displayName, String iconImageUrl, String hiResImageUrl) {
		sCurrent = new Player(playerId, displayName, iconImageUrl, hiResImageUrl);
		sPlayers.put(playerId, sCurrent);
	}

	/** The picked player's best score on a leaderboard or steps of an achievement, null if none. */
	public static synchronized Long value(String leaderboardOrAchievementId) {
		return sValues.get(sCurrent.getPlayerId() + "/" + leaderboardOrAchievementId);
	}

	/** What the inbox sends back (with RESULT_OK) when the picked player opens this match; accepts an invitation. */
	public static synchronized Intent inboxResult(String matchId) {
		String me = sCurrent.getPlayerId();
		Match m = match(matchId);
		if (m.state(me) == STATUS_INVITED) {
			m.states.set(m.players.indexOf(me), STATUS_JOINED);
			notifyOthers(m, me);
		}
		return new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, m.snapshot(me));
	}

	public static synchronized void connected(GoogleApiClient client) {
		sClients.put(client, sCurrent.getPlayerId());
	}

	public static synchronized void disconnected(GoogleApiClient client) {
		sClients.remove(client);
		sMatchListeners.remove(client);
		sInvitationListeners.remove(client);
	}

	public static synchronized void signOut(GoogleApiClient client) {
		if (sClients.containsKey(client))
			sClients.put(client, null);
	}

	public static synchronized String playerId(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		return sClients.get(client);
	}

	public static synchronized Player player(GoogleApiClient client) {
		return sPlayers.get(playerId(client));
	}

	/** Keeps the best leaderboard score, or adds achievement steps. */
	public static synchronized void keep(GoogleApiClient client, String id, long value, boolean add) {
		String key = playerId(client) + "/" + id;
		Long old = sValues.get(key);
		sValues.put(key, old == null ? value : add ? old + value : Math.max(old, value));
	}

	public static synchronized void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
		if (listener == null)
			sMatchListeners.remove(client);
		else
			sMatchListeners.put(client, listener);
	}

	public static synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		if (listener == null)
			sInvitationListeners.remove(client);
		else
			sInvitationListeners.put(client, listener);
	}

	/** An auto-match-only request joins a match whose turn waits for an auto-matched player, else a new match starts. */
	public static synchronized MatchResult createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
		String me = playerId(client);
		Bundle criteria = config.getAutoMatchCriteria();
		if (criteria != null && config.getInvitedPlayerIds().isEmpty()) {
			for (Match m : sMatches.values()) {
				// Pairs on the variant alone, unlike real auto-matching, which also honors the
				// exclusive bit mask.
				if (m.status() == MATCH_STATUS_AUTO_MATCHING && m.variant == config.getVariant() && m.state(me) < 0) {
					m.slots--;
					m.pending = m.add(me, STATUS_JOINED);
					notifyOthers(m, me);
					return new MatchResult(GamesStatusCodes.STATUS_OK, m.snapshot(me));
				}
			}
		}
		Match m = new Match(config.getVariant(),
				criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
		m.pending = m.add(me, STATUS_JOINED);
		for (String playerId : config.getInvitedPlayerIds())
			m.add(playerId, STATUS_INVITED);
		return new MatchResult(GamesStatusCodes.STATUS_OK, m.snapshot(me));
	}

	/** Takes the turn (or leaves during it) and passes it on; null = to an auto-matched player. */
	public static synchronized MatchResult takeTurn(GoogleApiClient client, String matchId, byte[] data, String pendingParticipantId, boolean leave) {
		String me = playerId(client);
		Match m = match(matchId);
		int code = m.checkTurn(me);
		if (code == GamesStatusCodes.STATUS_OK) {
			if (leave)
				m.states.set(m.players.indexOf(me), STATUS_LEFT);
			else
				m.data = data == null ? null : data.clone();
			m.pending = pendingParticipantId;
			// invitations go out with the first turn
			if (!m.invitationsSent) {
				m.invitationsSent = true;
				sendInvitations(m);
			}
			notifyOthers(m, me);
		}
		return new MatchResult(code, code == GamesStatusCodes.STATUS_OK ? m.snapshot(me) : null);
	}

	/** Ends the match; each other joined participant then sees it as their turn until they finish it too. */
	public static synchronized MatchResult finishMatch(GoogleApiClient client, String matchId, byte[] data) {
		String me = playerId(client);
		Match m = match(matchId);
		int code = m.status != MATCH_STATUS_COMPLETE ? m.checkTurn(me)
				: m.state(me) == STATUS_JOINED ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH;
		if (code == GamesStatusCodes.STATUS_OK) {
			m.status = MATCH_STATUS_COMPLETE;
			if (data != null)
				m.data = data.clone();
			m.states.set(m.players.indexOf(me), STATUS_FINISHED);
			notifyOthers(m, me);
		}
		return new MatchResult(code, code == GamesStatusCodes.STATUS_OK ? m.snapshot(me) : null);
	}

	/** A new match of the same players (the others invited again), once per match. */
	public static synchronized MatchResult rematch(GoogleApiClient client, String matchId) {
		String me = playerId(client);
		Match old = match(matchId);
		// Any match can be rematched here; the real service allows it only for a completed match
		// not yet rematched.
		if (old.rematchId != null)
			return new MatchResult(GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED, old.snapshot(me));
		Match m = new Match(old.variant, 0);
		old.rematchId = m.id;
		m.pending = m.add(me, STATUS_JOINED);
		for (int i = 0; i < old.players.size(); i++)
			if (!old.players.get(i).equals(me) && old.states.get(i) != STATUS_LEFT && old.states.get(i) != STATUS_DECLINED)
				m.add(old.players.get(i), STATUS_INVITED);
		return new MatchResult(GamesStatusCodes.STATUS_OK, m.snapshot(me));
	}

	public static synchronized MatchResult loadMatch(GoogleApiClient client, String matchId) {
		Match m = sMatches.get(matchId);
		if (m == null)
			return new MatchResult(GamesStatusCodes.STATUS_MATCH_NOT_FOUND, null);
		return new MatchResult(GamesStatusCodes.STATUS_OK, m.snapshot(playerId(client)));
	}

	public static synchronized LoadMatchesResponse loadMatches(GoogleApiClient client, int[] turnStatuses) {
		String me = playerId(client);
		LoadMatchesResponse response = new LoadMatchesResponse();
		for (Match m : sMatches.values()) {
			int turnStatus = m.visibleTo(me) ? m.turnStatus(me) : -1;
			for (int asked : turnStatuses) {
				if (asked == turnStatus && turnStatus == MATCH_TURN_STATUS_INVITED)
					response.getInvitations().add(new Invitation(m.id));
				else if (asked == turnStatus && turnStatus == MATCH_TURN_STATUS_MY_TURN)
					response.getMyTurnMatches().add(m.snapshot(me));
			}
		}
		return response;
	}

	private static Match match(String matchId) {
		Match m = sMatches.get(matchId);
		if (m == null)
			throw new IllegalArgumentException("No match " + matchId);
		return m;
	}

	private static Player playerOf(String playerId) {
		Player player = sPlayers.get(playerId);
		return player != null ? player : new Player(playerId, playerId, null, null);
	}

	/** Tells the listeners of the other joined participants' clients, as their phones would hear it. */
	private static void notifyOthers(Match m, String actor) {
		for (Map.Entry<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> e : sMatchListeners.entrySet()) {
			String playerId = sClients.get(e.getKey());
			int state = m.state(playerId);
			if (playerId != null && !playerId.equals(actor) && state >= 0 && state != STATUS_INVITED) {
				OnTurnBasedMatchUpdateReceivedListener listener = e.getValue();
				TurnBasedMatch snapshot = m.snapshot(playerId);
				new Handler(Looper.getMainLooper()).post(() -> listener.onTurnBasedMatchReceived(snapshot));
			}
		}
	}

	private static void sendInvitations(Match m) {
		for (Map.Entry<GoogleApiClient, OnInvitationReceivedListener> e : sInvitationListeners.entrySet()) {
			if (m.state(sClients.get(e.getKey())) == STATUS_INVITED) {
				OnInvitationReceivedListener listener = e.getValue();
				Invitation invitation = new Invitation(m.id);
				new Handler(Looper.getMainLooper()).post(() -> listener.onInvitationReceived(invitation));
			}
		}
	}

	/** A match on the server; participant i has id "p_" + (i + 1). */
	private static final class Match {

		final String id;
		final int variant;
		int slots;
		int status = MATCH_STATUS_ACTIVE;
		byte[] data;
		String pending;
		String rematchId;
		boolean invitationsSent;
		final ArrayList<String> players = new ArrayList<>();
		final ArrayList<Integer> states = new ArrayList<>();

		Match(int variant, int slots) {
			this.id = "match_" + (sMatches.size() + 1);
			this.variant = variant;
			this.slots = slots;
			sMatches.put(id, this);
		}

		String add(String playerId, int state) {
			players.add(playerId);
			states.add(state);
			return "p_" + players.size();
		}

		/** The player's participant status, -1 if not in the match. */
		int state(String playerId) {
			int i = players.indexOf(playerId);
			return i < 0 ? -1 : states.get(i);
		}

		/** Invited players see the match once the first turn sent the invitations. */
		boolean visibleTo(String playerId) {
			int state = state(playerId);
			return state >= 0 && (state != STATUS_INVITED || invitationsSent);
		}

		int status() {
			return status == MATCH_STATUS_ACTIVE && pending == null && slots > 0 ? MATCH_STATUS_AUTO_MATCHING : status;
		}

		int turnStatus(String playerId) {
			int state = state(playerId);
			if (status == MATCH_STATUS_COMPLETE)
				return state == STATUS_JOINED ? MATCH_TURN_STATUS_MY_TURN : MATCH_TURN_STATUS_COMPLETE;
			if (state == STATUS_INVITED)
				return MATCH_TURN_STATUS_INVITED;
			if (state != STATUS_JOINED)
				return MATCH_TURN_STATUS_COMPLETE;
			return ("p_" + (players.indexOf(playerId) + 1)).equals(pending) ? MATCH_TURN_STATUS_MY_TURN
					: MATCH_TURN_STATUS_THEIR_TURN;
		}

		/** Status code of an action a player may take only on their turn in an active match. */
		int checkTurn(String playerId) {
			if (status != MATCH_STATUS_ACTIVE)
				return GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH;
			return turnStatus(playerId) == MATCH_TURN_STATUS_MY_TURN ? GamesStatusCodes.STATUS_OK
					: GamesStatusCodes.STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE;
		}

		TurnBasedMatch snapshot(String playerId) {
			ArrayList<Participant> participants = new ArrayList<>();
			for (int i = 0; i < players.size(); i++)
				participants.add(new Participant("p_" + (i + 1), playerOf(players.get(i)), states.get(i)));
			return new TurnBasedMatch(id, status(), turnStatus(playerId), slots, data == null ? null : data.clone(),
					participants);
		}
	}
}
