// Stand-in for the ad SDK's reward item (the real SDK is an ad service and is not rebuilt here).
package com.transsion.gamead;

public class GameRewardItem {
}
