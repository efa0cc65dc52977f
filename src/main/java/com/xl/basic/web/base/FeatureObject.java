package com.xl.basic.web.base;

/**
 * Marker type for objects registered on a bridge by name. It declares no methods.
 */
public interface FeatureObject {
    // just marker
}
