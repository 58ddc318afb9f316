/*
 * Holds one EventReportService, built when the class loads, in a shared static field.
 */
package com.vallania.sdk.track.api;

public abstract class AbstractTrackApi {
    public static final EventReportService shared = new EventReportService();
}
