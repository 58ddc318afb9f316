/*
 * Starts preparing the player's media from a source on a surface view; the completion callback
 * handles visibility before calling onPrepared.
 */
package com.renlarix.videoplayer

import com.renlarix.sdk.logDebug
import com.renlarix.videoplayer.media.ViewType
import com.renlarix.videoplayer.model.VideoSource

internal class VideoPlayerPlayClosure(
    private val videoPlayer: VideoPlayer,
    private val videoSource: VideoSource
) : Function0<Unit> {
    override fun invoke() {
        videoPlayer.player.prepare(videoSource, ViewType.SURFACE_VIEW) {
            // Visibility is checked when preparation completes, not when it began.
            if (videoPlayer.isPlayerVisible) {
                videoPlayer.player.onBecameVisible()
            }
            videoPlayer.logDebug("on video player prepared")
            videoPlayer.onPrepared()
        }
    }
}
