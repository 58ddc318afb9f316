/*
 * Tracking event types; every getProcessor call returns a new PassThroughEventTransformer.
 */
package com.vallania.sdk.track;

public enum TrackEventType implements EventProcessorProvider {
    TRACK_EVENT_TYPE_APPLICATION,
    TRACK_EVENT_TYPE_RETRY;

    @Override
    public EventProcessor getProcessor() {
        return new PassThroughEventTransformer();
    }
}
