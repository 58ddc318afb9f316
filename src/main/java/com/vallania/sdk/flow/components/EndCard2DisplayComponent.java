package com.vallania.sdk.flow.components;

/**
 * The end card 2 scene: the native end card 2603, in the template of the ad's end card 2 (or of
 * its end card 1 when end card 1 did not show and there is no end card 2).
 */
@SceneComponent("endcard2_display")
public class EndCard2DisplayComponent extends EndCard1DisplayComponent {

    @Override
    public int nativeTemplateId() {
        return 2603;
    }
}
