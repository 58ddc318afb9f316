/*
 * Keeps the IAB consent values (TCF, US privacy and GPP) that a consent tool writes to
 * SharedPreferences, and derives one gdprAgreed flag from them. The constructor finds the
 * preferences file that holds the TC string, reads every key from it, computes the flag and
 * registers itself as the change listener. Each later change is passed with its key to
 * TcfChangeTask through TaskExecutor. refreshStoredValue re-reads one key and reruns
 * updateGdprStatus for the keys that affect consent. The fields are volatile so that other threads
 * see the latest values.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;

public final class TcfManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created when the class initializes. The static reference also keeps the listener reachable,
     * because SharedPreferences holds change listeners only weakly.
     */
    public static final TcfManager INSTANCE = new TcfManager();
    /**
     * The file the values are read from; the constructor may replace it with whichever file holds
     * a non-empty TC string.
     */
    public volatile SharedPreferences prefs;

    // TCF (Transparency and Consent Framework)
    public volatile String tcString;
    public volatile String usPrivacyString;

    // Global Privacy Platform (GPP)
    public volatile String gppString;
    public volatile String gppSid;

    public volatile int gdprApplies;
    public volatile int cmpSdkId;
    public volatile int cmpSdkVersion;
    public volatile int policyVersion;

    public volatile String purposeLegitimateInterests;
    public volatile String purposeConsents;
    public volatile String vendorConsents;
    public volatile String vendorLegitimateInterests;

    /**
     * Starts true, and updateGdprStatus keeps it true whenever gdprApplies is not 1.
     */
    public volatile boolean gdprAgreed = true;

    public TcfManager() {
        try {

            Context context = SdkContextHolder.getInstance().getContext();
            // Without a context prefs stays null, no listener is registered and every field keeps
            // its default.
            if (context == null) {
                return;
            }
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Read CMP defined IAB TCF TCString and US Privacy string
            tcString = prefs.getString("IABTCF_TCString", null);

            // The files are tried in order: default preferences, then "<package>_preferences",
            // then "IABTCF". The first with a non-empty TC string becomes prefs, and if none has
            // one, prefs stays the default file.
            if (TextUtils.isEmpty(tcString)) {
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() +
                        "_preferences", Context.MODE_PRIVATE);
                tcString = preferences.getString("IABTCF_TCString", null);
                if (!TextUtils.isEmpty(tcString)) {
                    prefs = preferences;
                }
            }
            if (TextUtils.isEmpty(tcString)) {
                SharedPreferences consentPreferences = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                tcString = consentPreferences.getString("IABTCF_TCString", null);
                if (!TextUtils.isEmpty(tcString)) {
                    prefs = consentPreferences;
                }
            }


            // The remaining keys all come from the chosen file; missing strings default to "" and
            // missing ints to 0.
            usPrivacyString = prefs.getString("IABUSPrivacy_String", "");

            gppString = prefs.getString("IABGPP_HDR_GppString", "");
            gppSid = prefs.getString("IABGPP_GppSID", "");

            gdprApplies = prefs.getInt(
                    "IABTCF_gdprApplies",
                    0
            );
            cmpSdkId = prefs.getInt(
                    "IABTCF_CmpSdkID",
                    0
            );
            cmpSdkVersion = prefs.getInt(
                    "IABTCF_CmpSdkVersion",
                    0
            );
            policyVersion = prefs.getInt(
                    "IABTCF_PolicyVersion",
                    0
            );

            purposeLegitimateInterests = prefs.getString(
                    "IABTCF_PurposeLegitimateInterests",
                    ""
            );
            purposeConsents = prefs.getString(
                    "IABTCF_PurposeConsents",
                    ""
            );

            vendorConsents = prefs.getString(
                    "IABTCF_VendorConsents",
                    ""
            );
            vendorLegitimateInterests = prefs.getString(
                    "IABTCF_VendorLegitimateInterests",
                    ""
            );

            // Derives gdprAgreed from the values just read; refreshStoredValue reruns it when a
            // consent key changes.
            updateGdprStatus();

            prefs.registerOnSharedPreferenceChangeListener(this);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager tcfConfig gdprApplies=" + gdprApplies
                    + " purposeLegitimateInterests=" + purposeLegitimateInterests
                    + " purposeConsents=" + purposeConsents
                    + " tcString=" + tcString + " gpp=" + gppString + " gppsid=" + gppSid);
        } catch (Throwable ew) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TcfManager init TcfManager error", ew);
        }
    }

    /**
     * True only when value has a '1' at index; null, empty or too short strings give false. For
     * example, hasFlag(2, "1101") reads '0' and returns false.
     */
    public static boolean hasFlag(int index, String value) {
        return !TextUtils.isEmpty(value) && value.length() > index && value.charAt(index) == '1';
    }

    /**
     * Returns false only for a string made entirely of '0' and '1' that is longer than 802
     * characters and has '0' at index 802. Empty strings, strings with any other character and
     * shorter strings all return true; "0101", for example, gives true.
     */
    public static boolean isVendorAllowedOrInvalid(String vendorConsentString) {
        if (TextUtils.isEmpty(vendorConsentString)) {
            return true;
        }

        int length = vendorConsentString.length();
        for (int i = 0; i < length; i++) {
            char c = vendorConsentString.charAt(i);
            if (c != '0' && c != '1') {
                return true;
            }
        }

        if (vendorConsentString.length() <= 802) {
            return true;
        }

        return vendorConsentString.charAt(802) == '1';
    }

    public final void updateGdprStatus() {
        // When GDPR does not apply the flag is forced to true, and VallaNiaAds is told only if a
        // TC string is present.
        if (gdprApplies != 1) {
            gdprAgreed = true;
            if (!TextUtils.isEmpty(tcString)) {
                VallaNiaAds.setGdprStatus(gdprAgreed);
            }
            return;
        }

        final AppSettingManager settingManager = AppSettingHolder.instance;
        // Version 2 is used while no setting is available
        final int tcfVersion = settingManager.response == null ? 2 : settingManager.response.tcfVersion;
        // isPurposeConsented checks indices 0, 2 and 3 of purposeConsents, and the four calls
        // below check indices 1, 6, 8 and 9 in either purpose string. With version 2, eleven '1's
        // in purposeConsents pass every check and gdprAgreed is true. "10111111111" with empty
        // legitimate interests fails index 1, so gdprAgreed becomes false.
        boolean purposeConsent1 = isPurposeConsented();
        final boolean purposeOrLegitimateInterestsConsented2 = isPurposeOrLegitimateInterestsConsented(tcfVersion, 1);
        final boolean purposeOrLegitimateInterestsConsented3 = isPurposeOrLegitimateInterestsConsented(tcfVersion, 6);
        final boolean purposeOrLegitimateInterestsConsented4 = isPurposeOrLegitimateInterestsConsented(tcfVersion, 8);
        final boolean purposeOrLegitimateInterestsConsented5 = isPurposeOrLegitimateInterestsConsented(tcfVersion, 9);

        // Version 1 also requires the vendor consent string to pass isVendorAllowedOrInvalid
        // before the first condition holds.
        if (tcfVersion == 1) {
            if (purposeConsent1 && isVendorAllowedOrInvalid(vendorConsents)) {
                purposeConsent1 = true;
            } else {
                purposeConsent1 = false;
            }
        }

        gdprAgreed = purposeConsent1 &&
                purposeOrLegitimateInterestsConsented2 &&
                purposeOrLegitimateInterestsConsented3 &&
                purposeOrLegitimateInterestsConsented4 &&
                purposeOrLegitimateInterestsConsented5;
        VallaNiaAds.setGdprStatus(gdprAgreed);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager agreeGDPRPrivacy=" + gdprAgreed);
    }

    // Requires at least 11 purpose entries with the flags at positions 0, 2 and 3 set
    private boolean isPurposeConsented() {
        String purposeConsents = this.purposeConsents;

        try {
            return !TextUtils.isEmpty(purposeConsents) && purposeConsents.length() >= 11
                    && purposeConsents.charAt(0) == '1' && purposeConsents.charAt(2) == '1'
                    && purposeConsents.charAt(3) == '1';
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TcfManager isPurposeConsented error", ex);
        }
        return false;
    }

    /**
     * For version 1, a '1' in a purpose string counts only if its matching vendor string passes
     * isVendorAllowedOrInvalid. Otherwise a '1' at the purpose index in either string is enough,
     * and two empty strings give false.
     */
    private boolean isPurposeOrLegitimateInterestsConsented(int tcfVersion, int purpose) {
        String purposeConsents = this.purposeConsents;
        String purposeLegitimateInterests = this.purposeLegitimateInterests;

        if (tcfVersion == 1) {
            boolean purposeConsented = hasFlag(purpose, purposeConsents) && isVendorAllowedOrInvalid(vendorConsents);
            boolean purposeConsentedLegitimateInterests = hasFlag(purpose, purposeLegitimateInterests)
                    && isVendorAllowedOrInvalid(vendorLegitimateInterests);
            return purposeConsented || purposeConsentedLegitimateInterests;
        }

        try {
            if (!TextUtils.isEmpty(purposeConsents) || !TextUtils.isEmpty(purposeLegitimateInterests)) {
                boolean purposeConsent = hasFlag(purpose, purposeConsents) ||
                        hasFlag(purpose, purposeLegitimateInterests);
                return purposeConsent;
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TcfManager isPurposeLegitimateInterestsOrPurposeConsented error", ex);
        }
        return false;

    }

    public final void refreshStoredValue(String key) {
        // A null key is how Android reports cleared preferences, so every value is reset and
        // gdprAgreed goes back to true.
        if (key == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences are cleared - setting all stored TC data to null");

            tcString = null;
            policyVersion = 0;
            cmpSdkVersion = 0;
            cmpSdkId = 0;
            gdprApplies = 0;
            usPrivacyString = null;
            gppString = null;
            gppSid = null;
            gdprAgreed = true;

            purposeConsents = "";
            purposeLegitimateInterests = "";
            vendorConsents = "";
            vendorLegitimateInterests = "";
            return;
        }

        switch (key) {
            // The TC string, US privacy, GPP and CMP keys are only stored and logged. Only
            // gdprApplies and the four purpose and vendor strings rerun updateGdprStatus.
            case "IABTCF_TCString":
                tcString = prefs.getString("IABTCF_TCString", null);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + tcString);
                break;

            case "IABUSPrivacy_String":
                usPrivacyString = prefs.getString("IABUSPrivacy_String", "");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + usPrivacyString);
                break;

            case "IABTCF_CmpSdkID":

                cmpSdkId = prefs.getInt("IABTCF_CmpSdkID", 0);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + cmpSdkId);
                break;

            case "IABTCF_CmpSdkVersion": {
                cmpSdkVersion = prefs.getInt("IABTCF_CmpSdkVersion", 0);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + cmpSdkVersion);
                break;
            }

            case "IABTCF_PolicyVersion": {
                policyVersion = prefs.getInt("IABTCF_PolicyVersion", 0);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + policyVersion);
                break;
            }

            case "IABTCF_gdprApplies": {
                gdprApplies = prefs.getInt("IABTCF_gdprApplies", 0);
                updateGdprStatus();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + gdprApplies);
                break;
            }

            case "IABTCF_PurposeConsents": {
                // The default here is null, unlike the vendor strings; hasFlag and
                // TextUtils.isEmpty treat null as empty.
                purposeConsents = prefs.getString("IABTCF_PurposeConsents", null);
                updateGdprStatus();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + purposeConsents);
                break;
            }

            case "IABTCF_VendorConsents": {
                vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
                updateGdprStatus();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + vendorConsents);
                break;
            }

            case "IABTCF_PurposeLegitimateInterests": {
                purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", null);
                updateGdprStatus();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + purposeLegitimateInterests);
                break;
            }

            case "IABTCF_VendorLegitimateInterests": {
                vendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
                updateGdprStatus();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + vendorLegitimateInterests);
                break;
            }

            case "IABGPP_HDR_GppString": {
                gppString = prefs.getString("IABGPP_HDR_GppString", "");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + gppString);
                break;
            }

            case "IABGPP_GppSID": {
                gppSid = prefs.getString("IABGPP_GppSID", "");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + gppSid);
                break;
            }

            default:
                break;
        }

    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        // The value is not read here: the key and this manager go to TcfChangeTask on
        // TaskExecutor, and a false return from execute is only logged.
        if (!TaskExecutor.execute(new TcfChangeTask(this, s))) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager onSharedPreferenceChanged execute runnable failed");
        }
    }
}
