/*
 * Abstract store that saves, reads with a fallback, and removes a URL for each ID.
 */
package com.xl.basic.network.auth.internal;

public abstract class UrlsStore {

    public abstract void setSavedUrlOf(String vID, String urlContent);

    public abstract String getSavedUrlOf(String vID, String defUrl);

    public abstract void removeSavedUrlOf(String vID);
}
