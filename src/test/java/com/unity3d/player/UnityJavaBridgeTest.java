/*
 * Exercises UnityJavaBridge's ad calls under Robolectric and judges each by what the ad SDK logs,
 * by AdHelper's ready flags and by the views in the activity's content frame. The reward message
 * to the engine is checked as a UnityPlayer log line. Each test builds a fresh activity and
 * bridge, while App, created from the manifest, has already set up the ad SDK before any test
 * runs.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cloud.hisavana.sdk.api.config.AdManager;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityJavaBridgeTest {

    private Activity activity;
    private UnityJavaBridge bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge is given the activity before any bridge is made, so the fresh bridge and
        // getInstance both work on this test's activity.
        UnityJavaBridge.init(activity);
        // The engine's bridge is a process-wide singleton; each test starts from a fresh one.
        bridge = new UnityJavaBridge();
    }

    private boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void appFromManifestInitialisesAdSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // App's SDK settings: not debuggable, the release environment and the total switch on.
        assertEquals("debuggable=false, env=release, totalSwitch=true", AdInitializer.getConfig().toString());
        // AdManager holds the application context, so the default-ad database and image files live
        // in the app's storage.
        assertSame(RuntimeEnvironment.getApplication(), AdManager.getContext());
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertFalse(AdManager.isDebug());
    }

    @Test
    public void singletonLogsDum() {
        assertSame(UnityJavaBridge.getInstance(), UnityJavaBridge.getInstance());
        UnityJavaBridge.getInstance().Showdum();
        assertTrue(logged("GameAdManager", "Dum"));
    }

    @Test
    public void rewardReachesUnityAndShowWithNoneReadyLoads() {
        bridge.loadReward();
        bridge.showReward();
        // A loaded reward is shown and earned, which uses it up, so none is ready afterwards.
        assertTrue(logged("UnityPlayer", "Mediation_Manager.OnRewardEarned(testmessage)"));
        assertFalse(AdHelper.isRewardReady());

        ShadowLog.clear();
        // With none ready, a show sends no reward and starts a load instead, which leaves one
        // ready.
        bridge.showReward();
        assertFalse(logged("UnityPlayer", "Mediation_Manager.OnRewardEarned(testmessage)"));
        assertTrue(AdHelper.isRewardReady());
    }

    @Test
    public void interstitialShowsThenLoadsThenIsReleased() {
        bridge.LoadIntersitial();
        bridge.ShowIntersitial();
        assertTrue(logged("GameAdManager", "The interstitial ad is displayed."));
        assertFalse(AdHelper.isInterstitialReady());

        bridge.ShowIntersitial();
        assertTrue(AdHelper.isInterstitialReady());
        // onDestroy drops the loaded interstitial, so none is ready.
        bridge.onDestroy();
        assertFalse(AdHelper.isInterstitialReady());
    }

    @Test
    public void bannerShowsOnlyBetweenLoadAndClose() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        bridge.ShowBanner();
        // Before any load, a show adds no banner view.
        assertEquals(0, content.getChildCount());

        bridge.LoadBanner();
        bridge.ShowBanner();
        assertTrue(logged("GameAdManager", "Banner show"));
        bridge.CustomizeBannerAdPosition();
        // The single child is the banner the load put in, and positioning it adds no second view.
        assertEquals(1, content.getChildCount());
        // The layout gravity stays unspecified after CustomizeBannerAdPosition.
        assertEquals(FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY,
                ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity);

        bridge.onAdClosed();
        // Closing removes the banner view, and a later show adds nothing until there is another
        // load.
        assertEquals(0, content.getChildCount());
        bridge.ShowBanner();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void bannerCallsFromEngineThreadRunOnUiThread() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        bridge.LoadBanner();
        // These calls come from a thread that is not the main one, so their work is posted to the
        // UI thread and runs only when the main looper is idled below.
        Thread engine = new Thread(() -> {
            bridge.ShowBanner();
            bridge.CustomizeBannerAdPosition();
            bridge.onAdClosed();
            bridge.DestroyBannerAd();
        });
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("GameAdManager", "Banner show"));
        // The posted calls ran in order: the banner was shown and then closed and destroyed, which
        // leaves the frame empty.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void destroyedBannerIsReplacedOnNextLoad() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        bridge.LoadBanner();
        Object first = content.getChildAt(0);
        bridge.DestroyBannerAd();
        assertEquals(0, content.getChildCount());
        bridge.LoadBanner();
        assertEquals(1, content.getChildCount());
        // After destroy, the next load puts in a new view rather than the old one.
        assertNotSame(first, content.getChildAt(0));
    }

    @Test
    public void appOpenLoads() {
        bridge.ShowAppOpen();
        // Showing an app-open ad here logs a successful preload.
        assertTrue(logged("GameAdManager", "Preloaded successfully."));
    }

    @Test
    public void loadFailsWithTotalSwitchOff() {
        // Turns the total switch off for the SDK.
        AdInitializer.init(new AdInitializer.Builder(activity).setTotalSwitch(false));
        // Drops any interstitial left loaded, so the ready flag checked below reflects only the
        // new load.
        bridge.onDestroy();
        bridge.LoadIntersitial();
        assertFalse(AdHelper.isInterstitialReady());
        // The load fails with error code 1 and names the switch as the cause.
        assertTrue(logged("GameAdManager",
                "onAdFailedToLoad: Failed to load the interstitial ad. Error code:1. Cause:the total switch is off"));
    }
}
