/*
 * Loads bitmaps one at a time on a single background thread fed by a FIFO queue of WorkItems. The
 * boolean getBitmap overload enqueues a request and wakes the worker, which waits on the queue's
 * monitor when idle. For each item, the worker asks ImageLoaderUtils to fetch the resource if
 * absent and decodes it with the square, minimum-side and pixel settings fixed at construction. It
 * then calls the callback on the worker thread, with null when nothing was decoded. cancel and
 * clearQueue drop pending items; stop ends the worker and makes later requests no-ops.
 */
package com.solnodor.sellersbussiness.platform.loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;

import java.util.ArrayList;

public class ImageLoader implements ILoader{

    private static final String TAG="ImageLoader";
    //是否为方形图片
    private final boolean SQUARE_IMAGE ;
    //图片最小边长
    private final int MINSIDELENGTH;
    //图片最大像素
    private final int MAXNUMOFPIXELS;

    /**
     * Pending requests in arrival order; every access happens while holding this list's monitor,
     * which also serves for wait and notify.
     */
    private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();

    private boolean mDone;
    private Thread mDecodeThread;

    public ImageLoader(boolean squareImage , int minSideLength,int maxNumOfPixels){
        SQUARE_IMAGE = squareImage;
        MINSIDELENGTH = minSideLength;
        MAXNUMOFPIXELS = maxNumOfPixels;
        start();
    }

    /**
     * Returns silently once stop has run. The squareImage argument is stored in the WorkItem, but
     * the worker decodes with SQUARE_IMAGE.
     */
    public void getBitmap(String imagePath,
            LoadedCallback imageLoadedRunnable, int tag,boolean squareImage) {
        if (mDone)
            return;
        if (mDecodeThread == null) {
            start();
        }
        synchronized (mQueue) {
            WorkItem w = new WorkItem(imagePath, imageLoadedRunnable, tag,squareImage);
            mQueue.add(w);
            mQueue.notifyAll();
        }
    }
    
    /**
     * Removes only the first pending item with this path; an item the worker has already taken is
     * not affected.
     */
    public boolean cancel(String imagePath) {
        synchronized (mQueue) {
            int index = findItem(imagePath);
            if (index >= 0) {
                mQueue.remove(index);
                return true;
            }
            else {
                return false;
            }
        }
    }
    
    /**
     * Callers must hold the mQueue lock; TextUtils.equals lets a null path match a null entry.
     */
    private int findItem(String imagePath) {
        for (int i = 0; i < mQueue.size(); i++) {
            WorkItem item = mQueue.get(i);
            if (TextUtils.equals(item.mImagePath, imagePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the tags of all dropped requests in queue order, or an empty array when nothing is
     * pending, so the caller knows which callbacks will not arrive.
     */
    public int[] clearQueue() {
        synchronized (mQueue) {
            int n = mQueue.size();
            int[] tags = new int[n];
            for (int i = 0; i < n; i++) {
                WorkItem item = mQueue.get(i);
                tags[i] = item.mTag;
            }
            mQueue.clear();
            return tags;
        }
    }

    /**
     * Creates the worker only if none exists, and clears mDone so its loop runs.
     */
    private void start() {
        if (mDecodeThread == null) {
            mDone = false;
            Thread t = new Thread(new WorkerThread());
            t.setName("image-loader");
            mDecodeThread = t;
            t.start();
        }
    }

    /**
     * Setting mDone under the lock and notifying lets a waiting worker wake and return; the
     * interrupt stops a busy worker before it decodes or delivers.
     */
    public void stop() {
        synchronized (mQueue) {
            mDone = true;
            mQueue.notifyAll();
        }

        if (mDecodeThread != null) {
            try {
                Thread t = mDecodeThread;
                t.interrupt();
                mDecodeThread = null;
            } catch (Exception ex) {
            }
        }
    }


    private class WorkerThread implements Runnable {

        @Override
        public void run() {
            final ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance();
            WorkItem workItem = null;
            Bitmap b = null;
            while (true) {
                synchronized (mQueue) {
                    // Checked on every pass, including after a wait wakes up, so stop ends the
                    // loop.
                    if (mDone) return;
                    if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException ex) {
                        }
                        // An interrupt during wait clears the thread's interrupted flag and lands
                        // here; the loop then rechecks mDone and the queue.
                        continue;
                    }
                    workItem = mQueue.remove(0);
                }
                Uri uri=Uri.parse(workItem.mImagePath);
                // Fetches a missing resource before decoding; if it still does not exist
                // afterwards, the callback gets null.
                if(!imageLoaderUtils.exists(uri)){
                    imageLoaderUtils.requestResources(uri);
                }
                if (workItem != null && workItem.mOnLoadedRunnable != null) {
                    b = null;
                    if (imageLoaderUtils.exists(uri)) {
                        String realPath=imageLoaderUtils.getRealPath(uri);                       
                        if (!Thread.currentThread().isInterrupted()) {
                            if (SQUARE_IMAGE) {
                                b = PicUtils.makeRectangleBitmap(realPath, MINSIDELENGTH,
                                        MAXNUMOFPIXELS);
                            } else {
                                b = PicUtils.makeNormalBitmap(realPath, MINSIDELENGTH,
                                        MAXNUMOFPIXELS);
                            }
                        }
                    }
                    // An interrupt during decoding exits the loop without calling back, leaving b
                    // to be recycled below.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    workItem.mOnLoadedRunnable.run(b);
                    b = null;
                }
            }

            // if we were interrupted because the UI is shutting down, recycle
            // the bitmap
            // because no one will ever see it
            if (b != null) {
                b.recycle();
            }
        }
    }

    /**
     * One queued request; mTag is what clearQueue returns for it.
     */
    private static class WorkItem {
        String mImagePath;
        LoadedCallback mOnLoadedRunnable;
        int mTag;
        boolean mIsSquare;

        WorkItem(String imagePath, LoadedCallback onLoadedRunnable, int tag,boolean isSquare) {
            mImagePath = imagePath;
            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
            mIsSquare=isSquare;
        }
    }
    /**
     * Accepts and ignores the request; only the overload with a boolean queues work.
     */
    @Override
    public void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable, int tag) {
        /*do nothing*/
    }
    /**
     * Also ignored; the minimum side length comes from the constructor.
     */
    @Override
    public void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable, int tag,
            int minSideLength) {
        /*do nothing*/
    }


}
