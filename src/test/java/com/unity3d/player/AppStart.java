/*
 * Because it runs under Robolectric, App is created from the manifest before run starts. run then
 * drives the bridge's ad calls, the asset-pack wrapper against a pack folder it makes under
 * files/assetpacks, and the default-ad store, and prints numbered steps. Log output goes to
 * standard output, so the SDK's own log lines appear between the steps. Updates posted to the main
 * looper arrive only when the looper is idled, and the closing wait lets deletes posted to the
 * work thread finish.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.cloud.hisavana.sdk.DefaultAdValidator;
import com.cloud.hisavana.sdk.DefaultDBManager;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DefaultAdDTO;
import com.transsion.gamead.AdInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * The README's start, not a test: Android creates App from the manifest, then this plays the hosts
 * that are absent here, the game engine (a plain Activity stands for its player activity) and the
 * ad SDK's own default-ad loader, calling each job in turn and printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static {
        ShadowLog.stream = System.out;
    }

    private static void print(String line) {
        System.out.println("AppStart: " + line);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        print("1. application " + app.getClass().getName() + ", ad SDK settings: " + AdInitializer.getConfig());
        // Step 1 also shows what App logged under its own tag while the SDK started.
        ShadowLog.getLogsForTag("AdSdkDemo").forEach(log -> print("   App logged: " + log.msg));

        // setup takes the activity through create, start and resume, so it has a content frame for
        // the banner to go into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityJavaBridge.init(activity);
        UnityJavaBridge bridge = UnityJavaBridge.getInstance();
        // Step 2 prints no line of its own: it only logs "Dum" under GameAdManager.
        bridge.Showdum();

        print("3. rewarded: show with none ready, then show");
        // With nothing loaded, the first show only starts a load, so the second call is the one
        // that shows, as UnityJavaBridgeTest checks for the reward and the interstitial.
        bridge.showReward();
        bridge.showReward();
        print("4. interstitial: show with none ready, then show, then destroy");
        bridge.ShowIntersitial();
        bridge.ShowIntersitial();
        // Releases the interstitial, so none is ready afterwards.
        bridge.onDestroy();
        print("5. banner: show before load, load, show, position, close, show, destroy, load");
        // Showing before a load adds no view. After onAdClosed a show adds nothing until the next
        // load, and the load after DestroyBannerAd makes a new banner view.
        bridge.ShowBanner();
        bridge.LoadBanner();
        bridge.ShowBanner();
        bridge.CustomizeBannerAdPosition();
        bridge.onAdClosed();
        bridge.ShowBanner();
        bridge.DestroyBannerAd();
        bridge.LoadBanner();
        print("6. app open");
        bridge.ShowAppOpen();

        File assets = new File(app.getFilesDir(), "assetpacks/level1/assets");
        assets.mkdirs();
        // A pack counts as installed when its assets folder holds files, so level1 becomes
        // installed with 9 bytes ("level one"), and level2, which has no folder, is not installed.
        Files.write(new File(assets, "map.txt").toPath(), "level one".getBytes());
        AssetPackManagerApi packs = AssetPackManagerWrapper.getInstance(app);
        // The same instance comes back for any context, and a pack that is not installed has the
        // location ''.
        print("7. one instance: " + (packs == AssetPackManagerWrapper.getInstance(activity))
                + ", level1 at '" + packs.getPackLocation("level1") + "', level2 at '" + packs.getPackLocation("level2") + "'");
        String[] names = {"level1", "level2"};
        // One answer covers both packs: 9 total bytes, with the statuses for completed and not
        // installed.
        packs.queryPackStatus(names, (totalBytes, packNames, statuses, errorCodes) -> print("8. query: " + totalBytes
                + " bytes, " + Arrays.toString(packNames) + " statuses " + Arrays.toString(statuses) + " errors " + Arrays.toString(errorCodes)));
        IAssetPackManagerDownloadStatusCallback printState = (name, totalBytes, bytesDownloaded, status, errorCode) ->
                print("   state of " + name + ": status " + status + ", " + bytesDownloaded + "/" + totalBytes + " bytes, error " + errorCode);
        print("8. download status, one answer per pack:");
        packs.requestPackDownloadStatus(names, printState);
        print("9, 11. registered; cancel level2, remove level1:");
        // Cancel reports level2 as canceled (6) and remove reports level1 as not installed (8),
        // but both reach printState only when the main looper is idled.
        Object handle = packs.registerListener(printState);
        packs.cancelPacks(new String[]{"level2"});
        packs.removePack("level1");
        shadowOf(Looper.getMainLooper()).idle();
        packs.unregisterListener(handle);
        // Removing level1 deleted its folder, so its location is now ''.
        print("9. unregistered; remove level2 reaches no one, level1 now at '" + packs.getPackLocation("level1") + "'");
        packs.removePack("level2");
        shadowOf(Looper.getMainLooper()).idle();
        packs.showCellularDataConfirmation(activity, allowed -> print("10. the user allowed mobile data: " + allowed));
        print("10. the user taps Download");
        // The positive button answers true once the looper runs; a cancel or the negative button
        // would give false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DefaultDBManager db = DefaultDBManager.instance;
        // Of these entries, 104 is past its end date, 105 is of type 2 and one is null, so only
        // 101, 102 and 103 are stored.
        db.saveDefaultAds(1, Arrays.asList(
                ad(101, 1, 2.0, 3, "https://ads.example/101.png", null),
                ad(102, 1, 5.0, 1, "https://ads.example/102.png", null),
                ad(103, 1, 9.0, 3, "https://ads.example/missing.png", null),
                ad(104, 1, 4.0, 3, "https://ads.example/104.png", "2000-01-01"),
                ad(105, 2, 8.0, 3, "https://ads.example/105.png", null),
                null));
        // The images are written after the save. This works because the image file is checked when
        // a query runs; 103's file never exists.
        for (String url : new String[]{"https://ads.example/101.png", "https://ads.example/102.png"}) {
            File image = new File(DefaultAdValidator.toFilePath(url));
            image.getParentFile().mkdirs();
            Files.write(image.toPath(), new byte[]{1});
        }
        print("12. saved type 1: 101, 102 and 103 (104 is past its end date, 105 is of type 2, one is null)");
        DefaultDBManager.DefaultAdResultListener printAds = (ads, status) -> {
            for (AdsDTO ad : ads) {
                print("   ad " + ad.getAdCreativeId() + " price " + ad.getFirstPrice() + " source " + ad.getSource() + " uuid " + ad.getUuid());
            }
            print("   skipped: " + status);
        };
        print("13. query seat1 for 5 ads (103 has no image file):");
        // 103, the highest price, is checked first and skipped as having no image (status 4). 102
        // at 5.0 and 101 at 2.0 are served in that order.
        db.queryDefaultAds(1, "seat1", 5, printAds);
        db.recordDisplay(102);
        print("14. 102 shown once, its daily limit; query again:");
        // 102 has reached its limit of 1, so it is skipped with status 3. Whether 103 is still
        // listed depends on whether the delete posted by the first query has run yet.
        db.queryDefaultAds(1, "seat1", 5, printAds);
        // Waits until the work thread has run everything posted before this task, so the delete of
        // 103 finishes before the test ends.
        CountDownLatch deleted = new CountDownLatch(1);
        com.cloud.sdk.commonutil.util.WorkThread.getInstance().post(deleted::countDown);
        deleted.await();
    }

    private static DefaultAdDTO ad(long id, int type, double price, int showMaxOfDay, String url, String endDate) {
        DefaultAdDTO ad = new DefaultAdDTO();
        ad.setAdCreativeId(id);
        ad.setAdType(type);
        ad.setCodeSeatId("seat1");
        ad.setPrice(price);
        ad.setShowMaxOfDay(showMaxOfDay);
        ad.setMainIngUrl(url);
        ad.setEndDate(endDate);
        return ad;
    }
}
