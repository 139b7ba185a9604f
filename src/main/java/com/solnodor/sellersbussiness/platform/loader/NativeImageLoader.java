/*
 * Decodes local image files one at a time on a single background thread, in request order, and
 * hands each bitmap to the caller's callback. Each request becomes a WorkItem appended to a shared
 * list, and that list also serves as the lock and wait/notify monitor between callers and the
 * worker. stop sets mDone, wakes the worker and waits for it to exit. A later getBitmap starts a
 * new worker once the thread field has been cleared. clearQueue and cancel drop only pending
 * entries, never an item the worker has already taken.
 */
package com.solnodor.sellersbussiness.platform.loader;

import android.graphics.Bitmap;

import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;

import java.util.ArrayList;

public class NativeImageLoader implements ILoader {

	private static final String TAG = "NativeImageLoader";

	private boolean mDone;
	private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();
	private Thread mDecodeThread;

	/**
	 * The worker starts at construction, so requests can be queued right away.
	 */
	public NativeImageLoader() {
	    start();
	}

    @Override
    public int[] clearQueue() {
        synchronized (mQueue) {
            // The tags of the dropped requests are returned so the caller knows which callbacks
            // will never run; an empty queue yields a zero-length array.
            int N = mQueue.size();
            int[] tags = new int[N];
            for (int i = 0; i < N; i++) {
                tags[i] = mQueue.get(i).mTag;
            }
            mQueue.clear();
            return tags;
        }
    }

    private void start() {
        // At most one worker runs per loader while the field is set; resetting mDone lets a loader
        // that was stopped earlier run again.
        if (mDecodeThread == null) {
            mDone = false;
            Thread t = new Thread(new WorkerThread());
            t.setName("image-loader");
            mDecodeThread = t;
            t.start();
        }
    }

    @Override
    public void stop() {
        synchronized (mQueue) {
        	//是否停止标识
            mDone = true;
            //唤醒阻塞中的线程
            mQueue.notifyAll();
        }
        // The worker checks mDone only at the top of its loop, so an item it is already decoding
        // finishes, and its callback runs, before join returns.
        if (mDecodeThread != null) {
            try {
                mDecodeThread.join();
                mDecodeThread = null;
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }

    /**
     * Takes items from the queue, decodes their images and hands the results to their callbacks.
     */
    private class WorkerThread implements Runnable {

        @Override
        public void run() {
            while (true) {
                WorkItem item;
                synchronized (mQueue) {
                    if (mDone) {
                        return;
                    }
                    if (mQueue.isEmpty()) {
                        try {
                            // wait releases the lock while idle; continue rechecks mDone and
                            // emptiness after every wakeup, including the one from stop.
                            mQueue.wait();
                        } catch (InterruptedException ex) { /*ignore*/ }
                        continue;
                    }
                    // Removing index 0 gives first-in, first-out order.
                    item = mQueue.remove(0);
                }

                if (item != null && item.mOnLoadedRunnable != null) {
                    Bitmap b = null;
                    try {
                    	// Decoding runs outside the lock so callers can queue or cancel meanwhile;
                    	// on any exception b stays null, and the callback runs on this worker
                    	// thread.
                    	b = PicUtils.makeNormalBitmap(item.mImagePath, -1, 300 * 1024);
                    } catch (Exception e) {
                    	// ignore
                    }
                	item.mOnLoadedRunnable.run(b);
                }
            }
        }
    }

	private static class WorkItem {
        String mImagePath;
        LoadedCallback mOnLoadedRunnable;
        int mTag;
        int mMinSideLength;

        WorkItem(String imagePath, LoadedCallback onLoadedRunnable, int tag, int minSideLength) {
            this.mImagePath = imagePath;
            this.mOnLoadedRunnable = onLoadedRunnable;
            this.mTag = tag;
            this.mMinSideLength = minSideLength;
        }
    }

	@Override
	public void getBitmap(String resource, LoadedCallback callback, int tag,
			int minSideLength) {
		if (mDecodeThread == null) {
            start();
        }
        synchronized (mQueue) {
        	WorkItem w = new WorkItem(resource, callback, tag, minSideLength);
            mQueue.add(w);//放在队列尾部
            // Wakes the worker if it is waiting on an empty queue.
            mQueue.notifyAll();//获得对象锁的其他线程可以进入队列循环，取走该元素进行解析
        }
	}

	@Override
	public void getBitmap(String resource, LoadedCallback callback, int tag) {
		getBitmap(resource, callback, tag, -1);
	}


	@Override
	public void getBitmap(String resource, LoadedCallback callback, int tag,
			boolean isSquare) {
	}

	public boolean cancel(String o) {
		synchronized (mQueue) {
            // Only the first matching pending entry is removed; false means the worker already
            // took it or it was never queued.
            int index = findItem(o);
            boolean found = false;
            if (index >= 0) {
                mQueue.remove(index);
                found = true;
            }
            return found;
        }
	}

	private int findItem(String o) {
        for (int i = 0, limit = mQueue.size(); i < limit; i++) {
            if (mQueue.get(i).mImagePath == o) {
                return i;
            }
        }
        return -1;
    }

}
