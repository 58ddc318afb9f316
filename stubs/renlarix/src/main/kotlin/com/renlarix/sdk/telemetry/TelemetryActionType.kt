// Plain stand-in for the renlarix SDK's telemetry event type: the properties that
// com.renlarix.sdk.telemetry.VideoStreamingEvent gives.
package com.renlarix.sdk.telemetry

interface TelemetryActionType {
    val message: String
    val logExtraMessage: String
    val enabledBreadcrumbSending: Boolean
    val includeInLogsPrinting: Boolean
    val includeImplicitParamsInLogs: Boolean
    val category: String
}
