/*
 * A web view with JavaScript and DOM storage turned on. Its own chrome client forwards load
 * progress, from 0 to 100, to at most one listener set through setOnProgressChangedListener, and
 * the view records whether it was destroyed.
 */
package com.vallania.sdk.base.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of an in-app browser; it reports page load progress to one listener and knows
 * whether it was destroyed.
 */
public class InnerWebView extends WebView {

    public interface OnProgressChangedListener {
        void onProgressChanged(WebView webView, int newProgress);
    }

    public OnProgressChangedListener progressListener;
    public boolean destroyed;

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Calling setWebChromeClient again later would replace this client and stop the progress
        // reports.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Copied into a local so that a listener cleared during the call is not
                // dereferenced as null.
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

    @Override
    public void destroy() {
        // Set before super.destroy, so the flag already reads true while teardown runs.
        destroyed = true;
        super.destroy();
    }
}
