/*
 * Contract for a string key-value store with set, get and remove.
 */
package one.library.auth.xbase.data.local;

public interface XbaseStorage {

    void setItem(final String key, final String value);

    String getItem(final String key);

    void removeItem(final String key);
}
