/*
 * An event processor that returns each given event object itself, unaltered; null passes through
 * as null.
 */
package com.vallania.sdk.track;

public final class IdentityEventTransformer extends EventProcessor {

    @Override
    public final TrackEvent process(TrackEvent event) {
        return event;
    }

}
