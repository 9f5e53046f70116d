// Stand-in for Google Mobile Ads (no ad service here): told when a rewarded ad has loaded.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }
}
