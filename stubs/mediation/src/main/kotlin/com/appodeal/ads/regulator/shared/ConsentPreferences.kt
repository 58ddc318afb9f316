// Stand-in for the Appodeal SDK's IAB consent preferences (host program): it keeps the name of each
// refresh, with the value read.
package com.appodeal.ads.regulator.shared

import android.content.SharedPreferences

class ConsentPreferences {
    val updates = mutableListOf<String>()

    private fun read(name: String, preferences: SharedPreferences, key: String) {
        updates += "$name=${preferences.all[key]}"
    }

    fun updateCommonConsent(preferences: SharedPreferences) { updates += "common" }
    fun updatePurposeConsents(preferences: SharedPreferences) = read("purposeConsents", preferences, "IABTCF_PurposeConsents")
    fun updateApdPrivacyConsent(preferences: SharedPreferences) = read("apdPrivacyConsent", preferences, "IABTCF_ApdPrivacyConsent")
    fun updateGdprApplies(preferences: SharedPreferences) = read("gdprApplies", preferences, "IABTCF_gdprApplies")
    fun updateUsPrivacyString(preferences: SharedPreferences) = read("usPrivacyString", preferences, "IABUSPrivacy_String")
    fun updateConsentString(preferences: SharedPreferences) = read("consentString", preferences, "IABConsent_ConsentString")
    fun updateTcString(preferences: SharedPreferences) = read("tcString", preferences, "IABTCF_TCString")
    fun updateSpecialFeaturesOptIns(preferences: SharedPreferences) = read("specialFeaturesOptIns", preferences, "IABTCF_SpecialFeaturesOptIns")
}
