// Stand-in for Play Games' Participant: one player's seat in a match, as seen in a match snapshot.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {

	public static final int STATUS_INVITED = 1;
	public static final int STATUS_JOINED = 2;
	public static final int STATUS_DECLINED = 3;
	public static final int STATUS_LEFT = 4;
	public static final int STATUS_FINISHED = 5;

	private final String mParticipantId;
	private final Player mPlayer;
	private final int mStatus;

	public Participant(String participantId, Player player, int status) {
		mParticipantId = participantId;
		mPlayer = player;
		mStatus = status;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public int getStatus() {
		return mStatus;
	}
}
