/*
 * Declares no members of its own; it names the XLHeaders type used for request headers.
 */
package com.xl.basic.network.thunderserver.protocol;

import com.xl.basic.network.auth.api.XLHeaders;

public interface XLRequestHeaders extends XLHeaders {
}
