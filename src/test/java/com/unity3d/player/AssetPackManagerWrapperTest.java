/*
 * Tests AssetPackManagerWrapper over an asset-pack manager that counts
 * files/assetpacks/<name>/assets as an installed pack when it holds files. The tests cover
 * locations, the single query answer against per-pack download answers, listener updates that
 * arrive through the main looper until unregistered, the choice made in the mobile-data dialog,
 * and how a bad pack name becomes an error code. As in Play's AssetPackStatus, 4 is completed, 5
 * failed, 6 canceled and 8 not installed.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {

    private AssetPackManagerApi packs;
    private File installedAssets;
    private final List<String> answers = new ArrayList<>();
    private final IAssetPackManagerDownloadStatusCallback recordState =
            (name, totalBytes, bytesDownloaded, status, errorCode) -> answers.add(name + " " + status + " " + errorCode);

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installedAssets = new File(context.getFilesDir(), "assetpacks/installed/assets");
        installedAssets.mkdirs();
        // The five bytes of "level" make "installed" an installed pack, and they are the 5 total
        // bytes the query reports.
        Files.write(new File(installedAssets, "level.txt").toPath(), "level".getBytes());
        // The wrapper is a process-wide singleton; each test's app has its own storage.
        AssetPackManagerWrapper.instance = null;
        // Without the reset, getInstance would return the instance bound to an earlier test's app
        // and storage.
        packs = AssetPackManagerWrapper.getInstance(context);
    }

    @Test
    public void locationOfInstalledPackAndEmptyForMissing() {
        assertSame(packs, AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication()));
        assertEquals(installedAssets.getPath(), packs.getPackLocation("installed"));
        // A missing pack gives an empty string rather than null.
        assertEquals("", packs.getPackLocation("missing"));
    }

    @Test
    public void queryAnswersOnceForAllPacks() {
        packs.queryPackStatus(new String[]{"installed", "missing"}, (totalBytes, names, statuses, errorCodes) -> {
            answers.add(totalBytes + " " + String.join(",", names));
            assertArrayEquals(new int[]{AssetPackStatus.COMPLETED, AssetPackStatus.NOT_INSTALLED}, statuses);
            assertArrayEquals(new int[]{0, 0}, errorCodes);
        });
        // 5 bytes in total, all from "installed"; the missing pack adds 0. Both names come back in
        // one call.
        assertEquals(List.of("5 installed,missing"), answers);
    }

    @Test
    public void downloadStatusAnswersPerPack() {
        packs.requestPackDownloadStatus(new String[]{"installed", "missing"}, recordState);
        // One callback per pack, in the order asked, with error code 0 when the lookup works.
        assertEquals(List.of("installed 4 0", "missing 8 0"), answers);
    }

    @Test
    public void updatesReachListenerOnItsLooperUntilUnregistered() {
        Object handle = packs.registerListener(recordState);
        packs.cancelPacks(new String[]{"missing"});
        packs.removePack("installed");
        // Nothing arrives yet: updates are posted to the listener's looper and wait until it runs.
        assertEquals(List.of(), answers);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel marks the pack that isn't installed as canceled, and remove reports the installed
        // pack as not installed.
        assertEquals(List.of("missing 6 0", "installed 8 0"), answers);
        // Removal deleted the pack's folder, so its location is now empty.
        assertEquals("", packs.getPackLocation("installed"));

        packs.unregisterListener(handle);
        packs.removePack("missing");
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, the later removal adds no answer, so the count stays at 2.
        assertEquals(2, answers.size());
    }

    @Test
    public void userChoiceReachesConfirmationCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The negative button is clicked first and then the positive one, which gives false and
        // then true.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            packs.showCellularDataConfirmation(activity, allowed -> answers.add(String.valueOf(allowed)));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("false", "true"), answers);
    }

    @Test
    public void failedRequestGivesAssetPackErrorCodeOrInternalError() {
        // "../installed" starts with a dot and is rejected with the asset-pack error -3, reported
        // with status 5. A null name fails with another kind of exception, which the wrapper
        // reports as -100.
        packs.requestPackDownloadStatus(new String[]{"../installed", null}, recordState);
        packs.queryPackStatus(new String[]{"../installed"}, (totalBytes, names, statuses, errorCodes) ->
                answers.add(statuses[0] + " " + errorCodes[0]));
        assertEquals(List.of("../installed 5 -3", "null 5 -100", "5 -3"), answers);
    }
}
