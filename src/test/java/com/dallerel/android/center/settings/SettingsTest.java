/*
 * Drives GameSettingsActivity, and the screens that follow it, under Robolectric, and reads back
 * what it stores. The language tests click into the language page and either choose Hindi or
 * recreate the activity. They then check the next screen's locale or the page that is shown.
 * backToEnglish runs after every test to reset the process-wide language. The other tests check
 * the sound switch against GameMmkv across two visits, and GameMmkv's per-user invite codes
 * directly.
 */
package com.dallerel.android.center.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.dallerel.android.center.GameHallActivity;
import com.dallerel.android.center.R;
import com.dallerel.android.core.mmkv.GameMmkv;
import com.dallerel.android.core.util.LanguageUtils;
import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen: language change reaching the next screen, switches kept in GameMmkv.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static GameSettingsActivity openSettings() {
        return Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
    }

    /**
     * Reads the switch inside the sound entry's row.
     */
    private static boolean soundsChecked(GameSettingsActivity settings) {
        CheckBox box = settings.findViewById(R.id.entry_sounds).findViewById(R.id.switch_btn);
        return box.isChecked();
    }

    @Test
    public void hindiChosenInSettingsIsUsedByTheNextScreen() {
        GameSettingsActivity settings = openSettings();
        settings.findViewById(R.id.entry_language).performClick();
        // Drains the looper so the language page, opened by the click, is present before its Hindi
        // entry is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.entry_hi).performClick();

        // Choosing a language restarts at the hall and finishes settings. The new language
        // therefore applies to screens built afterwards.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(GameHallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A newly built screen must carry hi-IN as its first locale and resolve its strings from
        // the Hindi resources.
        assertEquals(new Locale("hi", "IN"), about.getResources().getConfiguration().getLocales().get(0));
        assertEquals("जानकारी", about.getString(R.string.tp_settings_about));
    }

    @Test
    public void languagePageOutlivesTheScreensRecreationAndBackLeadsToSettings() {
        ActivityController<GameSettingsActivity> controller = Robolectric.buildActivity(GameSettingsActivity.class).setup();
        controller.get().findViewById(R.id.entry_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate rebuilds the activity as a configuration change would, and the language page
        // must still be showing afterwards.
        GameSettingsActivity settings = controller.recreate().get();
        assertNotNull("the language page is still shown", settings.findViewById(R.id.entry_hi));
        settings.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back leaves the language page and removes its views, and the settings entries show
        // again.
        assertNull(settings.findViewById(R.id.entry_hi));
        assertNotNull(settings.findViewById(R.id.entry_language));
    }

    @After
    public void backToEnglish() {
        // The language is kept process-wide (GameMmkv, XLApplicationBase's configuration context,
        // which outlives this test's application); later tests start from English.
        LanguageUtils.INSTANCE.changeAppLanguage("en");
        XLApplicationBase.getInstance().setConfigurationContext(null);
    }

    @Test
    public void soundSwitchIsKeptForTheNextVisit() {
        GameSettingsActivity first = openSettings();
        boolean before = soundsChecked(first);
        // The switch starts from the value kept in GameMmkv, whatever earlier tests left there.
        assertEquals(GameMmkv.INSTANCE.getVoiceEffectSwitch(), before);

        // A tap anywhere on the entry row toggles the switch.
        first.findViewById(R.id.entry_sounds).performClick();

        assertEquals(!before, soundsChecked(first));
        // A new settings screen reads the toggled value back, so the value was stored and not only
        // shown.
        assertEquals(!before, soundsChecked(openSettings()));
    }

    @Test
    public void inviteCodesAreKeptPerUserExceptForNoUser() {
        // Three saves follow: a positive id, zero and minus one.
        GameMmkv.INSTANCE.saveInviteCode("SN42", 42L);
        GameMmkv.INSTANCE.saveInviteCode("SN0", 0L);
        GameMmkv.INSTANCE.saveInviteCode("SN-1", -1L);

        assertEquals("SN42", GameMmkv.INSTANCE.getInviteCode(42L));
        // An id with nothing saved reads back as an empty string, not null.
        assertEquals("", GameMmkv.INSTANCE.getInviteCode(43L));
        // Zero and negative ids count as no user. Nothing saved under them is returned, so they
        // also read as empty.
        assertEquals("", GameMmkv.INSTANCE.getInviteCode(0L));
        assertEquals("", GameMmkv.INSTANCE.getInviteCode(-1L));
    }
}
