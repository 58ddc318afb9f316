// Plain stand-in for the renlarix SDK's WebView asset interception: a request for a file that sits
// in the app's cache folder is answered from there.
package com.renlarix.sdk.utils

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import java.io.File
import java.io.IOException
import java.net.URLConnection

object WebViewUtils {
    /** Null lets the WebView load [uri] itself; a cached file that can't be read calls [onCriticalAssetFailure]. */
    fun shouldInterceptRequest(context: Context, uri: Uri, onCriticalAssetFailure: () -> Unit): WebResourceResponse? {
        val name = uri.lastPathSegment ?: return null
        val file = File(context.cacheDir, name)
        if (!file.isFile) return null
        return try {
            WebResourceResponse(URLConnection.guessContentTypeFromName(name), "UTF-8", file.inputStream())
        } catch (e: IOException) {
            onCriticalAssetFailure()
            null
        }
    }
}
