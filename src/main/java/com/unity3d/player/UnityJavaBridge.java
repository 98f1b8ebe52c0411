/*
 * Bridge through which game code drives the ad SDK for rewarded, interstitial, banner and app-open
 * ads. Most methods use the static activity both for SDK calls and to move work onto the UI thread
 * with runOnUiThread, so init must be given the activity before them. The reward and interstitial
 * show methods check readiness first and start a new load when nothing is ready, so a show call
 * before loading completes shows nothing. Banner state lives in the shared instance: one banner
 * view is created lazily and reused, and a flag set by its listener gates showing. The only result
 * sent back to the game is the reward message.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.impl.TGBannerView;

public class UnityJavaBridge {

    private static final String TAG = "GameAdManager";
    private static UnityJavaBridge instance;
    /**
     * Null until init is called; any method that touches it before then throws
     * NullPointerException.
     */
    private static Activity sActivity;

    /**
     * Created by LoadBanner on first use and set back to null by DestroyBannerAd, so the next load
     * builds a fresh view.
     */
    private TGBannerView mTGBannerView;
    /**
     * Set true when the banner listener reports a load and false when it reports a close;
     * ShowBanner refuses to show while it is false.
     */
    private boolean isBannerLoaded = false;

    public static UnityJavaBridge getInstance() {
        if (null == instance) {
            instance = new UnityJavaBridge();
        }
        return instance;
    }

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public void Showdum() {
        Log.d(TAG, "Dum");
    }

//----------------REWARD-----------------------

    public void loadReward() {
        // The load is posted to the UI thread, so this returns before loading starts; its outcome
        // only reaches the log.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.loadReward(sActivity, new GameAdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "onAdLoaded: ");

                    }

                    @Override
                    public void onAdFailedToLoad(int code, String message) {
                        Log.d(TAG, "onAdFailedToLoad() called with: code = [" + code + "], message = [" + message + "]");
                    }
                });
            }
        });

    }

    //-----------------------------------------------------------------
    public void showReward() {
        // Readiness is checked on the calling thread before posting; when no reward is ready
        // nothing is shown, a new load starts, and the game must call again once it has finished.
        if (AdHelper.isRewardReady()) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdHelper.showReward(sActivity, new GameAdRewardShowListener() {
                        @Override
                        public void onUserEarnedReward(GameRewardItem item) {
                            Log.d(TAG, "onUserEarnedReward: ");
                            // The argument is a fixed string rather than data from the reward
                            // item, so the game learns only that a reward was earned.
                            UnityPlayer.UnitySendMessage(
                                    "Mediation_Manager",        // Target Unity game object
                                    "OnRewardEarned",            // Method invoked on that object
                                    "testmessage"        // The message sent to the parameter
                            );
                        }

                        @Override
                        public void onShow() {
                            Log.d(TAG, "onShow: ");

                        }

                        @Override
                        public void onShowFailed(int code, String message) {
                            Log.d(TAG, "onShowFailed: ");

                        }

                        @Override
                        public void onClose() {
                            Log.d(TAG, "onClose: ");

                        }

                        @Override
                        public void onClick() {
                            Log.d(TAG, "onClick: ");

                        }

                        @Override
                        public void onAdImpression() {
                            Log.d(TAG, "onAdImpression: ");

                        }
                    });
                }
            });

        } else {
            //  Trigger preloading again
            loadReward();
        }
    }
//-----------------------------------------------------------------------
    //INTERSITIAL

    public void LoadIntersitial() {
        // Posted to the UI thread like loadReward; success or failure is only logged.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.loadInterstitial(sActivity, new GameAdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "onAdLoaded: The interstitial ad has been preloaded and is ready for display.");
                    }

                    @Override
                    public void onAdFailedToLoad(int code, String message) {
                        Log.d(TAG, "onAdFailedToLoad: Failed to load the interstitial ad. Error code:" + code + ". Cause:" + message);
                    }
                });
            }
        });

    }



    public void ShowIntersitial() {
        // Same pattern as showReward: a not-ready interstitial triggers a fresh load instead of a
        // show.
        if (AdHelper.isInterstitialReady()) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdHelper.showInterstitial(sActivity, new GameAdShowListener() {
                        @Override
                        public void onShow() {
                            Log.d(TAG, "The interstitial ad is displayed.");
                        }

                        @Override
                        public void onShowFailed(int code, String message) {
                            Log.d(TAG, "Failed to display the interstitial ad. Error code:" + code + ". Error message=" + message);
                        }

                        @Override
                        public void onClose() {
                            Log.d(TAG, "The interstitial ad is closed.");
                        }

                        @Override
                        public void onClick() {
                            Log.d(TAG, "The interstitial ad has been clicked.");
                        }

                        @Override
                        public void onAdImpression() {
                            Log.d(TAG, "The interstitial ad has gained impressions.");
                        }
                    });
                }
            });
        } else {
            //  Trigger preloading again
            LoadIntersitial();
        }

    }

    /**
     * Only the interstitial is released here; the banner is released separately by
     * DestroyBannerAd.
     */
    protected void onDestroy() {
        AdHelper.destroyInterstitial();
    }
//--------------------------------------------------------------------------
    //BANNER


    public void LoadBanner() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing view is reused, so repeated calls reload the same banner rather than
                // stacking new ones.
                if (mTGBannerView == null) {
                    mTGBannerView = AdHelper.newInstanceTGBannerView(sActivity);
                }
                // A new listener replaces the previous one on every call and is set before load so
                // the load's outcome reaches it.
                mTGBannerView.setListener(new GameAdBannerListener() {


                    @Override
                    public void onAdFailedToLoad(int code, String message) {
                        Log.i(TAG, "Banner ad loading failed. Error code:" + code + "; error message:" + message);
                    }


                    @Override
                    public void onAdOpened() {
                        Log.i(TAG, "Banner onAdOpened");
                    }

                    @Override
                    public void onAdImpression() {
                        Log.i(TAG, "Banner onAdImpression");
                    }


                    @Override
                    public void onAdLoaded() {
                        Log.i(TAG, "Banner onAdLoaded");
                        isBannerLoaded = true;
                    }


                    @Override
                    public void onAdClosed() {
                        Log.i(TAG, "Banner onAdClosed");
                        isBannerLoaded = false;
                    }
                });
                mTGBannerView.load(sActivity);
            }
        });
    }



    public void ShowBanner() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing is done by calling load again on the already loaded view; e.g. calling
                // ShowBanner before onAdLoaded has fired only logs "not loaded yet".
                if (isBannerLoaded) {
                    if (mTGBannerView != null) {
                        mTGBannerView.load(sActivity);  // Call the AD display method
                        Log.i(TAG, "Banner show");
                    } else {
                        Log.i(TAG, "mTGBannerView is null! Cannot show the banner.");
                    }
                } else {
                    Log.i(TAG, "Banner ad is not loaded yet.");
                }
            }
        });
    }




    public void DestroyBannerAd() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTGBannerView == null) {
                    return;
                }
                // Destroyed first, then dropped, so LoadBanner will create a new view next time.
                mTGBannerView.destroy(sActivity);
                mTGBannerView = null;
            }
        });
    }

    /**
     * Called by the game, not by the SDK listener; it closes the banner but keeps the view, so a
     * later load can reuse it, and it leaves isBannerLoaded unchanged.
     */
    public void onAdClosed(){
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTGBannerView == null) {
                    return;
                }
                mTGBannerView.close(sActivity);
            }
        });
    }

    public void CustomizeBannerAdPosition() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing until LoadBanner has created the view.
                if (mTGBannerView == null) {
                    return;
                }
                // Full width, with height wrapping the banner's content.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                // The load with the layout params runs first, then the plain load is called as
                // well.
                mTGBannerView.load(sActivity,
                        true,
                        layoutParams
                );
                mTGBannerView.load(sActivity);
            }
        });
    }

    //-------------------------------------------------------------------------------------------
    public void ShowAppOpen(){
        // Unlike the other methods this runs on the calling thread and needs no activity; its
        // outcome is only logged.
        AdHelper.showAppOpen(5, new GameAdLoadListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Preloaded successfully.");
            }

            @Override
            public void onAdFailedToLoad(int code, String message) {
                Log.d(TAG, "Preloading failed. Error code:" + code + "," + message);
            }
        });
    }

}
