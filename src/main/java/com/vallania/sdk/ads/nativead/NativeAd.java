package com.vallania.sdk.ads.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.NativeAdController;
import com.vallania.sdk.callbacks.NativeAdCallback;
import com.vallania.sdk.flow.components.NativeBaseComponent;
import com.vallania.sdk.flow.components.helper.ViewVisibilityTracker;
import com.vallania.sdk.flow.components.nativead.NativeAdResult;
import com.vallania.sdk.flow.components.nativead.NativeViewBundle;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.List;

/**
 * The native ad of one placement. The host loads it, gets its texts and image URLs in
 * NativeAdCallback.onAdComplete, and registers its own views for it: the ad shows in the media
 * view once the views are visible enough, and a click on a clickable view is a click on the ad.
 */
public final class NativeAd {
    public final NativeAdController controller;
    public final MediaContent mediaContent = new MediaContent();
    public volatile ComponentContext context;

    public NativeAd(String placementId, NativeAdCallback callback) {
        controller = new NativeAdController(placementId);
        controller.listener = callback;
    }

    public void load() {
        controller.needCall = true;
        controller.load(null, null, false);
    }

    /** Registers the host's views for a loaded ad. */
    public void registerView(NativeAdResult result, ViewGroup container, MediaView mediaView, List<View> clickableViews) {
        context = result.context;
        context.put("native_ad", this);
        context.put("native_media_view", mediaView);
        context.put("native_clickable_views", clickableViews);
        result.controller.startViewVisibleCheck(context, new NativeViewBundle(container, mediaView, clickableViews));
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /** Stops waiting for the views and takes the shown ad out of them. */
    public void destroy() {
        ComponentContext ctx = context;
        context = null;
        if (ctx == null) {
            return;
        }
        Object tracker = ctx.remove("native_visible_tracker");
        if (tracker instanceof ViewVisibilityTracker) {
            ((ViewVisibilityTracker) tracker).stop();
        }
        Object component = ctx.remove("native_component");
        if (component instanceof NativeBaseComponent) {
            Object from = ctx.get("native_destroy_type");
            ((NativeBaseComponent) component).destroy(from instanceof String ? (String) from : "dev");
        }
    }

    public static final class MediaContent {
        public final VideoController videoController = new VideoController();

        public VideoController getVideoController() {
            return videoController;
        }
    }

    public static final class VideoController {
        public volatile VideoLifecycleCallbacks videoLifecycleCallbacks;

        public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
            return videoLifecycleCallbacks;
        }

        public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
            videoLifecycleCallbacks = callbacks;
        }
    }
}
