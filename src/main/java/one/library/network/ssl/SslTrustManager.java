/*
 * Configures an OkHttp client builder to validate HTTPS certificates against the platform's
 * default trust store. It takes the first X509 trust manager from the default factory, builds an
 * SSL context around it and installs a socket factory together with that manager. Any setup
 * exception is printed and leaves the builder unchanged.
 */
package one.library.network.ssl;

import android.os.Build;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * https链接证书由系统默认方式校验
 *
 */
public class SslTrustManager {

    /**
     * 使用系统默认的证书校验
     * @param builder
     */
    public static void trustAll(OkHttpClient.Builder builder) {
        // Install the platform default trust manager
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                // Without an X509 manager the builder is left untouched.
                return;
            }

            final SSLContext sslContext = SSLContext.getInstance("SSL");

            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            SSLSocketFactory baseSslFactory;
            // Below API 21 the compat factory is installed instead of the context's factory; the
            // trust manager passed alongside is the same either way.
            if (Build.VERSION.SDK_INT < 21) {
                baseSslFactory = new SSLSocketFactoryCompat(null);
            } else {
                baseSslFactory = sslSocketFactory;
            }

            builder.sslSocketFactory(baseSslFactory, trustManager);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
    }
}
