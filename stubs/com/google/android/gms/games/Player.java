// Stand-in for Play Games' Player: id, display name and optional image URLs of a signed-in player.
package com.google.android.gms.games;

/**
 * Player is a concrete class that the caller builds here, whereas in Play Games it is an
 * interface.
 */
public class Player {

	private final String mPlayerId;
	private final String mDisplayName;
	private final String mIconImageUrl;
	private final String mHiResImageUrl;

	public Player(String playerId, String displayName, String iconImageUrl, String hiResImageUrl) {
		mPlayerId = playerId;
		mDisplayName = displayName;
		mIconImageUrl = iconImageUrl;
		mHiResImageUrl = hiResImageUrl;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public boolean hasIconImage() {
		return mIconImageUrl != null;
	}

	public String getIconImageUrl() {
		return mIconImageUrl;
	}

	public boolean hasHiResImage() {
		return mHiResImageUrl != null;
	}

	public String getHiResImageUrl() {
		return mHiResImageUrl;
	}
}
