/*
 * Immutable result of a consent info update: consent status, CMP type, consent update flag and
 * privacy options requirement.
 */
package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.PrivacyOptionsRequirementStatus

internal data class InfoUpdateResponse(
    val status: ConsentStatus,
    val type: CmpType,
    val hasConsentUpdate: Boolean,
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus,
)
