/*
 * Abstract contract for refreshing or lazily requesting API resolve configuration, checking
 * pending requests, and reacting to request errors.
 */
package com.xl.basic.network.auth.api;

public abstract class AbsApiResolveClient {
    public abstract void refreshApiResolveConfig();
    public abstract void requestApiResolveConfigIfNeed(Runnable completeTask);
    public abstract void checkPendingRequests();

    public abstract ApiUriResolver getApiUriResolver();
    public abstract void checkChangeResolveForError(String url, Throwable throwable);
}
