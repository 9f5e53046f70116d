// Stand-in for Google Mobile Ads (no ad service here): told of the reward and of the ad's closing.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
