/*
 * Feeds JSON responses to ApiResponseHandler and inspects where it writes. For for_kids these are
 * the AdSettings and AdRefresher singletons, for ext the EncryptionConfigRepository passed to the
 * constructor, and for placements and segments SegmentRegistry and SegmentManager. The singletons
 * outlive a single test, so the tests that use them first take a baseline or set the state they
 * compare against.
 */
package com.appodeal.ads.networking.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.appodeal.ads.AdRefresher;
import com.appodeal.ads.AdSettings;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.network.IndexProvider;
import com.appodeal.ads.network.NetworkResponse;
import com.appodeal.ads.networking.ApiRequest;
import com.appodeal.ads.networking.ExtRequest;
import com.appodeal.ads.privacy.EncryptionConfigRepository;
import com.appodeal.ads.segments.Segment;
import com.appodeal.ads.segments.SegmentManager;
import com.appodeal.ads.segments.SegmentRegistry;
import com.appodeal.ads.services.ua.UaDataListener;
import com.appodeal.ads.targeting.TargetingParamsManager;
import com.vallania.sdk.example.CallRecorder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseHandlerTest {
    private final CallRecorder host = new CallRecorder();
    private final EncryptionConfigRepository encryption = new EncryptionConfigRepository();
    private final ApiResponseHandler handler = new ApiResponseHandler(host.of(IndexProvider.class),
            new ContextProvider((Application) RuntimeEnvironment.getApplication(), null), host.of(UaDataListener.class),
            new TargetingParamsManager(), encryption);

    /**
     * Wraps the text in the JsonResult a network call would deliver, so each test sends only the
     * fields it checks.
     */
    private void handle(ApiRequest request, String json) throws Exception {
        handler.handleResponse(request, new NetworkResponse.JsonResult(new JSONObject(json)));
    }

    @Test
    public void forKidsRefreshesAdsOnlyWhenTheChildDirectedStateChanges() throws Exception {
        ApiRequest request = host.of(ApiRequest.class);
        AdSettings.INSTANCE.setForKids(false);
        // COPPA is on for the first response and off for the other two, so the for_kids flag is
        // tested under both COPPA values.
        AdSettings.INSTANCE.setCoppa(true);
        // The refresh counter is global, so the test compares against the value read before these
        // responses, not against zero.
        int refreshes = AdRefresher.INSTANCE.getRefreshCount();

        handle(request, "{\"for_kids\":true}");
        AdSettings.INSTANCE.setCoppa(false);
        handle(request, "{\"for_kids\":true}");
        handle(request, "{\"for_kids\":false}");

        // Of the three responses, exactly one must trigger a refresh.
        assertEquals(refreshes + 1, AdRefresher.INSTANCE.getRefreshCount());
    }

    @Test
    public void extSetsEncryptionAndAnEmptyOrMissingKeyBecomesNoKey() throws Exception {
        // The recorded object implements both ApiRequest and ExtRequest; the cast lets it go
        // through handle.
        ApiRequest request = (ApiRequest) host.of(ApiRequest.class, ExtRequest.class);

        handle(request, "{\"ext\":{\"ef\":2,\"bk\":\"k1\"}}");
        // Both ef and bk from the ext object reach the repository's config.
        assertEquals(2, encryption.getConfig().getFlag());
        assertEquals("k1", encryption.getConfig().getKey());
        handle(request, "{\"ext\":{\"ef\":1,\"bk\":\"\"}}");
        // A bk field that is present but empty ends up as a null key.
        assertNull(encryption.getConfig().getKey());
        handle(request, "{}");
        // A response without ext sets the flag back to 0, so the earlier config does not carry
        // over.
        assertEquals(0, encryption.getConfig().getFlag());
    }

    @Test
    public void placementsKeepTheStoredTimestampAndTheActiveSegmentWinsOverSegments() throws Exception {
        // Placement 7 is registered beforehand with timestamp 99, and segments are cleared so that
        // the final null check reflects only this response.
        Segment stored = new Segment(7, new JSONObject());
        stored.setLastTimestamp(99L);
        SegmentRegistry.INSTANCE.getItems().put(7, stored);
        SegmentManager.INSTANCE.setSegments(null);

        handle(host.of(ApiRequest.class), "{\"placements\":[{\"id\":7},{\"id\":8}],\"active_segment\":{\"id\":1},\"segments\":[{\"id\":2}]}");

        // The committed entry for 7 keeps the stored timestamp 99, while placement 8, which is
        // new, starts at 0.
        assertEquals(99L, SegmentRegistry.INSTANCE.getCommitted().get(7).getLastTimestamp());
        assertEquals(0L, SegmentRegistry.INSTANCE.getCommitted().get(8).getLastTimestamp());
        // The response has both active_segment and segments; the active one (id 1) is taken, and
        // the segments list stays null.
        assertEquals(1, SegmentManager.INSTANCE.getActiveSegment().getInt("id"));
        assertNull(SegmentManager.INSTANCE.getSegments());
    }
}
