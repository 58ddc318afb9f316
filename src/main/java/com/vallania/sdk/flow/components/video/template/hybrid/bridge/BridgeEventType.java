/*
 * Maps bridge event codes to names: 1 gives ctaPop, 2 gives secConfirmation, and any other code
 * throws NullPointerException.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

/**
 * Supported bridge event names.
 */
public abstract class BridgeEventType {

    public static String typeName(int type) {
        switch (type) {
            case 1:
                return "ctaPop";
            case 2:
                return "secConfirmation";
            default:
                throw new NullPointerException();
        }
    }
}
