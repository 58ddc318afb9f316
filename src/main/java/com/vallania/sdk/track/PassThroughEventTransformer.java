/*
 * Event processor whose process step hands back the same event reference it received, without
 * changes.
 */
package com.vallania.sdk.track;

public final class PassThroughEventTransformer extends EventProcessor {

    @Override
    public final TrackEvent process(TrackEvent event) {
        return event;
    }

}
