/*
 * Captures volatile device state once, in the constructor, into public fields that nothing here
 * updates afterwards. Each reading runs in order inside one try block. A throwable at any step is
 * logged and leaves that field and every later one at its default (-1, false, 0 or empty).
 */
package com.vallania.sdk.base.common.metadata;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device state at the moment it is taken: battery, memory, screen, sound, carrier and VPN.
 */
public final class DeviceSnapshot {

    /**
     * -1 means unknown; otherwise this holds a percentage from 0 to 100.
     */
    public int batteryLevel = -1;
    public boolean charging;
    public boolean lowPower;
    public int screenBrightness = -1;
    public int outputVolume = -1;
    public long totalRam;
    public long freeRam;
    public String carrier = "";
    public String simMccMnc = "";
    public String networkMccMnc = "";
    public boolean vpnActive;
    public boolean proxyActive;
    public String vpnProtocol = "";

    public DeviceSnapshot(Context context) {
        try {
            // Registering a null receiver registers nothing and only returns the sticky battery
            // broadcast.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Scaled to percent with integer math: level 45 on scale 50 gives 45*100/50 = 90.
                // A negative level or a non-positive scale keeps -1.
                batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
                // EXTRA_PLUGGED is 0 on battery, and any power source makes it non-zero.
                charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            }
            lowPower = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
            // -1 is returned when the brightness setting is absent.
            screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            outputVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            totalRam = memoryInfo.totalMem;
            freeRam = memoryInfo.availMem;

            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                carrier = telephony.getNetworkOperatorName();
                simMccMnc = telephony.getSimOperator();
                networkMccMnc = telephony.getNetworkOperator();
            }

            // Only the JVM's http.proxyHost property is checked here.
            proxyActive = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                // The first interface that is up and whose name starts with tun, ppp or pptp
                // counts as the VPN, and its name is kept as the protocol.
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    vpnActive = true;
                    vpnProtocol = name;
                    break;
                }
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("DeviceSnapshot read failed: ", th));
        }
    }
}
