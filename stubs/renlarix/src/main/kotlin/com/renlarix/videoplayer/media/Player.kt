// Plain stand-ins for the renlarix SDK's media player and its view types: preparing records the
// call and reports the player prepared at once.
package com.renlarix.videoplayer.media

import com.renlarix.videoplayer.model.VideoSource

enum class ViewType { SURFACE_VIEW }

class Player(private val received: MutableList<String>) {
    fun prepare(source: VideoSource, viewType: ViewType, onPrepared: () -> Unit) {
        received += "prepare(${source.localFileCacheKey}, $viewType)"
        onPrepared()
    }

    fun onBecameVisible() {
        received += "onBecameVisible"
    }
}
