// Plain stand-in for the renlarix SDK's storyboard ad renderer: it keeps only whether its overlay
// is registered as an OMID friendly obstruction.
package com.renlarix.sdk.storyboard

class StoryboardAdRenderer {
    var isOverlayFriendlyObstruction = false
        private set

    fun registerOverlayAsOmidFriendlyObstruction() {
        isOverlayFriendlyObstruction = true
    }

    fun unregisterOverlayAsOmidFriendlyObstruction() {
        isOverlayFriendlyObstruction = false
    }
}
