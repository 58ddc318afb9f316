/*
 * Callback that deletes one video source's cached file, found by its local cache key, using the
 * player's context.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.model.VideoSource

internal class CachedVideoDeleter(
    private val videoSource: VideoSource,
    private val videoPlayer: VideoPlayer
) : Function0<Unit> {
    override fun invoke() {
        VideoCache.deleteCachedFile(videoPlayer.context, videoSource.localFileCacheKey)
    }
}
