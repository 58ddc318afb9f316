/*
 * A singleton no-op callback: invoking it has no effect and returns Unit.
 */
package com.renlarix.videoplayer

internal object VideoPlayerControllerOnVideoClickThroughClosure : Function0<Unit> {
    override fun invoke() {}
}
