package com.vallania.sdk.flow.components;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.download.FileCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does the device's part of a full-screen show for the tests and the example: the media player
 * plays the ad's cached video for the time it is told, the AdActivity the show starts is built,
 * time passes, the user taps views, and a finished activity is destroyed.
 */
public final class ShowHost {

    public final ActivityController<AdActivity> controller;
    public final AdActivity activity;

    ShowHost(ActivityController<AdActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The media player will play the cached video of the URL for ms, its first frame shown at once. */
    public static void videoLasts(String videoUrl, int ms) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileCache.getCacheFile(videoUrl).getAbsolutePath()), info);
    }

    /** Builds the AdActivity the show started, once it has started it. */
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
        host.play(0);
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

    /** The ad finished its activity: the device destroys it. */
    public void destroyWhenFinished() {
        SdkTestHost.await(activity::isFinishing);
        controller.pause().stop().destroy();
        play(0);
    }
}
