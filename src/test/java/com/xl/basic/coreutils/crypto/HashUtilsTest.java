/*
 * Checks HashUtils.md5 on a string and on a file holding the same bytes, md5 on a missing file,
 * and the form of the gcid string.
 */
package com.xl.basic.coreutils.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HashUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5IsLowerCaseHexOfStringsAndFiles() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        File file = tmp.newFile("a.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        // The file hash must equal the string hash for the same three UTF-8 bytes.
        assertEquals(HashUtils.md5("abc"), HashUtils.md5(file));
        // A missing file hashes like no data.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void gcidIsUpperCaseHex() {
        String gcid = GcidUtils.computeGcid("abc".getBytes());
        // 40 hex characters encode 20 bytes.
        assertEquals(40, gcid.length());
        // Upper-casing leaves the string unchanged, so it holds no lower-case hex letters.
        assertEquals(gcid.toUpperCase(), gcid);
    }
}
