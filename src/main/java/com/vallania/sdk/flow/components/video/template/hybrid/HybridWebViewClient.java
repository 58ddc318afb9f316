package com.vallania.sdk.flow.components.video.template.hybrid;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.BaseWebViewClient;
import com.vallania.sdk.base.common.webview.WebResourceInterceptor;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * HybridTemplate 内部 WebView 的 WebViewClient。
 *
 * <h3>职责</h3>
 * <ol>
 *   <li><b>资源拦截</b>：{@link #shouldInterceptRequest(WebView, WebResourceRequest)}
 *       将以 {@link #urlPrefix} 开头的请求映射到 {@link #rootDir} 下的本地模板文件，直接返回
 *       {@code WebResourceResponse}；其余请求（含 {@code vallania://}）交给 {@link WebResourceInterceptor}。</li>
 *   <li><b>生命周期钩子</b>：
 *     <ul>
 *       <li>{@link #onPageFinished} → {@link HybridPageListener#onPageMessage}：页面加载完成通知。</li>
 *       <li>{@link #onRenderProcessGone} → {@link HybridReadyListener#onReady}：WebView 渲染进程结束通知。</li>
 *     </ul>
 *   </li>
 *   <li>{@link HybridMessageListener} 接管除 {@code vallania://}、模板前缀、{@code about:}、
 *       {@code javascript:}、{@code data:} 以外的跳转。</li>
 * </ol>
 *
 * <h3>URL 映射规则</h3>
 * <pre>
 *   请求：{urlPrefix}index.html?query#hash
 *   → 本地文件：{rootDir}/index.html
 * </pre>
 */
public final class HybridWebViewClient extends BaseWebViewClient {

    // ── 回调接口 ──────────────────────────────────────────────────────────────

    /** WebView 渲染进程结束回调。 */
    public final WeakReference<HybridReadyListener> crashListenerRef;

    /** 跳转拦截回调；未设置时为 null。 */
    public final WeakReference<HybridMessageListener> jumpListenerRef;

    /** 页面加载完成通知。 */
    public final WeakReference<HybridPageListener> pageFinishListenerRef;

    // ── 本地 URL 映射相关 ─────────────────────────────────────────────────────

    /** 本地模板文件根目录。 */
    public final File rootDir;

    /** 远程 URL 前缀，用于映射到本地路径。 */
    public final String urlPrefix;

    /** rootDir 的规范化路径，预计算避免每次拦截重复调用文件系统。 */
    public final String canonicalRootPath;

    // ── 构造 ──────────────────────────────────────────────────────────────────

    /**
     * @param rootDir     本地模板文件根目录；为 null 时拦截逻辑直接跳过所有本地映射。
     * @param urlPrefix   模板远程 URL 前缀；为 null/空时拦截逻辑跳过。
     * @param onAfterPage WebView 渲染进程结束回调。
     * @param onComplete  跳转拦截回调；为 null 时跳转请求降级至 super。
     * @param onSuccess   页面加载完成通知。
     */
    public HybridWebViewClient(
            File rootDir,
            String urlPrefix,
            HybridReadyListener onAfterPage,
            HybridMessageListener onComplete,
            HybridPageListener onSuccess) {

        this.rootDir   = rootDir;
        this.urlPrefix = urlPrefix;

        this.crashListenerRef       = new WeakReference<>(onAfterPage);
        this.jumpListenerRef        = onComplete != null ? new WeakReference<>(onComplete) : null;

        String canonical = "";
        try { canonical = rootDir.getCanonicalPath(); } catch (Exception ignored) { }
        this.canonicalRootPath = canonical;

        this.pageFinishListenerRef = new WeakReference<>(onSuccess);
    }

    // ── shouldInterceptRequest ────────────────────────────────────────────────

    /**
     * 拦截 WebView 发起的请求。
     *
     * <ol>
     *   <li><b>第一优先级</b>：{@link #interceptLocal} 匹配本地文件，直接返回，适用于主 HTML 及所有静态资源。</li>
     *   <li><b>第二优先级</b>：{@code vallania://} 先按 {@code https://} 再按 {@code http://} 交给
     *       {@link WebResourceInterceptor}，其它 URL 原样交给它。</li>
     * </ol>
     */
    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {

        if (request == null || request.getUrl() == null) {
            return super.shouldInterceptRequest(view, request);
        }

        String url = request.getUrl().toString();

        // 1. 本地文件映射
        android.webkit.WebResourceResponse local = interceptLocal(url);
        if (local != null) return local;

        // 2. vallania:// 及其它 URL 交给 WebResourceInterceptor
        android.webkit.WebResourceResponse placeholder;
        if (TextUtils.isEmpty(url)) {
            placeholder = null;
        } else if (url.startsWith("vallania://")) {
            String rest = url.substring(11);
            placeholder = WebResourceInterceptor.intercept("https://" + rest);
            if (placeholder == null) {
                placeholder = WebResourceInterceptor.intercept("http://" + rest);
            }
        } else {
            placeholder = WebResourceInterceptor.intercept(url);
        }
        if (placeholder != null) return placeholder;

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * 旧版 API 的拦截回调，逻辑同上。
     */
    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        android.webkit.WebResourceResponse local = interceptLocal(url);
        if (local != null) return local;

        android.webkit.WebResourceResponse placeholder;
        if (TextUtils.isEmpty(url)) {
            placeholder = null;
        } else if (url.startsWith("vallania://")) {
            String rest = url.substring(11);
            placeholder = WebResourceInterceptor.intercept("https://" + rest);
            if (placeholder == null) {
                placeholder = WebResourceInterceptor.intercept("http://" + rest);
            }
        } else {
            placeholder = WebResourceInterceptor.intercept(url);
        }
        if (placeholder != null) return placeholder;

        return super.shouldInterceptRequest(view, url);
    }

    // ── shouldOverrideUrlLoading ──────────────────────────────────────────────

    /** 跳转拦截。
     *
     * <p>放行（调用 super 并 return false）：
     * <ol>
     *   <li>空 URL</li>
     *   <li>以 {@code vallania://} 打头的 URL</li>
     *   <li>模板本地资源 URL（以 {@link #urlPrefix} 打头）</li>
     *   <li>about:、javascript:、data: 等 WebView 内部协议</li>
     * </ol>
     *
     * <p>接管（return true）：其余所有 URL，交给 {@link #jumpListenerRef} 持有的
     * {@link HybridMessageListener}。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        HybridMessageListener jumpListener = (jumpListenerRef != null) ? jumpListenerRef.get() : null;
        if (jumpListener == null) { super.shouldOverrideUrlLoading(view, url); return false; }        // 无注册 listener，降级处理

        if (TextUtils.isEmpty(url)) { super.shouldOverrideUrlLoading(view, url); return false; }
        if (TextUtils.isEmpty(url)) { super.shouldOverrideUrlLoading(view, url); return false; }

        // 放行：vallania:// 自定义协议
        if (url.startsWith("vallania://")) { super.shouldOverrideUrlLoading(view, url); return false; }

        // 放行：模板本地资源
        if (!TextUtils.isEmpty(urlPrefix) && url.startsWith(urlPrefix)) { super.shouldOverrideUrlLoading(view, url); return false; }

        // 放行：WebView 内部协议或 javascript 调用
        if (url.startsWith("about:") || url.startsWith("javascript:") || url.startsWith("data:")) { super.shouldOverrideUrlLoading(view, url); return false; }

        // 其余 URL 由 jumpListener 接管
        try {
            jumpListener.onMessage(url);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridWebViewClient] onJumpUrl failed: ", t));
        }
        return true;
    }

    // ── onPageFinished ────────────────────────────────────────────────────────

    /** 页面加载完成：通知 {@link #pageFinishListenerRef} 持有的 {@link HybridPageListener}。 */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridWebViewClient] onPageFinished ");
        HybridPageListener page = (pageFinishListenerRef != null) ? pageFinishListenerRef.get() : null;
        if (page != null) page.onPageMessage(view, url);
    }

    // ── onRenderProcessGone（崩溃） ───────────────────────────────────────────

    /**
     * WebView 渲染进程结束（被系统回收或崩溃）。
     *
     * <p>返回 {@code true} 告知系统"已处理"，应用进程不随之结束；
     * 同时通过 {@link #crashListenerRef} 回调 {@link HybridReadyListener}。
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        boolean crashed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && detail != null && detail.didCrash();
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridWebViewClient] onRenderProcessGone didCrash=" + crashed);
        super.onRenderProcessGone(view, detail);

        HybridReadyListener onReady = (crashListenerRef != null) ? crashListenerRef.get() : null;
        if (onReady != null) onReady.onReady();
        return true;
    }

    // ── 本地文件映射 ──────────────────────────────────────────────────────────

    /**
     * 将请求 URL 映射为本地文件，成功则返回带 {@code Access-Control-Allow-Origin: *} 头的响应。
     *
     * <p>匹配逻辑：URL 以 {@link #urlPrefix} 开头 → 取后缀作相对路径 → 合并到 {@link #rootDir}。
     * 含路径穿越防护：canonical 路径必须等于或位于 {@link #canonicalRootPath} 之下，防止 {@code ../} 穿越。</p>
     *
     * @return 本地响应；URL 不匹配/文件不存在/穿越检测未通过/{@link #rootDir} 为 null 时返回 null。
     */
    public android.webkit.WebResourceResponse interceptLocal(String url) {
        if (TextUtils.isEmpty(url) || rootDir == null || TextUtils.isEmpty(urlPrefix)) return null;
        if (!url.startsWith(urlPrefix)) return null;

        try {
            // 剥离前缀得到相对路径，去掉 fragment（hash）和 query string
            String rawRelative = url.substring(urlPrefix.length());
            int hash = rawRelative.indexOf('#');
            if (hash != -1) rawRelative = rawRelative.substring(0, hash);
            int query = rawRelative.indexOf('?');
            if (query != -1) rawRelative = rawRelative.substring(0, query);

            // relativePath 既用于本地文件定位，也用于后续 MIME 类型推断
            String relativePath = Uri.decode(rawRelative);
            if (TextUtils.isEmpty(relativePath)) return null;

            File localFile = new File(rootDir, relativePath);

            // 路径穿越防护
            String canonicalTarget = localFile.getCanonicalPath();
            if (!canonicalTarget.equals(canonicalRootPath)
                    && !canonicalTarget.startsWith(canonicalRootPath + File.separator)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[HybridWebViewClient] block path traversal: " + url);
                return null;
            }

            if (!localFile.exists() || localFile.isDirectory()) return null;

            String mime = getMimeType(relativePath);
            FileInputStream fis = new FileInputStream(localFile);
            android.webkit.WebResourceResponse resp = new android.webkit.WebResourceResponse(mime, "UTF-8", fis);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Access-Control-Allow-Origin", "*");
            resp.setResponseHeaders(headers);

            return resp;

        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridWebViewClient] interceptLocal failed: ", t));
            return null;
        }
    }

    /**
     * MIME 类型推断。
     *
     * <p>优先使用 {@link MimeTypeMap#getFileExtensionFromUrl}；
     * 取不到扩展名时退回 {@code lastIndexOf('.')} 兜底。</p>
     */
    public static String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ext)) {
            int dot = url.lastIndexOf('.');
            ext = (dot >= 0) ? url.substring(dot + 1) : "";
        }
        if (!TextUtils.isEmpty(ext)) {
            String lowerExt = ext.toLowerCase(Locale.US);
            switch (lowerExt) {
                case "js":   return "application/javascript";
                case "css":  return "text/css";
                case "html":
                case "htm":  return "text/html";
                case "json": return "application/json";
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExt);
            if (!TextUtils.isEmpty(mime)) return mime;
        }
        return "application/octet-stream";
    }
}
