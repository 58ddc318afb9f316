/*
 * Holds the debug state in which the configured test geography is applied.
 */
package com.appodeal.consent.debug

import com.appodeal.consent.ConsentDebugGeography

internal data class ActiveDebugGeography(val geography: ConsentDebugGeography) : DebugState {

    override fun toString(): String = "Active(geography=$geography)"
}
