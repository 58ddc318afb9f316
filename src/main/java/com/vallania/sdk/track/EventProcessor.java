/*
 * Base class for a step that takes a TrackEvent and returns the event to report.
 */
package com.vallania.sdk.track;

public abstract class EventProcessor {
    public abstract TrackEvent process(TrackEvent trackEvent);
}
