/*
 * Enumerates five component property constants, with no fields or behavior of their own.
 */
package com.vallania.sdk.flow.components.video.template.style;

/** 组件可应用属性的枚举。 */
public enum ComponentProperty {
    VISIBILITY,
    CLICKABLE,
    DISPLAY_TIMING,
    LOOP_ANIMATION,
    CTA_ENTER_ANIMATION
}
