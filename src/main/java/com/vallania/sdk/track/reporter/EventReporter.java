/*
 * Abstract reporter with a public, mutable EventReportService delegate that is unset by default.
 */
package com.vallania.sdk.track.reporter;

import com.vallania.sdk.track.api.EventReportService;

public abstract class EventReporter {
    public EventReportService delegate;
}
