/*
 * App status codes: 0 means none, 1 means background and 2 means foreground.
 */
package com.xl.basic.router.business.app;

public interface STATUS {
    int STATUS_NONE = 0;
    int STATUS_FOREGROUND = 2;
    int STATUS_BACKGROUND = 1;
}
