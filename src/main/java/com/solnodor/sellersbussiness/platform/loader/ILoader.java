/*
 * Contract for background bitmap loaders: callers request a path with a callback and tag, and can
 * drop pending requests or stop.
 */
package com.solnodor.sellersbussiness.platform.loader;

public interface ILoader {
    void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable, int tag);
    void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable, int tag, boolean square);
    void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable, int tag, int minSideLength);
    int[] clearQueue();
    void stop();
}
