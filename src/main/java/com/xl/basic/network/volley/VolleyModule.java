package com.xl.basic.network.volley;

import android.content.Context;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Builds and starts a Volley queue over the given HTTP stack, with a disk cache in the app's
 * cache folder and responses delivered on the given executor.
 */
public class VolleyModule {

    private static final String CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack, Executor deliveryExecutor) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack),
                4, new ExecutorDelivery(deliveryExecutor));
        queue.start();
        return queue;
    }
}
