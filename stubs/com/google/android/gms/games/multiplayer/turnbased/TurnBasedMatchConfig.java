// Stand-in for Play Games' TurnBasedMatchConfig: invited players, auto-match criteria and variant of a new match.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * build hands back the builder's own config, so builder calls made after build still change it.
 */
public final class TurnBasedMatchConfig {

	private final ArrayList<String> mInvitedPlayerIds = new ArrayList<>();
	private Bundle mAutoMatchCriteria;
	private int mVariant = -1;

	public static Builder builder() {
		return new Builder();
	}

	public ArrayList<String> getInvitedPlayerIds() {
		return mInvitedPlayerIds;
	}

	public Bundle getAutoMatchCriteria() {
		return mAutoMatchCriteria;
	}

	public int getVariant() {
		return mVariant;
	}

	public static final class Builder {

		private final TurnBasedMatchConfig mConfig = new TurnBasedMatchConfig();

		public Builder addInvitedPlayers(ArrayList<String> playerIds) {
			mConfig.mInvitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			mConfig.mAutoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public Builder setVariant(int variant) {
			mConfig.mVariant = variant;
			return this;
		}

		public TurnBasedMatchConfig build() {
			return mConfig;
		}
	}
}
