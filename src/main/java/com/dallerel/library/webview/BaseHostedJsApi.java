/*
 * Holds a single public, mutable host reference of generic type T.
 */
package com.dallerel.library.webview;

public class BaseHostedJsApi<T> {
    public T host;
}
