/*
 * Assembles request headers by running a chain of HeadersProvider objects over one fresh map.
 * DefaultHeadersBuilder keeps its providers in a copy-on-write list, so they can be added or
 * removed while build iterates. It calls them in the order added, and later providers overwrite
 * keys set by earlier ones.
 */
package com.xl.basic.network.auth.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HeadersBuilder {
    public abstract HashMap<String, String> build();
    public abstract void addHeadersProvider(HeadersProvider provider);
    public abstract void removeHeadersProvider(HeadersProvider provider);

    public static class DefaultHeadersBuilder extends HeadersBuilder implements HeadersProvider {
        private final List<HeadersProvider> mHeadersProviders = new CopyOnWriteArrayList<>();
        /**
         * Starts at 4 and grows to the largest header count seen, so later maps start with enough
         * room.
         */
        private int initialCapacity = 4;

        public DefaultHeadersBuilder() {

        }

        /**
         * Takes the other builder's capacity and adds that builder as one provider, so its
         * providers are called through it and not copied.
         */
        public DefaultHeadersBuilder(HeadersBuilder headersBuilder) {
            if (headersBuilder instanceof DefaultHeadersBuilder) {
                initialCapacity = ((DefaultHeadersBuilder) headersBuilder).initialCapacity;
            }

            if (headersBuilder instanceof HeadersProvider) {
                addHeadersProvider((HeadersProvider)headersBuilder);
            }
        }

        public List<HeadersProvider> getHeadersProviders() {
            return mHeadersProviders;
        }

        @Override
        public void addHeadersProvider(HeadersProvider provider) {
            // Ignores adding itself, which would otherwise make onAcquireRequestHeaders call
            // itself without end.
            if (provider == this) {
                return;
            }
            mHeadersProviders.add(provider);
        }

        @Override
        public void removeHeadersProvider(HeadersProvider provider) {
            mHeadersProviders.remove(provider);
        }

        @Override
        public HashMap<String, String> build() {
            HashMap<String, String> headers = new HashMap<>(initialCapacity);
            onAcquireRequestHeaders(headers);
            // Example: a build that yields 6 headers raises the next initial capacity from 4 to 6.
            // The capacity never shrinks.
            initialCapacity = Math.max(headers.size(), initialCapacity);
            return headers;
        }

        @Override
        public Map<String, String> onAcquireRequestHeaders(Map<String, String> headers) {
            for (HeadersProvider provider : mHeadersProviders) {
                provider.onAcquireRequestHeaders(headers);
            }
            return headers;
        }
    }
}
