// Plain stand-ins for the renlarix SDK's VAST video player, its controller and its video cache:
// the player plays nothing; it and its parts record each call they receive in [VideoPlayer.received].
package com.renlarix.videoplayer

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.renlarix.videoplayer.media.Player
import com.renlarix.videoplayer.model.VastError
import java.io.File

class VideoPlayer(val context: Context) {
    interface LoadListener {
        fun onError(error: VastError?)
        fun onVideoLoaded()
    }

    val received = mutableListOf<String>()
    val player = Player(received)
    val controller = VideoPlayerController(received)
    var webView: WebView? = null
    var isPlayerVisible = false

    fun onPrepared() {
        received += "onPrepared"
    }

    fun onVastDataLoaded(status: Boolean, error: VastError?) {
        received += "onVastDataLoaded($status, $error)"
    }

    fun handleVastBridgeCall(uri: Uri) {
        received += "handleVastBridgeCall($uri)"
    }

    fun handleCriticalAssetFailure() {
        received += "handleCriticalAssetFailure"
    }

    fun onVideoError() {
        received += "onVideoError"
    }
}

class VideoPlayerController(private val received: MutableList<String>) {
    fun sendErrorEvent(error: VastError) {
        received += "sendErrorEvent($error)"
    }
}

/** Videos are cached in the app's cache folder under their cache key. */
object VideoCache {
    fun deleteCachedFile(context: Context, key: String): Boolean = File(context.cacheDir, key).delete()
}
