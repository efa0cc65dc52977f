/*
 * Contract for objects that are torn down once: destroy releases them, and isDestroyed reports
 * whether that has happened.
 */
package com.xl.basic.web.base;

public interface Destroyable {
    boolean isDestroyed();
    void destroy();
}
