/*
 * Hands out one lazily built Volley RequestQueue and one lazily built OkHttpClient, both using a
 * TLS socket factory from a default SSLContext and a hostname verifier that delegates to OkHttp's.
 * The queue is created from the application context stored by init, so init must run before the
 * first getRequestQueue or getUnsafeHttpsRequestQueue call. Those two methods return the same
 * cached queue. Volley delivers its responses through an executor backed by XLThreadPool rather
 * than the main thread.
 */
package com.xl.basic.network.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.xl.basic.coreutils.concurrent.XLThreadPool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public abstract class VolleyRequestManager {

    /**
     * Static, so every caller shares the one stored context and cached queue.
     */
    private static Impl sImpl = new Impl();

    static class MyHttpsStack extends HurlStack {

        // Checks server certificates against the system's trusted certificates.
        static SSLSocketFactory newMySSLSocketFactory() {
            SSLSocketFactory sslSocketFactory = null;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context fall back to the platform defaults.
                sslContext.init(null, null, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Null when getting or initialising the TLS context fails; getHttpClient checks for
            // this.
            return sslSocketFactory;
        }

        public MyHttpsStack() {
            // The first argument is a null URL rewriter, so request URLs are used unchanged.
            super(null, newMySSLSocketFactory());
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {

            // Lets a request run a hook on the network thread just before it is sent; other
            // requests go straight through.
            if (request instanceof RequestExecuteListener) {
                ((RequestExecuteListener) request).onBeforeExecuteRequest();
            }

            return super.executeRequest(request, additionalHeaders);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = super.createConnection(url);
            // Only HTTPS connections get the verifier; plain HTTP connections are returned as
            // created.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection)
                        .setHostnameVerifier(new StrictHostNameVerifier());
            }
            return connection;
        }

    }

    /**
     * Built once by getHttpClient under the class lock, then reused.
     */
    private static OkHttpClient sHttpClient;

    // Checks that the server certificate names the host, as OkHttp does by default.
    static class StrictHostNameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String paramString, SSLSession paramSSLSession) {
            return OkHostnameVerifier.INSTANCE.verify(paramString, paramSSLSession);
        }

    }

    private static class Impl {
        private RequestQueue mUnsafeHttpsRequestQueue = null;
        private Context mApplicationContext = null;
        /**
         * Volley posts its response callbacks through this executor, so listeners run on the
         * shared pool instead of the main thread; null commands are dropped.
         */
        private Executor mDeliveryExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                if (command != null) {
                    getExecutorService().execute(command);
                }
            }
        };

        Context getApplicationContext() {
            return mApplicationContext;
        }

        void setApplicationContext(Context context) {
            mApplicationContext = context;
        }

        private ExecutorService getExecutorService() {
            return XLThreadPool.getExecutorService();
        }

        /**
         * Synchronized so concurrent first calls build only one queue; it captures whatever
         * context is set at that moment.
         */
        private synchronized RequestQueue getUnsafeHttpsRequestQueueImpl() {
            if (mUnsafeHttpsRequestQueue == null) {
                mUnsafeHttpsRequestQueue = VolleyModule.newRequestQueue(getApplicationContext(),
                        new MyHttpsStack(), mDeliveryExecutor);
            }
            return mUnsafeHttpsRequestQueue;
        }

    }

    public static void init(Context applicationContext) {
        // Keeps the application context rather than the caller's context, since the stored context
        // lives as long as the queue.
        sImpl.setApplicationContext(applicationContext.getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        return sImpl.getUnsafeHttpsRequestQueueImpl();
    }

    public static RequestQueue getUnsafeHttpsRequestQueue() {
        return sImpl.getUnsafeHttpsRequestQueueImpl();
    }

    private VolleyRequestManager() {

    }

    /**
     * Class-level lock makes the null check and build atomic.
     */
    public synchronized static OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            SSLSocketFactory sslSocketFactory = MyHttpsStack.newMySSLSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // With no custom factory, OkHttp's default one stays in place; the hostname verifier
            // is still set below.
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory);
            }
            builder.hostnameVerifier(new StrictHostNameVerifier());

            sHttpClient = builder.build();
        }
        return sHttpClient;
    }
}
