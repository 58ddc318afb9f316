/*
 * A fixed table, built once when the class loads, maps each component id to the style properties
 * it accepts. hasProperty looks up that table, and the style code calls it before reading each
 * setting, so a setting that is not granted is ignored.
 */
package com.vallania.sdk.flow.components.video.template.style;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** 
 * 样式规则定义：记录每个组件支持哪些属性。
 * 应用样式前通过此类判断组件是否支持某个属性，并决定是否应用该属性。
 */
public abstract class StyleRules {
    /** 规则表：组件 id → 支持的属性集合（EnumSet），对外为不可变 Map。 */
    public static final Map<String, Set<ComponentProperty>> RULES;

    static {
        Map<String, Set<ComponentProperty>> map = new HashMap<>();

        // For example, the video container accepts only clickability, so its visibility, timing
        // and animation settings are ignored.
        map.put("container_video_view", EnumSet.of(ComponentProperty.CLICKABLE));
        map.put("cta_banner", EnumSet.of(
                ComponentProperty.VISIBILITY, ComponentProperty.CLICKABLE, ComponentProperty.DISPLAY_TIMING, ComponentProperty.CTA_ENTER_ANIMATION
        ));
        map.put("cta_card", EnumSet.of(
                ComponentProperty.VISIBILITY, ComponentProperty.CLICKABLE, ComponentProperty.DISPLAY_TIMING
        ));
        // cta_pop can be shown, hidden and made clickable, but it takes no timing or animations.
        map.put("cta_pop", EnumSet.of(
                ComponentProperty.VISIBILITY, ComponentProperty.CLICKABLE
        ));
        map.put("cta_button", EnumSet.of(
                ComponentProperty.CLICKABLE, ComponentProperty.DISPLAY_TIMING, ComponentProperty.LOOP_ANIMATION
        ));
        map.put("accessory", EnumSet.of(
                ComponentProperty.VISIBILITY, ComponentProperty.CLICKABLE, ComponentProperty.DISPLAY_TIMING, ComponentProperty.LOOP_ANIMATION, ComponentProperty.CTA_ENTER_ANIMATION
        ));
        map.put("endcard_root_view", EnumSet.of(
                ComponentProperty.VISIBILITY, ComponentProperty.CLICKABLE
        ));
        map.put("endcard_cta_view", EnumSet.of(
                ComponentProperty.VISIBILITY, ComponentProperty.CLICKABLE
        ));
        map.put("endcard_cta_button", EnumSet.of(
                ComponentProperty.CLICKABLE, ComponentProperty.VISIBILITY, ComponentProperty.LOOP_ANIMATION, ComponentProperty.DISPLAY_TIMING
        ));

        // The map is wrapped as unmodifiable, so entries cannot be added or removed after class
        // loading.
        RULES = Collections.unmodifiableMap(map);
    }

    /**
     * 判断给定组件 id 是否支持某个属性。
     * @param viewId 组件 id，为 null 时返回 false
     * @param property 属性
     */
    public static boolean hasProperty(final String viewId, final ComponentProperty property) {
        if (viewId == null) {
            return false;
        }
        // An id missing from the table supports no property, so hasProperty returns false for it.
        final Set<ComponentProperty> attrs = RULES.get(viewId);
        return attrs != null && attrs.contains(property);
    }
}
