package com.vallania.sdk.base.manager;

import android.text.TextUtils;

import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.metadata.TcfManager;
import com.vallania.sdk.base.common.prefs.PrefKeys;

/**
 * The privacy state sent with requests: the developer's GDPR consent and do-not-track setting
 * and the IAB consent strings kept by the TcfManager.
 */
public final class ManagerState {

    public final TcfManager tcfManager = TcfManager.INSTANCE;

    // Personal ids may be sent: consent was not refused, tracking is allowed and the IAB consent agrees
    public final boolean hasUserConsent() {
        return getGdprConsent() != 0 && !(Boolean) PrefKeys.DO_NOT_TRACK.get()
                && (tcfManager == null || tcfManager.gdprAgreed);
    }

    // 1 consent, 2 refusal, 3 not set
    public final int getGdpr() {
        return VallaNiaAds.getGdprStatus();
    }

    // -1 no IAB consent string, else 1 when the IAB consent allows the SDK and 0 when not
    public final int getTcfStatus() {
        if (tcfManager == null || TextUtils.isEmpty(tcfManager.tcString)) {
            return -1;
        }
        return tcfManager.gdprAgreed ? 1 : 0;
    }

    // -1 not set, 1 consent, 0 refusal
    public static int getGdprConsent() {
        if (!VallaNiaAds.isGDPRConsentSet()) {
            return -1;
        }
        return VallaNiaAds.isGDPRConsent() ? 1 : 0;
    }

    // -1 not set, 1 do not track (sell) the user's data, 0 allowed
    public static int getCcpa() {
        if (!PrefKeys.DO_NOT_TRACK.isSet()) {
            return -1;
        }
        return (Boolean) PrefKeys.DO_NOT_TRACK.get() ? 1 : 0;
    }

    // no API sets a COPPA flag: -1 unknown
    public static int getCoppa() {
        return -1;
    }
}
