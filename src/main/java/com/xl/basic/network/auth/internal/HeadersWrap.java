/*
 * Header builder that extends the default one and keeps a reference to its owning request client;
 * it can wrap a base builder, and header acquisition is passed straight through to the parent.
 */
package com.xl.basic.network.auth.internal;

import com.xl.basic.network.auth.api.HeadersBuilder;

import java.util.Map;

public class HeadersWrap extends HeadersBuilder.DefaultHeadersBuilder {
    protected final RequestClientBase manager;

    public HeadersWrap(RequestClientBase manager) {
        this.manager = manager;
    }

    public HeadersWrap(RequestClientBase manager, HeadersBuilder baseHeadersBuilder) {
        super(baseHeadersBuilder);
        this.manager = manager;
    }

    @Override
    public Map<String, String> onAcquireRequestHeaders(Map<String, String> headers) {
        return super.onAcquireRequestHeaders(headers);
    }
}
