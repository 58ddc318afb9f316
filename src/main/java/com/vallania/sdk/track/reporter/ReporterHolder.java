/*
 * Wraps one EventReporter, fixed at construction.
 */
package com.vallania.sdk.track.reporter;

public final class ReporterHolder {
    public final EventReporter eventReporter;

    public ReporterHolder(EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }
}
