/*
 * Robolectric tests of DefaultDBManager's default-ad store: which saved ads are kept, the order
 * and fields of the ads a query hands back, the daily display limit, and the status map that names
 * each skipped ad with its reason code. Every saved ad gets a one-byte image file at the path the
 * validator derives from its url, so an ad is skipped only for the rule a test sets on it.
 */
package com.cloud.hisavana.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DefaultAdDTO;
import com.cloud.sdk.commonutil.util.WorkThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DefaultDBManagerTest {

    /**
     * The store is one shared instance whose data outlives a test, so setUp clears it before each
     * one.
     */
    private final DefaultDBManager db = DefaultDBManager.instance;
    private final List<String> results = new ArrayList<>();
    private final List<AdsDTO> ads = new ArrayList<>();

    @Before
    public void setUp() {
        // Saving an empty list for a type drops every ad of that type, as the last test checks.
        db.saveDefaultAds(1, Collections.emptyList());
    }

    private static DefaultAdDTO ad(long id, double price) throws Exception {
        DefaultAdDTO ad = new DefaultAdDTO();
        ad.setAdCreativeId(id);
        ad.setAdType(1);
        ad.setCodeSeatId("seat");
        ad.setPrice(price);
        ad.setShowMaxOfDay(2);
        ad.setMainIngUrl("https://ads.test/" + id + ".png");
        // The image check passes only when this file exists; pointing the url elsewhere afterwards
        // makes the ad fail it.
        File image = new File(DefaultAdValidator.toFilePath(ad.getMainIngUrl()));
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1});
        return ad;
    }

    /**
     * Joins the served ids and then the status string, so "2 3 {}" means ads 2 and 3 with nothing
     * skipped. The join runs right after the call, so the listener must already have run by the
     * time queryDefaultAds returns.
     */
    private String query(int adCount) {
        results.clear();
        ads.clear();
        db.queryDefaultAds(1, "seat", adCount, (found, status) -> {
            ads.addAll(found);
            for (AdsDTO ad : found) {
                results.add(String.valueOf(ad.getAdCreativeId()));
            }
            results.add(status);
        });
        return String.join(" ", results);
    }

    /**
     * The work thread runs tasks in the order they were posted, so once this marker task has run,
     * anything posted before it, such as deletes, has finished.
     */
    private static void awaitWorkThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        WorkThread.getInstance().post(done::countDown);
        done.await();
    }

    @Test
    public void savesValidAdsAndServesHighestPriceFirst() throws Exception {
        DefaultAdDTO otherType = ad(4, 9);
        otherType.setAdType(2);
        DefaultAdDTO ended = ad(5, 9);
        ended.setEndDate("2000-01-01");
        DefaultAdDTO noId = ad(6, 9);
        noId.setAdCreativeId(null);
        // Ad 4 is of type 2, ad 5 has an end date in the past, ad 6 has no id, and one entry is
        // null. None of them is stored, so none of them shows up in the status either.
        db.saveDefaultAds(1, Arrays.asList(ad(1, 1), ad(2, 3), ad(3, 2), null, otherType, ended, noId));

        // Served by price from high to low and cut to the count: ad 2 at 3 and ad 3 at 2; ad 1
        // follows at 1 once the count is 5.
        assertEquals("2 3 {}", query(2));
        for (AdsDTO ad : ads) {
            assertEquals(Integer.valueOf(4), ad.getSource());
            assertTrue(ad.getUuid().matches("[0-9a-f]{32}"));
        }
        assertNotEquals(ads.get(0).getUuid(), ads.get(1).getUuid());
        assertEquals("2 3 1 {}", query(5));
    }

    @Test
    public void adAtItsDailyLimitIsHeldBack() throws Exception {
        db.saveDefaultAds(1, Arrays.asList(ad(1, 1), ad(2, 2)));
        db.recordDisplay(2);
        // With a limit of 2, one display still lets ad 2 through.
        assertEquals("2 1 {}", query(5));
        db.recordDisplay(2);
        // The second display reaches the limit, so ad 2 is skipped with status 3. The repeated
        // query shows the ad was kept, not deleted.
        assertEquals("1 {2=3}", query(5));
        assertEquals("1 {2=3}", query(5));
    }

    @Test
    public void eachSkipGivesItsStatusAndDeletesOnlyHopelessAds() throws Exception {
        DefaultAdDTO countryBlocked = ad(7, 7);
        countryBlocked.setCountryBlack("us,GB");
        DefaultAdDTO brandBlocked = ad(8, 8);
        brandBlocked.setBrandWhite("nobrand");
        DefaultAdDTO neverShown = ad(9, 9);
        neverShown.setShowMaxOfDay(0);
        DefaultAdDTO noImage = ad(4, 4);
        noImage.setMainIngUrl("https://ads.test/none.png");
        DefaultAdDTO notStarted = ad(2, 2);
        notStarted.setStartDate("2999-01-01");
        // Ids are picked to equal the status each ad should get, so "9=9" means ad 9 was skipped
        // with status 9. Checks run in price order, which gives the order of the map.
        db.saveDefaultAds(1, Arrays.asList(countryBlocked, brandBlocked, neverShown, noImage, notStarted, ad(1, 1)));

        // The black list "us,GB" is matched without case against the locale's country, which
        // blocks a US locale; any brand but "nobrand" fails the white list.
        assertEquals("1 {9=9, 8=8, 7=7, 4=4, 2=2}", query(5));
        awaitWorkThread();
        // After the work thread drains, only the never-shown ad and the one without an image are
        // gone; ads that may pass on another day or in another place stay stored.
        assertEquals("1 {8=8, 7=7, 2=2}", query(5));
    }

    @Test
    public void saveDropsAdsNoLongerListedAndEmptyListClearsType() throws Exception {
        db.saveDefaultAds(1, Arrays.asList(ad(1, 1), ad(2, 2)));
        db.saveDefaultAds(1, Collections.singletonList(ad(2, 2)));
        assertEquals("2 {}", query(5));

        db.saveDefaultAds(1, Collections.emptyList());
        assertEquals("{}", query(5));
        // An empty join means the listener never ran, since it always adds a status: a count of 0
        // gets no answer at all.
        assertEquals("", query(0));
    }
}
