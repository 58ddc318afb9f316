package com.vallania.sdk.base.common.mraid.v2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.mraid.InternalBrowserDialog;

/**
 * Places an MRAID ad's web view: in the ad view's container, or, resized or expanded, in a frame
 * over the activity's window with a close region the SDK owns; and holds the in-app browser
 * dialog opened over the ad.
 */
public final class MraidLayoutManager {
    public final MraidController controller;
    public final MraidEventListener listener;
    public final MraidViewHolder webViewHolder;
    public FrameLayout resizeContainer;
    public View closeRegion;
    public InternalBrowserDialog browserDialog;

    public MraidLayoutManager(MraidController controller) {
        this.controller = controller;
        this.listener = controller.listener;
        this.webViewHolder = controller.viewHolder;
    }

    static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Shows the web view in the frame, and the frame in the container unless it is resized. */
    public void render(Context context, ViewGroup container, WebView webView) {
        MraidProxyWebView frame = webViewHolder.webView;
        if (frame == null) {
            frame = webViewHolder.webView = new MraidProxyWebView(context);
        }
        if (webView.getParent() != frame) {
            detach(webView);
            frame.removeAllViews();
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        }
        if (resizeContainer == null && container != null && frame.getParent() != container) {
            detach(frame);
            container.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /** Moves the frame over the anchor (the window's decor view) at the given place and size in px. */
    public void attachAndResize(ViewGroup anchor, MraidProxyWebView view, int offsetX, int offsetY, int width,
                                int height, int closeX, int closeY) {
        resizeContainer = new FrameLayout(anchor.getContext());
        detach(view);
        resizeContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        anchor.addView(resizeContainer);
        resize(view, offsetX, offsetY, width, height, closeX, closeY);
    }

    /** Moves and sizes the frame; the close region is placed by updateCloseRegion. */
    public void resize(MraidProxyWebView view, int offsetX, int offsetY, int width, int height, int closeX, int closeY) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = offsetX;
        params.topMargin = offsetY;
        resizeContainer.setLayoutParams(params);
    }

    /** The SDK's close region over the resized or expanded ad, at the region (px, in the frame). */
    public void updateCloseRegion(Context context, boolean twoPartExpanded, Rect region) {
        if (resizeContainer == null || region == null) {
            return;
        }
        if (closeRegion == null) {
            closeRegion = new View(context);
            closeRegion.setOnClickListener(v -> controller.close(controller.currentAd));
            resizeContainer.addView(closeRegion);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(region.width(), region.height());
        params.leftMargin = region.left;
        params.topMargin = region.top;
        closeRegion.setLayoutParams(params);
        closeRegion.bringToFront();
    }

    /** Puts the frame back in the container; after a two-part expansion the ad's own page again. */
    public void restoreLayout(boolean twoPartExpanded) {
        if (resizeContainer != null) {
            detach(resizeContainer);
            resizeContainer.removeAllViews();
            resizeContainer = null;
            closeRegion = null;
        }
        MraidProxyWebView frame = webViewHolder.webView;
        if (frame != null && webViewHolder.container != null && frame.getParent() != webViewHolder.container) {
            detach(frame);
            webViewHolder.container.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        }
        if (twoPartExpanded) {
            new PageSelectTask(controller, false).run();
        }
    }

    public void reset() {
        restoreLayout(false);
        if (browserDialog != null) {
            browserDialog.dismiss();
        }
    }
}
