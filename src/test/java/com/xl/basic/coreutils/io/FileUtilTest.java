package com.xl.basic.coreutils.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileExtensionOfPathsAndUrls() {
        assertEquals(".png", FileUtil.getFileExt("https://cdn.example/a.b/icon.png?v=2#x", true));
        assertEquals("gz", FileUtil.getFileExt("/data/a.tar.gz", false));
        assertEquals("", FileUtil.getFileExt("https://cdn.example/a.b/icon", true));
        assertEquals("", FileUtil.getFileExt("name.", false));
    }

    @Test
    public void textAndObjectFilesRoundTripAndFolderIsDeletedWhole() {
        String dir = new File(tmp.getRoot(), "cache/nav").getPath();
        String path = dir + "/config.json";
        assertNull(FileUtil.readFileAsText(new File(path), "UTF-8"));
        assertTrue(FileUtil.writeFile(path, "{\"navs\":[]}"));
        assertTrue(FileUtil.writeTextToFile(path, "\n", true));
        assertEquals("{\"navs\":[]}\n", FileUtil.readFileAsText(new File(path), "UTF-8"));

        ArrayList<String> list = new ArrayList<>();
        list.add("x");
        File objectFile = new File(dir, "list.bin");
        assertTrue(FileUtil.writeFile(objectFile, list, false));
        assertEquals(list, FileUtil.readFile(objectFile, ArrayList.class));
        assertNull(FileUtil.readFile(objectFile, String.class));

        assertTrue(FileUtil.isPathEqual(dir + "/", dir + "/../nav"));
        assertTrue(FileUtil.deleteFile(new File(tmp.getRoot(), "cache").getPath()));
        assertFalse(FileUtil.isFileExist(path));
    }
}
