package com.vallania.sdk.base.common.webview;

/**
 * An in-app browser embedded in an ad's own screen: a click opens its landing page there.
 */
public interface InnerWebViewHost {

    interface OnCloseListener {
        void onClosed();
    }

    void open(String url);

    boolean isAvailable();

    boolean isExpanded();

    void close();

    void setOnCloseListener(OnCloseListener listener);
}
