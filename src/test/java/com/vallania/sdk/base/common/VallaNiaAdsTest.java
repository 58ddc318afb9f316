/*
 * Exercises VallaNiaAds' public calls against the ad server shared by the whole test JVM. The
 * tests initialise through SdkTestHost, which first clears the state earlier tests left behind.
 * Together they cover the settings request and its cached JSON, the empty-key failure, the consent
 * and do-not-track preferences, TCF fields read from a CMP's file, the layout of the bidding
 * token, and how the log level and mute option set at init take effect. The server's request lists
 * hold every earlier test's requests, so request checks compare against counts taken before the
 * call.
 */
package com.vallania.sdk.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.TcfManager;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.flow.model.ComponentError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import adserver.AdServer;

/** VallaNiaAds' calls, each as a host app makes it. */
@RunWith(RobolectricTestRunner.class)
public class VallaNiaAdsTest {

    @Test
    public void initializeFetchesAndCachesAppSettingsThenCallsBackOnMain() throws Exception {
        AdServer server = SdkTestHost.server();
        // This is the index of the first request this test will make, since earlier tests'
        // requests come first in the list.
        int before = server.received("/appsetting").size();

        assertNull(SdkTestHost.initialize("init-key", VallaniaLog.LogLevel.NONE, false));
        assertTrue(VallaNiaAds.isSdkInitialized());
        // The init callback can arrive before the settings JSON is written to preferences, so the
        // test waits for that write separately.
        SdkTestHost.await(() -> ((String) PrefKeys.appSettingJson.get()).contains("app-init-key"));

        // The request at the saved index is this test's own init call; the app key travels in its
        // query as k=init-key.
        AdServer.Received request = server.received("/appsetting").get(before);
        assertEquals("POST", request.method());
        assertTrue(request.query(), request.query().contains("k=init-key"));
        assertEquals("app-init-key", AppSettingHolder.instance.response.appId);

        // a repeat call is answered at once
        boolean[] again = new boolean[1];
        // The SDK is already initialised, so even a null context is answered at once: the callback
        // runs inside this call, and again[0] is checked without any await.
        VallaNiaAds.initializeSdk(null, new SdkInitConfiguration$Builder("init-key").build(), new SDKInitCallback() {
            @Override
            public void onSuccess() {
                again[0] = true;
            }

            @Override
            public void onError(ComponentError error) {
            }
        });
        assertTrue(again[0]);
    }

    @Test
    public void emptyAppKeyFailsWith10100WithoutARequest() throws Exception {
        // other tests' background reports may still arrive: count the init request alone
        int before = SdkTestHost.server().received("/appsetting").size();
        ComponentError error = SdkTestHost.initialize("", VallaniaLog.LogLevel.NONE, false);
        assertNotNull(error);
        assertEquals(10100, error.getErrorCode());
        assertFalse(VallaNiaAds.isSdkInitialized());
        // An unchanged count shows the empty key was rejected before any settings request went
        // out.
        assertEquals(before, SdkTestHost.server().received("/appsetting").size());
    }

    @Test
    public void privacyChoicesAreKeptInPreferences() throws Exception {
        SdkTestHost.initialize("privacy-key", VallaniaLog.LogLevel.NONE, false);
        VallaNiaAds.setGDPRConsent(false);
        VallaNiaAds.setDoNotTrackStatus(true);

        assertTrue(VallaNiaAds.isGDPRConsentSet());
        assertFalse(VallaNiaAds.isGDPRConsent());
        // With consent refused the status reads 2, and with consent given it reads 1, as the next
        // block checks.
        assertEquals(2, VallaNiaAds.getGdprStatus());
        assertTrue(PrefKeys.GDPR_CONSENT.isSet());
        assertEquals(Boolean.FALSE, PrefKeys.GDPR_CONSENT.get());
        assertTrue(VallaNiaAds.isDoNotTrackStatus());
        assertEquals(Boolean.TRUE, PrefKeys.DO_NOT_TRACK.get());

        VallaNiaAds.setGDPRConsent(true);
        assertTrue(VallaNiaAds.isGDPRConsent());
        assertEquals(1, VallaNiaAds.getGdprStatus());

        // a CMP that keeps its TCF strings in its own "IABTCF" file: its other fields are read there too
        RuntimeEnvironment.getApplication().getSharedPreferences("IABTCF", Context.MODE_PRIVATE).edit()
                .putString("IABTCF_TCString", "CPtc").putInt("IABTCF_gdprApplies", 1).commit();
        // TcfManager reads the preferences when it is constructed, so it has to be created after
        // the commit.
        TcfManager tcf = new TcfManager();
        assertEquals("CPtc", tcf.tcString);
        assertEquals(1, tcf.gdprApplies);
    }

    @Test
    public void biddingTokenCarriesTheAppIdOnceSettingsHaveOne() throws Exception {
        SdkTestHost.initialize("token-key", VallaniaLog.LogLevel.NONE, false);
        SdkTestHost.await(() -> "app-token-key".equals(AppSettingHolder.instance.response.appId));

        String token = VallaNiaAds.getBiddingToken("rewarded", 1000L);
        assertTrue(token, token.startsWith("app-token-key"));
        // The token is the app id followed by Base64 of a pipe-separated device string. Here the
        // prefix is cut off by its length before decoding.
        String device = new String(Base64.decode(token.substring("app-token-key".length()), Base64.DEFAULT),
                StandardCharsets.UTF_8);
        assertTrue(device, device.startsWith("Android|"));
        assertTrue(device, device.contains("|" + VallaNiaAds.getSDKVersion() + "|"));

        // A blank AppSettings has no app id, and without one no token is built.
        AppSettingHolder.instance.response = new AppSettings();
        assertNull(VallaNiaAds.getBiddingToken("rewarded", 1000L));
    }

    @Test
    public void versionBrowserAgentMuteAndLogLevelFollowTheHost() throws Exception {
        // This literal has to change whenever the SDK version does.
        assertEquals("2.0.7.1", VallaNiaAds.getSDKVersion());
        VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.IN_APP);
        assertEquals(VallaNiaAds.BrowserAgent.IN_APP, VallaNiaAds.getBrowserAgent());

        SdkTestHost.initialize("log-key", VallaniaLog.LogLevel.NONE, true);
        assertTrue(VideoMuteSettings.globalMuted);
        ShadowLog.clear();
        // On an initialised SDK this all-null call is expected to log something. An empty log for
        // the tag therefore shows that level NONE suppresses output, and at DEBUG the same call
        // must produce entries.
        VallaNiaAds.initializeSdk(null, null, null);
        assertTrue(ShadowLog.getLogsForTag(VallaniaLog.TAG).isEmpty());

        SdkTestHost.initialize("log-key", VallaniaLog.LogLevel.DEBUG, false);
        assertFalse(VideoMuteSettings.globalMuted);
        ShadowLog.clear();
        VallaNiaAds.initializeSdk(null, null, null);
        assertFalse(ShadowLog.getLogsForTag(VallaniaLog.TAG).isEmpty());
    }
}
