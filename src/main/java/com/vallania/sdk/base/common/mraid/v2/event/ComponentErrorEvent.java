/*
 * Event carrying a ComponentError, reported with type code 6; the error is stored as given.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

import com.vallania.sdk.flow.model.ComponentError;

public final class ComponentErrorEvent implements MraidEvent {

    public final ComponentError error;

    public ComponentErrorEvent( ComponentError error) {
        this.error = error;
    }

    @Override
    public int type() {
        return 6;
    }
}
