package com.renlarix.sdk.storyboard

/**
 * A tiny [Function0], that registers the overlay as Omid obstruction.
 */
internal class RegisterOverlayObstruction(private val renderer: StoryboardAdRenderer) : () -> Unit {
    /**
     * Each call acts on the renderer given at construction, not when built.
     */
    override fun invoke(): Unit = renderer.registerOverlayAsOmidFriendlyObstruction()
}
