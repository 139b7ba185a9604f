package com.solnodor.sellersbussiness.platform.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.UtilLibConstant;
import com.solnodor.sellersbussiness.platform.util.file.FileUtils;
import com.solnodor.sellersbussiness.platform.util.network.HttpClientUtils;
import com.solnodor.sellersbussiness.platform.util.network.NetworkProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton holding an image file cache in one storage directory plus a shared HTTP client for
 * fetching remote images into it.
 */
public class ImageLoaderUtils {

	private static final String TAG = LogUtils.makeLogTag(ImageLoaderUtils.class);

    private static final String DOWNSUFFIX = ".download";
    private static final int TIMEOUT = 10;

	public static final int DOWNLOAD_FAILED = 9;
    public static final int UPDATE_DOWNLOAD_PROGRESS = 10;
	public static final int DOWNLOAD_SUCESSED = 11;

    private static ImageLoaderUtils mImageLoaderUtils;

    private File mStorageDirectory;

    private DefaultHttpClient mHttpClient;

    /**
     * Throws rather than creating lazily, so setInstance must run first with a Context.
     */
    public static ImageLoaderUtils getInstance() {
        if (mImageLoaderUtils == null) {
            throw new RuntimeException("the ImageLoaderUtils is null");
        }
        return mImageLoaderUtils;
    }

    /**
     * Picks the cache disk: external storage when mounted, else internal only when
     * FileUtils.getCapability reports more than 500; otherwise it still falls back to external.
     */
    public static void setInstance(Context c) {
        String state;
        try {
            state = android.os.Environment.getExternalStorageState();
        } catch (Exception e) {
            // Ignore.
            state = Environment.MEDIA_REMOVED;
        }
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mImageLoaderUtils = new ImageLoaderUtils(c, DiskState.ExternalDisk);
        } else {
            long nAviSize = FileUtils.getCapability(c.getFilesDir());
            if (nAviSize > 500) {
                mImageLoaderUtils = new ImageLoaderUtils(c, DiskState.InternalDisk);
            } else {
                mImageLoaderUtils = new ImageLoaderUtils(c, DiskState.ExternalDisk);
            }
        }
    }

    /**
     * Deletes files only when the directory holds more than 100 entries, removing the first 50 (or
     * 100 for internal disk) in the order File.list returns, which is not guaranteed to be oldest
     * first.
     */
    public void cleanupSimple() {
        final int MIN_COUNT = 100;
        int deleteCount = 50;
        if (diskState == DiskState.InternalDisk) {
            deleteCount = 100;
        }
        String[] children = mStorageDirectory.list();

        if (children != null) {
            LOGGER.e(TAG, "Found disk cache length to be: " + children.length);
            if (children.length > MIN_COUNT) {
                LOGGER.e(TAG, "Disk cache found to : " + children);
                int numChildren = children.length;

                // Bounded by both counts so a directory with 101 entries and deleteCount 100 stops
                // after 100 deletions.
                for (int i = 0; i < deleteCount && i < numChildren; i++) {
                    File file = new File(mStorageDirectory, children[i]);
                    LOGGER.e(TAG, "  deleting: " + file.getName());
                    file.delete();
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    /**
     * Store the image information on sdcard or app internal. If the app internal capability is vary
     * small, we recommend that we store them on external sdcard.
     *
     * @param context if we used an internal disk, used for getting access to the internal storage directory.
     * @param disk Which disk the data will be store on
     */
    private ImageLoaderUtils(Context context, DiskState disk) {
        this.diskState = disk;
        File dir;
        if (disk == DiskState.InternalDisk) {
            dir = context.getFilesDir();
        } else {
            dir = Environment.getExternalStorageDirectory();
        }
        // The client is built once per instance with TIMEOUT 10 and reused for every request.
        mHttpClient = HttpClientUtils.createHttpClient(TIMEOUT);
        // The cache lives in a fixed subdirectory named by UtilLibConstant.IMAGE_STORAGE under the
        // chosen base directory.
        File storageDirectory = new File(dir, UtilLibConstant.IMAGE_STORAGE);
        ImageLoaderUtils.createDirectory(storageDirectory);
        mStorageDirectory = storageDirectory;
    }

    /** Util function that verifies that the cache directory still exists */
    public void checkDirectory() {
        if (!mStorageDirectory.exists()) {
            mStorageDirectory.mkdirs();
        }
    }

    /**
     * Closing expired connections first avoids reusing stale pooled connections; on other IO
     * failures the request is aborted to release its connection before rethrowing.
     */
    HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
        try {
            mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(httpRequest);
        } catch (UnknownHostException e) {
            // Replaces the original exception, so the host name and cause are dropped for the
            // caller.
            throw new UnknownHostException("网络有问题，请重试");
        } catch (IOException e) {
            httpRequest.abort();
            throw e;
        }
    }

    /**
     * Sychronously load the contents of the URL, blocking until the contents are downloaded.
     * The contents are either stored in the app cache or decoded into a bitmap.
     *
     * @param uri URL to be loaded
     * @param bIsNeedSave whether the contents are stored in the cache instead of decoded
     * @return the decoded bitmap, or null if stored or not loaded
     */
    public Bitmap requestResources(final Uri uri, boolean bIsNeedSave) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            LOGGER.d("yhd", "Requesting: " + uri);
            HttpGet request =  new HttpGet(uri.toString());

            NetworkProxy.setHttpProxy(request);

            // Executes directly on the client, bypassing executeHttpRequest and its abort
            // handling.
            final HttpResponse response = mHttpClient.execute(request);

            Header isDefault = null;
            if (response.containsHeader("isdefault")) {
                isDefault = response.getFirstHeader("isdefault");
                LOGGER.d(TAG, "isDefault.getValue() : " + isDefault.getValue());
                String str = isDefault.getValue();

                /** 如果返回头部标识为1,表示该商品没有图片 */
                if (str != null) {
                    // An "isdefault" header of "1" ends the request with null before the status
                    // code is checked, even when saving was requested.
                    if ("1".equals(str)) {
                        request.abort();
                        return null;
                    }
                }
            }

            // Non-200 responses fall through and return null without storing anything.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                in = entity.getContent();
                if (bIsNeedSave) {
                    store(getKey(uri), in);
                } else {
                    // BitmapFactory.decodeStream returns null when the body is not a decodable
                    // image.
                    bitmap = BitmapFactory.decodeStream(in);
                }

                LOGGER.d("yhd", "Request successful: " + uri);
            } else {
                request.abort();
            }
        } catch (IllegalArgumentException e) {
            LOGGER.d("network", "IllegalArgumentException", e);
        } catch (IOException e) {
            LOGGER.d("network", "IOException", e);
        } catch (Exception e) {
            LOGGER.d("network", "Exception=" + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
            LOGGER.d("yhd", "Request finished: " + uri);
        }

        return bitmap;
    }

    /**
     * Sychronously load the contents of the URL into the app cache, blocking until the contents are downloaded.
     *
     * @param uri   URL to be loaded
     */
    public void requestResources(final Uri uri) {
        requestResources(uri, true);
    }

    /**
     * Stores the received contents of an HTTP request into local storage under the name given by <code>key</code>.
     *
     * <p>
     * Both arguments are assumed to be non-null. The contents of <code>stream</code> are written to a temporary
     * file which is renamed once the transfer is complete.
     *
     * @param key    datum identifier; used as the local storage filename.
     * @param stream datum content, sans headers.
     */
    public void store(final String key, final InputStream stream) {
        // Writing to key plus ".download" and renaming at the end means exists() never sees a
        // partly written file under the real key.
        LOGGER.d("yhd", "store: " + key);

        InputStream in = new BufferedInputStream(stream);
        File file = getFile(key + DOWNSUFFIX);
        OutputStream out = null;

        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] bytes = new byte[2048];
            int count = 0;
            int size = 0;
            // Checking the interrupt flag per 2048-byte chunk lets a cancelled thread stop
            // mid-download; the IOException path then deletes the partial file.
            while ((count = in.read(bytes)) > 0) {
                // 当前的线程已经被中断
                if (Thread.currentThread().isInterrupted()) {
                    out.close();
                    throw new IOException("the download is canceled!");
                }
                out.write(bytes, 0, count);
                size += count;
            }
            out.close();
            File newFile = getFile(key) ;
            // The rename result is not checked, so a failed rename leaves only the ".download"
            // file and exists() stays false.
            file.renameTo(newFile);

            LOGGER.d("network", "store complete: " + key);
        } catch (IOException e) {
            LOGGER.d("network", "store failed to store: " + key, e);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exception) {
                    // Do nothing.
                }
            }
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LOGGER.d("network", "store failed to store: " + key, e);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exception) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * obtains the contents of an {@link HttpEntity} without
     * any Gzip content-encoding. The caller is responsible for closing
     * the stream contained in the returned value's {@link InputStream}.
     *
     * @param entity the non-null {@link HttpEntity} in question
     * @return a {@link InputStream} of unzipped content, or null if the entity has no content.
     * @throws IOException
     */
    public static InputStream getUngzippedContent (final HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (null == responseStream) {
            return responseStream;
        }
        final Header header = entity.getContentEncoding();
        if (null == header) {
            return responseStream;
        }
        final String contentEncoding = header.getValue();
        if (null == contentEncoding) {
            return responseStream;
        }
        // Uses contains, so an encoding list such as "gzip, identity" also gets unwrapped.
        if (contentEncoding.contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;

    }

    /**
     * Returns whether or not the resource designed by the uri has been saved in
     * the cache.
     *
     * @param uri the uri to check for
     * @return true if a file saved in cache represents the uri
     */
    public boolean exists(Uri uri) {
        // Looks up the final key only, so a download still in progress reports false.
        String key = getKey(uri);
        File file = getFile(key);
        return file.exists();
    }

    /**
     * Builds the same path as getFile(getKey(uri)), whether or not the file exists yet.
     */
    public String getRealPath(Uri uri) {
        return mStorageDirectory.toString() + File.separator + getKey(uri);
    }

    /**
     * Get the key used by the file and the disk cache for a given <code>uri</code>.
     *
     * @param uri the uri to generate a key for.
     * @return the key used to store the uri resource in the cache.
     */
    private String getKey(Uri uri) {
        // Uri.encode escapes slashes and colons, so a full URL becomes one flat file name;
        // different URLs give different names.
        String url = uri.toString();
        return Uri.encode(url);
    }

    private static final void createDirectory(File storageDirectory) {
        if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
    }

    public File getFile(final String hash) {
        return new File(mStorageDirectory.toString() + File.separator + hash);
    }


    /**
     * Controls which disk the cache is stored on
     */
    public enum DiskState { ExternalDisk, InternalDisk };


    public DiskState diskState;

	/**
	 * @return the mStorageDirectory
	 */
	public File getmStorageDirectory() {
		return mStorageDirectory;
	}

	/**
	 * @param mStorageDirectory the mStorageDirectory to set
	 */
	public void setmStorageDirectory(File mStorageDirectory) {
		// Changing the directory does not create it; callers can use checkDirectory afterwards.
		this.mStorageDirectory = mStorageDirectory;
	}


}
