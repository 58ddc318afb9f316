/*
 * Reads the last sticky battery-changed broadcast and turns it into request parameters: "bl" holds
 * the charge as a percentage when level and scale are valid, and "bs" holds the raw status,
 * defaulting to 1. An empty map comes back when no broadcast is available.
 */
package com.my.target;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.my.target.common.MyTargetConfig;

import java.util.HashMap;
import java.util.Map;

class BatteryInfoProvider extends ProviderBase {

    BatteryInfoProvider() {
        super();
    }

    synchronized Map collectBatteryInfo(MyTargetConfig cfg, Context context) {
        Map params = new HashMap<>();
		// Registering a null receiver only returns the current sticky intent and subscribes to
		// nothing, so no unregister is needed.
		Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

		if (intent == null) {
		    return params;
        }

		int level = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);
		int status = intent.getIntExtra("status", 1);

		if (level >= 0 && scale > 0) {

            // Integer percentage, truncated; for example level 45 with scale 50 gives 45 * 100 /
            // 50 = 90.
            int batteryLevel = level * 100 / scale;

			params.put("bl", String.valueOf(batteryLevel));
		}


		params.put("bs", String.valueOf(status));
		return params;
    }
}
