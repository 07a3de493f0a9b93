// Stand-in for Play Games' Invitation: an invitation to a turn-based match (its id is the match id here).
package com.google.android.gms.games.multiplayer;

public class Invitation {

	private final String mInvitationId;

	public Invitation(String invitationId) {
		mInvitationId = invitationId;
	}

	public String getInvitationId() {
		return mInvitationId;
	}
}
