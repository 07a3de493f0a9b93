// Stand-in for Google Mobile Ads' InterstitialAd: loads when asked; show() runs opened -> closed. Callbacks go to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Always loads, even with no ad unit set; the SDK may report onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** An ad is shown once; a new one has to be loaded afterwards. */
    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) return;
                mAdListener.onAdOpened();
                mAdListener.onAdClosed();
            }
        });
    }
}
