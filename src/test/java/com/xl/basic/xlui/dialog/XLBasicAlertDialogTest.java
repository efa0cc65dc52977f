/*
 * Checks the single-button XLBasicAlertDialog. A null title, a null message and empty confirm text
 * fall back to default strings, and the negative and neutral buttons are hidden. Whether a click
 * closes the dialog depends on whether that button has a listener.
 */
package com.xl.basic.xlui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.xl.basic.xlui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XLBasicAlertDialogTest {

    @Test
    public void singleButtonDialogShowsItsLayoutAndRoutesClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        // The configuration lambda receives the dialog and sets the confirm listener, which
        // records the button code it is called with.
        XLBasicAlertDialog dialog = XLBasicAlertDialog.buildSingleButtonDialog(activity,
                d -> d.setOnClickConfirmButtonListener((di, which) -> clicks.add(which)));
        // These null and empty values are what push the dialog onto the default title and confirm
        // text checked below.
        dialog.setTitle((CharSequence) null);
        dialog.setMessage((CharSequence) null);
        dialog.setConfirmButtonText("");
        dialog.show();
        assertTrue(dialog.isShowing());

        assertEquals(activity.getString(R.string.commonui_dialog_title_tips),
                ((TextView) dialog.findViewById(R.id.dlg_title)).getText().toString());
        assertEquals(activity.getString(R.string.dialog_button_text_confirm),
                ((TextView) dialog.findViewById(R.id.dlg_confirm_btn)).getText().toString());
        // getButtonVisibility takes DialogInterface button codes; a single-button dialog hides
        // both the negative and the neutral button.
        assertEquals(View.GONE, dialog.getButtonVisibility(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(View.GONE, dialog.getButtonVisibility(DialogInterface.BUTTON_NEUTRAL));
        // An empty message hides the content area.
        assertEquals(View.GONE, dialog.findViewById(R.id.content_rel).getVisibility());

        // A button with a listener leaves the dialog open; one without closes it.
        dialog.findViewById(R.id.dlg_confirm_btn).performClick();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertTrue(dialog.isShowing());
        // The cancel button got no listener, so its click dismisses the dialog.
        dialog.findViewById(R.id.dlg_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
