/*
 * Wraps the socket factory of a TLS SSLContext built from an optional trust manager, and passes
 * every socket it creates through enableTls before handing it out. All five createSocket overloads
 * follow the same path: the delegate makes the socket, then enableTls widens its enabled
 * protocols. Cipher-suite queries go straight to the delegate unchanged. The constructor has to
 * succeed before any socket exists, since mDelegate is set only there.
 */
package one.library.network.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An SSLSocketFactory that turns on TLS 1.1 and 1.2 on every socket it makes (old platforms
 * ship them disabled); a null trust manager means the platform's default trust.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {

    /**
     * Appended after whatever the socket already enables, TLSv1.1 before TLSv1.2, and only when
     * the socket lists them as supported.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};
    private final SSLSocketFactory mDelegate;

    public SSLSocketFactoryCompat(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source mean the platform defaults; a null
            // trustManager passes a null array, so the platform's default trust applies.
            context.init(null, trustManager == null ? null : new TrustManager[]{trustManager}, null);
            mDelegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Made unchecked so callers need no checked handling, and no instance exists without a
            // delegate.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Non-SSL sockets come back untouched, and protocols that are already enabled stay enabled,
     * including older ones. For example, enabled [TLSv1] with supported [TLSv1, TLSv1.1, TLSv1.2]
     * becomes [TLSv1, TLSv1.1, TLSv1.2].
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add
            // would throw.
            List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (String protocol : TLS_PROTOCOLS) {
                // The supported check matters because setEnabledProtocols throws
                // IllegalArgumentException on a name the socket does not support.
                if (supported.contains(protocol) && !protocols.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over the existing socket s; autoClose decides whether closing the TLS socket also
     * closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
