// Stand-in for Play Games' ParticipantResult: a participant's outcome handed to finishMatch.
package com.google.android.gms.games.multiplayer;

/**
 * No getters, unlike the library class.
 */
public class ParticipantResult {

	public static final int MATCH_RESULT_WIN = 0;
	public static final int MATCH_RESULT_LOSS = 1;
	public static final int MATCH_RESULT_DISCONNECT = 4;

	private final String mParticipantId;
	private final int mResult;
	private final int mPlacing;

	public ParticipantResult(String participantId, int result, int placing) {
		mParticipantId = participantId;
		mResult = result;
		mPlacing = placing;
	}
}
