/*
 * Checks CacheUtils.isAdReady on three ads that share one freshness window. It first downloads one
 * media file from the test ad server and waits for that download to finish. It then asks about an
 * ad created now that points at that file, one created 3601 seconds earlier, and one whose media
 * URL was never fetched. Only the first is expected to be ready, so the download must complete
 * before any readiness check runs.
 */
package com.vallania.sdk.base.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/** The isReady rules of the default flow config: an ad is ready while fresh and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    /**
     * Builds the ad through the SDK's own JSON parser. The id is derived from createTime, so each
     * call here gets a distinct id, and expire is fixed at 3600.
     */
    private static AdResponse ad(String mediaFile, long createTime) throws Exception {
        return AdResponse.toAdResponse(new JSONObject().put("id", "ad-" + createTime).put("ad_type", "reward")
                .put("media_file", mediaFile).put("create_time", createTime).put("expire", 3600).toString());
    }

    @Test
    public void adIsReadyOnlyWhileFreshAndDownloaded() throws Exception {
        AdServer server = SdkTestHost.server();
        SdkContextHolder.getInstance().appContext = RuntimeEnvironment.getApplication();
        String media = server.baseUrl() + "/media/ready.mp4";
        AtomicReference<Object> done = new AtomicReference<>();
        FileDownloadManager.downloadFile(media, (file, error) -> done.set(file != null ? file : error));
        SdkTestHost.await(() -> done.get() != null);
        assertTrue(String.valueOf(done.get()), done.get() instanceof File);

        long now = System.currentTimeMillis();
        assertTrue(CacheUtils.isAdReady(ad(media, now), new ComponentContext(), false));
        // The test reads expire as seconds: 3600 s is 3,600,000 ms, so a create_time 3,601,000 ms
        // back lies one second outside the window.
        assertFalse("expired", CacheUtils.isAdReady(ad(media, now - 3601_000L), new ComponentContext(), false));
        assertFalse("not downloaded", CacheUtils.isAdReady(ad(server.baseUrl() + "/media/never.mp4", now),
                new ComponentContext(), false));
    }
}
