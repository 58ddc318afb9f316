package com.vallania.sdk.flow.components;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener;
import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.dravivan.sdk.ad.video.RewardedVideoListener;
import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.flow.context.ComponentContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does the host's and the device's part of a full-screen show for the tests and the example: the
 * host's listeners record their callbacks, the media player plays the ad's cached video for the
 * time it is told, the AdActivity the show starts is built, time passes, the user taps views, web
 * views report their page loaded, and a finished activity is destroyed.
 */
public final class ShowHost {

    public final ActivityController<AdActivity> controller;
    public final AdActivity activity;

    ShowHost(ActivityController<AdActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Listens to the rewarded placement: the callbacks the host gets, by name, with their error code or reward. */
    public static List<String> listenRewarded(String unitId) {
        List<String> calls = new CopyOnWriteArrayList<>();
        RewardedVideoAd.setAdListener(unitId, new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String id) {
                calls.add("onRewardedVideoAdLoadSuccess");
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String id, Error error) {
                calls.add("onRewardedVideoAdLoadFailed " + error.getErrorCode());
            }

            @Override
            public void onRewardedVideoAdShowed(String id) {
                calls.add("onRewardedVideoAdShowed");
            }

            @Override
            public void onRewardedVideoAdStarted(DravivanIds ids) {
                calls.add("onRewardedVideoAdStarted");
            }

            @Override
            public void onRewardedVideoAdShowFailed(String id, Error error) {
                calls.add("onRewardedVideoAdShowFailed " + error.getErrorCode());
            }

            @Override
            public void onRewardedVideoAdClicked(String id) {
                calls.add("onRewardedVideoAdClicked");
            }

            @Override
            public void onRewardedVideoAdCompleted(String id) {
                calls.add("onRewardedVideoAdCompleted");
            }

            @Override
            public void onRewardedEndCardShow(DravivanIds ids) {
                calls.add("onRewardedEndCardShow");
            }

            @Override
            public void onRewardedAdSkip(String id) {
                calls.add("onRewardedAdSkip");
            }

            @Override
            public void onRewardedVideoAdRewarded(DravivanIds ids, DravivanRewardInfo info) {
                calls.add("onRewardedVideoAdRewarded(" + info.getRewardName() + ", " + info.getRewardAmount() + ")");
            }

            @Override
            public void onRewardedVideoAdClosed(String id) {
                calls.add("onRewardedVideoAdClosed");
            }
        });
        return calls;
    }

    /** Listens to the interstitial placement: the callbacks the host gets, by name, with their error code. */
    public static List<String> listenInterstitial(String unitId) {
        List<String> calls = new CopyOnWriteArrayList<>();
        InterstitialAd.setAdListener(unitId, new InterstitialAdListener() {
            @Override
            public void onAdLoadSuccess(String id) {
                calls.add("onAdLoadSuccess");
            }

            @Override
            public void onAdLoadFailed(String id, Error error) {
                calls.add("onAdLoadFailed " + error.getErrorCode());
            }

            @Override
            public void onAdDisplayed(String id) {
                calls.add("onAdDisplayed");
            }

            @Override
            public void onAdDisplayFailed(String id, Error error) {
                calls.add("onAdDisplayFailed " + error.getErrorCode());
            }

            @Override
            public void onAdClicked(String id) {
                calls.add("onAdClicked");
            }

            @Override
            public void onAdSkip(String id) {
                calls.add("onAdSkip");
            }

            @Override
            public void onEndCardShow(String id) {
                calls.add("onEndCardShow");
            }

            @Override
            public void onAdClosed(String id) {
                calls.add("onAdClosed");
            }
        });
        return calls;
    }

    /** Loads the rewarded placement; the calls after its load callback, which must be a success. */
    public static List<String> loadRewarded(String unitId) {
        List<String> calls = listenRewarded(unitId);
        RewardedVideoAd.loadAd(unitId);
        return loaded(calls, "onRewardedVideoAdLoadSuccess");
    }

    /** Loads the interstitial placement; the calls after its load callback, which must be a success. */
    public static List<String> loadInterstitial(String unitId) {
        List<String> calls = listenInterstitial(unitId);
        InterstitialAd.loadAd(unitId);
        return loaded(calls, "onAdLoadSuccess");
    }

    static List<String> loaded(List<String> calls, String success) {
        SdkTestHost.await(() -> !calls.isEmpty());
        if (!success.equals(calls.remove(0))) {
            throw new AssertionError("load failed");
        }
        return calls;
    }

    /** The media player will play the cached video of the URL for ms, its first frame shown at once. */
    public static void videoLasts(String videoUrl, int ms) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileCache.getCacheFile(videoUrl).getAbsolutePath()), info);
    }

    /** Builds the AdActivity the show started, once it has started it, and waits for its scene (a video: till it starts). */
    public static ShowHost open() {
        AtomicReference<Intent> started = new AtomicReference<>();
        SdkTestHost.await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AdActivity.class.getName())) {
                started.set(intent);
            }
            return started.get() != null;
        });
        ShowHost host = new ShowHost(Robolectric.buildActivity(AdActivity.class, started.get()).setup());
        // the player prepares in the background; the video's time runs once it has started (a hybrid
        // ad's page plays its video itself)
        SdkTestHost.await(() -> host.activity.activeComponent != null && (!(host.activity.activeComponent instanceof TemplatePlayComponent)
                || ((TemplatePlayComponent) host.activity.activeComponent).videoPresenter.videoView != null
                || ((TemplatePlayComponent) host.activity.activeComponent).videoPresenter.webOnly));
        return host;
    }

    /** Lets ms of the show pass, in steps of 100 ms, the background work of each step done. */
    public void play(int ms) {
        for (int t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : 100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown view with the id, once the show has it. */
    public View view(int id) {
        SdkTestHost.await(() -> find(id) != null);
        return find(id);
    }

    View find(int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /** The user taps the middle of the shown view with the id. */
    public void tap(int id) {
        tap(view(id));
    }

    public void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        play(0);
    }

    /** The user taps the view with the id in the dialog shown over the ad. */
    public void tapInDialog(int id) {
        SdkTestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The web view of the companion's end card, which loads while the video plays, reports its page loaded. */
    public void companionPageLoaded() {
        ComponentContext context = ((TemplatePlayComponent) activity.activeComponent).videoPresenter.context;
        WebView webView = ((AdViewHost) context.get("companion_web_view")).getWebView();
        webView.getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        play(0);
    }

    /** The ad finished its activity: the device destroys it. */
    public void destroyWhenFinished() {
        SdkTestHost.await(activity::isFinishing);
        controller.pause().stop().destroy();
        play(0);
    }
}
