package com.vallania.sdk.base.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravivan.sdk.ad.banner.BannerAd;
import com.dravivan.sdk.ad.banner.BannerAdListener;
import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.flow.model.ComponentError;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Does the host app's part for the tests: one stand-in ad server per test JVM, the manifest
 * setting that points the SDK at it, and initializeSdk with the callback awaited on the main looper.
 */
public final class SdkTestHost {

    private static AdServer server;

    public static synchronized AdServer server() throws IOException {
        if (server == null) {
            server = AdServer.start(0);
        }
        return server;
    }

    /** Initialises the SDK from scratch; returns the error it called back with, or null on success. */
    public static ComponentError initialize(String appKey, VallaniaLog.LogLevel level, boolean muted) throws IOException {
        // as in a new process: no settings request of an earlier test is in flight, nor answers into this one
        if (SdkContextHolder.getInstance().getContext() != null) {
            Networking.getSettingRequestQueue().cancelAll(request -> true);
        }
        AppSettingHolder.instance.fetching = false;
        AdTypeSettingHolder.INSTANCE.fetchingFlags.clear();
        UnitSettingHolder.INSTANCE.unitFetching.clear();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(CommonConstants.PRIMARY_DOMAIN_META_DATA, server().baseUrl());
        VallaNiaAds.sSdkInitialized.set(false);
        VallaNiaAds.sSdkInitializing.set(false);

        AtomicReference<Object> result = new AtomicReference<>();
        VallaNiaAds.initializeSdk(app, new SdkInitConfiguration$Builder(appKey).logLevel(level).muted(muted).build(),
                new SDKInitCallback() {
                    @Override
                    public void onSuccess() {
                        result.set(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
                    }

                    @Override
                    public void onError(ComponentError error) {
                        result.set(error);
                    }
                });
        await(() -> result.get() != null);
        if (result.get() instanceof ComponentError) {
            return (ComponentError) result.get();
        }
        assertTrue("onSuccess ran off the main thread", "main".equals(result.get()));
        return null;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The first web view in the view's tree, or null: the host plays its page's part on it. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper with its clock moving on 100 ms a step (a video plays) until the condition holds. */
    public static void playUntil(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The user's finger on the middle of the view, through its window. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A banner's listener that records what the banner tells its host, by name, with a failure's code. */
    public static BannerAdListener bannerListener(List<String> calls) {
        return new BannerAdListener() {
            @Override
            public void onBannerAdReady(String unitId, BannerAd bannerAd) {
                calls.add("onBannerAdReady");
            }

            @Override
            public void onBannerAdFailed(String unitId, Error error) {
                calls.add("onBannerAdFailed " + error.getErrorCode());
            }

            @Override
            public void onBannerAdShow(String unitId) {
                calls.add("onBannerAdShow");
            }

            @Override
            public void onBannerAdShowFailed(String unitId, Error error) {
                calls.add("onBannerAdShowFailed " + error.getErrorCode());
            }

            @Override
            public void onBannerAdClicked(String unitId) {
                calls.add("onBannerAdClicked");
            }

            @Override
            public void onBannerAdLeaveApp(DravivanIds ids) {
                calls.add("onBannerAdLeaveApp");
            }

            @Override
            public void onBannerAdClosed(String unitId) {
                calls.add("onBannerAdClosed");
            }
        };
    }
}
