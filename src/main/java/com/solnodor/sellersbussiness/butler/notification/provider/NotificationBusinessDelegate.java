/*
 * A single shared instance sits between notification screens and a data provider. It forwards
 * list, detail, count, mark-read and delete requests to the provider and reports each outcome
 * through a post-updater's succeed or fail callback. Successful list fetches are merged into an
 * insertion-ordered map from id to item, and that map drives newer/older navigation by id. Fetched
 * details go into a 100-entry LRU cache. Mark-read and delete change these caches before the
 * server answers, record deleted ids, and raise flags that a caller reads and clears once; only
 * those two flags are atomic, and the maps and set have no locking.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask.ResultCallBack;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVo;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVoList;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationVo;
import com.solnodor.sellersbussiness.butler.notification.parser.AbstractNotificaionParser;
import com.solnodor.sellersbussiness.butler.notification.parser.AbstractNotificaionParser.Failure;
import com.solnodor.sellersbussiness.butler.notification.parser.IBaseTypeAdapter;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationBusinessDelegate {

	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static NotificationBusinessDelegate singleton = new NotificationBusinessDelegate();

	/**
	 * Insertion order is the display order that getNewerId and getOlderId walk, so every merge
	 * below rebuilds the map in the order the list should show.
	 */
	private Map<Long, NotificationListItemVo> cachedData = new LinkedHashMap<Long, NotificationListItemVo>();

	/**
	 * Holds at most 100 details keyed by id and evicts the least recently used entry when full.
	 */
	private LruCache<Long, NotificationVo> lruCache = new LruCache<Long, NotificationVo>(100);

	/**
	 * Grows only for ids that were present in the list cache when deleted, and is emptied only by
	 * clearAllCache.
	 */
	private Set<Long> deletedIds = new HashSet<Long>();

	private NotificationBusinessDelegate() {
	}

	public static NotificationBusinessDelegate getInstance() {
		return singleton;
	}

	/**
	 * Package-private and non-final, so code in the same package can replace the provider.
	 */
	INotificationDataProvider provider = new NotificationDataProvider();


	/**
	 * 获取最新的通知数据
	 */
	public void requestLatestNotifications(final Activity activity,
										   Map<Object, Object> paramMap,
										   final INotificationPostUpdater<NotificationListItemVoList, Failure> postUpdater) {
		provider.requestNotifications(activity, paramMap, new ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				// A missing result and a parsed Failure both end in fail; the null case passes no
				// Failure object.
				if (bean == null) {
					LogUtils.e("刷新通知失败");
					postUpdater.fail(null);
				} else if (bean instanceof Failure) {
					String msg = ((Failure) bean).getMessage();
					LogUtils.e("刷新通知失败：" + msg);
					postUpdater.fail((Failure) bean);
				} else {
					// 成功获取到最新的通知列表
					// 不需要清除之前的缓存数据
					NotificationListItemVoList latestVoList = (NotificationListItemVoList) bean;
					// On the first load the fetched list is cached as is and passed on unchanged.
					if (cachedData.isEmpty()) {
						for (NotificationListItemVo vo : latestVoList) {
							cachedData.put(vo.getId(), vo);
						}
					} else {
						Set<NotificationListItemVo> content = new LinkedHashSet<NotificationListItemVo>();
						// Copied before clearing because values() is a live view that clear()
						// would empty.
						Collection<NotificationListItemVo> cachedDataValues = new ArrayList<NotificationListItemVo>(cachedData.values());
						// 清除掉所有数据
						cachedData.clear();
						// 并存放最新获取到的数据
						for (NotificationListItemVo vo : latestVoList) {
							content.add(vo);
							cachedData.put(vo.getId(), vo);
						}
						// 且添加旧的缓存数据
						for (NotificationListItemVo vo : cachedDataValues) {
							// The set decides duplicates by the items' own equality, while the map
							// is keyed by id; an old item that is not equal to the fresh item with
							// the same id is still added and overwrites that fresh item in the
							// map.
							if (content.add(vo)) {
								cachedData.put(vo.getId(), vo);
							}
						}
						// The fetched list is refilled in place so the caller receives the whole
						// merged list, newest first, then older cached items. For example, cache
						// 5,4 plus fetch 7,6,5 gives 7,6,5,4.
						latestVoList.clear();
						latestVoList.addAll(content);
					}
					postUpdater.succeed(latestVoList);
				}
			}
		});
	}


	/**
	 * 获取更老的通知数据
	 */
	public void requestMoreNotifications(final Activity activity,
										 Map<Object, Object> paramMap,
										 final INotificationPostUpdater<NotificationListItemVoList, Failure> postUpdater) {
		// A null parameter map is replaced by an empty one here, while the latest-request path
		// passes its map through unchanged.
		Map<Object, Object> map = paramMap == null ? new ArrayMap<Object, Object>() : paramMap;
		provider.requestNotifications(activity, map, new ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				if (bean == null) {
					LogUtils.e("获取通知失败");
					postUpdater.fail(null);
				} else if (bean instanceof Failure) {
					String msg = ((Failure) bean).getMessage();
					LogUtils.e("获取通知失败：" + msg);
					// Only this failure path shows a toast, with the request_failed string
					// formatted around the message.
					ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.request_failed, msg));
					postUpdater.fail((Failure) bean);
				} else {
					// 成功获取到更多的通知
					// 不需要清除之前的缓存数据
					NotificationListItemVoList moreVoList = (NotificationListItemVoList) bean;
					if (cachedData.isEmpty()) {
						for (NotificationListItemVo vo : moreVoList) {
							cachedData.put(vo.getId(), vo);
						}
					} else {
						// This mirrors the latest merge in reverse: cached items keep their places
						// and unseen items are appended. For example, cache 7,6,5 plus fetch 5,4,3
						// gives 7,6,5,4,3.
						Set<NotificationListItemVo> content = new LinkedHashSet<NotificationListItemVo>();
						Collection<NotificationListItemVo> cachedDataValues = new ArrayList<NotificationListItemVo>(cachedData.values());
						// clear all data
						cachedData.clear();
						// read old and post to list first
						for (NotificationListItemVo vo : cachedDataValues) {
							content.add(vo);
							cachedData.put(vo.getId(), vo);
						}
						// then append the newly loaded items that are not yet present
						for (NotificationListItemVo vo : moreVoList) {
							if (content.add(vo)) {
								cachedData.put(vo.getId(), vo);
							}
						}
						moreVoList.clear();
						moreVoList.addAll(content);
					}
					postUpdater.succeed(moreVoList);
				}
			}
		});
	}


	/**
	 * 获取通知的具体内容
	 */
	public void requestNotificationDetails(final long id,
										   final Activity activity,
										   final INotificationPostUpdater<NotificationVo, Failure> postUpdater) {
		// A hit also marks the entry as most recently used, so it is kept longer against eviction.
		NotificationVo notificationVo = lruCache.get(id);
		if (notificationVo == null) {
			// not cached
			Map<Object, Object> map = new ArrayMap<Object, Object>();
			map.put("id", id);
			provider.requestNotifictionDetails(activity, map, new ResultCallBack() {
				@Override
				public void ComTaskResult(Object bean) {
					if (bean == null) {
						LogUtils.e("获取详情页失败");
						postUpdater.fail(null);
					} else if (bean instanceof Failure) {
						String msg = ((Failure) bean).getMessage();
						LogUtils.e("获取详情页失败：" + msg);
						postUpdater.fail((Failure) bean);
					} else {
						NotificationVo notificationVo = (NotificationVo) bean;
						// When hasHref is true, the whole content is taken as a URL and wrapped in
						// an anchor that uses the URL as its text.
						if (notificationVo.hasHref()) {
							String rawContent = notificationVo.getNoticeContent();
							String content = "<a href=\"" + rawContent + "\">" + rawContent + "</a>";
							notificationVo.setNoticeContent(content);
						}
						// The attachment link and a line break are put in front of the content,
						// which may already be wrapped by the step above.
						if(!StringUtils.isEmptyNull(notificationVo.getAttachPath())){
							String rawContent = notificationVo.getNoticeContent();
							String attachtLink = "附件:<a href=\"" + notificationVo.getAttachPath() + "\">" + notificationVo.getAttachName() + "</a><br>";
							notificationVo.setNoticeContent(attachtLink+rawContent);
						}
						postUpdater.succeed(notificationVo);
						// The cached object already carries the added markup, so a later cache hit
						// returns it without wrapping it again.
						lruCache.put(id, notificationVo);
					}
				}
			});
		} else {
			// A cache hit calls succeed synchronously, before this method returns, unlike the
			// provider path.
			postUpdater.succeed(notificationVo);
		}
	}


	/**
	 * Returns null for ids never loaded, cleared, or removed by a delete.
	 */
	public NotificationListItemVo getCachedNotificationListItemVo(Long id) {
		return cachedData.get(id);
	}


	public void requestNotificationTypeNumbers(final Activity activity,
											   final INotificationPostUpdater<Map<String, Integer>, Failure> postUpdater) {
		provider.requestNotifictionTypeNumber(activity, null, new ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				// The result is either an adapter wrapping a Failure or the count map, or a bare
				// Map; any other value, null included, gets neither succeed nor fail.
				if (bean instanceof IBaseTypeAdapter) {
					Object obj = ((IBaseTypeAdapter) bean).get();
					if (obj instanceof Failure) {
						String msg = ((Failure) obj).getMessage();
						LogUtils.e("获取通知数量失败：" + msg);
						postUpdater.fail((Failure) obj);
					} else {
						// This cast is unchecked; a map with other key or value types would only
						// fail later, where its entries are read.
						postUpdater.succeed((Map<String, Integer>) obj);
					}
				} else if (bean instanceof Map) {
					postUpdater.succeed((Map<String, Integer>) bean);
				}
			}
		});
	}

	/**
	 * 返回缓存列表中排在 currentId 之前的 id，没有则返回 null
	 */
	public Long getNewerId(Long currentId) {
		Iterator<Map.Entry<Long, NotificationListItemVo>> iter = cachedData.entrySet().iterator();
		// pre trails one key behind the walk. With keys 7,6,5, asking for 6 returns 7 and asking
		// for 7 returns null.
		Long pre = null;
		while (iter.hasNext()) {
			Map.Entry<Long, NotificationListItemVo> entry = iter.next();
			Long current = entry.getKey();
			// An id that is not in the cache ends the loop and falls through to null.
			if (current != null && current.equals(currentId)) {
				return pre;
			}
			pre = current;
		}
		return null;
	}

	/**
	 * 返回缓存列表中排在 currentId 之后的 id，没有则返回 null
	 */
	public Long getOlderId(Long currentId) {
		// With keys 7,6,5, asking for 6 returns 5, asking for 5 returns null, and an unknown id
		// returns null.
		Long olderId = null;
		Iterator<Map.Entry<Long, NotificationListItemVo>> iter = cachedData.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, NotificationListItemVo> entry = iter.next();
			Long key = entry.getKey();
			if (key != null && key.equals(currentId)) {
				if (iter.hasNext()) {
					olderId = iter.next().getKey();
				}
				break;
			}
		}
		return olderId;
	}

	/**
	 * Each flag is set by a notify method and consumed by the matching getAndReset method; both
	 * return true only when they actually flip the flag.
	 */
	private AtomicBoolean mHasMarkedReadFlag = new AtomicBoolean(false);
	private AtomicBoolean mHasDeletedFlag = new AtomicBoolean(false);


	public void clearListCache() {
		// Clears only the list; cached details and deleted ids are kept.
		cachedData.clear();
	}

	public void clearAllCache() {
		cachedData.clear();
		lruCache.evictAll();
		deletedIds.clear();
	}


	public void markNotification2Read(Activity activity,
									  Map<Object, Object> paramMap,
									  final INotificationPostUpdater<Void, Failure> postUpdater) {
		// Every entry whose key reads "id" in any case is taken out of the caller's own map, so
		// that map is changed. Each value must be a Long or the cast throws. The provider is sent
		// only the entries left behind.
		Iterator<Map.Entry<Object, Object>> iterator = paramMap.entrySet().iterator();
		List<Long> temp = new ArrayList<Long>();
		while (iterator.hasNext()) {
			Map.Entry<Object, Object> entry = iterator.next();
			if ("id".equalsIgnoreCase(entry.getKey().toString())) {
				temp.add((Long) entry.getValue());
				iterator.remove();
			}
		}
		// The local read state changes before the server answers and is not reverted if the
		// request fails.
		recordReadNotifications(temp.toArray(new Long[temp.size()]));
		provider.setNotifictionStatusToRead(activity, paramMap, new ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				// Success or failure is decided only by validateJsonResult; the Failure passed on
				// is built from its message.
				AbstractNotificaionParser.ValidationResult result = AbstractNotificaionParser.validateJsonResult(bean);
				if (result.isSuccess()) {
					postUpdater.succeed(null);
				} else {
					LogUtils.e("标记已读失败：" + result.getMessage());
					postUpdater.fail(new Failure(result.getMessage()));
				}
			}
		});
	}

	public void deleteNotifications(Activity activity,
									Map<Object, Object> paramMap,
									final INotificationPostUpdater<Void, Failure> postUpdater) {
		// The same id extraction as in markNotification2Read, with the same change to the caller's
		// map.
		Iterator<Map.Entry<Object, Object>> iterator = paramMap.entrySet().iterator();
		List<Long> temp = new ArrayList<Long>();
		while (iterator.hasNext()) {
			Map.Entry<Object, Object> entry = iterator.next();
			if ("id".equalsIgnoreCase(entry.getKey().toString())) {
				temp.add((Long) entry.getValue());
				iterator.remove();
			}
		}
		// Items leave the caches before the server confirms, and nothing restores them on failure.
		removeAndRecordNotifiationItemAfterDeleted(temp.toArray(new Long[temp.size()]));
		provider.deleteNotifications(activity, paramMap, new ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				AbstractNotificaionParser.ValidationResult result = AbstractNotificaionParser.validateJsonResult(bean);
				if (result.isSuccess()) {
					postUpdater.succeed(null);
				} else {
					LogUtils.e("删除失败：" + result.getMessage());
					postUpdater.fail(new Failure(result.getMessage()));
				}
			}
		});
	}


	public void recordReadNotifications(Long... ids) {
		// Null ids are skipped, and the flag is raised even when no cached item changed.
		for (Long id : ids) {
			if (id != null) {
				changeNotificationItemStatus(id, true);
			}
		}
		notifyHasMarkedRead();
	}


	private boolean changeNotificationItemStatus(Long id, boolean read) {
		boolean changed = false;
		// Details are updated only when the list item is cached; they copy the list item's read
		// value, not the raw boolean.
		NotificationListItemVo notificationListItemVo = cachedData.get(id);
		if (notificationListItemVo != null) {
			notificationListItemVo.setHasRead(read ? NotificationListItemVo.HAS_READ : NotificationListItemVo.NO_READ);
			NotificationVo notificationVo = lruCache.get(id);
			if (notificationVo != null) {
				notificationVo.setHasRead(notificationListItemVo.getHasRead());
			}
			changed = true;
		}
		return changed;
	}


	public boolean removeAndRecordNotifiationItemAfterDeleted(Long... ids) {
		boolean result = false;
		for (Long id : ids) {
			if (id != null) {
				// Only ids found in the list cache are recorded as deleted, but any detail entry
				// is dropped either way.
				if (cachedData.remove(id) != null) {
					deletedIds.add(id);
					result = true;
				}
				lruCache.remove(id);
			}
		}
		// Raised even when nothing was removed, while the return value reports whether any list
		// item was.
		notifyHasDeleted();
		return result;
	}


	public boolean notifyHasMarkedRead() {
		// Returns false when the flag was already set, because no pending change is lost.
		return mHasMarkedReadFlag.compareAndSet(false, true);
	}

	public boolean getAndResetHasMarkedRead() {
		return mHasMarkedReadFlag.compareAndSet(true, false);
	}

	public boolean notifyHasDeleted() {
		return mHasDeletedFlag.compareAndSet(false, true);
	}

	public boolean getAndResetHasDeleted() {
		return mHasDeletedFlag.compareAndSet(true, false);
	}

	public Set<Long> getDeletedIds() {
		// A read-only view of the live set, so ids deleted later also show up through it.
		return Collections.unmodifiableSet(deletedIds);
	}
}
