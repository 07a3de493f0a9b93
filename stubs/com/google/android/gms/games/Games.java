// Stand-in for Play Games' Games entry point: the APIs the app calls, served by the in-memory PlayGamesStandIn.
// The leaderboard and achievement screens are plain intents that nothing on the machine answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class Games {

	public static final Api<GamesOptions> API = new Api<>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final String EXTRA_PLAYER_IDS = "players";

	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Invitations Invitations = new Invitations();
	public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();

	/** There is no connecting popup here; the options are only carried to the client. */
	public static final class GamesOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder setShowConnectingPopup(boolean showConnectingPopup) {
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}

	/**
	 * This returns nothing and signs the client's player out at once, unlike Play Games, which
	 * returns a PendingResult.
	 */
	public static void signOut(GoogleApiClient client) {
		PlayGamesStandIn.signOut(client);
	}

	public static final class Players {
		/** null once the client's player signed out. */
		public Player getCurrentPlayer(GoogleApiClient client) {
			return PlayGamesStandIn.player(client);
		}

		public String getCurrentPlayerId(GoogleApiClient client) {
			return PlayGamesStandIn.playerId(client);
		}
	}

	public static final class Leaderboards {
		/**
		 * Only the best score per player and leaderboard is kept, in this process's memory;
		 * nothing reaches a Play Games server.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			PlayGamesStandIn.keep(client, leaderboardId, score, false);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}

	public static final class Achievements {
		/**
		 * Steps are added here with no upper limit, unlike Play Games, where an achievement stops
		 * at its total steps.
		 */
		public void increment(GoogleApiClient client, String achievementId, int numSteps) {
			PlayGamesStandIn.keep(client, achievementId, numSteps, true);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static final class Invitations {
		public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
			PlayGamesStandIn.registerInvitationListener(client, listener);
		}

		public void unregisterInvitationListener(GoogleApiClient client) {
			PlayGamesStandIn.registerInvitationListener(client, null);
		}
	}
}
