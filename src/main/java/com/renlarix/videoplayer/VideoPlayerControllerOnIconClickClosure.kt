/*
 * A singleton no-op callback: invoking it does nothing and returns Unit.
 */
package com.renlarix.videoplayer

internal object VideoPlayerControllerOnIconClickClosure : Function0<Unit> {
    override fun invoke() {}
}
