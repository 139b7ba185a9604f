/*
 * Wraps the xUtils LogUtils so that empty messages are dropped, builds log tags, and writes a
 * string to a named file in a log folder on external storage.
 */
package com.solnodor.sellersbussiness.platform.util;

import android.os.Environment;

import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.UtilLibConstant;
import com.solnodor.sellersbussiness.platform.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtils {

    /**
     * msg only decides whether anything is logged: when it is empty or e is null nothing happens,
     * and otherwise the logged text is e.getMessage() along with e itself.
     */
    public static void e(String msg, Throwable e) {
        if (e == null || StringUtils.isEmpty(msg)) {
            return;
        }
        com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
    }

    public static void e(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        com.lidroid.xutils.util.LogUtils.e(msg);
    }

    public static void i(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        com.lidroid.xutils.util.LogUtils.i(msg);
    }

    /**
     * Example: a class whose simple name is HomeActivity gets the tag 58_HomeActivity.
     */
    public static String makeLogTag(Class cls) {
        return "58_" + cls.getSimpleName();
    }

    public static void write2log(String log, String logname) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + UtilLibConstant.LOG_FILE_STORAGE, logname);

        String path = Environment.getExternalStorageDirectory() + "/" + UtilLibConstant.LOG_FILE_STORAGE;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Writes only when external storage is mounted. The stream opens without append, so each
        // call replaces the file's earlier contents, and any exception is swallowed.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                FileOutputStream outStream = new FileOutputStream(file);
                FileUtils.save(outStream, log);
            } catch (Exception e) {
            }
        }
    }
}
