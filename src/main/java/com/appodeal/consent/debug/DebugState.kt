package com.appodeal.consent.debug

/**
 * What the consent manager's debug settings come to on this device: a debug geography applied, or
 * ignored for a release build or an unregistered device.
 */
internal sealed interface DebugState

internal data object ReleaseBuildDebugState : DebugState
