/*
 * Holds the SDK's shared request queues: campaign, setting, other and two tracking variants. Each
 * queue is created lazily through its own holder class and then reused. The campaign and setting
 * queues use OkHttp with a per-host event listener from NetworkMonitor. All OkHttp clients follow
 * the http2Enabled setting except the tracking client, which is fixed to HTTP/1.1, and
 * getTrackingRequestQueue picks the HurlStack or the OkHttp tracking queue on every call.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.volley.OkHttpStack;
import com.vallania.sdk.base.network.volley.RequestQueue;
import com.vallania.sdk.base.network.volley.RequestQueueFactory;
import com.vallania.sdk.base.network.volley.toolbox.BaseHttpStack;
import com.vallania.sdk.base.network.volley.toolbox.HurlStack;
import com.vallania.sdk.okhttp3.EventListener;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Protocol;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * RequestQueue池化
 */
public class Networking {
    private Networking() {
    }

    static RequestQueue createCampaignQueue() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // 按请求地址从网络监控获取 EventListener
        okHttpClientBuilder.eventListenerFactory(call -> {
            try {
                // The factory runs once per call, so each call gets a listener keyed by its
                // request host; if NetworkMonitor throws, the call proceeds with
                // EventListener.NONE.
                String originalUrl = call.request().url().host();
                return NetworkMonitor.getInstance().createEventListener(originalUrl);
            } catch (Exception e) {
                return EventListener.NONE;
            }
        });
        setOkhttpProtocols(okHttpClientBuilder);
        OkHttpClient okHttpClient = new OkHttpClient(okHttpClientBuilder);
        BaseHttpStack volleyHttpClient = new OkHttpStack(okHttpClient);
        // The SDK context is read once, when the holder first initializes this queue.
        RequestQueue outQueue = RequestQueueFactory.newRequestQueue(SdkContextHolder.getInstance().getContext(), volleyHttpClient, RequestType.CAMPAGIN);
        return outQueue;
    }

    /**
     * Built the same way as the campaign queue, but kept in its own holder, so setting requests
     * use a separate queue instance.
     */
    static RequestQueue createSettingQueue() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // 按请求地址从网络监控获取 EventListener
        okHttpClientBuilder.eventListenerFactory(call -> {
            try {
                String originalUrl = call.request().url().host();
                return NetworkMonitor.getInstance().createEventListener(originalUrl);
            } catch (Exception e) {
                return EventListener.NONE;
            }
        });
        setOkhttpProtocols(okHttpClientBuilder);
        OkHttpClient okHttpClient = new OkHttpClient(okHttpClientBuilder);
        BaseHttpStack volleyHttpClient = new OkHttpStack(okHttpClient);
        RequestQueue outQueue = RequestQueueFactory.newRequestQueue(SdkContextHolder.getInstance().getContext(), volleyHttpClient, RequestType.CAMPAGIN);
        return outQueue;
    }

    /**
     * http2Enabled equal to 1 keeps OkHttp's default protocol list; any other value limits the
     * client to HTTP/1.1.
     */
    private static void setOkhttpProtocols(OkHttpClient.Builder okHttpClientBuilder) {
        final AppSettingManager appSettingManager = AppSettingHolder.instance;
        // The settings response is read without a null check, so settings must be loaded before
        // the first queue that calls this is created.
        if (appSettingManager.response.http2Enabled == 1){
            return;
        }
        // 未开启时强制 OkHttp 只使用 http1.1
        okHttpClientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
    }

    public static RequestQueue getCampaignRequestQueue() {
        return CampaignQueueHolder.queue;
    }

    public static RequestQueue getSettingRequestQueue() {
        return SettingQueueHolder.queue;
    }

    public static RequestQueue getOtherRequestQueue() {
        return OtherQueueHolder.queue;
    }

    /**
     * Unlike the campaign and setting queues, this one has no NetworkMonitor event listener.
     */
    static RequestQueue createOtherRequestQueue() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        setOkhttpProtocols(okHttpClientBuilder);
        OkHttpClient okHttpClient = new OkHttpClient(okHttpClientBuilder);
        BaseHttpStack volleyHttpClient = new OkHttpStack(okHttpClient);
        RequestQueue outQueue = RequestQueueFactory.newRequestQueue(SdkContextHolder.getInstance().getContext(), volleyHttpClient, RequestType.OTHER);
        return outQueue;
    }

    public static RequestQueue getTrackingRequestQueue() {
        // AppSetting 可以远程控制追踪走哪个队列
        if (AppSettingHolder.instance.response.trackingQueueType == 1) {
            // trackingQueueType 1 selects the HurlStack queue and any other value selects the
            // OkHttp one; because the choice is made on every call, a settings change affects
            // later tracking requests, and each queue is created only when it is first chosen.
            return AltTrackingQueueHolder.queue;
        } else {
            return TrackingQueueHolder.queue;
        }
    }

    static RequestQueue createTrackingQueue(boolean useHttp1Only) {
        BaseHttpStack stack = null;
        // true uses HurlStack, which is built on HttpURLConnection; false uses OkHttp fixed to
        // HTTP/1.1 whatever http2Enabled says.
        if (useHttp1Only) {
            stack = new HurlStack();
        } else {
            // okhttp，只使用 http1.1
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            OkHttpClient client = new OkHttpClient(builder);
            stack = new OkHttpStack(client);
        }

        return RequestQueueFactory.newRequestQueue(SdkContextHolder.getInstance().getContext(), stack, RequestType.TRACKING);
    }

    /**
     * Only a WeakReference to the callback is kept, so the caller must hold a strong reference or
     * the callback may be garbage-collected.
     */
    public static void setNetworkMonitorCallback(NetworkMonitorCallback networkMonitorCallback) {
        NetworkMonitor dnsMonitor = NetworkMonitor.getInstance();
// 设置监控回调
        dnsMonitor.callbackRef = new WeakReference<>(networkMonitorCallback);
    }

    /**
     * The holder classes rely on JVM class initialization, so each queue is built once, on first
     * access, without explicit locking.
     */
    private static final class CampaignQueueHolder {
        static final RequestQueue queue = createCampaignQueue();
    }

    private static final class SettingQueueHolder {
        static final RequestQueue queue = createSettingQueue();
    }

    private static final class OtherQueueHolder {
        static final RequestQueue queue = createOtherRequestQueue();
    }

    private static final class TrackingQueueHolder {
        static final RequestQueue queue = createTrackingQueue(false);
    }

    private static final class AltTrackingQueueHolder {
        static final RequestQueue queue = createTrackingQueue(true);
    }
}
