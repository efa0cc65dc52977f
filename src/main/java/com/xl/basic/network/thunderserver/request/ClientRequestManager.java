/*
 * Abstract request client for this package. It adds nothing to RequestClientBase, but it is the
 * type AuthRequestLike.setRequestManager accepts. The constructors forward either raw settings
 * with a header builder and headers class, or settings and headers that are already wrapped.
 */
package com.xl.basic.network.thunderserver.request;

import com.xl.basic.network.auth.api.ClientSettings;
import com.xl.basic.network.auth.api.HeadersBuilder;
import com.xl.basic.network.auth.internal.HeadersWrap;
import com.xl.basic.network.auth.internal.RequestClientBase;
import com.xl.basic.network.auth.internal.SettingsWrap;

public abstract class ClientRequestManager extends RequestClientBase {
    public ClientRequestManager(ClientSettings settings, HeadersBuilder headersBuilder, Class<? extends HeadersWrap> headersCls) {
        super(settings, headersBuilder, headersCls);
    }

    public ClientRequestManager(SettingsWrap settings, HeadersWrap headers) {
        super(settings, headers);
    }
}
