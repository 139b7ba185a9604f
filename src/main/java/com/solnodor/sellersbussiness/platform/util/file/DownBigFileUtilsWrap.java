package com.solnodor.sellersbussiness.platform.util.file;

import android.net.Uri;
import android.os.Handler;

import java.io.File;

/**
 * 大文件包装器。
 * 在未设置 DownBigFileUtils 时调用各方法也不会崩溃。
 */
public class DownBigFileUtilsWrap {
    /**
     * Can be null; every method then does nothing or returns a neutral value.
     */
    private DownBigFileUtils mDownBigFileUtils;

    /**
     * 构造大文件的包装器。
     *
     * @param downBigFileUtils 大文件对象。
     */
    public DownBigFileUtilsWrap(DownBigFileUtils downBigFileUtils) {
        mDownBigFileUtils = downBigFileUtils;
    }

    /**
     * 构造大文件的包装器。
     */
    public DownBigFileUtilsWrap() {
        mDownBigFileUtils = null;
    }

    /**
     * 包含一个 DownBigFileUtils 方法。
     *
     * @param uri The Uri to load.
     * @see DownBigFileUtils#requestResources(android.net.Uri)
     */
    public void requestResources(Uri uri) {
        if (mDownBigFileUtils != null) {
            mDownBigFileUtils.requestResources(uri);
        }
    }

    /**
     * 包含一个 DownBigFileUtils 方法。
     *
     * @param uri     The Uri to load.
     * @param handler The Handler to load.
     * @see DownBigFileUtils#requestResources(android.net.Uri, android.os.Handler)
     */
    public void requestResources(Uri uri, Handler handler) {
        if (mDownBigFileUtils != null) {
            mDownBigFileUtils.requestResources(uri, handler);
        }
    }

    /**
     * 包含一个 DownBigFileUtils 方法。
     *
     * @param uri       The Uri to load.
     * @param handler   The Handler to load.
     * @param downCount The int to load.
     * @see DownBigFileUtils#requestResources(android.net.Uri, android.os.Handler, int)
     */
    public void requestResources(Uri uri, Handler handler, int downCount) {
        if (mDownBigFileUtils != null) {
            mDownBigFileUtils.requestResources(uri, handler, downCount);
        }
    }

    /**
     * 包含一个 DownBigFileUtils 方法。
     *
     * @param uri The Uri to load.
     * @return 存在，返回 true，否则返回 false。
     * @see DownBigFileUtils#exists(android.net.Uri)
     */
    public boolean exists(Uri uri) {
        // Without a delegate this reports false, so callers treat the resource as absent.
        return mDownBigFileUtils != null ? mDownBigFileUtils.exists(uri) : false;
    }

    /**
     * 包含一个 DownBigFileUtils 方法。
     *
     * @param uri The Uri to load.
     * @return 返回真实的路径。
     * @see DownBigFileUtils#getRealPath(android.net.Uri)
     */
    public String getRealPath(Uri uri) {
        // Returns an empty string rather than null when no delegate is set.
        return mDownBigFileUtils != null ? mDownBigFileUtils.getRealPath(uri) : "";
    }

    public File getFile(String key) {
        // Unlike the other methods this returns null without a delegate, so callers must check for
        // it.
        return mDownBigFileUtils != null ? mDownBigFileUtils.getFile(key) : null;
    }

}
