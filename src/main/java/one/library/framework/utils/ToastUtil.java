/*
 * Keeps the Application from init in a static field and uses it for every toast. Calls on the main
 * thread show at once; calls from other threads are posted through a handler bound to the main
 * looper.
 */
package one.library.framework.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread, shown with the application context given to init.
 */
public class ToastUtil {
    private static Application sApplication;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * May be called again; the latest application replaces the earlier one for later toasts.
     */
    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * Does nothing before init or for empty text.
     */
    public static void showShort(final String text) {
        if (sApplication == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // sApplication is read again when the runnable runs, so a posted toast uses
                    // whichever application is set at that moment.
                    Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
