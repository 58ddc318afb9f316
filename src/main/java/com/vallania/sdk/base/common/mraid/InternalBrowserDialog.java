/*
 * Shows a URL in a full-screen dialog whose layout web view gets a plain WebViewClient, so links
 * followed in the page load in the same view. The close button dismisses the dialog and the
 * layout's function bar is hidden. The given callback is the dismiss listener, so it hears both
 * the close button and a back press, since cancelling a dialog dismisses it.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.mraid.v2.InternalBrowserCallback;
import com.vallania.sdk.base.common.webview.InnerWebView;

/**
 * The in-app browser an MRAID ad opens over itself: the in-app browser's layout in a full-screen
 * dialog, with its close button; links load in it.
 */
public final class InternalBrowserDialog extends Dialog {
    public final WebView webView;
    public final String url;

    public InternalBrowserDialog(Activity activity, String url, InternalBrowserCallback callback) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = url;
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zm_inner_layout);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        InnerWebView inner = findViewById(R.id.zm_wb);
        inner.setWebViewClient(new WebViewClient());
        webView = inner;
        findViewById(R.id.wb_ad_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.wb_layout_function).setVisibility(View.GONE);
        setOnDismissListener(callback);
        webView.loadUrl(url);
    }
}
