/*
 * An immutable mute snapshot that defaults to unmuted, with the app user as source.
 */
package com.renlarix.sdk.state.mute

data class AdMutedState(
    val muted: Boolean = false,
    val source: AdMutedStateSource = AdMutedStateSource.APP_USER
)
