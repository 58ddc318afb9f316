package com.vallania.sdk.flow.components.video.template.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.flow.components.ShowHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays a hybrid template page's part under Robolectric, where no script runs: it finds the page the
 * SDK loaded, calls the SDK's bridge as the page's script does, reads what the SDK sends the page
 * and answers its heartbeat probes.
 */
public final class HybridPage {

    public final ShowHost show;
    public final AdWebView webView;
    public final HybridBridge bridge;
    private int calls;
    private String answeredProbe;

    HybridPage(ShowHost show, AdWebView webView) {
        this.show = show;
        this.webView = webView;
        this.bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("ZMATHybridBridge");
    }

    /** The hybrid page the show's activity shows, once the SDK has loaded it. */
    public static HybridPage in(ShowHost show) {
        AtomicReference<AdWebView> web = new AtomicReference<>();
        SdkTestHost.await(() -> {
            web.set(find(show.activity.getWindow().getDecorView()));
            return web.get() != null && shadowOf(web.get()).getLastLoadDataWithBaseURL() != null;
        });
        return new HybridPage(show, web.get());
    }

    static AdWebView find(View view) {
        if (view instanceof AdWebView) {
            return (AdWebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdWebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The base URL the page was loaded at. */
    public String url() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl;
    }

    /** The page as loaded, its placeholders filled. */
    public String html() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The page posts cta://METHOD without a callback. */
    public void post(String method) {
        bridge.postMessage("cta://" + method);
        SdkTestHost.await(() -> true);
    }

    /** The page calls cta://METHOD with a callback id; returns the result the SDK calls back with. */
    public String call(String method) {
        String id = "p" + (++calls);
        bridge.postMessage("cta://" + method + (method.contains("?") ? "&" : "?") + "callbackid=" + id);
        AtomicReference<String> result = new AtomicReference<>();
        SdkTestHost.await(() -> {
            BridgeMessage message = lastMessage();
            if (message != null && message.method.equals("callback") && id.equals(message.params.get("id"))) {
                result.set(message.params.get("result"));
            }
            return result.get() != null;
        });
        return result.get();
    }

    /** What the SDK last sent the page, or null. */
    public BridgeMessage lastMessage() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        int start = js == null ? -1 : js.indexOf("ZMATHybridBridge('");
        if (start < 0) {
            return null;
        }
        String message = js.substring(start + 18, js.lastIndexOf("');"));
        return BridgeMessage.parse(message.replace("\\'", "'").replace("\\\\", "\\"));
    }

    /** Lets ms of the show pass, the page answering each heartbeat probe of the SDK. */
    public void play(int ms) {
        for (int t = 0; t < ms; t += 100) {
            show.play(100);
            BridgeMessage message = lastMessage();
            if (message != null && message.method.equals("onHeartbeat")
                    && !message.params.get("callbackid").equals(answeredProbe)) {
                answeredProbe = message.params.get("callbackid");
                bridge.postMessage("cta://callback?id=" + answeredProbe);
            }
        }
    }
}
