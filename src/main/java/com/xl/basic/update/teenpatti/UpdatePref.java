/*
 * Persists when the update dialog was last shown, in the preferences file named "update".
 */
package com.xl.basic.update.teenpatti;

import com.xl.basic.coreutils.android.Preferences;
import com.xl.basic.coreutils.application.XLApplicationBase;

public class UpdatePref {
    public static void setUpdateDlgLastShowTs(long ts) {
        getPref().putLong(KEY_UPDATE_DLG_LAST_SHOW_TS, ts);
    }

    /**
     * Returns 0 when no timestamp was ever stored; a new Preferences wrapper is built on every
     * call.
     */
    static long getUpdateDlgLastShowTs() {
        return getPref().getLong(KEY_UPDATE_DLG_LAST_SHOW_TS, 0);
    }

    private static Preferences getPref() {
        return new Preferences(XLApplicationBase.getContext(), PREF_NAME);
    }
    private static final String PREF_NAME = "update";

    private static final String KEY_UPDATE_DLG_LAST_SHOW_TS = "update_dlg_last_show_ts";
}
