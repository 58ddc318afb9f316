package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridComponents;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridError;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridReadinessGuard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * js 和native 双向通信 通过桥接的方式实现
 * <p>
 * H5 -> Native 网页调用 postMessage 传入 cta:// 协议消息
 * <p>
 * Native->H5 调用网页方法 Native 调用 window.ZMATHybridBridge(message);
 * <p>
 * ####################################规则############################################
 * 不用回调的通信格式:
 * cta://methodName
 * 没有参数直接写methodName即可
 * cta://methodName?param1=value1
 * cta://methodName?param1=value1&param2=value2
 * 回调是一个特殊的方法 不带参数
 * callback
 * cta://callback?id=1
 * cta://callback?id=1&result=value
 * id 为callbackid
 */
public final class HybridBridge {
    public HybridComponents host;
    public AdWebView webView;
    public MethodRegistry registry;
    /**
     * This is the delay before the first heartbeat run, applied when onWebReady first arrives;
     * zero or less disables the heartbeat.
     */
    public long heartbeatIntervalMs = 1000;
    public int retryCount = 3;

    /**
     * flushQueue sets this flag; while it is false, outgoing messages wait in queue instead of
     * reaching the page.
     */
    public boolean ready = false;
    public final ArrayList<String> queue = new ArrayList();
    public boolean heartbeatStarted = false;
    /**
     * callbackIdle turns true again when the page answers the callback whose id equals
     * pendingCallbackId; resetState also restores it.
     */
    public volatile boolean callbackIdle = true;
    public volatile String pendingCallbackId;
    /**
     * An id is removed from this map when the page answers it with a callback message.
     */
    public final ConcurrentHashMap<String, Object> pendingCallbacks = new ConcurrentHashMap();
    public final AtomicInteger callbackSeq = new AtomicInteger(1);
    public int heartbeatTicks = 0;

    /**
     * The heartbeat task is posted on the callback executor's handler once the page is ready, and
     * resetState removes it again.
     */
    public final HeartbeatTask heartbeatTask = new HeartbeatTask(this);

    //=================== 接收h5 传递过来的信息 ==============

    /**
     * 接收h5传递过来的信息
     *
     * @param messageJson h5 传递过来的信息内容 cta://methodName?callbackid=xxxxx
     */
    @JavascriptInterface
    public void postMessage(final String messageJson) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge][g]receive msg h5->native : " + messageJson);
            final BridgeMessage msg = BridgeMessage.parse(messageJson);
            if (msg == null) return;
            // Callback answers are recorded at once, before dispatch is queued. dispatch treats
            // callback as a native event and does nothing more with it.
            if ("callback".equals(msg.method)) {
                String id = msg.params.get("id");
                if (!TextUtils.isEmpty(id)) {
                    pendingCallbacks.remove(id);
                    String pending = pendingCallbackId;
                    if (id.equals(pending)) {
                        callbackIdle = true;
                    }
                }
            }
            // The message is handed to the callback executor instead of being handled on the
            // thread that called postMessage.
            AdTaskExecutor.callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    dispatch(msg);
                }
            });
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] postMessage failed: " + e);
        }
    }

    /**
     * dispatch reads state through host.bridge rather than this instance. It returns silently once
     * destroy has cleared host.
     */
    public final void dispatch(BridgeMessage msg) {
        HybridComponents h = host;
        if (h == null) return;
        boolean isEvent = !TextUtils.isEmpty(msg.method) && MethodRegistry.NATIVE_EVENTS.contains(msg.method);
        if (isEvent) {
            // Errors reported by the page go to the readiness guard's fallback with their code and
            // message; missing values are written as empty strings.
            if (msg.method.equals("onHybridError")) {
                String code = msg.params.get("code");
                String emsg = msg.params.get("message");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridProtocolHandler][l] onHybridError code=" + code + " msg=" + emsg);
                h.guard.fallback(HybridError.H5_ERROR, "code=" + (code == null ? "" : code) + ", message=" + (emsg == null ? "" : emsg));
            } else if (msg.method.equals("onWebReady")) {
                HybridReadinessGuard g = h.guard;
                // wasLoaded is captured before loaded is set, so the progress listener fires only
                // for the first onWebReady. Later ones still cancel the timeout and call
                // flushQueue, which returns early once ready.
                boolean wasLoaded = g.loaded;
                g.loaded = true;
                AdTaskExecutor.callbackExecutor.handler.removeCallbacks(g.timeoutTask);
                h.bridge.flushQueue();
                HybridBridge b = h.bridge;
                // heartbeatStarted stops a repeated onWebReady from scheduling a second heartbeat.
                if (!b.heartbeatStarted) {
                    long interval = b.heartbeatIntervalMs;
                    if (interval <= 0) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] heartbeat disabled (interval<=0)");
                    } else {
                        b.heartbeatStarted = true;
                        AdTaskExecutor.callbackExecutor.handler.postDelayed(b.heartbeatTask, interval);
                    }
                }
                if (!wasLoaded && h.progressListener != null) {
                    // Latency is measured from the guard's last event time, or is 0 if none was
                    // recorded. For example, lastEventMs 5000 and a current time of 5300 give 300.
                    long latency = g.lastEventMs > 0
                            ? SystemClock.elapsedRealtime() - g.lastEventMs
                            : 0;
                    h.progressListener.onProgress(g.startMs, latency);
                }
            }
            return;
        }

        // 普通业务方法：路由到注册表
        MethodRegistry reg = h.bridge.registry;
        if (reg != null) {
            // HybridBridge 自身作为 sender，由它回传结果
            HybridBridge bridge = h.bridge;
            String method = msg.method;
            HybridMethod handler = reg.handlers.get(method);
            if (handler == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] [j]unknown method: " + method);
                // Error code 100 means no handler is registered under that name.
                BridgeResponder.sendError(msg, bridge, 100, "method " + method + " is undefined");
                return;
            }
            try {
                handler.invoke(reg.host, msg, bridge);
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge][j] invoke failed, method=" + method + ": " + e);
                String emsg = e.getMessage() != null ? e.getMessage() : "unknown error";
                // An exception from a handler becomes error code 200 instead of escaping the
                // executor task.
                BridgeResponder.sendError(msg, bridge, 200, emsg);

            }
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridProtocolHandler][l method not wired (no host): " + msg.method);
            // Code 105 is sent when no registry has been set on the host's bridge.
            BridgeResponder.sendError(msg, h.bridge, 105, "bridge not ready");

        }
    }

    /**
     * Lets the page ask whether a method can be called. Native event names count as supported even
     * though no handler exists for them.
     */
    @JavascriptInterface
    public boolean isMethodSupported(String function) {
        MethodRegistry reg = registry;
        return isMethodSupported(function, reg);
    }

    //=============================js 和 native 通信 =============

    /**
     * @param function 要检查的方法名，如 cta://callback 中的 callback
     * @return true:已注册 false 未注册
     */
    private static boolean isMethodSupported(String function, MethodRegistry reg) {
        if (TextUtils.isEmpty(function)) return false;
        if (!TextUtils.isEmpty(function) && MethodRegistry.NATIVE_EVENTS.contains(function)) {
            return true;
        }
        return reg != null && reg.handlers.containsKey(function);
    }

    /**
     * 发送协议 由H5接收  以 cta://方法名?参数 的方式发送
     *
     * @param type   要执行的h5方法 cta://method
     * @param params 携带的参数,如没有则为null
     */
    public final void sendCta(String type, Map<String, ?> params) {
        String finalUrl;
        if (params == null || params.isEmpty()) {
            finalUrl = "cta://" + type;
        } else {
            StringBuilder sb = new StringBuilder(96);
            sb.append("cta://").append(type).append('?');
            boolean first = true;
            for (Map.Entry<String, ?> en : params.entrySet()) {
                String k = en.getKey();
                if (TextUtils.isEmpty(k)) continue;
                // first is cleared only when an entry is appended, so skipped keys never leave a
                // stray '&'.
                if (!first) sb.append('&');
                first = false;

                sb.append(k).append('=');
                Object v = en.getValue();
                String enc = "";
                if (v != null) {
                    try {
                        // URLEncoder writes spaces as '+', and these are rewritten to %20, so "a
                        // b" arrives as "a%20b" for the page's decoder.
                        enc = URLEncoder.encode(String.valueOf(v), "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException ignore) {
                        // never happen
                    }
                }
                sb.append(enc);
            }
            finalUrl = sb.toString();
        }
        queueOrSend(finalUrl);
    }


    //========================= native 调用 js 接口管理=====================

    /**
     * 把待发消息放到队列,等加载完成再调用 web页面
     */
    public final void queueOrSend(final String url) {
        // Runs on the callback executor, so the check of ready and the writes to queue happen in
        // the same place as in flushQueue.
        AdTaskExecutor.callbackExecutor.execute(() -> {
            if (!ready) {
                // At most 64 messages can wait; the 65th and any later ones are dropped with a log
                // line and never sent.
                if (queue.size() < 64) {
                    queue.add(url);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] queue(not ready) => " + url);
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] drop(queue full) => " + url);
                }
                return;
            }
            evaluateJs(url);
        });
    }

    /**
     * 发送所有数据
     */
    public final void flushQueue() {
        AdTaskExecutor.callbackExecutor.execute(() -> {
            // Only the first call drains the queue; later calls return because ready is already
            // true.
            if (ready) return;
            ready = true;
            if (!queue.isEmpty()) {
                // The queue is emptied before sending. Because ready is now set, later messages
                // skip the queue and go straight to evaluateJs.
                ArrayList<String> copy = new ArrayList<String>(queue);
                queue.clear();
                for (String u : copy) evaluateJs(u);
            }
        });
    }

    /**
     * Native-> H5 消息转发
     */
    public final void evaluateJs(String msg) {
        try {
            AdWebView wv = webView;
            if (wv == null || wv.isDestroyed()) return;
            // The message sits inside a single-quoted JavaScript string, so it's becomes it\'s.
            // Backslashes are escaped first so that the backslashes added for quotes and line
            // breaks are not doubled.
            String esc = msg == null ? "" : msg.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // The typeof check turns the call into a no-op when the page has not defined
            // window.ZMATHybridBridge.
            String js = "javascript:if(window.ZMATHybridBridge&&typeof window.ZMATHybridBridge==='function')" +
                    "{window.ZMATHybridBridge('" + esc + "');}";
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] => " + msg);
            wv.evaluateJavascript(js, null);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] evaluate failed: " + t);
        }
    }

    // Lifecycle
    public final void destroy() {
        // After destroy, dispatch returns at once because host is null, and any queued or pending
        // messages are discarded.
        resetState();
        host = null;
        ready = false;
        queue.clear();
        registry = null;
        pendingCallbacks.clear();
        try {
            AdWebView wv = webView;
            if (wv != null && !wv.isDestroyed()) {
                // Removes the JavaScript interface named ZMATHybridBridge from a live WebView
                // before the reference is dropped; any failure here is ignored.
                wv.removeJavascriptInterface("ZMATHybridBridge");
            }
        } catch (Throwable ignore) {
        }
        webView = null;
    }

    /**
     * Cancels a scheduled heartbeat and clears callback tracking, so a later onWebReady can start
     * the heartbeat again.
     */
    public final void resetState() {
        heartbeatStarted = false;
        pendingCallbackId = null;
        callbackIdle = true;
        heartbeatTicks = 0;
        AdTaskExecutor.callbackExecutor.handler.removeCallbacks(heartbeatTask);
    }

}
