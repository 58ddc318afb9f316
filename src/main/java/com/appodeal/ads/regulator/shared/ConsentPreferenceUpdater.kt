/*
 * Refreshes cached consent values on a ConsentPreferences owner after one shared-preference key
 * changes, reading the new values from the given SharedPreferences. Each recognized key triggers
 * two calls in a fixed order: first the common consent refresh, then the refresh specific to that
 * key.
 */
package com.appodeal.ads.regulator.shared

import android.content.SharedPreferences

/**
 * Refreshes the consent values that depend on the changed preference [key].
 */
internal class ConsentPreferenceUpdater(
    private val key: String?,
    private val owner: ConsentPreferences,
    private val preferences: SharedPreferences
) {
    fun update() {
        // Keys are compared by exact, case-sensitive string equality. A null key or any key not
        // listed here matches no branch, so the owner is left untouched.
        when (key) {
            "IABTCF_PurposeConsents" -> {
                owner.updateCommonConsent(preferences)
                owner.updatePurposeConsents(preferences)
            }
            "IABTCF_ApdPrivacyConsent" -> {
                owner.updateCommonConsent(preferences)
                owner.updateApdPrivacyConsent(preferences)
            }
            "IABTCF_gdprApplies" -> {
                owner.updateCommonConsent(preferences)
                owner.updateGdprApplies(preferences)
            }
            "IABUSPrivacy_String" -> {
                owner.updateCommonConsent(preferences)
                owner.updateUsPrivacyString(preferences)
            }
            "IABConsent_ConsentString" -> {
                owner.updateCommonConsent(preferences)
                owner.updateConsentString(preferences)
            }
            "IABTCF_TCString" -> {
                owner.updateCommonConsent(preferences)
                owner.updateTcString(preferences)
            }
            "IABTCF_SpecialFeaturesOptIns" -> {
                owner.updateCommonConsent(preferences)
                owner.updateSpecialFeaturesOptIns(preferences)
            }
        }
    }
}
