/*
 * Stores an int, a String, a long and a StringBuilder through SharedPrefsStore and reads them
 * back, checking that the type of the default decides how a value is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsStoreTest {

    @Test
    public void keepsValuesByTheTypeOfTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsStore store = SharedPrefsStore.getInstance();
        store.putValue(context, "count", 5);
        store.putValue(context, "name", "ann");
        store.putValue(context, "time", 9L);
        // A value of any other type is stored as its text, so it reads back as a String.
        store.putValue(context, "other", new StringBuilder("kept as text"));

        assertEquals(5, store.getValue(context, "count", 0));
        assertEquals("ann", store.getValue(context, "name", ""));
        assertEquals(9L, store.getValue(context, "time", 0L));
        assertEquals("kept as text", store.getValue(context, "other", ""));
        // An Object default matches no stored type, so the read gives null even though the key
        // exists.
        assertNull(store.getValue(context, "name", new Object()));

        store.removeValue(context, "count");
        // After removal the default comes back.
        assertEquals(-1, store.getValue(context, "count", -1));
    }
}
