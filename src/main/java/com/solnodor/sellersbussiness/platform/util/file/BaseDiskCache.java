package com.solnodor.sellersbussiness.platform.util.file;

import android.os.Environment;

import com.solnodor.sellersbussiness.platform.util.commons.UtilLibConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DiskCache in external storage at &lt;dirPath&gt;/&lt;name&gt;, with a .nomedia file so media
 * scanners skip it. A file being stored is written as "&lt;key&gt;.download" and renamed when complete.
 */
public class BaseDiskCache implements DiskCache {

    private final File mStorageDirectory;

    public BaseDiskCache(String dirPath, String name) {
        mStorageDirectory = new File(Environment.getExternalStorageDirectory(), dirPath + File.separator + name);
        // A failed mkdirs is not reported. It shows up later as failing stores.
        mStorageDirectory.mkdirs();
        try {
            // createNewFile returns false when the marker already exists, so a second construction
            // is harmless.
            new File(mStorageDirectory, UtilLibConstant.NOMEDIA).createNewFile();
        } catch (IOException e) {
        }
    }

    @Override
    public File getFile(String key) {
        return new File(mStorageDirectory, key);
    }

    @Override
    public String getRealPath(String key) {
        return getFile(key).getAbsolutePath();
    }

    /**
     * True while a store for key is under way (its partial file exists).
     */
    @Override
    public boolean isRequestDown(String key) {
        // This is also true for a partial file left behind by a crash, until cleanup removes it.
        return getFile(key + UtilLibConstant.DOWNSUFFIX).exists();
    }

    @Override
    public boolean exists(String key) {
        return getFile(key).exists();
    }

    /**
     * Copies the stream into the key's file; on failure the partial file is removed.
     */
    @Override
    public void store(String key, InputStream inputStream) {
        // The data lands under the key's real name only after a full copy and close, so
        // exists(key) never sees a partial file. The caller still owns inputStream and must close
        // it.
        File tmp = getFile(key + UtilLibConstant.DOWNSUFFIX);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[4096];
                for (int n; (n = inputStream.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
            tmp.renameTo(getFile(key));
        } catch (IOException e) {
            tmp.delete();
        }
    }

    /**
     * Deletes every cached file (the .nomedia marker stays).
     */
    @Override
    public void clear() {
        // listFiles is null when the directory is missing or unreadable. Partial files of running
        // stores are deleted too.
        File[] files = mStorageDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!UtilLibConstant.NOMEDIA.equals(f.getName())) {
                    f.delete();
                }
            }
        }
    }

    @Override
    public void invalidate(String key) {
        getFile(key).delete();
    }

    @Override
    public InputStream getInputStream(String path) throws IOException {
        // This takes a path, such as one from getRealPath, not a key.
        return new FileInputStream(path);
    }

    /**
     * Deletes partial files left by stores that never completed.
     */
    @Override
    public void cleanup() {
        // This cannot tell a stale partial file from one still being written, so it is meant for
        // when no store is running.
        File[] files = mStorageDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(UtilLibConstant.DOWNSUFFIX)) {
                    f.delete();
                }
            }
        }
    }
}
