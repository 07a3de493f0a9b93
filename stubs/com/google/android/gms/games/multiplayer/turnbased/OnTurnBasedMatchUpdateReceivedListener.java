// Stand-in for Play Games' OnTurnBasedMatchUpdateReceivedListener: told on the main looper when another player changes a match.
package com.google.android.gms.games.multiplayer.turnbased;

public interface OnTurnBasedMatchUpdateReceivedListener {
	void onTurnBasedMatchReceived(TurnBasedMatch match);

	void onTurnBasedMatchRemoved(String matchId);
}
