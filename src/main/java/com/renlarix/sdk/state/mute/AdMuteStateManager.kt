/*
 * Holds the mute state and sends each change to the registered observers. update applies a
 * transform to the current state, stores the result, then notifies every observer with it.
 */
package com.renlarix.sdk.state.mute

class AdMuteStateManager {
    private var _state: AdMutedState = AdMutedState()
    private val observers: MutableList<AdMuteStateObserver> = mutableListOf()

    val state: AdMutedState
        get() = _state

    fun addObserver(observer: AdMuteStateObserver) = observers.add(observer)
    fun removeObserver(observer: AdMuteStateObserver) = observers.remove(observer)

    fun update(transform: (AdMutedState) -> AdMutedState) {
        _state = transform(_state)
        for (observer in observers) {
            observer.onMuteStateChanged(_state)
        }
    }
}
