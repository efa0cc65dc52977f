/*
 * Builder contract: callers set cache, retry and tag options, then build() produces the Volley
 * Request to queue.
 */
package com.xl.basic.network.thunderserver.request;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;

public interface RequestLike {

    void setShouldCache(boolean shouldCache);

    void setRetryPolicy(RetryPolicy retryPolicy);

    void setTag(Object tag);

    Request<?> build();
}
