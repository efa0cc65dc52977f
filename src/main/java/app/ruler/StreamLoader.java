/*
 * Single-method contract that returns an InputStream for two ints, a context and an object.
 */
package app.ruler;

import android.content.Context;

import java.io.InputStream;

public interface StreamLoader {
    InputStream load(int i, int i2, Context context, Object obj);
}
