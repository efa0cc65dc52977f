/*
 * Stores and reads typed values in one private SharedPreferences file, "share_data_sp", through a
 * shared instance. putValue picks the editor method from the value's runtime type, and getValue
 * picks the getter from the default's type. Both calls for a key must therefore agree on its type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {

    public static SharedPrefsStore getInstance() {
        return SharedPrefsStore.InstanceHolder.getInstance();
    }

    public void putValue(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("share_data_sp", 0);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public Object getValue(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("share_data_sp", 0);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    public void removeValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("share_data_sp", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public SharedPrefsStore() {
    }

    public static class InstanceHolder {
        public static SharedPrefsStore instance = new SharedPrefsStore();

        public static SharedPrefsStore getInstance() {
            return instance;
        }
    }
}
