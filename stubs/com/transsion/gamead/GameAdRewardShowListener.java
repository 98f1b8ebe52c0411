// Stand-in for the ad SDK's rewarded show listener (the real SDK is an ad service and is not rebuilt here).
package com.transsion.gamead;

public interface GameAdRewardShowListener extends GameAdShowListener {
    void onUserEarnedReward(GameRewardItem item);
}
