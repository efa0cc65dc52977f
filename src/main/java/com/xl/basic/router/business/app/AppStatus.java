/*
 * Marks int parameters as app status codes; it is kept in source only and names no allowed values.
 */
package com.xl.basic.router.business.app;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AppStatus {
}
