// Plain stand-in for the renlarix SDK's VAST event tracker: it fills the [NAME] macros of a
// tracking URL from the values it was given.
package com.renlarix.videoplayer.tracking

class VastEventTracker(private val macros: Map<String, String>) {
    fun simpleParseMacro(value: String): String =
        macros.entries.fold(value) { url, (name, macroValue) -> url.replace("[$name]", macroValue) }
}
