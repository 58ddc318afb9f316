package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * The connection type, in MetadataManager.getConnectionType's codes: 0 not read yet, 1 no permission,
 * 2 unknown, 3 ethernet, 4 wifi, 5 cellular, 6 2G, 7 3G, 8 4G, 9 5G, 10 not connected.
 */
public final class NetworkStatus {

    public volatile int connectType;

    // Any change of the default network makes the next getConnectionType read the type again
    public final void initialize(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectType = 0;
                }

                @Override
                public void onLost(Network network) {
                    connectType = 0;
                }
            });
        } catch (Throwable ignored) {
        }
    }
}
