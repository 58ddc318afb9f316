/*
 * Runs one Robolectric-hosted activity through a single test method and uses it to exercise three
 * groups of library code in turn: an action sheet of menu items, the XML, view, thread and video
 * utilities, and the video player's closures, handlers, web view client and small state objects.
 * Each result is printed to standard output. main passes the nested Host class to ExampleApp.run.
 * Host.run builds the activity and one FrameLayout container that all three steps share, so views
 * an earlier step adds stay in it for later steps. Work posted to the main looper runs when the
 * code idles the shadow looper.
 */
package com.vallania.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.HostActionSheet;
import com.my.target.MenuAdapter;
import com.my.target.Presenter;
import com.my.target.common.menu.MenuAction;
import com.renlarix.sdk.concurrency.Schedulers;
import com.renlarix.sdk.exception.SuccessResult;
import com.renlarix.sdk.logging.DeviceLogBridge;
import com.renlarix.sdk.logging.LogLevel;
import com.renlarix.sdk.rx.Flow;
import com.renlarix.sdk.state.mute.AdMuteStateManager;
import com.renlarix.sdk.storyboard.AdMutedStateUpdate;
import com.renlarix.sdk.storyboard.RegisterOverlayObstruction;
import com.renlarix.sdk.storyboard.StoryboardAdRenderer;
import com.renlarix.sdk.storyboard.UnregisterOverlayObstruction;
import com.renlarix.sdk.telemetry.VideoStreamingEvent;
import com.renlarix.videoplayer.VideoPlayer;
import com.renlarix.videoplayer.VastMacroResolver;
import com.renlarix.videoplayer.VideoPlayerControllerOnIconClickClosure;
import com.renlarix.videoplayer.VideoPlayerControllerOnVideoClickThroughClosure;
import com.renlarix.videoplayer.VideoPlayerControllerSendAdVerificationErrorCustomMacrosClosure;
import com.renlarix.videoplayer.VideoPlayerWebViewClient;
import com.renlarix.videoplayer.CachedVideoDeleter;
import com.renlarix.videoplayer.MainThreadLoadListener;
import com.renlarix.videoplayer.VastDataLoadedHandler;
import com.renlarix.videoplayer.VideoPlayerPlayClosure;
import com.renlarix.videoplayer.WebViewHtmlCollector;
import com.renlarix.videoplayer.SchedulerFlowRelay;
import com.renlarix.videoplayer.model.VastError;
import com.renlarix.videoplayer.model.VastVerificationError;
import com.renlarix.videoplayer.model.VideoSource;
import com.renlarix.videoplayer.tracking.VastEventTracker;
import com.tornerel.tax.util.Constants;
import com.tornerel.tax.util.ThreadUtils;
import com.tornerel.tax.util.VideoUtils;
import com.tornerel.tax.util.ViewUtils;
import com.tornerel.tax.util.XmlUtils;

import org.junit.Test;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import kotlin.Unit;

/**
 * The second example host: Robolectric plays the app that hosts the packages beside the SDK. It
 * opens myTarget's action sheet with two menu items and taps one, calls the tornerel utilities on
 * input it makes, and invokes each renlarix closure and handler on the stand-in video player,
 * printing what comes back.
 * Run: {@code mvn -q -B test-compile exec:java -pl sdk -am
 * -Dexec.mainClass=com.vallania.sdk.example.OtherPackagesExample} at the root.
 */
public final class OtherPackagesExample {

    public static void main(String[] args) {
        // Host is passed as a class rather than instantiated, so that it runs under the
        // RobolectricTestRunner named in its annotation; the activity and shadows exist only
        // inside that runner.
        ExampleApp.run(Host.class);
    }

    /** Not a test for surefire: a nested class without a Test name. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            // setup() takes the activity through create, start and resume, so the content view
            // below is set on a live activity.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            // The order matters because all three steps add views to the same container; the child
            // count printed after the sheet closes is taken before tornerel adds its text view.
            actionSheet(activity, container);
            tornerel(activity, container);
            renlarix(activity, container);
        }

        private void actionSheet(Activity activity, FrameLayout container) {
            // There are two actions, so index 0 is "Hide this ad" and index 1, tapped below, is
            // "Report this ad".
            List<MenuAction> actions = Arrays.asList(new MenuAction("Hide this ad"), new MenuAction("Report this ad"));
            HostActionSheet sheet = new HostActionSheet(activity, actions,
                    action -> System.out.println("action listener: onActionClick " + action.title));
            sheet.attachTo(new Presenter() { }, container);
            // The call-to-action state is printed before any tap so it can be compared with its
            // state after tap(1).
            System.out.println("action sheet: " + sheet.items() + " items, button enabled " + sheet.cta().isEnabled());
            sheet.tap(1);
            System.out.println("tapped item 1: selected '" + sheet.selected().title + "', button '"
                    + sheet.cta().getText() + "' enabled " + sheet.cta().isEnabled());
            MenuAdapter adapter = sheet.menu(actions);
            // A null convertView makes the adapter build a fresh row for position 0, and
            // performClick fires that row's handler, reaching selection through the adapter rather
            // than through tap.
            adapter.getView(0, null, container).performClick();
            sheet.tapClose();
            // The child count after tapClose shows whether closing removed the sheet's views from
            // the container.
            System.out.println("close tapped: container holds " + container.getChildCount() + " views");
        }

        private void tornerel(Activity activity, FrameLayout container) throws Exception {
            // The two MediaFile elements differ in type and width, so filtering on
            // type="video/mp4" has to skip the webm entry (width 320) and return the mp4 one,
            // whose width attribute is 640.
            String xml = "<VAST><Ad id=\"7\"><Impression>https://tracker.example/imp</Impression>"
                    + "<MediaFile type=\"video/webm\" width=\"320\">https://cdn.example/a.webm</MediaFile>"
                    + "<MediaFile type=\"video/mp4\" width=\"640\">https://cdn.example/a.mp4</MediaFile></Ad></VAST>";
            org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // get(0) takes the first node of the filtered list, which here is the single mp4
            // MediaFile.
            System.out.println("XmlUtils: impressions " + XmlUtils.getTextsByTag(document, "Impression")
                    + ", mp4 " + XmlUtils.getTextByTagFiltered(document, "MediaFile", "type", "video/mp4")
                    + ", mp4 width " + XmlUtils.getIntAttribute(
                    XmlUtils.getNodesByTag(document, "MediaFile", "type", "video/mp4").get(0), "width"));

            TextView view = new TextView(activity);
            view.setText("left");
            // Fixed 100 by 100 layout params give the view a definite size, and isViewOnLeft later
            // works from that.
            container.addView(view, new FrameLayout.LayoutParams(100, 100));
            // The view is hidden before runWhenShown is registered, so the callback has to wait
            // for the switch to VISIBLE and the looper idle that follow.
            view.setVisibility(View.GONE);
            ViewUtils.runWhenShown(view, () -> System.out.println("ViewUtils: runWhenShown ran"));
            view.setVisibility(View.VISIBLE);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("ViewUtils: isViewOnLeft " + ViewUtils.isViewOnLeft(view));

            // The latch reaches zero only when the main-thread task has printed its line.
            CountDownLatch done = new CountDownLatch(1);
            ThreadUtils.postToBackground(() -> {
                // The worker's name is captured before the hop to the main thread, so the printed
                // line can contrast the two thread names.
                String worker = Thread.currentThread().getName();
                ThreadUtils.postToMain(() -> {
                    System.out.println("ThreadUtils: task ran on '" + worker + "', result on '" + Thread.currentThread().getName() + "'");
                    done.countDown();
                });
            });
            // The waiting thread is the main thread, so a plain await would leave any task
            // postToMain queued on the main looper unrun; idling every 10 ms lets it run and
            // release the latch.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            File video = new File(activity.getCacheDir(), "clip.mp4");
            // 2048 zero bytes give the file a known size. The shadow retriever answers from
            // metadata registered per path, not from file content.
            Files.write(video.toPath(), new byte[2048]);
            // The three registered values make the expected output 1280x720 with a duration of
            // 15000 ms, given that getVideoInfo reads these keys for this path.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
            VideoUtils.VideoInfo info = VideoUtils.getVideoInfo(video.getPath());
            System.out.println("VideoUtils: " + info.fileSize + " bytes, " + info.width + "x" + info.height + ", " + info.duration + " ms");
            System.out.println("Constants: blanked string '" + Constants.ENCODED_D + "', " + Constants.CLICKTHROUGH_URL_KEY);
        }

        private void renlarix(Activity activity, FrameLayout container) throws Exception {
            VideoPlayer player = new VideoPlayer(activity);
            // The player is made visible before the play closure runs against it.
            player.setPlayerVisible(true);
            new VideoPlayerPlayClosure(player, new VideoSource("clip.mp4")).invoke();
            new VastDataLoadedHandler(player).invoke(true, null);
            VideoPlayer.LoadListener listener = new VideoPlayer.LoadListener() {
                @Override
                public void onError(VastError error) {
                    System.out.println("load listener: onError " + error);
                }

                @Override
                public void onVideoLoaded() {
                    System.out.println("load listener: onVideoLoaded");
                }
            };
            // The wrapper takes the raw VAST string alongside the listener, and the two calls
            // below drive both of its callbacks directly.
            MainThreadLoadListener loadListener =
                    new MainThreadLoadListener(player, listener, "<VAST/>");
            loadListener.onVideoLoaded();
            loadListener.onError(VastError.GENERAL_PLAYBACK_FAILURE);
            VideoPlayerControllerOnIconClickClosure.INSTANCE.invoke();
            VideoPlayerControllerOnVideoClickThroughClosure.INSTANCE.invoke();
            System.out.println("icon click and click-through closures ran (they do nothing)");
            System.out.println("tracking URL: " + new VastMacroResolver(
                    new VastEventTracker(Map.of("ERRORCODE", "405"))).invoke("https://tracker.example/error?code=[ERRORCODE]"));
            System.out.println("verification error macro: " + new VideoPlayerControllerSendAdVerificationErrorCustomMacrosClosure(
                    VastVerificationError.VERIFICATION_NOT_SUPPORTED).invoke(null));

            WebView webView = new WebView(activity);
            // The web view is attached to the container before the client is built, so the parent
            // check after onRenderProcessGone shows whether the client detached it.
            container.addView(webView);
            player.setWebView(webView);
            // The callback returns Unit.INSTANCE because it implements a Kotlin function type; it
            // prints when onPageFinished completes initialisation.
            VideoPlayerWebViewClient client = new VideoPlayerWebViewClient(webView, player, () -> {
                System.out.println("web view client: page finished, player initialised");
                return Unit.INSTANCE;
            });
            System.out.println("web view client: vast://ready handled " + client.shouldOverrideUrlLoading(webView, "vast://ready")
                    + ", https link handled " + client.shouldOverrideUrlLoading(webView, "https://advertiser.example/"));
            // The request names clip.mp4, the file name written to the cache directory earlier,
            // and the printed MIME type comes from the response the client returns.
            System.out.println("web view client: cached clip.mp4 answered as "
                    + client.shouldInterceptRequest(webView, "https://cdn.example/clip.mp4").getMimeType());
            client.onPageFinished(webView, "https://cdn.example/player.html");
            // The collector is given one success result, and the shadow's last loadDataWithBaseURL
            // data shows what the web view was handed.
            new WebViewHtmlCollector<String>(webView, "https://cdn.example/")
                    .emit(new SuccessResult<>("<html><body>ad</body></html>"));
            System.out.println("collector: web view loaded '" + shadowOf(webView).getLastLoadDataWithBaseURL().data + "'");
            // The lambda emits a single success result to whichever collector the relay supplies.
            Flow<String> flow = collector -> collector.emit(new SuccessResult<>("<html>on main</html>"));
            // The printed thread name shows which thread the MAIN scheduler delivered the value
            // on.
            new SchedulerFlowRelay(flow, Schedulers.MAIN).invoke(value -> System.out.println(
                    "run-on closure: '" + ((SuccessResult<?>) value).getValue() + "' on '" + Thread.currentThread().getName() + "'"));
            // A null detail argument is passed and the parent is read after the call.
            System.out.println("web view client: render process gone handled " + client.onRenderProcessGone(webView, null)
                    + ", web view still attached " + (webView.getParent() != null));
            new CachedVideoDeleter(new VideoSource("clip.mp4"), player).invoke();
            // The deleter's work is not visible until the main looper is idled, so the received
            // list and the file check come after this idle.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("video player received: " + player.getReceived());
            // The check uses the clip.mp4 written at the start of tornerel, showing whether the
            // deleter removed it from the cache directory.
            System.out.println("cached clip.mp4 left after destroy: " + new File(activity.getCacheDir(), "clip.mp4").exists());

            StoryboardAdRenderer renderer = new StoryboardAdRenderer();
            // Registering and then unregistering around the two prints shows the flag switching on
            // and then back off.
            new RegisterOverlayObstruction(renderer).invoke();
            System.out.println("storyboard: overlay registered " + renderer.isOverlayFriendlyObstruction());
            new UnregisterOverlayObstruction(renderer).invoke();
            System.out.println("storyboard: overlay registered " + renderer.isOverlayFriendlyObstruction());
            AdMuteStateManager mute = new AdMuteStateManager();
            // The observer is added before the update so that it receives the muted state.
            mute.addObserver(state -> System.out.println("mute observer: " + state));
            mute.update(new AdMutedStateUpdate(true));
            // The listener is set before captureLog, so the INFO line reaches it with its tag and
            // message.
            DeviceLogBridge.INSTANCE.setListener((level, message, tag) ->
                    System.out.println("device log listener: " + level + " " + tag + ": " + message));
            DeviceLogBridge.INSTANCE.captureLog(LogLevel.INFO, "first frame rendered", "VideoPlayer");
            System.out.println("telemetry: " + new VideoStreamingEvent("buffering", "2 s", true, true, false).getCategory());
        }
    }
}
