// Stand-in for Google Mobile Ads' AdListener: callbacks of an interstitial, each a no-op until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
