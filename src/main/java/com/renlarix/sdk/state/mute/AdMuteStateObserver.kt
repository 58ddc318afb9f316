package com.renlarix.sdk.state.mute

/**
 * Told by [AdMuteStateManager] of each new state. It names this package's [AdMutedState], so it
 * sits here rather than among the renlarix stand-ins in stubs/.
 */
interface AdMuteStateObserver {
    fun onMuteStateChanged(state: AdMutedState)
}
