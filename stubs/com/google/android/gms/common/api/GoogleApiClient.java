// Stand-in for Play services' GoogleApiClient: connect() signs in the player picked in PlayGamesStandIn
// (no account screen, never fails) and calls onConnected later on the main looper, as a phone does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.PlayGamesStandIn;

import java.util.ArrayList;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {

		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks.add(callbacks);
			return this;
		}

		/** Sign-in never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * Builds even with no API added, which the library's build() rejects.
		 */
		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<>();
	private final ArrayList<Runnable> mQueued = new ArrayList<>();
	private boolean mConnecting;
	private boolean mConnected;

	public void connect() {
		if (mConnected || mConnecting)
			return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			ArrayList<Runnable> queued;
			synchronized (this) {
				// a disconnect() meanwhile cancels the connect
				if (!mConnecting)
					return;
				mConnecting = false;
				mConnected = true;
				PlayGamesStandIn.connected(this);
				queued = new ArrayList<>(mQueued);
				mQueued.clear();
			}
			for (Runnable call : queued)
				call.run();
			for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks))
				callbacks.onConnected(null);
		});
	}

	/** Runs an API call now if connected, else once connected (a disconnect drops it). */
	public synchronized void enqueue(Runnable call) {
		if (mConnected)
			call.run();
		else
			mQueued.add(call);
	}

	public synchronized void disconnect() {
		mQueued.clear();
		mConnecting = false;
		mConnected = false;
		PlayGamesStandIn.disconnected(this);
	}

	public boolean isConnected() {
		return mConnected;
	}
}
