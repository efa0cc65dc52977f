/*
 * Declares one no-argument hook with no result.
 */
package com.xl.basic.network.volley;

public interface RequestExecuteListener {

	public void onBeforeExecuteRequest();
}
