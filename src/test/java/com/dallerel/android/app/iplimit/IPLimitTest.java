/*
 * Checks the IP-limit path under Robolectric, end to end. The backend's settings are edited so
 * this app's channel is forbidden. The IP check is then triggered and awaited, and only then is
 * the game center built and its dialog inspected. Pressing the dialog's positive button must
 * finish the activity and kill the process, and it must also clear the limited flag.
 */
package com.dallerel.android.app.iplimit;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.R;
import com.dallerel.android.center.GameCenterActivity;
import com.dallerel.android.xlbasic.XLBasicLibrary;

import java.time.Duration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * IP limit: the server forbids this client, the main screen shows the exit dialog, its button ends
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
public class IPLimitTest {

    /**
     * The pattern matches the opening of the forbidden_flavors array, and the replacement reopens
     * the array with the channel id in front. So ["x"] becomes ["<channel>", "x"], and the entries
     * already there are kept.
     */
    @Test
    public void forbiddenClientGetsTheExitDialogWhoseButtonEndsTheApp() throws Exception {
        // The stand-in's settings forbid this app's flavor (channel).
        AppTestSupport.withBackendData("settings.json",
                "\"forbidden_flavors\"\\s*:\\s*\\[",
                "\"forbidden_flavors\": [\"" + XLBasicLibrary.getChannelId() + "\", ", () -> {
            // await polls isIPLimited until it turns true. The center below is therefore built
            // only after the server's answer has been taken in.
            IPLimitUtils.triggerCheckIp();
            await("the forbidden answer", IPLimitUtils::isIPLimited);

            GameCenterActivity center = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
            // Advances the main looper by 500 ms so that work the activity posted, delayed or not,
            // up to that time has run before the dialog is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog dialog = AppTestSupport.lastShownDialog(AlertDialog.class);
            assertTrue(dialog.isShowing());
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(center.getString(R.string.ip_limit_error), message.getText().toString());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Drains the main looper so that anything the click posted has run before finishing,
            // the kill and the flag are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(center.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertFalse("the limit is reset for the next start", IPLimitUtils.isIPLimited());
        });
    }
}
