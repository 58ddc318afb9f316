/*
 * Decorates a VideoPlayer.LoadListener so that its error and loaded callbacks each go through
 * safelyRunOnMainThread, which lets loading code report from any thread. A null error is passed on
 * as is.
 */
package com.renlarix.videoplayer

import com.renlarix.sdk.concurrency.safelyRunOnMainThread
import com.renlarix.videoplayer.model.VastError

class MainThreadLoadListener(
    private val videoPlayer: VideoPlayer,
    private val loadListener: VideoPlayer.LoadListener,
    private val xml: String?
) : VideoPlayer.LoadListener {
    override fun onError(error: VastError?) {
        safelyRunOnMainThread {
            loadListener.onError(error)
        }
    }

    override fun onVideoLoaded() {
        safelyRunOnMainThread {
            loadListener.onVideoLoaded()
        }
    }
}
