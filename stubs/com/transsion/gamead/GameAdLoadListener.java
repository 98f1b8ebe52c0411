// Stand-in for the ad SDK's load listener (the real SDK is an ad service and is not rebuilt here).
package com.transsion.gamead;

public interface GameAdLoadListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code, String message);
}
