/*
 * Marks a method with a JavaScript-facing name; with SOURCE retention only compile-time annotation
 * processing can read it.
 */
package com.xl.basic.apt.annotation.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface JsMethod {
    /**
     * @return The name of JavaScript invoke
     */
    String name();
}
