// Stand-in for Play services' PendingResult: the call runs as soon as its client is connected (queued before);
// the callback gets the result on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

	public interface Call<R> {
		R run();
	}

	private R mResult;
	private ResultCallback<? super R> mCallback;

	public PendingResult(GoogleApiClient client, final Call<R> call) {
		client.enqueue(() -> done(call.run()));
	}

	private synchronized void done(R result) {
		mResult = result;
		deliver();
	}

	public synchronized void setResultCallback(ResultCallback<? super R> callback) {
		mCallback = callback;
		deliver();
	}

	private void deliver() {
		final R result = mResult;
		final ResultCallback<? super R> callback = mCallback;
		if (result != null && callback != null) {
			mCallback = null;
			new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
		}
	}
}
