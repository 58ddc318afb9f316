/*
 * A callback that returns the captured verification error's code as text, ignoring its VastError
 * argument, which may be null.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.VastVerificationError

internal class VideoPlayerControllerSendAdVerificationErrorCustomMacrosClosure(
    private val error: VastVerificationError
) : Function1<VastError?, String> {
    override fun invoke(vastError: VastError?): String {
        return "${error.errorCode}"
    }
}
