/*
 * Binds template 1210, which, besides the icon and CTA views, embeds a collapsible in-page browser
 * in the fl_webview container. bindData sets the browser up once: it computes maxHeight from the
 * display, inflates the browser layout, wires EmbeddedWebViewClient, progress and the toolbar, and
 * leaves the container at height 0. open loads a URL and animates the container height up to
 * maxHeight while hiding the CTA card. close animates the height back to 0, and
 * CloseAnimatorListener finishes the reset and notifies the close listener. release or a lost
 * render process nulls webView, which makes open and getWebViewHost do nothing afterwards.
 */
package com.vallania.sdk.flow.components.video.template;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.DisplayUtils;
import com.vallania.sdk.base.common.webview.InnerWebView;
import com.vallania.sdk.base.common.webview.InnerWebViewHost;
import com.vallania.sdk.base.common.webview.WebViewUrlGuard;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.RoundedImageView;

public final class Template1210Layer extends BaseTemplateLayer implements InnerWebViewHost {
    /**
     * Set by setOnCloseListener, called by CloseAnimatorListener after a collapse ends, and
     * cleared in release.
     */
    public InnerWebViewHost.OnCloseListener closeListener;

    /** CTA 卡片，仅在收起时显示，展开时隐藏以给 WebView 预留空间 */
    public View ctaCard;

    /** 浮动 WebView 相关视图 */
    public FrameLayout webContainer;
    /**
     * Null before setup, after release and after a render-process loss. The toolbar handlers read
     * it at click time, so they do nothing in those states.
     */
    public InnerWebView webView;
    public ProgressBar progressBar;

    public View error404View;
    public ImageView backButton;
    public ImageView forwardButton;
    public View refreshButton;
    public ImageView closeButton;
    public View functionBar;

    /** webcontent 展开目标高度（px） */
    public int maxHeight;

    /**
     * Kept from bindData so that CloseAnimatorListener can decide whether to restore the CTA card.
     */
    public FullscreenContainerInitConfig.CtaConfig ctaConfig;

    /** 高度展开/收起动画 */
    public ValueAnimator heightAnimator;

    @Override
    public final int getLayoutId(int orientation) {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? R.layout.layout_zm_template_1210_landscape
                : R.layout.layout_zm_template_1210;
    }

    /**
     * The close listener is dropped first, and the animator is cancelled with its listeners
     * removed, so no collapse callback runs against released views. Destroy failures are
     * swallowed, and super.release still runs if this cleanup throws.
     */
    @Override
    @UiThread
    public final void release() {
        try {
            closeListener = null;
            cancelHeightAnimator();

            if (webView != null) {
                try {
                    webView.destroy();
                } catch (Throwable ignore) {
                }
                webView = null;
            }

            webContainer = null;
            ctaCard = null;
            error404View = null;
            backButton = null;
            forwardButton = null;
            refreshButton = null;
            closeButton = null;
            functionBar = null;
            progressBar = null;

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [Template1210Layer] onDestroy Failed: ", e));
        }
        super.release();
    }

    @Override
    @UiThread
    public final void bindData(@NonNull View root, @NonNull FullscreenContainerInitConfig config) {
        // Stored before anything else, because CloseAnimatorListener reads it later.
        // setupInnerWebView runs last and returns at once if the browser already exists.
        this.ctaConfig = config.ctaConfig;

        final RoundedImageView ri = root.findViewById(R.id.app_icon);
        if (ri != null
                && ctaConfig != null) {
            ri.setCornerRadius(4);
            loadImage(ri, ctaConfig.iconUrl);
        }

        CtaBinder.bind(root, ctaConfig);

        setupInnerWebView(root);

    }

    /**
     * 渲染进程退出：记录是否崩溃（API 26+ 可区分），丢弃当前 WebView 并展示错误视图。
     */
    @UiThread
    public final void handleRenderProcessGone(@Nullable RenderProcessGoneDetail detail) {
        // didCrash is read only on API 26+ with a non-null detail; otherwise the log reports
        // false.
        try {
            final boolean isAppCrashed = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    && detail != null
                    && detail.didCrash();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [Template1210Layer] onRenderProcessGone didCrash=" + isAppCrashed);

            // 避免后续回调继续操作已损坏的 WebView 实例
            cancelHeightAnimator();

            // 从容器移除并销毁崩溃的 WebView，随后丢弃引用
            final InnerWebView deadWebView = webView;
            // The field is cleared before destroy, so any callback reaching the layer during
            // teardown sees no web view. From then on isAvailable is false, so open does nothing.
            webView = null;
            if (deadWebView != null) {
                if (deadWebView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) deadWebView.getParent()).removeView(deadWebView);
                }
                try {
                    deadWebView.destroy();
                } catch (Throwable ignore) {
                }
            }

            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }

            // 展示错误视图
            updateNavigationState();
            setEmbeddedVisible(true);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [Template1210Layer] handleWebViewRenderProcessGone Failed: ", e));
        }
    }

    /**
     * 高度展开动画的 update 回调。
     */
    public final void applyExpandHeight(@NonNull ValueAnimator animation) {
        // Writes each animated value, for example 0 up to 1300, as the container's layout height.
        // setLayoutParams makes the new height take effect. If the container was released
        // mid-animation, the callback returns quietly.
        final int newValue = (Integer) animation.getAnimatedValue();
        final View target = this.webContainer;
        if (target == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp != null) {
            lp.height = newValue;
            target.setLayoutParams(lp);
        }
    }

    /**
     * 收起时的高度回收动画回调。
     */
    public final void applyCollapseHeight(@NonNull ValueAnimator animation) {
        // The same height write as the expand callback, driven by close from the current height
        // down to 0.
        final int newValue = (Integer) animation.getAnimatedValue();
        final View target = this.webContainer;
        if (target == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp != null) {
            lp.height = newValue;
            target.setLayoutParams(lp);
        }
    }

    /**
     * WebView 加载进度回调。
     */
    public final void onLoadProgress(@Nullable WebView view, int newProgress) {
        // Negative progress is ignored. At 100 or more the bar is pinned at 100 and hidden; any
        // other value, such as 40, shows the bar at that value.
        try {
            if (progressBar == null || newProgress < 0) {
                return;
            }
            if (newProgress >= 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * 控制 404 页面与内嵌 WebView 主内容的可见性。
     * 失败时显示 404 页面并隐藏 WebView；成功时隐藏 404 页面并显示 WebView。
     */
    public final void setEmbeddedVisible(boolean showError) {
        // showError false shows the web view and hides the error view. It leaves the progress bar
        // to onLoadProgress, while showError true hides the bar as well.
        try {
            if (error404View != null) {
                error404View.setVisibility(showError ? View.VISIBLE : View.GONE);
            }
            if (webView != null) {
                webView.setVisibility(showError ? View.GONE : View.VISIBLE);
            }
            if (showError && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    @Nullable
    public final InnerWebViewHost getWebViewHost() {
        // Returns this only while both the web view and its container exist, so callers get null
        // after a failed setup or a release.
        return webView != null && webContainer != null ? this : null;
    }

    @Override
    @UiThread
    public final void close() {
        try {
            // Collapses only from a positive height: 1300 animates to 0 over 250 ms. At 0, or at a
            // negative height such as MATCH_PARENT, no animation runs and only the CTA card is
            // shown again.
            if (webContainer != null) {
                final int currentHeight = webContainer.getLayoutParams() != null
                        ? webContainer.getLayoutParams().height
                        : 0;
                if (currentHeight > 0) {
                    // Any running expand is stopped with its listeners removed, so the two
                    // animations never write the height at once.
                    cancelHeightAnimator();
                    heightAnimator = ValueAnimator.ofInt(currentHeight, 0);
                    heightAnimator.setDuration(250L);
                    heightAnimator.addUpdateListener(this::applyCollapseHeight);
                    heightAnimator.addListener(new CloseAnimatorListener(this));
                    heightAnimator.start();
                    return;
                }

                if (ctaCard != null) {
                    ctaCard.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [Template1210Layer] close Failed: ", e));
        }
    }

    /**
     * Wires back, forward, refresh and close. Refresh also hides the error view so the reload can
     * replace it. The method ends by syncing the arrow enablement and showing the web view rather
     * than the error view.
     */
    public final void bindEmbeddedToolbar() {
        try {
            if (backButton != null) {
                backButton.setBackgroundColor(Color.TRANSPARENT);
                backButton.setOnClickListener(v -> {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                });
            }
            if (forwardButton != null) {
                forwardButton.setBackgroundColor(Color.TRANSPARENT);
                forwardButton.setOnClickListener(v -> {
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                    }
                });
            }
            if (refreshButton != null) {
                refreshButton.setOnClickListener(v -> {
                    if (webView != null) {
                        webView.reload();
                    }
                    setEmbeddedVisible(false);
                });
            }
            if (closeButton != null) {
                closeButton.setBackgroundColor(Color.TRANSPARENT);
                closeButton.setOnClickListener(v -> close());
            }
            if (functionBar != null) {
                functionBar.setVisibility(View.VISIBLE);
            }
            updateNavigationState();
            setEmbeddedVisible(false);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [Template1210Layer] bindEmbeddedToolbar Failed: ", e));
        }
    }

    /**
     * Enables each arrow only when the web view has history in that direction; with no web view
     * both are disabled. It is called after setup, after a render-process loss, and from the
     * client's history and page-finished callbacks.
     */
    public final void updateNavigationState() {
        try {
            final boolean hasWebView = webView != null;
            if (backButton != null) {
                backButton.setEnabled(hasWebView && webView.canGoBack());
            }
            if (forwardButton != null) {
                forwardButton.setEnabled(hasWebView && webView.canGoForward());
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * A non-null webView makes repeated calls return at once. A missing fl_webview container
     * leaves the layer without a browser.
     */
    @UiThread
    public final void setupInnerWebView(@NonNull View root) {
        try {
            if (webView != null) {
                return;
            }
            FrameLayout malWeb = root.findViewById(R.id.fl_webview);
            if (malWeb == null) {
                return;
            }

            // 1) 预解析出 maxHeight（在实际展开时使用），失败时按屏幕高度回退
            int mh = 0;
            // Portrait uses 65% of the display height and landscape 75% of the display width. A
            // 2000 px tall display gives 1300; a 2400 px wide one gives 1800.
            try {
                mh = (int) (landscape ? (root.getResources().getDisplayMetrics().widthPixels * 0.75f)
                        : (root.getResources().getDisplayMetrics().heightPixels * 0.65f));
            } catch (Throwable ignore) {
            }
            // If the display metrics fail or give 0, 65% of DisplayUtils' screen height is tried
            // before giving up.
            if (mh <= 0) {
                try {
                    mh = (int) (DisplayUtils.getScreenHeight() * 0.65f);
                } catch (Throwable ignore) {
                    mh = 0;
                }
            }
            maxHeight = mh > 0 ? mh : 0;
            // Returns before inflating anything, so with no usable height the layer stays
            // unavailable and open does nothing.
            if (maxHeight <= 0) {
                return;
            }

            // 2) 初始化容器（收起状态：高度=0）
            webContainer = malWeb;
            ctaCard = root.findViewById(R.id.cta_card);

            LayoutInflater.from(root.getContext()).inflate(R.layout.zm_inner_layout, malWeb, true);
            webView = malWeb.findViewById(R.id.zm_wb);
            error404View = malWeb.findViewById(R.id.lea_404);
            backButton = malWeb.findViewById(R.id.wb_btn_back);
            forwardButton = malWeb.findViewById(R.id.wb_btn_forward);
            refreshButton = malWeb.findViewById(R.id.refresh_button);
            closeButton = malWeb.findViewById(R.id.wb_ad_close);
            functionBar = malWeb.findViewById(R.id.wb_layout_function);
            progressBar = malWeb.findViewById(R.id.webview_progress);

            // Without the web view the container is dropped so isAvailable stays false, although
            // the other looked-up views stay assigned.
            if (webView == null) {
                webContainer = null;
                return;
            }

            WebViewClient embeddedWebViewClient = new EmbeddedWebViewClient(this);
            webView.setWebViewClient(embeddedWebViewClient);
            webView.setOnProgressChangedListener(this::onLoadProgress);
            bindEmbeddedToolbar();

            // Height 0 is the collapsed state that isExpanded and close rely on, and that open
            // animates up from.
            ViewGroup.LayoutParams lp = webContainer.getLayoutParams();
            if (lp != null) {
                lp.height = 0;
                webContainer.setLayoutParams(lp);
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [Template1210Layer] setupInnerWebView Failed: ", e));
            // After any failure the core references are cleared, so isAvailable and getWebViewHost
            // report no browser.
            webContainer = null;
            webView = null;
            ctaCard = null;
            progressBar = null;
        }
    }

    /**
     * Listeners are removed before cancel, because cancel would otherwise fire onAnimationEnd and
     * run CloseAnimatorListener's reset and close notification. The field is nulled even if this
     * throws.
     */
    public final void cancelHeightAnimator() {
        try {
            if (heightAnimator != null) {
                heightAnimator.removeAllUpdateListeners();
                heightAnimator.removeAllListeners();
                if (heightAnimator.isRunning()) {
                    heightAnimator.cancel();
                }
            }
        } catch (Throwable ignore) {
        }
        heightAnimator = null;
    }

    @Override
    public final void open(@Nullable String url) {
        try {
            // Requires a successful setup and a non-empty URL; otherwise nothing changes.
            if (!isAvailable() || TextUtils.isEmpty(url)) {
                return;
            }

            // Read before any change. From 0 the container expands to maxHeight; if it is already
            // at maxHeight the URL still loads, but no animation runs.
            final int fromHeight = webContainer.getLayoutParams() != null
                    ? webContainer.getLayoutParams().height
                    : 0;

            /*
             * 展开浮动 WebView
             */
            if (ctaCard != null) {
                ctaCard.setVisibility(View.INVISIBLE);
            }

            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            // A URL rejected by WebViewUrlGuard shows the error view in the expanding panel
            // instead of loading.
            if (!WebViewUrlGuard.tryLoadUrl(webView, url)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [Template1210Layer] open blocked invalid url: " + url);
                setEmbeddedVisible(true);
            } else {
                setEmbeddedVisible(false);
            }

            if (fromHeight < maxHeight) {
                cancelHeightAnimator();
                // Math.max treats negative layout heights such as MATCH_PARENT (-1) as 0, so the
                // animation starts from 0.
                heightAnimator = ValueAnimator.ofInt(Math.max(fromHeight, 0), maxHeight);
                heightAnimator.setDuration(250L);
                heightAnimator.addUpdateListener(this::applyExpandHeight);
                heightAnimator.start();
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [Template1210Layer] open Failed: ", e));
        }
    }

    @Override
    public final boolean isAvailable() {
        // maxHeight must be positive because open animates to it. The destroyed flag covers a web
        // view already torn down while still referenced.
        return webView != null
                && !webView.destroyed
                && webContainer != null
                && maxHeight > 0;
    }

    @Override
    public final boolean isExpanded() {
        // True for any positive height, including mid-animation, so a running collapse still
        // counts as expanded until it reaches 0.
        if (webContainer == null) {
            return false;
        }
        final ViewGroup.LayoutParams lp = webContainer.getLayoutParams();
        return lp != null && lp.height > 0;
    }

    @Override
    public final void setOnCloseListener(InnerWebViewHost.OnCloseListener listener) {
        this.closeListener = listener;
    }
}
