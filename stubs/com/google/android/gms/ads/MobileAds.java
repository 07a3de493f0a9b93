// Stand-in for Google Mobile Ads' MobileAds: SDK start-up and the rewarded video instance. No ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static String sAppId;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // New instance per call, unlike the SDK's singleton.
        return new RewardedVideoAd();
    }
}
