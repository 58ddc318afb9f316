/*
 * Gathers device, app and network metadata behind one object and turns it into plain values and
 * JSON strings. The constructor first builds DeviceMetaData, AppMetaData and NetworkStatus from
 * the SDK-wide context and initializes the network status. It then loads or creates the persistent
 * device id and makes a random session id. The getters read these shared objects:
 * getConnectionType maps NetworkStatus.connectType to a request code, and getMpStatus combines the
 * device snapshot with root and debugger checks. The static buildConsentJson reads TCF data from
 * the privacy manager.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Pair;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.util.EventHandler;
import com.vallania.sdk.base.common.util.RootDetector;
import com.vallania.sdk.base.manager.ManagerState;
import com.vallania.sdk.base.manager.PrivacyManagerHolder;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MetadataManager {

    public final Context context;
    public final DeviceMetaData deviceInfo;

    public final AppMetaData appMetaData;

    public final NetworkStatus networkStatus;
    /**
     * Cached by the first getOrCreateDeviceId call; the same value is also stored under
     * PrefKeys.deviceId.
     */
    public String deviceId;

    /**
     * A new random UUID for each MetadataManager instance; unlike deviceId it is never persisted.
     */
    public final String sessionId;
    public MetadataManager() {
        context = SdkContextHolder.getInstance().getContext();
        deviceInfo = new DeviceMetaData(context);
        appMetaData = new AppMetaData(context);

        networkStatus = new NetworkStatus();
        networkStatus.initialize(context);

        // Called here so deviceId is filled by the end of construction.
        getOrCreateDeviceId();

        int uuidInitState = EventHandler.initState;
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Builds a JSON object from the TCF values in PrivacyManagerHolder.instance.tcfManager and
     * returns "" if anything throws. A null tcfManager turns every value into 0 or "", so the
     * result is "{}".
     */
    public static String buildConsentJson() {

        String consents = "";
        JSONObject consentObject = new JSONObject();
        try {

            // adds the IAB-supported section
            final ManagerState managerState = PrivacyManagerHolder.instance;

            // Zero numbers and empty strings are left out of the JSON below, so an absent key
            // means the value is unset.
            final int gdprApplies = managerState.tcfManager == null ? 0 : managerState.tcfManager.gdprApplies;
            final int cmpSdkId = managerState.tcfManager == null ? 0 : managerState.tcfManager.cmpSdkId;
            final int cmpSdkVersion = managerState.tcfManager == null ? 0 : managerState.tcfManager.cmpSdkVersion;
            final int policyVersion = managerState.tcfManager == null ? 0 : managerState.tcfManager.policyVersion;
            final String tcString = managerState.tcfManager == null || null == managerState.tcfManager.tcString ? "" : managerState.tcfManager.tcString;
            final String purposeConsents = managerState.tcfManager == null ? "" : managerState.tcfManager.purposeConsents;
            final String purposeLegitimateInterests = managerState.tcfManager == null ? "" : managerState.tcfManager.purposeLegitimateInterests;
            final String vendorConsents = managerState.tcfManager == null || null == managerState.tcfManager.vendorConsents ? "" : managerState.tcfManager.vendorConsents;
            final String vendorLegitimateInterests = managerState.tcfManager == null || null == managerState.tcfManager.vendorLegitimateInterests ? "" : managerState.tcfManager.vendorLegitimateInterests;

            // The raw vendor strings are never sent. Only a "1" or "0" verdict from
            // isVendorAllowedOrInvalid is written below, and only when the string is non-empty.
            final boolean agreeConsent = managerState.tcfManager == null || TcfManager.isVendorAllowedOrInvalid(managerState.tcfManager.vendorConsents);
            final boolean agreeLIConsent = managerState.tcfManager == null || TcfManager.isVendorAllowedOrInvalid(managerState.tcfManager.vendorLegitimateInterests);

            if (gdprApplies != 0) {
                consentObject.put("gdprApplies", gdprApplies);
            }
            if (cmpSdkId != 0) {
                consentObject.put("cmpSdkID", cmpSdkId);
            }
            if (cmpSdkVersion != 0) {
                consentObject.put("cmpSdkVersion", cmpSdkVersion);
            }
            if (policyVersion != 0) {
                consentObject.put("policyVersion", policyVersion);
            }

            if (!TextUtils.isEmpty(tcString)) {
                consentObject.put("tcString", tcString);
            }
            if (!TextUtils.isEmpty(purposeConsents)) {
                consentObject.put("purposeConsents", purposeConsents);
            }
            if (!TextUtils.isEmpty(purposeLegitimateInterests)) {
                consentObject.put("purposeLegitimateInterests", purposeLegitimateInterests);
            }
            // Example: gdprApplies 1 with vendorConsents "0101" (too short to reach index 802, so
            // allowed) gives {"gdprApplies":1,"vendorConsents":"1"}.
            if (!TextUtils.isEmpty(vendorConsents)) {
                consentObject.put("vendorConsents", agreeConsent ? "1" : "0");
            }
            if (!TextUtils.isEmpty(vendorLegitimateInterests)) {
                consentObject.put("vendorLegitimateInterests", agreeLIConsent ? "1" : "0");
            }

            consents = consentObject.toString();
        } catch (Exception ignored) {
        }
        return consents;
    }

    /**
     * Returns the battery level from the device snapshot; getDeviceStatusFlag reads the charging
     * flag from the same snapshot.
     */
    public final int getDeviceStatusCode() {
        final DeviceSnapshot snapshot = deviceInfo.getSnapshot();
        final Pair<Integer, Boolean> pair = new Pair<>(snapshot.batteryLevel, snapshot.charging);
        return pair.first;

    }

    /**
     * Maps the stored NetworkStatus.connectType to a request code. Stored types other than 0 and 1
     * are used directly. Type 1, stored when ACCESS_NETWORK_STATE is not granted, is checked again
     * on every call, so a permission granted later takes effect.
     */
    public final int getConnectionType() {
        final NetworkStatus networkStatus = this.networkStatus;
        final Context context = this.context;
        int connectType;
        if (networkStatus.connectType != 0 && networkStatus.connectType != 1) {
            connectType = networkStatus.connectType;
        } else if (context == null) {
            networkStatus.connectType = 2;
            connectType = 2;
        } else if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
            networkStatus.connectType = 1;
            connectType = 1;
        } else {
            // the stored type is refreshed in the background, the current call reports the default
            try {
                TaskExecutor.executeWithName(new ConnectTypeUpdateTask(networkStatus, context), "ZMNetworkMetadata-updateConnectType");
            } catch (Exception ignored) {
            }
            connectType = 2;
        }
        // Types 1, 2 and 3 become -1, 0 and 1, and types 5 through 10 become their value minus
        // two; for example, stored 7 gives 5.
        int connectionType = 2;
        switch (connectType) {
            case 1:
                connectionType = -1;
                break;
            case 2:
                connectionType = 0;
                break;
            case 3:
                connectionType = 1;
                break;
            case 4:
                break;
            case 5:
                connectionType = 3;
                break;
            case 6:
                connectionType = 4;
                break;
            case 7:
                connectionType = 5;
                break;
            case 8:
                connectionType = 6;
                break;
            case 9:
                connectionType = 7;
                break;
            case 10:
                connectionType = 8;
                break;
            default:
                throw new NullPointerException();
        }
        return connectionType;
    }


    /****************************** Device Info Methods *************************************************************/
    public final float getScreenDensity() {
        // Reads the display metrics of the device info context; any exception, such as a null
        // context, gives 0.
        try {
            return deviceInfo.context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return 0.0F;
        }
    }

    public final int getScreenHeight() {
        // Uses the same fallback of 0 as getScreenDensity.
        try {
            return deviceInfo.context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    public final int getScreenWidth() {
        try {
            return deviceInfo.context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns a JSON array string of status codes in a fixed order: 1 charging, 2 rooted, 3 VPN or
     * proxy active, 4 debuggable app, 5 debugger attached, and [0] when none apply. For example,
     * charging and debuggable give "[1,4]". Any Throwable is logged and "" is returned.
     */
    public final String getMpStatus() {
        try {
            final boolean charging = getDeviceStatusFlag();

            final DeviceSnapshot snapshot = deviceInfo.getSnapshot();
            final boolean vpn = snapshot.vpnActive || snapshot.proxyActive;

            final boolean isRoot = RootDetector.isRooted(SdkContextHolder.getInstance().getContext());

            // Read from AppMetaData, so it stays false until that object's loader has run.
            final boolean debuggable = appMetaData.debuggable;

            boolean isAttached = false;
            try {
                isAttached = Debug.isDebuggerConnected();
            } catch (Exception ignored) {
            }

            JSONArray mpStatusArray = new JSONArray();
            if (charging) {
                mpStatusArray.put(1);
            }
            if (isRoot) {
                mpStatusArray.put(2);
            }
            if (vpn) {
                mpStatusArray.put(3);
            }
            if (debuggable) {
                mpStatusArray.put(4);
            }
            if (isAttached) {
                mpStatusArray.put(5);
            }
            if (mpStatusArray.length() <= 0) {
                mpStatusArray.put(0);
            }
            return mpStatusArray.toString();
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("getMpStatus, error : ", th));
        }
        return "";
    }

    /**
     * Charging flag from the same device snapshot that getDeviceStatusCode uses.
     */
    public final boolean getDeviceStatusFlag() {
        final DeviceSnapshot snapshot = deviceInfo.getSnapshot();
        final Pair<Integer, Boolean> pair = new Pair<>(snapshot.batteryLevel, snapshot.charging);
        return pair.second;
    }

    /**
     * Looks in three places: the cached field, then PrefKeys.deviceId, then a new random UUID that
     * is written back so later processes reuse it. An empty string counts as missing at both
     * lookups.
     */
    public final String getOrCreateDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            PrefStore deviceIdEntry = PrefKeys.deviceId;
            String id = (String) deviceIdEntry.get();
            if (TextUtils.isEmpty(id)) {
                int uuidInitState = EventHandler.initState;
                id = UUID.randomUUID().toString();

                PrefWriter.put(deviceIdEntry, id);
            }
            deviceId = id;
        }
        return deviceId;
    }

}
