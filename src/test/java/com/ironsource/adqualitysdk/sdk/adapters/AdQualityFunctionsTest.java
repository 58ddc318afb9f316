/*
 * Tests small adapter helpers: two AdapterFunction objects that answer an interpreter call from
 * the first element of the argument list, a comparator on priorities, and an init listener that
 * forwards the outcome of the quality SDK's initialization to a manager through SdkHost. Each test
 * builds its objects directly, without Robolectric.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.aps.ads.ApsAd;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdQualityFunctionsTest {

    @Test
    public void functionObjectsOfBothNamesAnswerTheInterpretersCallFromTheirArgument() {
        AdapterFunction argsFunction = new ApsAdSlotUuidExtractor(new ApsAdSource());
        AdapterFunction adapterFunction = new LinkTypeGetter(new MBridgeAdapter());

        // invoke takes the argument list and a call context, and the answer comes from the list's
        // first element: the slot id of the ad, or the campaign's value 3.
        assertEquals("slot-1", argsFunction.invoke(new ArrayList<>(Arrays.asList(new ApsAd("BANNER", "slot-1"))), new CallContext()));
        assertEquals(3, adapterFunction.invoke(new ArrayList<>(Arrays.asList(new CampaignEx(3))), new CallContext()));
    }

    @Test
    public void priorityComparatorOrdersLowestFirst() {
        List<PriorityItem> items = new ArrayList<>(Arrays.asList(new PriorityItem(5), new PriorityItem(-1), new PriorityItem(2)));
        // Sorting is ascending and handles negatives, so -1, 2, 5 comes out of 5, -1, 2.
        items.sort(new PriorityComparator());
        assertEquals(Arrays.asList(-1, 2, 5), Arrays.asList(items.get(0).getPriority(), items.get(1).getPriority(), items.get(2).getPriority()));
    }

    @Test
    public void initListenerReportsAFailureUnderTheSdkKeyAndRunsTheSuccessTask() {
        AdQualityManager manager = new AdQualityManager("key-9");
        AdQualityInitListenerAdapter listener = new AdQualityInitListenerAdapter(new SdkHost(manager));

        // A failure is recorded in the static initFailures as "key: ERROR message", here "key-9:
        // INIT_FAILED bad key"; because the list is static it can hold entries from other runs, so
        // the test checks contains, not equality.
        listener.adQualitySdkInitFailed(ISAdQualityInitError.INIT_FAILED, "bad key");
        listener.adQualitySdkInitSuccess();

        assertTrue(AdQualityManager.initFailures.contains("key-9: INIT_FAILED bad key"));
        assertTrue(manager.initialized);
    }
}
