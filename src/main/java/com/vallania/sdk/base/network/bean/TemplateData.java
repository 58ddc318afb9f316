package com.vallania.sdk.base.network.bean;

/**
 * Template options of an ad: the accessory shown with the CTA and the CTA button animation.
 */
public final class TemplateData {
    public int accessoryType;
    public int buttonAnimationType;

    public final int getAccessoryType() {
        return accessoryType;
    }

    public final int getButtonAnimationType() {
        return buttonAnimationType;
    }
}
