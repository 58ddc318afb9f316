/*
 * Runnable link between AppMetaData and TaskExecutor: it keeps the metadata object and context,
 * and run calls loadAppInfo with that context.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;

public final class AppMetaDataLoader implements Runnable {
    public final AppMetaData metadata;
    public final Context context;

    public AppMetaDataLoader(final AppMetaData appMetaData, final Context context) {
        this.metadata = appMetaData;
        this.context = context;
    }


    @Override
    public final void run() {
        metadata.loadAppInfo(this.context);
    }
}
