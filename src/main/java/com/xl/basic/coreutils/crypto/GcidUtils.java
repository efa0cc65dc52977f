/*
 * Computes two SHA-1-based fingerprints of files or byte buffers and returns them through
 * Base64Util.encodeToHexString. The GCID hashes the input in chunks whose size grows with the
 * total length, then hashes the concatenated chunk digests. The CID hashes the whole input when it
 * is under 60 KB; otherwise it hashes three 20 KB samples taken at the start, one third of the way
 * in, and at the end. The public overloads only open the source and supply a length: Files go
 * through FileInputStream or RandomAccessFile, and buffers go through a ByteArrayInputStream.
 */
package com.xl.basic.coreutils.crypto;

import com.xl.basic.coreutils.encoding.Base64Util;
import com.xl.basic.coreutils.io.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GcidUtils {

    private GcidUtils() {

    }

    /**
     * A file that cannot be opened is not hashed; the zero-filled 20-byte array is encoded in its
     * place.
     */
    public static String computeGcid(File file) {
        InputStream is = null;
        byte[] filehash = null;
        try {
            is = new FileInputStream(file);
            filehash = Calculator.computeGcid(is, file.length());
        } catch (FileNotFoundException e) {
            filehash = new byte[20];
        } finally {
            FileUtil.closeSafely(is);
        }

        return Base64Util.encodeToHexString(filehash, 0);
    }

    public static String computeGcid(byte[] buffer) {
        if (buffer == null) {
            return "";
        }

        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        return computeGcid(is);
    }

    /**
     * reset() moves the stream back to its mark, which is the start unless mark was called. After
     * that, available() gives the byte count that calcBlockSize uses.
     */
    public static String computeGcid(ByteArrayInputStream bais) {
        if (bais == null) {
            return "";
        }
        bais.reset();
        byte[] filehash = Calculator.computeGcid(bais, bais.available());
        return Base64Util.encodeToHexString(filehash, 0);
    }

    /**
     * Uses FileData so that Calculator.computeCid can seek to its samples. A file that cannot be
     * opened again yields the zero-filled array.
     */
    public static String computeCid(File file) {
        RandomAccessData rd = null;
        byte[] filehash = null;
        try {
            rd = new FileData(file);
            filehash = Calculator.computeCid(rd, file.length());
        } catch (FileNotFoundException e) {
            filehash = new byte[20];
        } finally {
            FileUtil.closeSafely(rd);
        }

        return Base64Util.encodeToHexString(filehash, 0);
    }

    public static String computeCid(byte[] buffer) {
        if (buffer == null) {
            return "";
        }

        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        return computeCid(is);
    }

    public static String computeCid(ByteArrayInputStream bais) {
        if (bais == null) {
            return "";
        }
        bais.reset();
        // Wrapping the stream in StreamData lets the sampling code jump to absolute offsets inside
        // the buffer.
        StreamData rd = new StreamData(bais);
        byte[] filehash = Calculator.computeCid(rd, bais.available());
        return Base64Util.encodeToHexString(filehash, 0);
    }

    private static class Calculator {
        final static int CID_BLOCK_SIZE = 20 * 1024;

        /**
         * Reads in 8 KB pieces into a SHA-1 for the current chunk. Once a chunk has taken at least
         * blockSizeToChunk bytes, its digest is fed into the outer SHA-1, and a new chunk digest
         * is created only when more data arrives, so input that ends exactly on a boundary adds no
         * empty-chunk digest. For example, 600 KB with 256 KB chunks gives digests over 256, 256
         * and 88 KB, and the result is a SHA-1 over those 60 bytes. On an exception the
         * zero-filled array is returned.
         */
        private static byte[] computeGcid(InputStream is, long fileSize) {
            byte[] filehash = new byte[20];
            final long blockSizeToChunk = calcBlockSize(fileSize);

            byte[] buf = new byte[8192];
            MessageDigest dummy = null;
            int numBlocks = 0;
            int numChunks = 0;
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                while ((numBlocks = is.read(buf)) != -1) {
                    if (dummy == null) {
                        dummy = MessageDigest.getInstance("SHA-1");
                    }
                    dummy.update(buf, 0, numBlocks);
                    numChunks += numBlocks;
                    if (numChunks >= blockSizeToChunk) {
                        digest.update(dummy.digest());
                        dummy = null;
                        numChunks = 0;
                    }
                }

                if (numChunks > 0) {
                    digest.update(dummy.digest());
                }

                filehash = digest.digest();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return filehash;
        }

        /**
         * Inputs under 61440 bytes are hashed whole in 8 KB reads. Larger inputs contribute three
         * reads of up to 20 KB each, at offset 0, at fileSize/3, and at fileSize minus 20 KB. For
         * example, at 92160 bytes the samples start at 0, 30720 and 71680.
         */
        private static byte[] computeCid(RandomAccessData rd, long fileSize) {
            byte[] filehash = new byte[20];
            byte[] buf = null;

            if (fileSize < 60 * 1024) {
                buf = new byte[8192];
            } else {
                buf = new byte[CID_BLOCK_SIZE];
            }
            MessageDigest digest = null;

            try {
                digest = MessageDigest.getInstance("SHA-1");
                if (fileSize < 60 * 1024) {
                    int numBytes = 0;
                    while ((numBytes = rd.read(buf)) != -1) {
                        digest.update(buf, 0, numBytes);
                    }
                } else {
                    // 第一块
                    rd.seek(0);
                    int numBytes = rd.read(buf);
                    digest.update(buf, 0, numBytes);
                    // 第二块
                    rd.seek(fileSize / 3);
                    numBytes = rd.read(buf);
                    digest.update(buf, 0, numBytes);
                    // 第三块
                    rd.seek(Math.max(0, fileSize - buf.length));
                    numBytes = rd.read(buf);
                    digest.update(buf, 0, numBytes);
                }
                filehash = digest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return filehash;
        }

        /**
         * Chunk size by total length: up to 128 MB gives 256 KB, up to 256 MB gives 512 KB, up to
         * 512 MB gives 1 MB, and anything larger, or a negative length, gives 2 MB. For example,
         * 300 MB maps to 1 MB.
         */
        private static long calcBlockSize(long fileSize) {
            if (fileSize >= 0 && fileSize <= 128 * 1024 * 1024) {
                return 256 * 1024;
            } else if (fileSize > 128 * 1024 * 1024 && fileSize <= 256 * 1024 * 1024) {
                return 512 * 1024;
            } else if (fileSize > 256 * 1024 * 1024 && fileSize <= 512 * 1024 * 1024) {
                return 1024 * 1024;
            } else {
                return 2 * 1024 * 1024;
            }
        }
    }

    /**
     * A minimal seek-and-read view, so computeCid can sample a file and an in-memory stream with
     * the same code.
     */
    public static interface RandomAccessData extends Closeable {
        public int read(byte[] buf) throws IOException;

        public void seek(long pos) throws IOException;
    }

    static class FileData implements RandomAccessData {
        private RandomAccessFile mRandomAccessFile;

        FileData(File file) throws FileNotFoundException {
            this(new RandomAccessFile(file, "r"));
        }

        FileData(RandomAccessFile rd) {
            mRandomAccessFile = rd;
        }

        @Override
        public void seek(long pos) throws IOException {
            mRandomAccessFile.seek(pos);
        }

        @Override
        public int read(byte[] buf) throws IOException {
            return mRandomAccessFile.read(buf);
        }

        @Override
        public void close() throws IOException {
            mRandomAccessFile.close();
        }

    }

    static class StreamData implements RandomAccessData {
        InputStream mInputStream;

        StreamData(InputStream is) {
            mInputStream = is;
        }

        /**
         * Emulates an absolute seek by returning to the stream's mark and skipping pos bytes, so
         * offsets count from the mark.
         */
        @Override
        public void seek(long pos) throws IOException {
            mInputStream.reset();
            mInputStream.skip(pos);
        }

        @Override
        public int read(byte[] buf) throws IOException {
            return mInputStream.read(buf);
        }

        @Override
        public void close() throws IOException {
            mInputStream.close();
        }
    }
}
