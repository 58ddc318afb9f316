/*
 * Immutable Binder record of session timing. Besides sessionId and the nullable sessionUuid, four
 * values each appear both in seconds and in monotonic milliseconds.
 */
package com.appodeal.ads.networking.binders

data class Session(
    val sessionId: Long,
    val sessionUuid: String?,
    val sessionUptimeSec: Long,
    val sessionUptimeMonotonicMs: Long,
    val sessionStartSec: Long,
    val sessionStartMonotonicMs: Long,
    val appUptimeSec: Long,
    val appUptimeMonotonicMs: Long,
    val appSessionAverageLengthSec: Long,
    val appSessionAverageLengthMonotonicMs: Long,
) : Binder
