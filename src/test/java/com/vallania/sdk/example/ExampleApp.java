package com.vallania.sdk.example;

import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.model.ComponentError;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * The example host app: Robolectric plays the Android app that hosts the SDK. It starts the
 * stand-in ad server, initialises the SDK with an app key and prints what comes back.
 * Run: {@code mvn -q -B test-compile exec:java -pl sdk -am} at the root.
 */
public final class ExampleApp {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("example " + (result.wasSuccessful() ? "ok" : "FAILED"));
        // Robolectric leaves non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Not a test for surefire: a nested class without a Test name. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            AdServer server = SdkTestHost.server();
            System.out.println("stand-in ad server at " + server.baseUrl());

            ComponentError error = SdkTestHost.initialize("demo-app-key", VallaniaLog.LogLevel.NONE, false);
            System.out.println("initializeSdk: " + (error == null ? "onSuccess" : "onError " + error));
            System.out.println("isSdkInitialized: " + VallaNiaAds.isSdkInitialized());
            System.out.println("SDK version: " + VallaNiaAds.getSDKVersion());
            // the app settings arrive in the background; they carry the app id the token starts with
            SdkTestHost.await(() -> VallaNiaAds.getBiddingToken("rewarded", 0L) != null);
            System.out.println("bidding token: " + VallaNiaAds.getBiddingToken("rewarded", System.currentTimeMillis()));
            for (AdServer.Received received : server.received()) {
                System.out.println("server received: " + received.method() + " " + received.path() + "?" + received.query());
            }
            server.stop();
        }
    }
}
