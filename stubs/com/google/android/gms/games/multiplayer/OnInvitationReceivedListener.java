// Stand-in for Play Games' OnInvitationReceivedListener: told on the main looper when someone invites the player.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
