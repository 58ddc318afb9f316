/*
 * Lets an event type give TrackHandler the processor it should run.
 */
package com.vallania.sdk.track;

public interface EventProcessorProvider {
    EventProcessor getProcessor();
}
