package com.vallania.sdk.base.common.metadata;

import android.text.TextUtils;

import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;

/**
 * This class sets the user id on the device metadata
 * and stores it in the preferences.
 */
public final class UserIdUpdater {

    public final DeviceMetaData deviceInfo;

    public UserIdUpdater(DeviceMetaData deviceInfo2) {
        deviceInfo = deviceInfo2;
    }

    public final void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        deviceInfo.cachedStoredValue = userId;

        PrefWriter.put(PrefKeys.userId, userId);
    }
}
