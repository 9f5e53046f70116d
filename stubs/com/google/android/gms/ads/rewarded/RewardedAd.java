// Stand-in for Google Mobile Ads (no ad service here): a rewarded ad loads, shows nothing,
// grants its reward and reports itself closed, so the app's reward code runs.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        callback.onRewardedAdLoaded();
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
