package com.vallania.sdk.base.common.webview;

import android.webkit.WebViewClient;

/**
 * Common parent of the SDK's web view clients.
 */
public class BaseWebViewClient extends WebViewClient {
}
