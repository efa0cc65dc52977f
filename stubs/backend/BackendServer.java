// Part of the backend stand-in server (not the app): the game's backend, its sign-in service and
// its file hosts are not available here, so this local server plays their part. It listens on
// 127.0.0.1 only, as an HTTP proxy: the JVM proxy properties (http/https.proxyHost and
// proxyPort) send the app's requests for its own hosts here; HTTPS (CONNECT) is ended with the
// certificate that tools/backend-cert.sh makes at build time. It never connects anywhere else.
package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start from Java with {@link #start()} (port from -Dbackend.port, else -Dhttp.proxyPort, else
 * 18765; data from -Dbackend.data, else stubs/backend/data) or {@link #start(int, File, File)};
 * from the command line: {@code java -cp target/classes backend.BackendServer [port]}.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18765;
    static final String KEYSTORE_PASSWORD = "changeit";

    private static BackendServer sShared;

    private final ServerSocket mFront;
    private final HttpServer mHttp;
    private final HttpsServer mHttps;
    private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final BackendApi mApi;
    private volatile boolean mRunning = true;

    private BackendServer(int port, File dataDir, File keystore) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mApi = new BackendApi(dataDir);
        mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        mHttp.createContext("/", mApi);
        mHttp.setExecutor(mPool);
        mHttp.start();
        mHttps = keystore != null && keystore.isFile() ? createHttps(loopback, keystore) : null;
        mFront = new ServerSocket();
        mFront.setReuseAddress(true);
        mFront.bind(new InetSocketAddress(loopback, port), 50);
        Thread accept = new Thread(this::acceptLoop, "backend-stand-in-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private HttpsServer createHttps(InetAddress loopback, File keystore) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", mApi);
            https.setExecutor(mPool);
            https.start();
            return https;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("backend keystore " + keystore + ": " + e, e);
        }
    }

    /** The shared server of this JVM, started on first call with the default settings. */
    public static synchronized BackendServer start() throws IOException {
        if (sShared == null || !sShared.mRunning) {
            int port = Integer.getInteger("backend.port", Integer.getInteger("http.proxyPort", DEFAULT_PORT));
            sShared = start(port, defaultDataDir(), defaultKeystore());
        }
        return sShared;
    }

    public static BackendServer start(int port, File dataDir, File keystore) throws IOException {
        return new BackendServer(port, dataDir, keystore);
    }

    static File defaultDataDir() {
        return new File(System.getProperty("backend.data", "stubs/backend/data"));
    }

    static File defaultKeystore() {
        return new File(System.getProperty("backend.keystore", "target/backend/backend.p12"));
    }

    public int port() {
        return mFront.getLocalPort();
    }

    /** The kept state (users, tokens, reports, uploads) and its test hooks. */
    public BackendApi api() {
        return mApi;
    }

    public void stop() {
        mRunning = false;
        try {
            mFront.close();
        } catch (IOException ignored) {
        }
        mHttp.stop(0);
        if (mHttps != null) {
            mHttps.stop(0);
        }
        mPool.shutdownNow();
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                Socket client = mFront.accept();
                mPool.execute(() -> serve(client));
            } catch (IOException e) {
                if (!mRunning) {
                    return;
                }
            }
        }
    }

    /**
     * A proxy connection: CONNECT host:443 gets a tunnel to the HTTPS side; any other request
     * (absolute-form through the proxy, or direct) goes on to the HTTP side.
     */
    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String firstLine = readLine(in);
            if (firstLine == null) {
                client.close();
                return;
            }
            Socket inner;
            if (firstLine.startsWith("CONNECT ")) {
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    // request headers of the tunnel: nothing to keep
                }
                if (mHttps == null) {
                    out.write("HTTP/1.1 502 No HTTPS\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    client.close();
                    return;
                }
                inner = new Socket(InetAddress.getByName("127.0.0.1"), mHttps.getAddress().getPort());
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } else {
                inner = new Socket(InetAddress.getByName("127.0.0.1"), mHttp.getAddress().getPort());
                inner.getOutputStream().write((firstLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            mPool.execute(() -> pipe(inner, client));
            pipe(client, inner);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[16 * 1024];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] bytes = b.toByteArray();
                int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, len, StandardCharsets.ISO_8859_1);
            }
            b.write(c);
        }
        return b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("backend.port", DEFAULT_PORT);
        BackendServer server = start(port, defaultDataDir(), defaultKeystore());
        System.out.println("backend stand-in on 127.0.0.1:" + server.port()
                + (server.mHttps == null ? " (no HTTPS: keystore " + defaultKeystore() + " missing)" : ""));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
