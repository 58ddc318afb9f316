/*
 * Checks that SDK event reports reach the test server's /event, and that a report made while
 * /event answers 500 is kept in the track store and delivered with a later send. It first waits
 * until the app settings name the server as the event URL, since reports go there.
 */
package com.vallania.sdk.track;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.SharedInstanceHolder;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/** Event records reach /event, and stay stored for a retry when it fails. */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @Test
    public void eventsReachTheServerAndFailedOnesGoOutOnTheNextSend() throws Exception {
        AdServer server = SdkTestHost.server();
        SdkTestHost.initialize("event-key", VallaniaLog.LogLevel.NONE, false);
        SdkTestHost.await(() -> server.baseUrl().equals(AppSettingHolder.instance.response.eventUrl));

        VallaNiaAds.adapterEventReport("adapter_load", "first report");
        SdkTestHost.await(() -> server.events().contains("adapter_load"));

        // While /event fails, the report must land in trackDao instead; finally clears the failure
        // so later sends succeed even if an assertion throws.
        server.failPath("/event");
        try {
            VallaNiaAds.adapterEventReport("adapter_show", "while /event fails");
            SdkTestHost.await(() -> SharedInstanceHolder.instance.trackDao.queryEvents(0).stream()
                    .anyMatch(event -> "adapter_show".equals(event.eventName)));
            assertFalse(server.events().contains("adapter_show"));
        } finally {
            server.clearFailures();
        }
        VallaNiaAds.adapterEventReport("adapter_click", "after the failure");
        SdkTestHost.await(() -> server.events().contains("adapter_click"));
        // Only adapter_click was waited for, so finding adapter_show shows the stored event went
        // out by that send.
        assertTrue(server.events().contains("adapter_show"));
    }
}
