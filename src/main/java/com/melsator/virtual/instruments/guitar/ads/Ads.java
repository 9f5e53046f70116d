/*
 * Serves the app's ads and its premium purchase from static helpers. Banners and the three
 * interstitial slots are skipped or withheld while the remove-ads setting is on. Every request is
 * built by getAdRequest, which adds the non-personalized flag when consent is not personalized and
 * the user may be in the EEA. Interstitials are loaded first and shown later, while rewarded ads
 * are loaded on demand and shown as soon as they arrive, their callbacks granting gems, unlocking
 * items through MyDatabase or letting a failed rhythm game continue. The premium dialog must be
 * built by initVipDialog before showVipDialog can show it.
 */
package com.melsator.virtual.instruments.guitar.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.gamerhythm.GameRhythmActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.GameItemAdapter;

public class Ads {
    /**
     * Each slot holds the ad its load method made last, or null when ads were removed at load
     * time; a show call uses that ad only if it has finished loading by then.
     */
    private static InterstitialAd exitInterstitialAd, interstitialAd, purchaseInterstitialAd;
    /**
     * Set by initVipDialog and read by showVipDialog; each init replaces it, so the dialog shown
     * belongs to the activity and billing processor of the latest init.
     */
    private static Dialog vipDialog;

    /**
     * The AdMob adapter reads npa set to 1 as a request for non-personalized ads; getAdRequest
     * attaches this bundle as network extras.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private static AdRequest getAdRequest(Activity activity) {
        // Both conditions must hold for a non-personalized request: a consent status other than
        // PERSONALIZED, such as UNKNOWN or NON_PERSONALIZED, and a location inside the EEA or not
        // known. A NON_PERSONALIZED status outside the EEA therefore still gets the plain request.
        if (!ConsentInformation.getInstance(activity).getConsentStatus().equals(ConsentStatus.PERSONALIZED)
                && ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        }
        return new AdRequest.Builder().build();
    }

    /*================================ BANNER AND NATIVE ================================*/

    public static void initBanner(String adUnitId, LinearLayout container, Activity activity) {
        // With ads removed the container is hidden and no AdView is made, so nothing is requested.
        if (MySetting.isRemoveAds(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // Each call adds one more AdView, so two calls for the same container show two banners.
        container.addView(adView);
        adView.loadAd(getAdRequest(activity));
    }

    /**
     * Shows the standard banner unit named by BANNER_G through initBanner, so the remove-ads check
     * applies here too.
     */
    public static void initNativeGgFb(LinearLayout container, Activity activity, boolean isLarge) {
        initBanner(activity.getString(R.string.BANNER_G), container, activity);
    }

    public static void initSlideNativeBannerFB(LinearLayout container, Activity activity, boolean isLarge) {
        initBanner(activity.getString(R.string.BANNER_G), container, activity);
    }

    /*================================ INTERSTITIAL ================================*/

    private static InterstitialAd loadInterstitial(Activity activity, String adUnitId) {
        // Returning null clears the slot, which isReady treats as not ready.
        if (MySetting.isRemoveAds(activity)) return null;
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        ad.loadAd(getAdRequest(activity));
        return ad;
    }

    private static boolean isReady(InterstitialAd ad, Activity activity) {
        // The remove-ads setting is checked again at show time, so an ad loaded before that
        // setting turned on is not shown.
        return ad != null && ad.isLoaded() && !MySetting.isRemoveAds(activity);
    }

    public static void loadExitInterstitialAd(Activity activity, String adUnitId) {
        exitInterstitialAd = loadInterstitial(activity, adUnitId);
    }

    public static void showExitIntersAd(final Activity activity) {
        // Without a ready ad the activity finishes at once; with one, finishing waits for
        // onAdClosed, so the screen stays open behind the ad until it is dismissed. The listener
        // is set just before each show and replaces any earlier one.
        if (isReady(exitInterstitialAd, activity)) {
            exitInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    activity.finish();
                }
            });
            exitInterstitialAd.show();
        } else {
            activity.finish();
        }
    }

    public static void loadInterstitialAd(Activity activity, String adUnitId) {
        interstitialAd = loadInterstitial(activity, adUnitId);
    }

    public static void showIntersAd(Activity activity, Dialog dialog) {
        // The dialog is dismissed whether or not an ad is ready.
        dialog.dismiss();
        if (isReady(interstitialAd, activity)) {
            interstitialAd.show();
        }
    }

    public static void loadIntersPurchaseAd(Activity activity, String adUnitId) {
        purchaseInterstitialAd = loadInterstitial(activity, adUnitId);
    }

    public static void showIntersPurchaseAd(Activity activity, Intent nextIntent, String guideTitle) {
        // When the purchase slot is not ready the call returns without doing anything.
        if (isReady(purchaseInterstitialAd, activity)) {
            purchaseInterstitialAd.show();
        }
    }

    /*================================ REWARDED ================================*/

    private static void showRewardedAd(final Activity activity, String adUnitId, final RewardedAdCallback callback) {
        // Each call makes and loads a new ad and shows it only from onRewardedAdLoaded, so if
        // loading fails the callback never runs. Unlike the interstitial paths, the remove-ads
        // setting is not consulted.
        final RewardedAd rewardedAd = new RewardedAd(activity, adUnitId);
        rewardedAd.loadAd(getAdRequest(activity), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                rewardedAd.show(activity, callback);
            }
        });
    }

    public static void loadRewardedVideoExitApp(Activity activity, String adUnitId) {
        new RewardedAd(activity, adUnitId).loadAd(getAdRequest(activity), new RewardedAdLoadCallback() {
        });
    }

    public static void loadGemRewardedItem(final Activity activity, String adUnitId, final MyDatabase db) {
        showRewardedAd(activity, adUnitId, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // Adds the daily gem amount to the stored total, e.g. 40 gems with a daily amount
                // of 5 become 45; the cast narrows the sum to int.
                MySetting.setGem(activity, (int) (MySetting.getGem(activity) + MySetting.getGemDaily(activity)));
                // The database is opened before today's gift counter is read and raised by one;
                // the broadcast then lets listening screens refresh their gem counts.
                db.open();
                db.setDailyGift(MySetting.getCurrentDate(), db.getDailyGift(MySetting.getCurrentDate()) + 1);
                activity.sendBroadcast(new Intent(MyUtils.INTENT_UPDATE_GEM));
            }
        });
    }

    // itemType: 0 guitar, 1 chord game, 2 rhythm game, 3 train; a game is downloaded while its ad plays
    public static void loadUnlockRewardedItem(final Activity activity, String adUnitId, final int itemType, final ItemGameSong item,
                                              boolean unlockOnly, GameItemAdapter adapter) {
        // The download starts before the ad only when an adapter is given, the call is not
        // unlock-only and the song is not yet in game storage.
        if (adapter != null && !unlockOnly && !adapter.checkGameStorage(item.getName())) {
            adapter.downloadFile(item);
        }
        showRewardedAd(activity, adUnitId, new RewardedAdCallback() {
            // Records whether a reward came before the close; each call builds its own callback,
            // so the flag starts false for every ad.
            private boolean rewarded = false;

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                rewarded = true;
                MyDatabase db = MyDatabase.getInstance(activity);
                db.open();
                // Type 0 unlocks a guitar and broadcasts its id; types 1 and 2 share one unlock
                // call that is passed the type to pick the game table, then broadcast that type;
                // type 3 unlocks a train item with no broadcast; any other type only sets the
                // flag.
                switch (itemType) {
                    case 0:
                        db.unlockGuitar(item.getId());
                        activity.sendBroadcast(new Intent(MyUtils.INTENT_UNLOCK_GUITAR).putExtra(MyUtils.INTENT_GUITAR_ID, item.getId()));
                        break;
                    case 1:
                    case 2:
                        db.unlockGameItem(item.getId(), itemType);
                        activity.sendBroadcast(new Intent(MyUtils.ACTION_AD_REWARD).putExtra(MyUtils.INTENT_AD_GAME_TYPE, itemType));
                        break;
                    case 3:
                        db.unlockTrainItem(item.getId());
                        break;
                }
            }

            @Override
            public void onRewardedAdClosed() {
                // A close without a reward is reported only for the two game types: a rhythm item
                // closed early sends ACTION_AD_NOT_REWARD, while a guitar or train item sends
                // nothing.
                if (!rewarded && (itemType == 1 || itemType == 2)) {
                    activity.sendBroadcast(new Intent(MyUtils.ACTION_AD_NOT_REWARD));
                }
            }
        });
    }

    public static void loadContinueGameRewardVideo(Activity activity, String adUnitId, final GameRhythmActivity game) {
        // Raised before loading and lowered only when an ad closes, so the game still sees it set
        // while the load is pending or if the load never completes.
        game.isLoadAds = true;
        showRewardedAd(activity, adUnitId, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // Marks the continuation as earned by the ad before resuming the failed game.
                game.isWatchAds = true;
                game.continueAfterFail();
            }

            @Override
            public void onRewardedAdClosed() {
                game.isLoadAds = false;
            }
        });
    }

    /*================================ VIP ================================*/

    public static void initVipDialog(final Activity activity, boolean isShowAgain) {
        // Each call builds a new billing processor keyed with the BASE64 resource; only a purchase
        // of the SUBSCRIPTION_ID product sets the VIP flag, and restores, errors and
        // initialization are ignored.
        final BillingProcessor billingProcessor = BillingProcessor.newBillingProcessor(activity, activity.getString(R.string.BASE64), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                if (activity.getString(R.string.SUBSCRIPTION_ID).equals(productId)) {
                    MySetting.putVip(activity, true);
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
            }
        });
        // The processor is initialized before the dialog is built; the positive button starts the
        // subscription purchase from this activity, and the negative button only closes the
        // dialog.
        billingProcessor.initialize();
        vipDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.premium)
                .setMessage(R.string.get_all_features_for_once)
                .setPositiveButton(R.string.premium, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        billingProcessor.purchase(activity, activity.getString(R.string.SUBSCRIPTION_ID));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }

    public static void showVipDialog() {
        // Does nothing until initVipDialog has run once.
        if (vipDialog != null) {
            vipDialog.show();
        }
    }
}
