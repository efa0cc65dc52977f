/*
 * Thin wrapper that delegates typed reads and writes to one SharedPreferences instance. Each write
 * opens its own Editor and calls apply, so every put, remove or clear is a separate asynchronous
 * commit, and setting several keys means several commits. getBasicPreferences builds a fresh
 * wrapper over the private file basic_main_sp on each call.
 */
package com.xl.basic.coreutils.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Preferences proxy
 */
public class Preferences {

    private final SharedPreferences mPreferences;

    public Preferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Opens the named file in MODE_PRIVATE; the three-argument form passes any other mode straight
     * to getSharedPreferences.
     */
    public Preferences(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public Preferences(Context context, String name, int mode) {
        this(context.getSharedPreferences(name, mode));
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key yields an empty string rather than null; use the two-argument form to tell
     * absence apart.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public boolean hasKey(String key) {
        return mPreferences.contains(key);
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in this file, not only ones written through this wrapper.
     */
    public void clear() {
        SharedPreferences.Editor editor = mPreferences.edit();
    	editor.clear();
        editor.apply();
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        return mPreferences.getStringSet(key, def);
    }

    /**
     * Unlike the other puts, this chains edit, put and apply in one expression; the effect is the
     * same single asynchronous commit.
     */
    public void putStringSet(String key, Set<String> set) {
        mPreferences.edit().putStringSet(key, set).apply();
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public static Preferences getBasicPreferences(Context context) {
        return new Preferences(context, "basic_main_sp");
    }
}
