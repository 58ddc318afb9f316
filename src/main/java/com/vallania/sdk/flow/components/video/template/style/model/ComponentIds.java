package com.vallania.sdk.flow.components.video.template.style.model;

import com.vallania.sdk.flow.components.video.template.style.StyleRules;

import java.util.Set;

/** The view ids of the components a template style can style: those StyleRules knows. */
public abstract class ComponentIds {
    public static final Set<String> VIEW_IDS = StyleRules.RULES.keySet();
}
