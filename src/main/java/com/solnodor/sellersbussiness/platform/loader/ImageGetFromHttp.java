package com.solnodor.sellersbussiness.platform.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking image download; call it off the main thread.
 */
public class ImageGetFromHttp {

    /** Returns the decoded image, or null when the request fails or the body is no image. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows ten seconds each to connect and to read.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null when the body is not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Disconnects on every path, whether it succeeded or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
