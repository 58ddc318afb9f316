/*
 * A process-wide on/off flag, enabled by default, set and read statically.
 */
package com.tornerel.tax.util;

public class SwitchHolder {
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        SwitchHolder.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
