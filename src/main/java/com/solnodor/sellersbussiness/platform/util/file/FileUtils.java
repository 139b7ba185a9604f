package com.solnodor.sellersbussiness.platform.util.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Space still usable on the file system holding dir, in KB.
     */
    public static long getCapability(File dir) {
        // getUsableSpace is 0 when dir names no file system. 1 GiB free gives 1048576.
        return dir.getUsableSpace() / 1024;
    }

    /**
     * The part of a URL or path after its last '/', e.g. "http://a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String url) {
        // Without '/' the whole string is returned, and a trailing '/' gives "". A query is kept:
        // "a/c.jpg?x=1" gives "c.jpg?x=1".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The UTF-8 text of an asset file (path relative to assets/), or null if it cannot be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        try {
            // The whole file is held in memory.
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes text as UTF-8 to out and closes it.
     */
    public static void save(OutputStream out, String text) throws IOException {
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            // out is closed even when the write fails, so callers must not reuse it.
            out.close();
        }
    }
}
