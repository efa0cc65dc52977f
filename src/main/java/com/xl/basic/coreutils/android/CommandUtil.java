/*
 * Runs one shell command by starting sh, feeding the command on its standard input and returning
 * what it printed to standard output. Any exception yields null, and standard error is never read.
 */
package com.xl.basic.coreutils.android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public abstract class CommandUtil {

    public static String exec(String cmd) {
        java.lang.Process pb = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            pb = Runtime.getRuntime().exec("sh");

            out = new BufferedOutputStream(pb.getOutputStream());
            in = new BufferedInputStream(pb.getInputStream());

            // Closing the input after the newline ends the shell's script, so waitFor can return
            // once the command finishes.
            out.write(cmd.getBytes());
            out.write('\n');
            out.flush();
            out.close();

            pb.waitFor();
            return getStrFromBufferInputSteam(in);
        } catch(Exception e) {
            // ignore
        } finally {
            try {
                if(null != out) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(null != in) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The process is destroyed on every path, including success.
            if(null != pb) {
                pb.destroy();
            }
        }
        return null;
    }

    private static String getStrFromBufferInputSteam(BufferedInputStream is){
        if(null == is){
            return "";
        }
        byte[] buffer=new byte[512];
        int n = 0;
        int bufferSize = 512;
        StringBuilder builder = new StringBuilder();
        try {
            // Reads 512-byte chunks until a read returns fewer than 512 bytes, so 1200 bytes
            // arrive as 512, 512, 176 and the loop stops. Bytes decode with the platform default
            // charset.
            do {
                n = is.read(buffer);
                if (n > 0) {
                    builder.append(new String(buffer, 0, n));
                }
            } while (n >= bufferSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
