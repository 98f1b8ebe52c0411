// Stand-in for the ad SDK's show listener (the real SDK is an ad service and is not rebuilt here).
package com.transsion.gamead;

public interface GameAdShowListener {
    void onShow();

    void onShowFailed(int code, String message);

    void onClose();

    void onClick();

    void onAdImpression();
}
