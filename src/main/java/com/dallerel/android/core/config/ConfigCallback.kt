/*
 * Receives a fetched config result, or null on failure.
 */
package com.dallerel.android.core.config

interface ConfigCallback<T> {
    fun onGetConfig(data: T?)
}
