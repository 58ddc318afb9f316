/*
 * A telemetry action for video streaming. Its flags come from the constructor, while its category
 * is the same for every instance.
 */
package com.renlarix.sdk.telemetry

data class VideoStreamingEvent(
    override val message: String,
    override val logExtraMessage: String,
    override val enabledBreadcrumbSending: Boolean,
    override val includeInLogsPrinting: Boolean,
    override val includeImplicitParamsInLogs: Boolean
) : TelemetryActionType {

    override val category: String = "video_streaming"
}
