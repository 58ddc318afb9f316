/*
 * Renders each successful HTML emission in the WebView, loaded as UTF-8 text/html against the
 * given base URL, which may be null. Failure results are ignored, and a null success is only
 * logged.
 */
package com.renlarix.videoplayer

import android.webkit.WebView
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.logError
import com.renlarix.sdk.rx.FlowCollector

class WebViewHtmlCollector<T>(
    private val webView: WebView,
    private val webviewBaseUrl: String?
) : FlowCollector<T> {
    override fun emit(result: Either<T>) {
        if (result is SuccessResult) {
            // The value is cast without a check, so T must be String; a success of any other type
            // throws ClassCastException.
            val html = result.value as String?
            if (html != null) {
                webView.loadDataWithBaseURL(
                    webviewBaseUrl,
                    html,
                    "text/html",
                    "UTF-8",
                    null
                )
            } else {
                webView.logError(
                    "Can't render VideoPlayer, " +
                        "getSpecificAssetContentFlow returned null"
                )
            }
        }
    }
}
