/*
 * Guesses whether the device is rooted from the build tags and from known su binaries or a
 * superuser app on disk.
 */
package com.vallania.sdk.base.common.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public abstract class RootDetector {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        // A build signed with test keys counts as rooted at once, before any file is checked.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // A single existing path is enough.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
