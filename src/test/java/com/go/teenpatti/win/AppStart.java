/*
 * Drives the whole app under Robolectric the way a launcher would. It starts the backend, resolves
 * the start intent, then keeps asking follow to wait for the current activity to start another,
 * and open to show that one. follow polls the main looper, grants each new permission request, and
 * taps the guest login button at most once per step. open builds the activity, screenshots it and
 * lists the URLs of its web views. The screens list and the shots counter live across steps, so
 * every controller is kept and screenshot files get rising numbers.
 */
package com.go.teenpatti.win;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its host would. Robolectric creates the application from the
 * manifest (AppApplication), this class launches the launcher activity (or a deep link given as
 * -Dstart.uri=...), grants READ_PHONE_STATE when the app asks for it, taps the guest login when
 * the login screen shows, and follows every activity the app starts itself, printing each screen
 * and saving a screenshot of it under target/screens/.
 *
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.uri=tpboss://dallerel.com/settings/about]
 *
 * Not matched by surefire's *Test pattern, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Per-step wait: if no activity is started within 15 s, follow returns null and the run ends.
     */
    private static final long STEP_TIMEOUT_MS = 15000;
    /**
     * Keeps each controller that open builds, for the whole run.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Running screenshot count, incremented before use, so the first file is numbered 01.
     */
    private int shots;
    /**
     * The last permission request already granted. getLastRequestedPermission keeps returning the
     * same object, so comparing by identity stops follow from granting it again on every poll.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // An empty property (the default) means a plain launcher start; any other value is parsed
        // as a URI for ACTION_VIEW.
        String uri = System.getProperty("start.uri", "");
        Intent launch = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Limiting the intent to the app's own package keeps resolution from matching other
        // packages' activities.
        launch.setPackage(app.getPackageName());
        // When the package manager resolves the intent, the resolved activity class is used;
        // otherwise the run falls back to a fixed splash activity class.
        Intent resolved = app.getPackageManager().resolveActivity(launch, 0) != null
                ? launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name)
                : launch.setClassName(app, "com.dallerel.android.launch.Splash2Activity");
        Activity current = open(resolved);
        // Overall budget of 60 s, checked only between steps. Each follow call can take up to
        // STEP_TIMEOUT_MS, so the last step may run up to 15 s past the deadline.
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            Activity next = follow(current);
            // A null result means nothing was started within one step, so the app has settled on
            // current.
            if (next == null) break;
            current = next;
        }
        System.out.println("[start] stopped at " + current.getClass().getName());
    }

    /** Waits for the app to start its next activity, answering the permission prompt and the login screen. */
    private Activity follow(Activity current) throws Exception {
        // Polls about every 50 ms until a new activity is started or 15 s pass.
        long until = System.currentTimeMillis() + STEP_TIMEOUT_MS;
        // Local to the step, so the guest button is clicked at most once per step even while the
        // login screen stays up.
        boolean loginTapped = false;
        while (System.currentTimeMillis() < until) {
            // Queued main-thread work runs first, so the app can reach the point where it asks for
            // a permission or starts an activity.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Only a request not yet answered is granted. The loop then starts over, so the app's
            // reaction runs before any started activity is looked for.
            if (request != null && request != answered) {
                answered = request;
                System.out.println("[start] permission asked: " + String.join(",", request.requestedPermissions) + " -> granted");
                // The grant is recorded on the application shadow, and the activity's result
                // callback is then called directly with every requested permission marked granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                continue;
            }
            // Starts made through the application context are checked first, then those made by
            // the activity. Each get takes the intent off the queue, so it is opened only once.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) started = shadow.getNextStartedActivity();
            // A started intent with no explicit component is taken off the queue and dropped,
            // because open needs a class name to load.
            if (started != null && started.getComponent() != null) {
                return open(started);
            }
            // The button is looked up by resource name at run time; if its id or view is missing,
            // or the view is not visible, nothing is tapped and polling goes on.
            if (!loginTapped && current.getClass().getSimpleName().startsWith("TPLoginActivity")) {
                View guest = current.findViewById(current.getResources().getIdentifier("btn_guest_login", "id", current.getPackageName()));
                if (guest != null && guest.getVisibility() == View.VISIBLE) {
                    System.out.println("[start] tapping guest login");
                    guest.performClick();
                    loginTapped = true;
                }
            }
            // The pause gives the app's background threads time to run between looper drains.
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Loads the class named by the intent's component and drives it through setup. It drains the
     * main looper so the activity's first posted work runs, then logs the screen, takes a
     * screenshot and prints its web pages.
     */
    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        System.out.println("[start] screen: " + cls.getName() + (intent.getData() != null ? " (" + intent.getData() + ")" : ""));
        screenshot(activity);
        printWebPages(activity.getWindow().getDecorView());
        return activity;
    }

    /** Robolectric draws no web content: a screen's web views are named by the page they load. */
    private static void printWebPages(View view) {
        // Depth-first walk of the view tree. The WebView test comes first, so a WebView's own
        // children are never visited.
        if (view instanceof WebView) {
            System.out.println("[start] web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWebPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720x1280 pixels is the configured 360x640 dp at xhdpi's 2x density.
        int w = 720, h = 1280;
        // Measuring and laying out at exact sizes gives the decor view real bounds before it is
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates the folder and any parents when missing; the path is relative to the working
        // directory.
        dir.mkdirs();
        // Names begin with the two-digit shot number, so they sort in visit order: the third
        // screen, of class X, becomes 03-X.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + file);
    }
}
