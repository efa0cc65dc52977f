/*
 * Feature marker type that can also be looked up or shown by the name from getName.
 */
package com.xl.basic.web.base;

public interface NamedFeatureObject extends FeatureObject {
    String getName();
}
