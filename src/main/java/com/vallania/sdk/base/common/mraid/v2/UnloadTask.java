/*
 * Reports an unload request as a component error: it sends the controller's listener a
 * ComponentErrorEvent with code 40004 and the message "ad call unload".
 */
package com.vallania.sdk.base.common.mraid.v2;

import com.vallania.sdk.base.common.mraid.v2.event.ComponentErrorEvent;
import com.vallania.sdk.flow.model.ComponentError;

public final class UnloadTask implements Runnable {

    public final MraidController host;

    public UnloadTask(MraidController host) {
        this.host = host;
    }

    @Override
    public final void run() {

        ComponentError error = new ComponentError(
                40004,
                "ad call unload"
        );

        host.listener.onEvent(
                new ComponentErrorEvent(
                        error
                )
        );

    }

}
