/*
 * Runs the SDK's settings fetch against the test ad server twice, as two app starts. The first
 * start clears the in-memory caches and initialises. It waits until each listed ad type's setting
 * is in preferences and no ad-type fetch is still running, then runs the unit check for one
 * placement and inspects that request's body. The second start clears memory again, initialises
 * and runs the same check. It then confirms that no ad-type fetch started and no new unit request
 * was made, and that the settings are served from storage.
 */
package com.vallania.sdk.base.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/** Ad-type and unit settings are fetched, stored, and restored without a request. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreFetchedStoredAndRestoredWhileTheirCacheTimeHolds() throws Exception {
        AdType[] adTypes = {AdType.REWARDED_VIDEO, AdType.INTERSTITIAL, AdType.BANNER, AdType.NATIVE};
        AdServer server = SdkTestHost.server();
        AdTypeSettingHolder.INSTANCE.settingsCache.clear();
        UnitSettingHolder.INSTANCE.unitSettings.clear();
        // These are baseline counts, because the server keeps the requests of every earlier test
        // in the JVM.
        int adTypeRequests = server.received("/adtypeSetting").size();
        int unitRequests = server.received("/unitSetting").size();

        SdkTestHost.initialize("settings-key", VallaniaLog.LogLevel.NONE, false);
        for (AdType type : adTypes) {
            SdkTestHost.await(() -> PrefKeys.get(PrefKeys.ADTYPE_SETTING_PREFIX + type.name().toLowerCase()) != null);
        }
        // The test needs at least one new request per listed type and no fetch flag still true;
        // without the flag check, the second start could overlap a fetch still in flight.
        SdkTestHost.await(() -> server.received("/adtypeSetting").size() >= adTypeRequests + 4
                && !AdTypeSettingHolder.INSTANCE.fetchingFlags.containsValue(true));
        // the placement's settings are checked as an ad controller does before it loads
        TaskExecutor.execute(new AdUnitCheckTask(UnitSettingHolder.INSTANCE, "1001", AdType.REWARDED_VIDEO));
        SdkTestHost.await(() -> PrefKeys.get(UnitSettingManager.UNIT_SETTING_PREFIX + "1001") != null);
        assertTrue(server.received("/unitSetting").get(unitRequests).body().contains("\"placement_id\":\"1001\""));

        // next start: the in-memory settings are gone, the stored ones come back without a request
        AdTypeSettingHolder.INSTANCE.settingsCache.clear();
        UnitSettingHolder.INSTANCE.unitSettings.clear();
        SdkTestHost.initialize("settings-key", VallaniaLog.LogLevel.NONE, false);
        TaskExecutor.execute(new AdUnitCheckTask(UnitSettingHolder.INSTANCE, "1001", AdType.REWARDED_VIDEO));
        // Nothing marks that a fetch did not happen, so a fixed pause stands in for an await
        // before the absence checks.
        Thread.sleep(500);
        for (AdType type : adTypes) {
            assertFalse("fetch started for " + type, Boolean.TRUE.equals(AdTypeSettingHolder.INSTANCE.fetchingFlags.get(type)));
        }
        // The one unit request is the one from the first start, so the second start was answered
        // from storage.
        assertEquals(unitRequests + 1, server.received("/unitSetting").size());
        assertNotNull(AdTypeSettingHolder.INSTANCE.getAdTypeSetting(AdType.REWARDED_VIDEO).rewardedVideo);
        AdUnitSetting unit = UnitSettingHolder.INSTANCE.getUnitSetting(AdType.REWARDED_VIDEO, "1001");
        assertEquals(3600, unit.cacheSeconds);
        assertTrue(unit.fetchTime > 0);
    }
}
