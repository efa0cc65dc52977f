/*
 * Configures an OkHttp client builder's TLS setup from the platform's default X.509 trust manager,
 * the one the default TrustManagerFactory yields when initialised with a null key store. trustAll
 * puts that manager in an "SSL" SSLContext and hands the builder both the manager and a socket
 * factory. The factory is the context's own, or an SSLSocketFactoryCompat on API levels below
 * Lollipop. Any setup exception is printed and leaves the builder unchanged.
 */
package one.library.auth.xbase.ssl;

import android.os.Build;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 类功能: ssl 证书配置
 *
 */
public class SslTrustManager {

    public static void trustAll(OkHttpClient.Builder builder) {

        try {
            X509TrustManager trustManager = defaultTrustManager();

            TrustManager[] trustManagers = new TrustManager[]{trustManager};

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory ssfCompat = sc.getSocketFactory();

            builder.sslSocketFactory(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new SSLSocketFactoryCompat(null) : ssfCompat,
                    trustManager);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }

    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory fall back to the system's default trusted
        // certificates.
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // Reached only when the factory offers no X509TrustManager; trustAll catches this and
        // prints it.
        throw new KeyStoreException("No X509TrustManager available");
    }
}
