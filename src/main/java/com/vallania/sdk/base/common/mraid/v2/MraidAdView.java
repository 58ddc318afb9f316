/*
 * Builds its views lazily: createWebView makes one root FrameLayout and one MraidWebView, wires
 * them into the controller and manager, and wraps the web view in the default MraidAd page; later
 * calls reuse them. load reads the cached HTML, Base64-encodes it and hands it to the manager.
 * Every outcome comes back through onEvent, which maps event types onto the callback held in
 * bannerHolder. loaded and finished track the lifecycle: fail reports only the first error, and
 * isImpressionReady needs a load with no failure.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.banner.BannerCallback;
import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.v2.event.ComponentErrorEvent;
import com.vallania.sdk.base.common.mraid.v2.event.MraidEvent;
import com.vallania.sdk.base.common.mraid.v2.event.PlayEvent;
import com.vallania.sdk.base.common.mraid.v2.event.RenderProcessGoneEvent;
import com.vallania.sdk.base.common.mraid.v2.event.ShowEvent;
import com.vallania.sdk.base.common.mraid.v2.event.SizeChangeEvent;
import com.vallania.sdk.base.common.mraid.v2.event.StoreEvent;
import com.vallania.sdk.base.common.mraid.v2.event.UrlEvent;
import com.vallania.sdk.base.common.util.UrlLauncher;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.common.webview.AdWebViewClient;
import com.vallania.sdk.flow.model.ComponentError;

import java.nio.file.Files;

/**
 * An MRAID ad in a web view. Its page is the ad's downloaded HTML, loaded by MraidWebViewManager
 * with the SDK's mraid.js; what the page and its bridge do reaches the callback:
 * <ul>
 * <li>the page ready: onClose (the ad has loaded), then onReady (it shows); its end: onMessage;</li>
 * <li>a click (a link the page opens, mraid.open outside the ad): onScript(url); the in-app
 * browser opened over the ad: onClick;</li>
 * <li>expand and its end: onExpand, onCollapse; a remote mraid.js asked for: onShow;</li>
 * <li>load errors: onFinish (resource), onDone (HTTP), onError (SSL), then for the main frame
 * onFailureWithFlag 40000; timeout 40002; a gone renderer onRenderGone; mraid.close in the
 * default state and mraid.unload: onFailureWithFlag 40004, on which the ad closes.</li>
 * </ul>
 */
public class MraidAdView implements AdViewHost, MraidEventListener {
    public final MraidAdConfig config;
    public final BannerHolder bannerHolder = new BannerHolder();
    public final MraidWebViewManager manager;
    public final MraidController controller;
    public FrameLayout rootView;
    public MraidAd page;
    public boolean loaded;
    public boolean finished;

    public MraidAdView(MraidAdConfig config) {
        this.config = config;
        // The manager is built first because the controller takes it; both share this view as
        // listener and use the same config.
        this.manager = new MraidWebViewManager(this, config.context, config, bannerHolder, new MraidStateHolder());
        this.controller = new MraidController(config, this, manager);
    }

    /** Whether the page's own mraid.js request is answered with the SDK's script. */
    protected boolean inlineMraid() {
        return false;
    }

    @Override
    public void init() {
        createWebView();
    }

    @Override
    public void createWebView() {
        // This guard lets load call createWebView without replacing a page already shown.
        if (page != null) {
            return;
        }
        // Placement is decided here rather than when the config is built, so an isInterstitial
        // flag set after the config was created still counts.
        config.placementType = config.isInterstitial ? MraidAdConfig.PLACEMENT_INTERSTITIAL : MraidAdConfig.PLACEMENT_INLINE;
        rootView = new FrameLayout(config.context);
        controller.rootView = rootView;
        controller.viewHolder.container = rootView;
        MraidWebView webView = new MraidWebView(config.context, inlineMraid());
        webView.setHandler(manager.eventDispatcher);
        manager.mainWebView = webView;
        page = controller.defaultPage = new MraidAd(controller, webView);
        controller.showPage(page);
    }

    /** Loads the ad's page (downloaded with the ad) under its own URL. */
    @Override
    public void load(String url) {
        createWebView();
        try {
            // The page must already be in the file cache. A miss, a read error or a loadPage
            // failure becomes component error 40000 through onEvent.
            if (!FileCache.isCached(url)) {
                throw new IllegalStateException("ad page not downloaded: " + url);
            }
            byte[] html = Files.readAllBytes(FileCache.getCacheFile(url).toPath());
            manager.loadPage(url, Base64.encodeToString(html, Base64.NO_WRAP), page);
        } catch (Exception e) {
            onEvent(new ComponentErrorEvent(new ComponentError(40000, String.valueOf(e.getMessage()))));
        }
    }

    @Override
    public void onEvent(MraidEvent event) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidAdView event " + event.getClass().getSimpleName());
        BannerCallback callback = bannerHolder.callback;
        switch (event.type()) {
            case 1:
                PlayEvent finishedPage = (PlayEvent) event;
                controller.onPageLoaded(finishedPage.autoPlay ? controller.expandedPage : page);
                // With autoPlay, the expanded page goes to the controller and the callback hears
                // nothing; otherwise the default page goes and onMessage gets the page URL.
                if (callback != null && !finishedPage.autoPlay) {
                    callback.onMessage(finishedPage.url);
                }
                break;
            case 2:
                onWebViewError((RenderProcessGoneEvent) event, callback);
                break;
            case 3:
                // loaded is set before the callbacks, so any failure reported later carries loaded
                // as true.
                loaded = true;
                if (callback != null) {
                    callback.onClose();
                    callback.onReady();
                }
                break;
            case 6:
                fail(((ComponentErrorEvent) event).error);
                break;
            case 7:
                // Only value 1 counts as the browser opening; the 0 that InternalBrowserCallback
                // sends on dismissal is ignored here.
                if (callback != null && ((SizeChangeEvent) event).value == 1) {
                    callback.onClick();
                }
                break;
            case 8:
                String video = ((UrlEvent) event).url;
                UrlLauncher.startActivity(config.context, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video), "video/*"),
                        "no player for " + video);
                break;
            case 9:
            // An event of type 9 or 14 must be a StoreEvent or a ShowEvent; anything else is cast
            // to ShowEvent.
            case 14:
                if (callback != null) {
                    callback.onScript(event instanceof StoreEvent ? ((StoreEvent) event).url : ((ShowEvent) event).url);
                }
                break;
            case 10:
                // Only callbacks that implement BannerEventCallback hear about an expand.
                if (callback instanceof BannerEventCallback) {
                    ((BannerEventCallback) callback).onExpand();
                }
                break;
            case 11:
                page.webView.evaluateJsSafely("mraid.setViewable(true);");
                break;
            case 12:
                if (callback != null) {
                    callback.onShow();
                }
                break;
            case 13:
                // Type 13 ends the ad as failed with code 40004.
                fail(new ComponentError(40004, "ad call close"));
                break;
            default:
                break;
        }
    }

    void onWebViewError(RenderProcessGoneEvent error, BannerCallback callback) {
        // type, detail, code, description, main frame, url
        if (error.viewId == 5) {
            finished = true;
            if (callback != null) {
                callback.onRenderGone(error.detail, loaded);
            }
            return;
        }
        // viewId 4 is the load timeout, reported as 40002.
        if (error.viewId == 4) {
            fail(new ComponentError(40002));
            return;
        }
        // Other errors go to AdWebViewClient.report; only when crashed is true does the ad also
        // fail, with 40000 and the event's reason.
        AdWebViewClient.report(callback, error.viewId, error.crashed, error.priority, error.reason, error.message);
        if (error.crashed) {
            fail(new ComponentError(40000, error.reason));
        }
    }

    void fail(ComponentError error) {
        // Only the first failure reaches the callback, and finished stays true, so
        // isImpressionReady stays false from then on.
        if (!finished) {
            finished = true;
            BannerCallback callback = bannerHolder.callback;
            if (callback != null) {
                callback.onFailureWithFlag(error, loaded);
            }
        }
    }

    /** A resized or expanded ad is back in its place. */
    public void onClosed() {
        if (bannerHolder.callback instanceof BannerEventCallback) {
            ((BannerEventCallback) bannerHolder.callback).onCollapse();
        }
    }

    @Override
    public Activity getActivity() {
        // Walks from the root view up through its parents, unwrapping each view's context through
        // its ContextWrapper base contexts until an Activity appears. Returns null if the root was
        // never created or no context in the chain is an Activity.
        for (View view = rootView; view != null; ) {
            for (Context context = view.getContext(); context instanceof ContextWrapper;
                 context = ((ContextWrapper) context).getBaseContext()) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    @Override
    public Context getContext() {
        return config.context;
    }

    @Override
    public View getAdView() {
        return rootView;
    }

    @Override
    public WebView getWebView() {
        return manager.mainWebView;
    }

    @Override
    public void setAdWebViewListener(BannerCallback callback) {
        bannerHolder.callback = callback;
    }

    @Override
    public void pause() {
        manager.pauseWebViews();
    }

    @Override
    public void resume() {
        manager.resumeWebViews();
    }

    @Override
    public void destroy() {
        // Marks the shared state destroyed first, then resets the layout, destroys the secondary
        // web view before the main one, and drops the callback so no later event reaches the host.
        manager.stateHolder.destroyed = true;
        controller.layoutManager.reset();
        manager.destroySecondaryWebView();
        manager.destroyMainWebView();
        bannerHolder.callback = null;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isImpressionReady() {
        // True only between the ready event and the first failure or render loss.
        return loaded && !finished;
    }

    @Override
    public int getRequestedOrientation() {
        return controller.orientationHolder.requestedOrientation;
    }
}
