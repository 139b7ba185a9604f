/*
 * Downloads remote files into a folder on external storage and resumes partial transfers with HTTP
 * Range requests. getDefaultInstance keeps one instance per folder name; construction creates the
 * folder and a .nomedia file and throws if either is missing afterwards. requestResources writes
 * bytes to the key plus DOWNSUFFIX, retries up to a given count, and renames the file to the bare
 * key when a transfer ends uninterrupted, reporting progress and failure to an optional Handler.
 * getKey derives the file name that exists, getRealPath and getFile work with.
 */
package com.solnodor.sellersbussiness.platform.util.file;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.UtilLibConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 大文件下载器。
 * <p/>
 * 提供本地大文件存储功能。
 * 提供文件下载功能。
 */
public class DownBigFileUtils {
    private static final String TAG = "DownBigFileUtils";
    /**
     * Private and never emptied, so every getDefaultInstance call with the same folder name
     * returns the same object.
     */
    private final static Map<String, DownBigFileUtils> sMap = new ArrayMap<String, DownBigFileUtils>();

    private File mStorageDirectory;

    /**
     * 获取默认的实例化。
     *
     * @param dirname 本地文件夹名字。
     * @return 返回生成的实例化。
     */
    public static DownBigFileUtils getDefaultInstance(String dirname) {
        DownBigFileUtils ret = sMap.get(dirname);
        if (null == ret) {
            // If createDirectory throws inside the constructor, nothing is stored and the next
            // call tries again.
            ret = new DownBigFileUtils(dirname);
            sMap.put(dirname, ret);
        }
        return ret;
    }

    /**
     * 私有构造器。
     *
     * @param dirname 本地文件夹名字。
     */
    private DownBigFileUtils(String dirname) {
        File storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + dirname);
        createDirectory(storageDirectory);
        mStorageDirectory = storageDirectory;
    }

    /**
     * 保存远程资源到本地文件系统。
     * <p/>
     * 支持断点续传功能，本地文件名由远程资源的名字生成。
     *
     * @param fileUri 文件的远程资源 url。
     */
    public void requestResources(Uri fileUri) {

        // With a null handler no progress or failure messages are sent.
        requestResources(fileUri, null);
    }

    /**
     * 保存远程资源到本地文件系统。
     * <p/>
     * 支持断点续传功能，本地文件名由远程资源的名字生成。
     *
     * @param fileUri 文件的远程资源 url。
     * @param handler 接收下载进度和失败消息，可为 null。
     */
    public void requestResources(Uri fileUri, Handler handler) {
        // Defaults to five attempts.
        requestResources(fileUri, handler, 5);
    }

    /**
     * 保存远程资源到本地文件系统。
     * <p/>
     * 支持断点续传功能，本地文件名由远程资源的名字生成。
     *
     * @param fileUri 文件的远程资源 url。
     * @param handler 接收下载进度和失败消息，可为 null。
     * @param ntime   最多尝试下载的次数。
     */
    public void requestResources(Uri fileUri, Handler handler, int ntime) {
        // initSize is what earlier calls left in the partial file; downloadSize counts bytes
        // received during this call across all attempts, and their sum is where each Range request
        // starts.
        long downloadSize = 0;
        long initSize = 0;
        // Zero or a negative count still gives one attempt.
        if (ntime <= 0) {
            ntime = 1;
        }

        // A URL whose last path segment is app.apk followed by a query gives the partial file
        // app.apk.download in the storage folder.
        File file = this.getFile(this.getKey(fileUri) + UtilLibConstant.DOWNSUFFIX);
        if (file.exists()) {
            initSize = file.length();
        }
        // signal turns false on thread interruption and rearNameFile true after the final rename;
        // the loop stops on either, or when attempts run out.
        boolean signal = true;
        boolean rearNameFile = false;
        OutputStream output = null;
        for (int i = 0; i < ntime && signal && !rearNameFile; i++) {
            LOGGER.w(TAG, "&&&&&&&&&&&&& i=" + i + "; curSize=" + downloadSize);
            if (Thread.currentThread().isInterrupted()) {
                signal = false;
                break;
            }

            try {
                URL url = new URL(fileUri.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // With 300 bytes left by an earlier call and 700 received in this one, the header
                // asks for bytes=1000- so the server sends only the rest.
                conn.setRequestProperty("Range", "bytes=" + (initSize + downloadSize) + "-");
                conn.setRequestProperty("Connection", "Keep-Alive");
                int code = conn.getResponseCode();
                LOGGER.w(TAG, "&&&&&&&&&&&&&code = " + code + "; i=" + i + "; curSize=" + downloadSize);
                //如果采用断点续传的方式，则状态码为206
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    // Only a 206 reply is read; any other status, including a full 200 reply,
                    // writes nothing and still uses up the attempt. A missing or non-numeric
                    // length header throws and lands in the catch below.
                    long fileSize = Long.parseLong(conn.getHeaderField("content-length"));
                    InputStream input = new BufferedInputStream(conn.getInputStream());
                    byte buffer[] = new byte[1024];
                    // Append mode keeps the bytes already on disk ahead of the new ones.
                    output = new BufferedOutputStream(new FileOutputStream(file, true));
                    while (true) {
                        if (handler != null) {
                            // Percentage as a Long: with initSize 1000, a content length of 3000
                            // and 1500 bytes read, (1500+1000)*100/(3000+1000) gives 62. The older
                            // queued progress message is removed before the new one is sent, so
                            // only the latest waits.
                            Message msg = handler.obtainMessage(UtilLibConstant.UPDATE_DOWNLOAD_PROGRESS, (downloadSize + initSize) * 100 / (fileSize + initSize));
                            handler.removeMessages(UtilLibConstant.UPDATE_DOWNLOAD_PROGRESS);
                            handler.sendMessage(msg);
                        }
                        int readLength = input.read(buffer);
                        // read returns -1 at end of stream, which ends the transfer.
                        if (readLength <= 0) break;
                        output.write(buffer, 0, readLength);
                        downloadSize += readLength;
                        // On interruption the bytes written so far stay in the partial file for a
                        // later call to resume.
                        if (Thread.currentThread().isInterrupted()) {
                            signal = false;
                            break;
                        }
                    }
                    output.close();
                    if (signal) {
                        // After this rename, exists and getRealPath see the file.
                        file.renameTo(this.getFile(this.getKey(fileUri)));
                        rearNameFile = true;
                    }
                }

                conn.disconnect();
            } catch (Exception e) {
                // Connection errors, timeouts and stream failures end up here; the stream is
                // closed and the loop moves on to the next attempt.
                LOGGER.w(TAG, "Exception=" + e.getMessage());
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e1) {

                    }
                }
            }
        }
        // Failure is reported only when attempts ran out without interruption; an interrupted
        // download sends nothing.
        if (signal && !rearNameFile && handler != null) {
            handler.sendEmptyMessage(UtilLibConstant.DOWNLOAD_FAILED);
        }
    }


    /**
     * 判断文件资源是否存在于本地文件系统。
     *
     * @param fileUri 文件的远程资源 url。
     * @return 如果存在，则返回 true，否则返回 false。
     */
    public boolean exists(Uri fileUri) {
        // Only the final name counts; a partial .download file alone gives false.
        File target = this.getFile(this.getKey(fileUri));
        return target.exists();
    }


    /**
     * 返回远程资源对应的本地文件路径。
     *
     * @param fileUri 文件的远程资源 url。
     * @return 返回本地文件的完整路径。
     */
    public String getRealPath(Uri fileUri) {
        return mStorageDirectory.toString() + File.separator + getKey(fileUri);
    }

    /**
     * Drops the query, keeps the text after the last slash and percent-encodes it: a path ending
     * in /img/photo.png?x=1 gives photo.png. If the last slash is at index 0 or ends the string,
     * the whole query-free string is encoded, its slashes becoming %2F.
     */
    private String getKey(Uri fileUri) {
        String resourceId = fileUri.toString();
        int endIndex = resourceId.indexOf("?");
        if (endIndex != -1) {
            resourceId = resourceId.substring(0, endIndex);
        }

        String fileName = resourceId;
        int index = resourceId.lastIndexOf("/");
        if (index > 0 && index < resourceId.length() - 1) {
            fileName = resourceId.substring(index + 1);
        }

        fileName = Uri.encode(fileName);
        return fileName;
    }

    /**
     * Makes the folder if absent and logs the state of it and its two parent folders.
     */
    private static final void createDirectory(File storageDirectory) {
        if (!storageDirectory.exists()) {
            LOGGER.d(TAG, "Trying to create storageDirectory: " + String.valueOf(storageDirectory.mkdirs()));
            LOGGER.d(TAG, "Exists: " + storageDirectory + " " + String.valueOf(storageDirectory.exists()));
            LOGGER.d(TAG, "State: " + Environment.getExternalStorageState());
            LOGGER.d(TAG, "Isdir: " + storageDirectory + " " + String.valueOf(storageDirectory.isDirectory()));
            LOGGER.d(TAG, "Readable: " + storageDirectory + " " + String.valueOf(storageDirectory.canRead()));
            LOGGER.d(TAG, "Writable: " + storageDirectory + " " + String.valueOf(storageDirectory.canWrite()));

            File tmp = storageDirectory.getParentFile();
            LOGGER.d(TAG, "Exists: " + tmp + " " + String.valueOf(tmp.exists()));
            LOGGER.d(TAG, "Isdir: " + tmp + " " + String.valueOf(tmp.isDirectory()));
            LOGGER.d(TAG, "Readable: " + tmp + " " + String.valueOf(tmp.canRead()));
            LOGGER.d(TAG, "Writable: " + tmp + " " + String.valueOf(tmp.canWrite()));

            tmp = tmp.getParentFile();
            LOGGER.d(TAG, "Exists: " + tmp + " " + String.valueOf(tmp.exists()));
            LOGGER.d(TAG, "Isdir: " + tmp + " " + String.valueOf(tmp.isDirectory()));
            LOGGER.d(TAG, "Readable: " + tmp + " " + String.valueOf(tmp.canRead()));
            LOGGER.d(TAG, "Writable: " + tmp + " " + String.valueOf(tmp.canWrite()));
        }

        File nomediaFile = new File(storageDirectory, UtilLibConstant.NOMEDIA);
        if (!nomediaFile.exists()) {
            try {
                // createNewFile throwing becomes an IllegalStateException, which aborts
                // construction.
                LOGGER.d(TAG, "Created file: " + nomediaFile + " " + String.valueOf(nomediaFile.createNewFile()));
            } catch (IOException e) {
                LOGGER.d(TAG, "Unable to create .nomedia file for some reason.", e);
                throw new IllegalStateException("Unable to create nomedia file.");
            }
        }

        // Fails construction unless the folder is a directory and .nomedia exists.
        if (!(storageDirectory.isDirectory() && nomediaFile.exists())) {
            throw new RuntimeException("Unable to create storage directory and nomedia file.");
        }
    }

    /**
     * Joins folder and key without checking that the file exists; used for both partial and final
     * names.
     */
    public File getFile(String key) {
        return new File(mStorageDirectory.toString() + File.separator + key);
    }
}
