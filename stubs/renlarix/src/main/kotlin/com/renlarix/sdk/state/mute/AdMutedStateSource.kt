// Plain stand-in for the renlarix SDK's source of a muted state: the one value
// com.renlarix.sdk.state.mute.AdMutedState names.
package com.renlarix.sdk.state.mute

enum class AdMutedStateSource { APP_USER }
