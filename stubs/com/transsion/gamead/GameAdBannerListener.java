// Stand-in for the ad SDK's banner listener (the real SDK is an ad service and is not rebuilt here).
package com.transsion.gamead;

public interface GameAdBannerListener extends GameAdLoadListener {
    void onAdOpened();

    void onAdImpression();

    void onAdClosed();
}
