/*
 * Keeps a position-keyed cache of image entries and runs their loads through a fixed pool of
 * LoadTask slots plus one extra task. For each position, load reuses or evicts an entry, reports
 * the entry's current state through onResult, and then calls startLoads. startLoads hands entries
 * with no bitmap, still in the InValidate state, to free tasks. minPosition and maxPosition track
 * the key range and steer eviction toward the end farthest from the new position. Results reach
 * callers only by overriding onResult, which does nothing here.
 */
package com.solnodor.sellersbussiness.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.solnodor.sellersbussiness.appcommons.loader.ImageLoaderUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCacheLoader {

	/**
	 * 内存容量
	 */
	private final int capacity;

	/**
	 * 最大位置
	 */
	private int maxPosition = -1;

	/**
	 * 最小位置
	 */
	private int minPosition = -1;

	/**
	 * 缓存队列，按位置存放
	 */
	final LinkedHashMap<Integer, CacheEntry> entries;

	/**
	 * 是否缓存到内存
	 */
	private final boolean memoryCacheEnabled;

	/**
	 * 是否缓存到磁盘
	 */
	private final boolean diskCacheEnabled;

	/**
	 * 任务池
	 */
	private final LoadTask[] loadTasks;

	/**
	 * 是否已停止
	 */
	private boolean stopped;

	/**
	 * 可见区域任务
	 */
	private LoadTask loadingTask;

	/***
	 * 构造方法
	 * 
	 * @param capacity
	 *            内存容量
	 * @param maxTaskCount
	 */
	public ImageCacheLoader(int capacity, int maxTaskCount, boolean memoryCache,
			boolean diskCache) {
		// capacity must be at least 1. With 0, the first load finds no room, falls to
		// evictMinEntry while minPosition is still -1, and throws IllegalArgumentException.
		this.capacity = capacity;
		// Access order (third argument true) makes get and put move a key to the end, so iteration
		// runs from the least recently touched key to the most recent.
		this.entries = new LinkedHashMap<Integer, CacheEntry>(0, 0.75f, true);
		this.memoryCacheEnabled = memoryCache;
		this.diskCacheEnabled = diskCache;
		this.loadTasks = new LoadTask[maxTaskCount];
	}

	/***
	 * 获取一个可用元素，容量已满时淘汰最远位置的元素
	 * 
	 * @param position
	 *            位置
	 * @return
	 */
	private CacheEntry acquireEntry(int position) {
		CacheEntry entry = null;
		// Example with capacity 3 holding positions 10, 12 and 14: loading 15 evicts 10 and
		// loading 9 evicts 14. Loading 13 evicts whichever of 10 or 14 comes first in access
		// order, that is, the less recently touched one.
		if (entries.size() < capacity) {
			entry = new CacheEntry();
		} else if (position < minPosition) {
			entry = evictMaxEntry();
		} else if (position <= maxPosition) {
			for (Map.Entry<Integer, CacheEntry> kv : entries.entrySet()) {
				if (kv.getKey() == maxPosition) {
					entry = evictMaxEntry();
					break;
				} else if (kv.getKey() == minPosition) {
					entry = evictMinEntry();
					break;
				}
			}
		} else {
			entry = evictMinEntry();
		}
		return entry;
	}

	/***
	 * 查找可用的缓存
	 * 
	 * @param verify
	 *            是否校验网络
	 * @return
	 */
	private CacheEntry findLoadableEntry(boolean verify) {
		ImageLoaderUtils la = ImageLoaderUtils.getInstance();
		for (Map.Entry<Integer, CacheEntry> kv : entries.entrySet()) {
			CacheEntry v = kv.getValue();
			// Only entries with no bitmap that are still InValidate qualify. startLoads sets
			// Loading before it starts a task, so no entry is handed to two tasks.
			if (v.bitmap == null && v.state == ImageState.InValidate) {
				if (verify) {
					Uri uri = Uri.parse(v.url);
					// An entry is skipped only when it asked for verification and canLoad rejects
					// its URL.
					if (v.verify && !la.canLoad(uri))
						continue;
					else
						return v;
				} else {
					return v;
				}
			}
		}
		return null;
	}

	/***
	 * 添加一个元素
	 * 
	 * @param position
	 * @param entry
	 */
	private void putEntry(int position, CacheEntry entry) {
		entries.put(position, entry);
		// -1 marks an empty range. After eviction empties the map, the bounds become
		// Integer.MIN_VALUE and MAX_VALUE instead, and the comparisons below still set both to the
		// new key. For example, capacity 1 holding 5 and then loading 7 leaves min and max at 7.
		if (maxPosition == -1)
			maxPosition = position;
		if (minPosition == -1)
			minPosition = position;
		if (position < minPosition)
			minPosition = position;
		if (position > maxPosition)
			maxPosition = position;
	}

	/***
	 * 清除最后一个元素
	 */
	private CacheEntry evictMaxEntry() {

		if (maxPosition == -1) {
			throw new IllegalArgumentException("mMaxPosition = -1");
		}
		CacheEntry entry = entries.remove(maxPosition);
		int max = Integer.MIN_VALUE;
		for (Map.Entry<Integer, CacheEntry> kv : entries.entrySet()) {
			max = kv.getKey() > max ? kv.getKey() : max;
		}
		maxPosition = max;
		return entry;
	}

	/***
	 * 清除首个元素
	 */
	private CacheEntry evictMinEntry() {

		if (minPosition == -1) {
			throw new IllegalArgumentException("mMinPosition = -1");
		}
		CacheEntry entry = entries.remove(minPosition);
		int min = Integer.MAX_VALUE;
		for (Map.Entry<Integer, CacheEntry> kv : entries.entrySet()) {
			min = kv.getKey() < min ? kv.getKey() : min;
		}
		minPosition = min;
		return entry;

	}

	/**
	 * 加载图片
	 */
	protected void startLoads() {

		// 启动所有可用线程池
		for (int index = 0, m = loadTasks.length; index < m; ++index) {
			LoadTask task = loadTasks[index];
			// Fills free or finished slots in order, and stops at the first slot for which no
			// loadable entry remains.
			if (task == null || task.isFinished()) {
				CacheEntry entry = findLoadableEntry(false);
				if (entry == null) {
					break;
				}
				entry.state = ImageState.Loading;
				task = new LoadTask(this, entry.url, entry.position,
						entry.verify, memoryCacheEnabled, diskCacheEnabled);
				loadTasks[index] = task;
				task.execute();
			}
		}
		// 启动可见区域加载线程
		if ((loadingTask == null || loadingTask.isFinished())) {
			CacheEntry entry = findLoadableEntry(true);
			if (entry != null) {
				entry.state = ImageState.Loading;
				loadingTask = new LoadTask(this, entry.url, entry.position,
						entry.verify, memoryCacheEnabled, diskCacheEnabled);
				loadingTask.execute();
			}
		}
	}

	/***
	 * 加载结果回调
	 * 
	 * @param bitmap
	 * @param url
	 * @param position
	 * @param state
	 */
	protected void onResult(Bitmap bitmap, String url, int position,
			Object target, ImageState state) {

	}

	/***
	 * 加载图片
	 * 
	 * @param url
	 * @param verify
	 * @param target
	 * @param position
	 */
	public void load(String url, boolean verify, Object target, int position) {

		// A null or empty URL is reported at once as Success with no bitmap, without touching the
		// cache, even when stopped is set.
		if (TextUtils.isEmpty(url)) {
			onResult(null, url, position, target, ImageState.Success);
		} else if (!stopped) {
			// 从原队列中取出对象并重置
			CacheEntry entry = entries.remove(position);
			if (entry == null) {
				entry = acquireEntry(position);
				// An acquired entry is reset before reuse. An existing entry whose URL matches is
				// kept as is, so a loaded bitmap is reported again without reloading.
				entry.reset();
			} else if (!url.equals(entry.url)) {
				entry.reset();
			}
			entry.position = position;
			entry.url = url;
			entry.verify = verify;
			entry.target = new WeakReference<Object>(target);
			putEntry(position, entry);
			switch (entry.state) {
			case Error:
				// 失败的元素先释放，再回调
				entry.release();
			case Success:
			case InValidate:
			case Loading:
				onResult(entry.bitmap, entry.url, entry.position,
						entry.target.get(), entry.state);
				break;
			}
			startLoads();
		}
	}

	public enum ImageState {

		/** 已失效 **/
		InValidate,
		/** 加载中。包含内存中的、磁盘中的、网络中的 **/
		Loading,
		/** 加载成功。包含内存中的、磁盘中的、网络中的 **/
		Success,
		/** 加载失败 **/
		Error
	}

}
