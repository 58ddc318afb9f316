/*
 * Reads the active network and stores a numeric connection type in networkStatus.connectType: 10
 * with no connected network, 4 for Wi-Fi, 3 for Ethernet, a code from getMobileType for mobile,
 * and 2 for any other transport. It is a Runnable so it can be queued on an executor, and the
 * field is written once, at the end of run.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class ConnectTypeUpdateTask implements Runnable {
    public final NetworkStatus networkStatus;
    public final Context context;

    public ConnectTypeUpdateTask(NetworkStatus networkStatus, Context context) {
        this.networkStatus = networkStatus;
        this.context = context;
    }

    @Override
    public final void run() {
        // A missing ConnectivityManager is handled like having no active network, which gives 10.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int type;
        if (info == null || !info.isConnected()) {
            type = 10;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = 4;
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            type = 3;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = getMobileType(info.getSubtype());
        } else {
            type = 2;
        }
        networkStatus.connectType = type;
    }

    /**
     * Groups mobile subtypes: GPRS, EDGE, CDMA, 1xRTT, iDEN and GSM give 6; the UMTS, EVDO, HSPA,
     * eHRPD and TD-SCDMA family gives 7; LTE and IWLAN give 8; NR gives 9; any other subtype,
     * unknown included, gives 5.
     */
    private static int getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 6;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 7;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 8;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 9;
            default:
                return 5;
        }
    }
}
