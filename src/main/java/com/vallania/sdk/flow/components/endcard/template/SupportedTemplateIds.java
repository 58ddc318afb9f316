/*
 * Fixed set of the non-hybrid end-card template IDs that createEndCardLayer will try to build.
 */
package com.vallania.sdk.flow.components.endcard.template;

import java.util.Arrays;
import java.util.HashSet;

/** Supported end-card template identifiers. */
public abstract class SupportedTemplateIds {
    public static final HashSet<Integer> templateIds = new HashSet<>(Arrays.asList(
            2601,
            2602,
            2603
    ));
}
