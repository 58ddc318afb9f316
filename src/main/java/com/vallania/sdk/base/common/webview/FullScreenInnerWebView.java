package com.vallania.sdk.base.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of the in-app browser; it reports page load progress to one listener.
 */
public class FullScreenInnerWebView extends WebView {

    public interface OnProgressChangedListener {
        void onProgressChanged(WebView webView, int newProgress);
    }

    public OnProgressChangedListener progressListener;

    public FullScreenInnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                OnProgressChangedListener listener = progressListener;
                if (listener != null) {
                    listener.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }
}
