/*
 * Downloads a remote resource with a blocking HTTP GET on the calling thread and stores the body
 * in a disk cache. It can then report whether a resource is cached and where its file is. One
 * eagerly created instance shares a single HttpClient and cache among all callers. Cached entries
 * are keyed by the URI with its query string removed and then URL-encoded, so URIs that differ
 * only in their query map to the same entry.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.net.Uri;

import com.solnodor.sellersbussiness.platform.util.file.BaseDiskCache;
import com.solnodor.sellersbussiness.platform.util.file.DiskCache;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NoThreadDownImageUtils {

    private static final NoThreadDownImageUtils mNoThreadDownImageUtils = new NoThreadDownImageUtils();


    private DiskCache mResourceCache;

    private HttpClient mHttpClient = RemoteResourceFetcher.createHttpClient();


    public static NoThreadDownImageUtils getDefaultInstance(){
        return mNoThreadDownImageUtils;
    }
    
    private NoThreadDownImageUtils() {
        mResourceCache = new BaseDiskCache("childtongyao", "shijingmp3");
    }


    /**
     * A non-200 response has its entity drained and nothing is stored. A 200 body is unzipped if
     * needed and stored under getKey(uri). Only IOException is caught and logged, and the stream
     * is closed in the finally block.
     */
    public void requestImage(Uri uri) {
        InputStream inputStream = null;
        try {
            final HttpGet get = new HttpGet(uri.toString());
            get.addHeader("Accept-Encoding", "gzip");
            final HttpResponse response = mHttpClient.execute(get);

            final HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                if (entity != null) {
                    entity.consumeContent();
                }
                return;
            }
            inputStream = RemoteResourceFetcher.getUngzippedContent(entity);
            mResourceCache.store(getKey(uri), inputStream);
        } catch(IOException ex) {
            LOGGER.e("Exception", "", ex);
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException ex2) {
                }
            }
        }
    }
    
    public boolean exists(Uri uri){
        return mResourceCache.exists(getKey(uri));
    }
    
    public boolean isRequestDown(Uri uri){
        // Unlike exists and getRealPath, this looks up the full encoded URI with the query string
        // included.
        return mResourceCache.isRequestDown(Uri.encode(uri.toString()));
    }

    public String getRealPath(Uri uri) {
        return mResourceCache.getRealPath(getKey(uri));
    }

    // 去掉查询参数后编码，作为缓存的key
    private String getKey(Uri uri) {
        String str = uri.toString();
        int index = str.indexOf("?");
        if (index != -1) {
            str = str.substring(0, index);
        }
        return Uri.encode(str);
    }
}
