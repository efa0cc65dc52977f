/*
 * Keeps items in a ConcurrentHashMap: callers on several threads need no locking, everything is
 * lost with the instance, and a null key or value throws NullPointerException.
 */
package one.library.auth.xbase.data;

import java.util.concurrent.ConcurrentHashMap;

import one.library.auth.xbase.data.local.XbaseStorage;

public class MemoryStorage implements XbaseStorage {

    private final ConcurrentHashMap<String, String> conHashMap = new ConcurrentHashMap<>();

    @Override
    public void setItem(String key, String value) {
        conHashMap.put(key, value);
    }

    @Override
    public String getItem(String key) {
        return conHashMap.get(key);
    }

    @Override
    public void removeItem(String key) {
        conHashMap.remove(key);
    }
}
