/*
 * Builds a Volley queue from a disk cache and the given stack, and starts it before returning it
 * so that added requests are dispatched at once.
 */
package com.vallania.sdk.base.network.volley;

import android.content.Context;

import com.vallania.sdk.base.network.RequestType;
import com.vallania.sdk.base.network.volley.toolbox.BaseHttpStack;
import com.vallania.sdk.base.network.volley.toolbox.BasicNetwork;
import com.vallania.sdk.base.network.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Creates and starts a request queue; each request type keeps its own cache directory.
 */
public abstract class RequestQueueFactory {

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack, RequestType type) {
        // The directory name is the lowercased type name: for example, a constant FOO gives
        // vallania_volley_foo in the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), "vallania_volley_" + type.name().toLowerCase());
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
