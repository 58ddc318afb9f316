package com.vallania.sdk.base.common.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view of the full-screen in-app browser, DravivanInnerActivity.
 */
public class FullScreenInnerWebView extends InnerWebView {

    public FullScreenInnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
