/*
 * Receives the result of handling a clicked URL for a ClickWebViewClient. On success it finishes
 * the owner's activity if the reference still yields one. On failure it loads the URL in the
 * WebView, but only when isHttpUrl accepts it, and logs whether loading worked.
 */
package com.vallania.sdk.base.common;

import android.app.Activity;
import android.webkit.WebView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.WebViewUrlGuard;

public final class ClickUrlCallback implements ClickResultListener {
  public final WebView webView;
  public final String url;
  public final ClickWebViewClient owner;

  public ClickUrlCallback(ClickWebViewClient owner, String url, WebView webView) {
    this.owner = owner;
    this.url = url;
    this.webView = webView;
  }

  @Override
  public void onClickSuccess(HandleResult successResult) {
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
            "DravivanInnerTAG " + " >> [ClickWebViewClient] urlHandlingSucceeded, successResult = " + successResult);
    // The reference can yield null once the activity is gone; then nothing is finished.
    Activity activity = owner.activityRef.get();
    if (activity != null) {
      activity.finish();
    }
  }

  @Override
  public void onClickFailure(HandleResult failResult) {
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
            "DravivanInnerTAG " + " >> [ClickWebViewClient] urlHandlingFailed, failResult = " + failResult);
    // URLs that isHttpUrl rejects are never loaded and are logged as false. The result is true
    // only when the URL passes that check and tryLoadUrl returns true.
    boolean loadUrl = ClickWebViewClient.isHttpUrl(url);
    if (loadUrl) {
      boolean result = WebViewUrlGuard.tryLoadUrl(webView, url);
      loadUrl = loadUrl && result;
    }
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
            "DravivanInnerTAG " + " >> [ClickWebViewClient] urlHandlingFailed, webview load url, result = " + loadUrl);
  }
}
