/*
 * Covers two dialog helpers. LoadingDialogHelper shows an AlertDialog with the given text in
 * loading_text. AlertDialogHelper.Builder builds one whose buttons forward to a
 * DialogClickListener.SimpleCallback. The second test checks that a click reaches the callback
 * only while the dialog is open: after the positive click closes the dialog, a negative click adds
 * nothing.
 */
package one.library.dailog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import one.library.dailog.helper.AlertDialogHelper;
import one.library.dailog.helper.LoadingDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogHelpersTest {

    @Test
    public void loadingDialogShowsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = LoadingDialogHelper.showLoadingDialog(activity, "Loading", false);
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
    }

    @Test
    public void alertButtonsReachTheCallbackUntilTheWindowIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        // Only the two button methods are overridden; any others come from SimpleCallback.
        AlertDialog dialog = new AlertDialogHelper.Builder()
                .setTitle("Exit")
                .setPositiveBtn("OK")
                .setNegativeBtn("Cancel")
                .setCallback(new DialogClickListener.SimpleCallback() {
                    @Override
                    public void onNegativeButtonClick() {
                        clicks.add("negative");
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        clicks.add("positive");
                    }
                })
                .show(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets a dismissal posted to the main looper take effect before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
        // Detached: the wrapped listener has let go of the callback.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one click, so the negative button, clicked after the dismissal, reached no
        // callback.
        assertEquals(1, clicks.size());
    }
}
