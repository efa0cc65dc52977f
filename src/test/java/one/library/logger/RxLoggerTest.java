package one.library.logger;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxLoggerTest {

    @Test
    public void loggedLinesEndUpInTheArchive() throws Exception {
        Logger.init(new RxLogger.RxLoggerBuilder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setDeveloperVersion(false)
                .setProcessName("com.go.teenpatti.win")
                .setLogName("AppLogger")
                .build());
        Logger.info("initLogger....");
        Logger.error("WebJsApi", new IllegalStateException("boom"), "msg = %s", "{a:1}");

        File archive = RxLogger.FileLoggingTree.getArchive().blockingGet();
        String text;
        try (ZipFile zip = new ZipFile(archive)) {
            ZipEntry entry = zip.getEntry("logs/AppLogger.log");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            text = out.toString("UTF-8");
        }
        assertTrue(text, text.contains("I/AppLogger: initLogger...."));
        assertTrue(text, text.contains("E/WebJsApi: msg = {a:1}"));
        assertTrue(text, text.contains("IllegalStateException: boom"));
    }
}
