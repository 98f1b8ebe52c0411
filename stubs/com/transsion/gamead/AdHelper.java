// Stand-in for the ad SDK's entry points (the real SDK is an ad service and is not rebuilt here).
// Loads fail before AdInitializer.init or with the total switch off; after it a load makes the ad
// ready, and a show of a ready ad plays the listener calls a real ad would, then uses the ad up.
package com.transsion.gamead;

import android.app.Activity;

import com.transsion.gamead.impl.TGBannerView;

public class AdHelper {

    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_NOT_READY = 2;

    private static boolean sRewardReady;
    private static boolean sInterstitialReady;

    /** Answers the load listener: true when the SDK may serve ads now. */
    public static boolean answerLoad(GameAdLoadListener listener) {
        String refusal = AdInitializer.refusal();
        if (refusal != null) {
            listener.onAdFailedToLoad(ERROR_NOT_INITIALIZED, refusal);
            return false;
        }
        listener.onAdLoaded();
        return true;
    }

    private static void play(GameAdShowListener listener, GameAdRewardShowListener rewarded) {
        listener.onShow();
        listener.onAdImpression();
        if (rewarded != null) {
            rewarded.onUserEarnedReward(new GameRewardItem());
        }
        listener.onClose();
    }

    public static void loadReward(Activity activity, GameAdLoadListener listener) {
        sRewardReady = answerLoad(listener) || sRewardReady;
    }

    public static boolean isRewardReady() {
        return sRewardReady;
    }

    public static void showReward(Activity activity, GameAdRewardShowListener listener) {
        if (!sRewardReady) {
            listener.onShowFailed(ERROR_NOT_READY, "no rewarded ad is ready");
            return;
        }
        sRewardReady = false;
        play(listener, listener);
    }

    public static void loadInterstitial(Activity activity, GameAdLoadListener listener) {
        sInterstitialReady = answerLoad(listener) || sInterstitialReady;
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void showInterstitial(Activity activity, GameAdShowListener listener) {
        if (!sInterstitialReady) {
            listener.onShowFailed(ERROR_NOT_READY, "no interstitial ad is ready");
            return;
        }
        sInterstitialReady = false;
        play(listener, null);
    }

    public static void destroyInterstitial() {
        sInterstitialReady = false;
    }

    public static TGBannerView newInstanceTGBannerView(Activity activity) {
        return new TGBannerView(activity);
    }

    /** Loads the app-open ad within timeoutSeconds; the stand-in answers at once. */
    public static void showAppOpen(int timeoutSeconds, GameAdLoadListener listener) {
        answerLoad(listener);
    }
}
