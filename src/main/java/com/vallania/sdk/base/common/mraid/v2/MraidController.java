/*
 * Drives one MRAID ad. The bridge calls close and expand, page loading and orientation updates all
 * read or change the shared state field, and each state change can be sent to the page as an
 * mraid.setState script. Placing the frame over the window goes through the MraidLayoutManager
 * built here with this controller, and the close region that manager adds calls back into close
 * with currentAd. expand with a url builds a second web view and page (expandedPage); when that
 * page loads, onPageLoaded treats it as expanded rather than default and raises no ReadyEvent.
 * Closing an expanded or resized ad is posted as a task instead of run inline.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.mraid.v2.event.CloseEvent;
import com.vallania.sdk.base.common.mraid.v2.event.ExpandEvent;
import com.vallania.sdk.base.common.mraid.v2.event.ReadyEvent;

import org.json.JSONObject;

/**
 * Runs the MRAID calls of an ad's pages (MraidAd, the page's bridge) on the main thread, as tasks:
 * close, open, expand (in place or with a second page), resize, orientation, unload. It keeps the
 * ad's MRAID state and tells it to the page.
 */
public final class MraidController {
    /**
     * State codes. Each code is an index into STATES, so setState must only get 0 to 4, and the
     * order of both lists has to match.
     */
    public static final int LOADING = 0;
    public static final int HIDDEN = 1;
    public static final int DEFAULT = 2;
    public static final int EXPANDED = 3;
    public static final int RESIZED = 4;
    static final String[] STATES = {"loading", "hidden", "default", "expanded", "resized"};

    public final MraidAdConfig adConfig;
    public final MraidAdView listener;
    public final MraidWebViewManager manager;
    public final MraidStateHolder viewState;
    public final MraidViewHolder viewHolder = new MraidViewHolder();
    public final MraidLayoutManager layoutManager;
    public final OrientationHolder orientationHolder = new OrientationHolder();
    public View rootView;
    public MraidAd currentAd;
    public MraidAd defaultPage;
    public MraidAd expandedPage;
    public MraidAd twoPartController;
    public MraidWebView twoPartWebView;
    /**
     * Starts as LOADING. In that state close does nothing and expand refuses; onPageLoaded moves
     * it to DEFAULT or EXPANDED.
     */
    public int state = LOADING;

    public MraidController(MraidAdConfig adConfig, MraidAdView listener, MraidWebViewManager manager) {
        this.adConfig = adConfig;
        this.listener = listener;
        this.manager = manager;
        this.viewState = manager.stateHolder;
        // Built last, after listener and viewHolder are set, because the layout manager copies
        // both from this controller in its constructor.
        this.layoutManager = new MraidLayoutManager(this);
    }

    /**
     * Every task goes to the shared callback executor; close uses this for MraidCloseTask instead
     * of running it inline.
     */
    public void post(Runnable task) {
        AdTaskExecutor.callbackExecutor.execute(task);
    }

    public void setState(MraidAd ad, int state, boolean notify) {
        // The state is recorded even when the page is not told or is released, so close and expand
        // see it either way. For example, EXPANDED with notify sends mraid.setState('expanded');
        // to the page.
        this.state = state;
        if (notify && ad != null && !ad.isReleased()) {
            ad.webView.evaluateJsSafely("mraid.setState('" + STATES[state] + "');");
        }
    }

    public void showPage(MraidAd page) {
        // currentAd is set before rendering, because the layout manager's close region closes
        // whichever page is current.
        currentAd = page;
        new RenderTask(this, page).run();
    }

    /** A page finished loading: it learns where it is shown, its state, and that MRAID is ready. */
    public void onPageLoaded(MraidAd page) {
        if (page == null || page.isReleased()) {
            return;
        }
        // This is the second page of a two-part expansion; PageSelectTask runs with true here and
        // with false from restoreLayout.
        if (page == expandedPage) {
            new PageSelectTask(this, true).run();
        }
        DisplayMetrics metrics = listener.getContext().getResources().getDisplayMetrics();
        // Screen size in dp, rounded. For example, 1080 px at density 2.75 gives 392.7, so 393,
        // and 2340 px gives 851; size becomes "393,851".
        int width = Math.round(metrics.widthPixels / metrics.density);
        int height = Math.round(metrics.heightPixels / metrics.density);
        String size = width + "," + height;
        // Every value describes the full screen: screen size, max size, default and current
        // position are all the same size at 0,0.
        page.webView.evaluateJsSafely("mraid.setPlacementType('"
                + (adConfig.placementType == MraidAdConfig.PLACEMENT_INTERSTITIAL ? "interstitial" : "inline") + "');"
                + "mraid.setScreenSize(" + size + ");mraid.setMaxSize(" + size + ");"
                + "mraid.setDefaultPosition(0,0," + size + ");mraid.setCurrentPosition(0,0," + size + ");");
        // State is sent before fireReadyEvent, so the page's ready handler already sees default or
        // expanded.
        setState(page, page == expandedPage ? EXPANDED : DEFAULT, true);
        page.webView.evaluateJsSafely("mraid.fireReadyEvent();");
        // Only the ad's own page raises ReadyEvent; the expanded second page loading later does
        // not raise it again.
        if (page != expandedPage) {
            listener.onEvent(new ReadyEvent());
        }
    }

    /** mraid.close: a resized or expanded ad goes back to its place, else the ad is closed. */
    public void close(MraidAd ad) {
        // Resized or expanded: MraidCloseTask, posted to the executor, undoes the layout. In
        // LOADING or HIDDEN nothing happens, so a second close after hiding is ignored.
        if (state == EXPANDED || state == RESIZED) {
            post(new MraidCloseTask(this));
        } else if (state == DEFAULT) {
            // In the default state the page is told it is hidden, and the listener gets one
            // CloseEvent.
            setState(ad, HIDDEN, true);
            listener.onEvent(new CloseEvent());
        }
    }

    /** mraid.expand: the ad over the whole window; with a url, that page in place of the ad's. */
    public void expand(MraidAd ad, String url) {
        Activity activity = listener.getActivity();
        // Refused for interstitials, without an activity, before a frame has been rendered, and in
        // any state other than DEFAULT or RESIZED (so while loading, hidden or already expanded).
        // The page gets an mraid error naming expand.
        if (adConfig.placementType == MraidAdConfig.PLACEMENT_INTERSTITIAL || activity == null
                || (state != DEFAULT && state != RESIZED) || viewHolder.webView == null) {
            ad.fireError("expand is not possible now", "expand");
            return;
        }
        // With a url, a second web view that shares the manager's event dispatcher gets its own
        // MraidAd bridge and becomes expandedPage. twoPartExpanded is set, and the url is loaded.
        if (!TextUtils.isEmpty(url)) {
            MraidWebView second = new MraidWebView(activity, ad.webView.inlineMraid);
            second.setHandler(manager.eventDispatcher);
            manager.secondaryWebView = second;
            twoPartWebView = second;
            expandedPage = twoPartController = new MraidAd(this, second);
            second.listener = expandedPage;
            second.addJavascriptInterface(expandedPage, "MASTMRAIDWebView");
            viewState.twoPartExpanded = true;
            second.loadUrl(url);
        }
        // From DEFAULT there is no frame over the window yet, so one is made on the decor view;
        // from RESIZED the existing one is reused. -1 is MATCH_PARENT, so the frame fills the
        // window at offset 0,0.
        if (layoutManager.resizeContainer == null) {
            layoutManager.attachAndResize((ViewGroup) activity.getWindow().getDecorView(), viewHolder.webView, 0, 0, -1, -1, 0, 0);
        } else {
            layoutManager.resize(viewHolder.webView, 0, 0, -1, -1, 0, 0);
        }
        setState(ad, EXPANDED, true);
        // The close region is a square of ad.dp(50) px at the top right. For example, if that
        // gives 150 on a 1080 px wide screen, the region is (930,0)-(1080,150).
        int size = ad.dp(50);
        layoutManager.updateCloseRegion(activity, viewState.twoPartExpanded,
                new Rect(activity.getResources().getDisplayMetrics().widthPixels - size, 0,
                        activity.getResources().getDisplayMetrics().widthPixels, size));
        // The listener hears of the expansion only after the state and layout are both updated.
        listener.onEvent(new ExpandEvent());
    }

    /**
     * The orientation a full-screen ad asks for (mraid.setOrientationProperties), set on its
     * activity; getOrientation and isLocked are what the page is told.
     */
    public final class OrientationHolder {
        /**
         * UNSPECIFIED until update runs, so isLocked starts out false.
         */
        public int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        public String orientation = "portrait";

        public void update(Activity activity, MraidAd page) {
            // Without an activity, the current orientation is taken as portrait.
            int current = activity == null ? Configuration.ORIENTATION_PORTRAIT
                    : activity.getResources().getConfiguration().orientation;
            // forceOrientation comes first. Next, if changes are not allowed, the lock is whatever
            // orientation the device is in now. Otherwise there is no lock.
            if ("portrait".equals(page.forceOrientation)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if ("landscape".equals(page.forceOrientation)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (!page.allowOrientationChange) {
                requestedOrientation = current == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            // This is what the page is told. For example, locked portrait on a device held
            // landscape reports portrait, while an unlocked ad reports the device's own
            // orientation.
            boolean landscape = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && current == Configuration.ORIENTATION_LANDSCAPE);
            orientation = landscape ? "landscape" : "portrait";
            // The request is applied to the activity only for an interstitial or while expanded;
            // an inline ad in its place only records it.
            if (activity != null && (adConfig.placementType == MraidAdConfig.PLACEMENT_INTERSTITIAL || state == EXPANDED)) {
                activity.setRequestedOrientation(requestedOrientation);
            }
        }

        public String getOrientation() {
            return orientation;
        }

        public boolean isLocked() {
            // True for a forced orientation and for a lock to the current one.
            return requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /**
     * Makes a quoted, escaped string literal for the scripts sent to the page; null is quoted as
     * an empty string.
     */
    static String quote(String text) {
        return JSONObject.quote(text == null ? "" : text);
    }
}
