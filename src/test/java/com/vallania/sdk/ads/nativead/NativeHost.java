package com.vallania.sdk.ads.nativead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.callbacks.NativeAdCallback;
import com.vallania.sdk.flow.components.nativead.NativeAdResult;
import com.vallania.sdk.flow.model.ComponentError;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Does the host app's part of a native ad for the tests and the example: loads a placement through
 * NativeAd, lays out a container with a media view and a button in a visible activity, and
 * registers them with itself as the video's lifecycle callbacks. Its callbacks record what the SDK
 * calls; the media player plays a video for the time it is told.
 */
public final class NativeHost implements NativeAdCallback, VideoLifecycleCallbacks {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final NativeAd ad;
    public volatile DravivanIds ids;
    public volatile NativeAdResult result;
    public volatile ComponentError error;
    public FrameLayout container;
    public MediaView mediaView;
    public Button button;

    /** Loads the placement and waits for the callback. */
    public NativeHost(String unitId) {
        ad = new NativeAd(unitId, this);
        ad.load();
        SdkTestHost.await(() -> !calls.isEmpty());
    }

    /**
     * Lays out the button and, unless mediaViewTop is negative, a 300x200 media view that many pixels
     * from the top of the 470 pixel high screen.
     */
    public NativeHost layOut(int mediaViewTop) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        if (mediaViewTop >= 0) {
            mediaView = new MediaView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
            params.topMargin = mediaViewTop;
            container.addView(mediaView, params);
        }
        button = new Button(activity);
        button.setText(result == null ? "" : result.getCtaText());
        container.addView(button, new FrameLayout.LayoutParams(300, 60));
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public NativeHost register() {
        ad.getMediaContent().getVideoController().setVideoLifecycleCallbacks(this);
        ad.registerView(result, container, mediaView, Collections.singletonList(button));
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The media player will play the video of the URL for ms, its first frame shown at once. */
    public static void videoLasts(String videoUrl, int ms) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), info);
    }

    /** Lets the video play on, 100 ms at a step, until the condition holds (ten seconds at most). */
    public static void playUntil(BooleanSupplier condition) {
        SdkTestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Override
    public void onAdComplete(DravivanIds ids, NativeAdResult result) {
        this.ids = ids;
        this.result = result;
        calls.add("onAdComplete");
    }

    @Override
    public void onAdComplete(DravivanIds ids) {
        calls.add("onAdComplete(ids)");
    }

    @Override
    public void onAdError(DravivanIds ids, ComponentError error) {
        this.error = error;
        calls.add("onAdError " + error.errorCode);
    }

    @Override
    public void onShowError(DravivanIds ids, ComponentError error) {
        this.error = error;
        calls.add("onShowError " + error.errorCode);
    }

    @Override
    public void onAdShow(DravivanIds ids) {
        calls.add("onAdShow");
    }

    @Override
    public void onAdClick(DravivanIds ids) {
        calls.add("onAdClick");
    }

    @Override
    public void onAdClose(DravivanIds ids) {
        calls.add("onAdClose");
    }

    @Override
    public void onVideoStart() {
        calls.add("onVideoStart");
    }

    @Override
    public void onVideoPlay() {
        calls.add("onVideoPlay");
    }

    @Override
    public void onVideoPause() {
        calls.add("onVideoPause");
    }

    @Override
    public void onVideoEnd() {
        calls.add("onVideoEnd");
    }

    @Override
    public void onVideoMute(boolean muted) {
        calls.add("onVideoMute " + muted);
    }
}
