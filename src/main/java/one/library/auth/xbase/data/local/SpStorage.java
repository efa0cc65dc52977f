/*
 * Persists storage items in a private SharedPreferences file named SP_XBASE_STORAGE, writing each
 * change with commit so it reaches disk before the method returns. Only keys are logged, not
 * values.
 */
package one.library.auth.xbase.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import one.library.logger.Logger;

public class SpStorage implements XbaseStorage {

    private static final String TAG = "SpStorage";
    private SharedPreferences xbaseSp;

    /**
     * Hidden so an instance cannot exist without a preferences file.
     */
    private SpStorage() {
    }

    public SpStorage(Context context) {
        this.xbaseSp = context.getSharedPreferences("SP_XBASE_STORAGE", Context.MODE_PRIVATE);
    }

    @Override
    public void setItem(final String key, final String value) {
        SharedPreferences.Editor editor = xbaseSp.edit();
        editor.putString(key, value);
        editor.commit();
        Logger.debug(TAG, "XbaseAuth 存储: " + key);
    }

    @Override
    public String getItem(final String key) {
        // A missing key yields an empty string rather than null, unlike the in-memory store.
        String value = xbaseSp.getString(key, "");
        Logger.debug(TAG, "XbaseAuth 读取: " + key);
        return value;
    }

    @Override
    public void removeItem(final String key) {
        SharedPreferences.Editor editor = xbaseSp.edit();
        editor.remove(key);
        editor.commit();
        Logger.debug(TAG, "XbaseAuth 删除: " + key);
    }
}
