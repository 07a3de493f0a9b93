// Stand-in for Play Games' TurnBasedMatch: a frozen snapshot of a match as one player sees it (turn status is theirs).
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * A fixed snapshot filled whole by the constructor, whose getters hand back the stored fields and
 * list as they are. writeToParcel writes the id, then an int array of status, turn status, open
 * slots and participant count, then the data, then five strings and a status per participant.
 * CREATOR reads these back in that same order, taking the participant count from the array's
 * fourth entry.
 */
public class TurnBasedMatch implements Parcelable {

	public static final int MATCH_STATUS_AUTO_MATCHING = 0;
	public static final int MATCH_STATUS_ACTIVE = 1;
	public static final int MATCH_STATUS_COMPLETE = 2;
	public static final int MATCH_STATUS_EXPIRED = 3;
	public static final int MATCH_STATUS_CANCELED = 4;

	public static final int MATCH_TURN_STATUS_INVITED = 0;
	public static final int MATCH_TURN_STATUS_MY_TURN = 1;
	public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
	public static final int MATCH_TURN_STATUS_COMPLETE = 3;

	private final String mMatchId;
	private final int mStatus;
	private final int mTurnStatus;
	private final int mAvailableAutoMatchSlots;
	private final byte[] mData;
	private final ArrayList<Participant> mParticipants;

	public TurnBasedMatch(String matchId, int status, int turnStatus, int availableAutoMatchSlots, byte[] data, ArrayList<Participant> participants) {
		mMatchId = matchId;
		mStatus = status;
		mTurnStatus = turnStatus;
		mAvailableAutoMatchSlots = availableAutoMatchSlots;
		mData = data;
		mParticipants = participants;
	}

	public String getMatchId() {
		return mMatchId;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getTurnStatus() {
		return mTurnStatus;
	}

	/** null until the first turn was taken. */
	public byte[] getData() {
		return mData;
	}

	public int getAvailableAutoMatchSlots() {
		return mAvailableAutoMatchSlots;
	}

	public ArrayList<Participant> getParticipants() {
		return mParticipants;
	}

	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<>();
		for (Participant p : mParticipants)
			ids.add(p.getParticipantId());
		return ids;
	}

	/** The participant id of a player in this match, null if the player is not in it. */
	public String getParticipantId(String playerId) {
		for (Participant p : mParticipants)
			if (p.getPlayer().getPlayerId().equals(playerId))
				return p.getParticipantId();
		return null;
	}

	@Override
	public String toString() {
		return mMatchId + " (status " + mStatus + ", turn status " + mTurnStatus + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mMatchId);
		out.writeIntArray(new int[] { mStatus, mTurnStatus, mAvailableAutoMatchSlots, mParticipants.size() });
		out.writeByteArray(mData);
		for (Participant p : mParticipants) {
			Player player = p.getPlayer();
			out.writeStringArray(new String[] { p.getParticipantId(), player.getPlayerId(), player.getDisplayName(),
					player.getIconImageUrl(), player.getHiResImageUrl() });
			out.writeInt(p.getStatus());
		}
	}

	public static final Parcelable.Creator<TurnBasedMatch> CREATOR = new Parcelable.Creator<TurnBasedMatch>() {
		@Override
		public TurnBasedMatch createFromParcel(Parcel in) {
			String matchId = in.readString();
			int[] values = in.createIntArray();
			byte[] data = in.createByteArray();
			ArrayList<Participant> participants = new ArrayList<>();
			for (int i = 0; i < values[3]; i++) {
				String[] p = in.createStringArray();
				participants.add(new Participant(p[0], new Player(p[1], p[2], p[3], p[4]), in.readInt()));
			}
			return new TurnBasedMatch(matchId, values[0], values[1], values[2], data, participants);
		}

		@Override
		public TurnBasedMatch[] newArray(int size) {
			return new TurnBasedMatch[size];
		}
	};
}
