/*
 * Forwards a VAST load's status flag and optional VastError to the player's onVastDataLoaded.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.model.VastError

internal class VastDataLoadedHandler(
    private val videoPlayer: VideoPlayer
) : Function2<Boolean, VastError?, Unit> {
    override fun invoke(status: Boolean, error: VastError?) {
        videoPlayer.onVastDataLoaded(status, error)
    }
}
