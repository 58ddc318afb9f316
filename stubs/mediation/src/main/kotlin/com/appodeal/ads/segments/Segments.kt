// Stand-ins for the Appodeal SDK's segments (host program): called members only, keeping what they
// are told.
package com.appodeal.ads.segments

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class Segment(val id: Int, val json: JSONObject) {
    var lastTimestamp = 0L

    companion object {
        /** A segment needs an id. */
        fun fromJson(json: JSONObject): Segment? = if (json.has("id")) Segment(json.getInt("id"), json) else null
    }
}

object SegmentRegistry {
    val items = mutableMapOf<Int, Segment>()
    var committed: Map<Int, Segment> = emptyMap()

    fun commit() {
        committed = items.toMap()
    }
}

object SegmentManager {
    var activeSegment: JSONObject? = null
    var segments: JSONArray? = null

    fun applyActiveSegment(context: Context, segment: JSONObject?) {
        activeSegment = segment
    }

    fun applySegments(context: Context, segments: JSONArray?) {
        this.segments = segments
    }
}
