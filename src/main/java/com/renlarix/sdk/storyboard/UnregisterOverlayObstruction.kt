package com.renlarix.sdk.storyboard

/**
 * A tiny [Function0], that unregisters the overlay as Omid obstruction.
 */
internal class UnregisterOverlayObstruction(private val renderer: StoryboardAdRenderer) : () -> Unit {
    /**
     * Undoes RegisterOverlayObstruction, acting on the renderer held since construction, when
     * invoked.
     */
    override fun invoke(): Unit = renderer.unregisterOverlayAsOmidFriendlyObstruction()
}
