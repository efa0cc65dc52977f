package one.library.auth.xbase.ssl;

import javax.net.ssl.X509TrustManager;

/**
 * The xbase client's name for the network library's TLS-enabling factory: the same behaviour,
 * one implementation ({@link one.library.network.ssl.SSLSocketFactoryCompat}).
 */
public class SSLSocketFactoryCompat extends one.library.network.ssl.SSLSocketFactoryCompat {

    /**
     * Adds nothing, so behaviour changes belong in the network library's class.
     */
    public SSLSocketFactoryCompat(X509TrustManager trustManager) {
        super(trustManager);
    }
}
