/*
 * Exercises BannerAd as a host app would, inside a Robolectric activity whose content is a bare
 * FrameLayout. The load helper builds a banner with its options, attaches a listener that records
 * callbacks in calls and waits for the next callback. showOnScreen then attaches the banner and
 * fires the web view's page-finished callback, because the banner reports its show only after
 * that. Tests cover HTML and video banners, the load interval, showing only when visible and large
 * enough, the close flow, detaching, destroying and the DravivanSDKManager entry points. Clearing
 * CacheUtils.loadTimes before each test keeps an earlier load from blocking the next one.
 */
package com.dravivan.sdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.banner.DravivanBannerAd;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.DravivanSDKManager;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.callbacks.AdCallbacks;
import com.vallania.sdk.flow.components.BannerBaseComponent;
import com.vallania.sdk.flow.components.ShowHost;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/** A banner loads, shows once it is on screen, is clicked and closed, as a host calls it. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /**
     * Written by listener callbacks while the test thread polls it through await; a copy-on-write
     * list lets both proceed without locking.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private AdServer server;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void initialize() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("banner-key", VallaniaLog.LogLevel.NONE, false);
        CacheUtils.loadTimes.clear(); // as in a new process: no banner was loaded yet
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private BannerAd load(String placement, boolean canClose) {
        BannerAd banner = new BannerAd(activity, new BannerAdOptions(placement, canClose));
        banner.setAdListener(SdkTestHost.bannerListener(calls));
        loadAgain(banner);
        return banner;
    }

    /**
     * Waits for any new callback, ready or failed, so the same helper serves loads that are
     * expected to fail.
     */
    private void loadAgain(BannerAd banner) {
        int before = calls.size();
        banner.loadAd();
        SdkTestHost.await(() -> calls.size() > before);
    }

    /** Attaches the banner and plays its web view's part: the page has loaded. */
    private WebView showOnScreen(BannerAd banner) {
        // A view can have only one parent and addView throws otherwise, so an already attached
        // banner is left where it is.
        if (banner.getParent() == null) {
            root.addView(banner);
        }
        SdkTestHost.await(() -> SdkTestHost.findWebView(banner) != null);
        WebView web = SdkTestHost.findWebView(banner);
        // Robolectric's WebView loads no page, so the client's onPageFinished is called by hand;
        // the banner reports its show only after that.
        web.getWebViewClient().onPageFinished(web, server.baseUrl() + "/page/banner.html");
        SdkTestHost.await(() -> calls.contains("onBannerAdShow"));
        return web;
    }

    /** The user closes the shown banner: its close button opens the close-reason view, then "Not interested". */
    private void closeAsNotInterested(BannerAd banner) {
        banner.findViewById(R.id.banner_close).performClick();
        assertTrue(banner.findViewById(R.id.closeReasonView).isShown());
        banner.findViewById(R.id.tv_close_not_interested).performClick();
        SdkTestHost.await(() -> calls.contains("onBannerAdClosed"));
        // A closed banner keeps no child views.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void htmlBannerLoadsShowsOnScreenIsClickedAndClosed() {
        BannerAd banner = load("1901", true);
        assertEquals("onBannerAdReady", calls.get(0));
        View content = banner.getChildAt(0);
        assertTrue(content instanceof VisibilityTrackingView);
        // HTML content is wrapped in a VisibilityTrackingView sized 320 by 50 dp.
        assertEquals(Dips.dpToPx(320), content.getLayoutParams().width);
        assertEquals(Dips.dpToPx(50), content.getLayoutParams().height);

        WebView web = showOnScreen(banner);
        SdkTestHost.await(() -> !server.received("/track/imp/1901").isEmpty());

        // A navigation from the page counts as a click: it yields onBannerAdClicked,
        // onBannerAdLeaveApp and the click pixel, and starts DravivanInnerActivity.
        web.getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/click/landing/3");
        SdkTestHost.await(() -> calls.contains("onBannerAdLeaveApp") && !server.received("/track/click/1901").isEmpty());
        assertTrue(calls.contains("onBannerAdClicked"));
        assertEquals(DravivanInnerActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        closeAsNotInterested(banner);
    }

    @Test
    public void videoBannerPlaysWithItsCardIsClickedAndClosed() {
        BannerAd banner = load("1902", true);
        assertEquals("onBannerAdReady", calls.get(0));
        ShowHost.videoLasts(server.baseUrl() + "/media/1902.mp4", 15_000);
        root.addView(banner);
        // The video banner has no page to finish, so the clock runs until both the show callback
        // and the impression pixel have appeared.
        SdkTestHost.playUntil(() -> calls.contains("onBannerAdShow") && !server.received("/track/imp/1902").isEmpty());
        assertEquals("Example Racer", ((TextView) banner.findViewById(R.id.banner_title)).getText().toString());
        assertEquals("Race your friends", ((TextView) banner.findViewById(R.id.banner_description)).getText().toString());
        assertEquals("Play", ((TextView) banner.findViewById(R.id.banner_cta_button)).getText().toString());

        SdkTestHost.tap(banner.findViewById(R.id.banner_cta_button));
        SdkTestHost.await(() -> calls.contains("onBannerAdLeaveApp") && !server.received("/track/click/1902").isEmpty());
        assertTrue(calls.contains("onBannerAdClicked"));
        closeAsNotInterested(banner);
    }

    @Test
    public void aLoadInsideTheLoadIntervalFailsWith20109AndNoFillWithItsCode() {
        BannerAd banner = load("1901", false);
        // The unit setting arrives asynchronously; only once its loadInterval is positive does an
        // immediate reload fail with 20109.
        SdkTestHost.await(() -> UnitSettingHolder.INSTANCE.getUnitSetting(AdType.BANNER, "1901").loadInterval > 0);
        loadAgain(banner);
        assertEquals("onBannerAdFailed 20109", calls.get(calls.size() - 1));
        // A different placement, 1004, fails with its own code 20105.
        load("1004", false);
        assertEquals("onBannerAdFailed 20105", calls.get(calls.size() - 1));
    }

    @Test
    public void notShownWhileHiddenOrTooSmall() {
        BannerAd banner = load("1901", false);
        FrameLayout slot = new FrameLayout(activity);
        root.addView(slot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dips.dpToPx(50)));
        // An invisible banner in a 50 dp slot gets no web view even after the main looper runs its
        // queued work.
        banner.setVisibility(View.INVISIBLE);
        slot.addView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("shown while hidden", SdkTestHost.findWebView(banner));

        // A 50 dp banner in a 10 dp slot has ten fiftieths of its height on screen, still too
        // little for the web view to be created.
        slot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dips.dpToPx(10)));
        banner.setVisibility(View.VISIBLE); // a fifth of it on screen
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("shown while too small", SdkTestHost.findWebView(banner));

        slot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dips.dpToPx(50)));
        showOnScreen(banner);
    }

    @Test
    public void closeButtonOnlyWhenTheOptionsAllowAndItsBackArrowKeepsTheAd() {
        BannerAd fixed = load("1901", false);
        showOnScreen(fixed);
        assertFalse(fixed.findViewById(R.id.banner_close).isShown());

        // loadTimes is cleared again so the second load of 1901 is not refused for falling inside
        // the load interval.
        CacheUtils.loadTimes.clear();
        calls.clear();
        BannerAd closable = new BannerAd(activity, new BannerAdOptions("1901", true));
        closable.setAdListener(SdkTestHost.bannerListener(calls));
        // Collections.singletonMap throws on any write, so the load and show below prove the
        // banner only reads the extras.
        closable.setLocalExtra(Collections.<String, Object>singletonMap("scene", "home")); // a host's read-only map
        loadAgain(closable);
        // Removing the first banner leaves the closable one as the only view on screen.
        root.removeAllViews();
        showOnScreen(closable);
        closable.findViewById(R.id.banner_close).performClick();
        assertTrue(closable.findViewById(R.id.closeReasonView).isShown());
        // The back arrow hides the reason view without closing: no closed callback is made and the
        // banner keeps its content child.
        closable.findViewById(R.id.iv_close_reason_back).performClick();
        assertFalse(closable.findViewById(R.id.closeReasonView).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(calls.contains("onBannerAdClosed"));
        assertEquals(1, closable.getChildCount());
    }

    @Test
    public void detachingAShownBannerClearsItsContextWhenTheSettingSaysSo() {
        BannerAd banner = load("1901", false);
        showOnScreen(banner);
        // The check waits for the banner setting with detachAction 1, which is the case this test
        // covers.
        SdkTestHost.await(() -> AdTypeSettingHolder.INSTANCE.getBannerSetting().detachAction == 1);
        // The component showing the banner is read back from the tag of its
        // VisibilityTrackingView.
        BannerBaseComponent component = (BannerBaseComponent) ((VisibilityTrackingView) banner.getChildAt(0)).getDravivanTag();
        assertFalse(component.context.values.isEmpty());
        // Removing the banner from its parent empties the component's context values.
        root.removeView(banner);
        assertTrue(component.context.values.isEmpty());
    }

    @Test
    public void destroyEndsTheShownBannerAndTheSdkManagerHandlerHandsOverItsViewUntilReleased() {
        BannerAd banner = load("1901", false);
        showOnScreen(banner);
        banner.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());

        // createDravivanBannerAd returns the same object for an id until releaseDravivanBannerAd,
        // which also clears its callbacks.
        DravivanBannerAd ad = DravivanSDKManager.createDravivanBannerAd("1902");
        assertSame(ad, DravivanSDKManager.createDravivanBannerAd("1902"));
        AtomicReference<View> view = new AtomicReference<>();
        // the host's callback: only the view of a load matters here
        ad.setAdCallbacks((AdCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AdCallbacks.class},
                (proxy, method, args) -> {
                    // Only the two-argument onAdComplete carries the loaded view; every other
                    // callback method is answered with null.
                    if (method.getName().equals("onAdComplete") && args.length == 2) {
                        view.set((View) args[1]);
                    }
                    return null;
                }));
        ad.load(null);
        SdkTestHost.await(() -> view.get() != null);
        assertTrue(view.get() instanceof VisibilityTrackingView);
        DravivanSDKManager.releaseDravivanBannerAd("1902");
        assertNull(ad.callbacks);
        assertNotSame(ad, DravivanSDKManager.createDravivanBannerAd("1902"));
    }
}
