package com.renlarix.videoplayer

import com.renlarix.videoplayer.tracking.VastEventTracker

internal class VideoPlayerControllerLoadVastTagResultClosure1x1(
    private val tracker: VastEventTracker
) : Function1<String, String> {
    override fun invoke(value: String): String {
        return tracker.simpleParseMacro(value)
    }
}
