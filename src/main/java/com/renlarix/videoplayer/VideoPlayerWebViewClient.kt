/*
 * WebViewClient for the video player's WebView. It passes each resource URL to HttpRequestTracker
 * and treats vast-scheme URLs as calls from the page into the player. It routes requests through
 * WebViewUtils with the player's critical-asset failure as the hook, runs the initialization
 * listener when a page finishes, and turns a lost render process into a playback error. Its
 * callbacks catch Throwable and log it through StabilityHelper, so a failure is not thrown back
 * into WebView.
 */
package com.renlarix.videoplayer

import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.logging.HttpRequestTracker
import com.renlarix.sdk.utils.WebViewUtils
import com.renlarix.videoplayer.model.VastError

class VideoPlayerWebViewClient(
    private val webView: WebView,
    private val videoPlayer: VideoPlayer,
    private val initializationListener: () -> Unit
) : WebViewClient() {
    override fun onLoadResource(view: WebView?, url: String) {
        try {
            HttpRequestTracker.logHttpRequest(url)
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
        }
        super.onLoadResource(view, url)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            // Any other scheme, or a URL with no scheme at all (null), falls back to the default
            // behaviour.
            if (uri.scheme != "vast") {
                return super.shouldOverrideUrlLoading(view, url)
            }

            videoPlayer.handleVastBridgeCall(uri)
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
        }
        // Reached after a handled vast call and after any caught exception, so in both cases the
        // WebView does not load the URL itself.
        return true
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // With no request there is nothing to intercept, and null lets the WebView load normally.
        if (request == null) {
            return null
        }
        return try {
            WebViewUtils.shouldInterceptRequest(
                webView.context,
                request.url
            ) { videoPlayer.handleCriticalAssetFailure() }
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
            super.shouldInterceptRequest(view, request)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return try {
            // A null url makes Uri.parse throw, and the catch below then falls back to the default
            // response.
            val uri = Uri.parse(url)
            WebViewUtils.shouldInterceptRequest(
                webView.context,
                uri
            ) { videoPlayer.handleCriticalAssetFailure() }
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
            super.shouldInterceptRequest(view, url)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        try {
            // This runs on every page finish, so a reload of the page calls the listener again.
            initializationListener.invoke()
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
        }
        super.onPageFinished(view, url)
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        Log.w("Video Player", "WebView Render Process has gone.")
        // A crashed WebView that is not the player's current one gets no cleanup here.
        if (view != videoPlayer.webView) {
            // that view is not related to current video player
            return true
        }

        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // The dead WebView is detached from its parent first, so it leaves the layout; a
            // parent that is not a ViewGroup is left as is.
            videoPlayer.webView?.parent?.let { parent ->
                if (parent is ViewGroup) {
                    parent.removeView(videoPlayer.webView)
                }
            }
            videoPlayer.controller.sendErrorEvent(VastError.GENERAL_PLAYBACK_FAILURE)
            videoPlayer.onVideoError()
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }

        // Every path returns true, which reports the crash as handled, so the app process is not
        // killed with the renderer.
        return true
    }
}
