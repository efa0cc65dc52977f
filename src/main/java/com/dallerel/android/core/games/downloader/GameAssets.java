package com.dallerel.android.core.games.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files of a game archive read straight from its zip, by entry path (e.g. "web-mobile/index.html").
 * The zip is opened on the first {@link #open}.
 */
public class GameAssets {
    private final File mArchiveFile;
    private ZipFile mZipFile;

    private GameAssets(File archiveFile) {
        mArchiveFile = archiveFile;
    }

    public static GameAssets loadFromFile(File archiveFile) {
        return new GameAssets(archiveFile);
    }

    /**
     * @return the entry's stream, or null when the archive has no such entry
     * @throws IOException when the archive cannot be read
     */
    public InputStream open(String path) throws IOException {
        ZipFile zipFile;
        // The zip is opened under the lock, so concurrent first calls open it once. Entry lookup
        // and reading happen outside the lock.
        synchronized (this) {
            if (mZipFile == null) {
                // If opening throws, mZipFile stays null and the next call tries again.
                mZipFile = new ZipFile(mArchiveFile);
            }
            zipFile = mZipFile;
        }
        ZipEntry entry = zipFile.getEntry(path);
        // A directory entry gives null, the same as a missing one.
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        return zipFile.getInputStream(entry);
    }
}
