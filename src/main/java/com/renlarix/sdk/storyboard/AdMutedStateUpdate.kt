package com.renlarix.sdk.storyboard

import com.renlarix.sdk.state.mute.AdMutedState

/**
 * A tiny function, that copies [AdMutedState] with a custom muted value,
 * keeping the remaining values of the receiver.
 */
internal class AdMutedStateUpdate(private val muted: Boolean) : (AdMutedState) -> AdMutedState {
    /**
     * The positional argument sets the copy's first property; all others keep the receiver's
     * values.
     */
    override fun invoke(receiver: AdMutedState): AdMutedState = receiver.copy(muted)
}
