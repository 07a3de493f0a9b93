// Stand-in for Google Mobile Ads' RewardItem: the reward handed to onRewarded; the app only checks that there is one.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
}
