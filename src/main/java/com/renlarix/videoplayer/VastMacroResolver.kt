/*
 * Adapts the tracker's simpleParseMacro into a plain String-to-String function for macro
 * substitution.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.tracking.VastEventTracker

internal class VastMacroResolver(
    private val tracker: VastEventTracker
) : Function1<String, String> {
    override fun invoke(value: String): String {
        return tracker.simpleParseMacro(value)
    }
}
