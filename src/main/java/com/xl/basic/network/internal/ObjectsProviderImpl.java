/*
 * Lazily creates one objects provider per product family and caches it in static fields, so later
 * calls return the same provider and therefore the same request and resolve clients.
 */
package com.xl.basic.network.internal;

import com.xl.basic.network.ObjectsProvider;

public class ObjectsProviderImpl {

    private static TPObjectsProviderImpl sTPObjectsProvider;
    private static VBObjectsProviderImpl sVBObjectsProvider;

    public static ObjectsProvider objectsProviderForTP() {
        // The first call pays for building the provider, including its request client and resolve
        // manager.
        if (sTPObjectsProvider == null) {
            sTPObjectsProvider = new TPObjectsProviderImpl();
        }
        return sTPObjectsProvider;
    }

    public static ObjectsProvider objectsProviderForVB() {
        if (sVBObjectsProvider == null) {
            sVBObjectsProvider = new VBObjectsProviderImpl();
        }
        return sVBObjectsProvider;
    }
}
