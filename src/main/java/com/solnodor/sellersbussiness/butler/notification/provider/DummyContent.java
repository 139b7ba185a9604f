/*
 * Produces random in-memory notification data for the mock provider. getLatest and getMore create
 * batches of 10 to 19 items with consecutive ids, growing the id range downward or upward. Each
 * item is kept in the static mock map, so getNotificationDetail can look it up later and add fixed
 * HTML content and neighbour ids. All state is static and shared by every caller.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

import android.support.v4.util.ArrayMap;

import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVo;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class DummyContent {
	static List<String> candidate = new ArrayList<String>();
	static Map<Long, NotificationListItemVo> mock = new ArrayMap<Long, NotificationListItemVo>();

	/**
	 * top is the lowest id issued so far and bottom is one past the highest; both are seeded from
	 * the first batch size.
	 */
	private static long top = 0;
	private static long bottom = top;
	private static boolean first = true;
	static {
		candidate.add("年审开启告知");
		candidate.add("商家反馈答复");
		candidate.add("商家反馈被打回 ");
		candidate.add("接口优化站内信标题");
		// With this title repeated, three of the six entries are equal, so it is drawn half the
		// time.
		candidate.add("年审开启告知");
		candidate.add("年审开启告知");
	}

	public static List<NotificationListItemVo> getLatest() {
		return getData(false);
	}

	public static List<NotificationListItemVo> getMore() {
		return getData(true);
	}

	public static List<NotificationListItemVo> getData(boolean loadMore) {
		Random r = new Random();
		List<NotificationListItemVo> list = new ArrayList<NotificationListItemVo>();
		int loop = r.nextInt(10) + 10;

		// The first call in either direction sets both ends to the batch size. For example, with
		// 12, latest ids run from 11 down to 0 and later "more" ids start at 12.
		if (first) {
			top = loop;
			bottom = loop;
			first = !first;
		}
		for (int i = 0; i < loop; i++) {
			NotificationListItemVo item = new NotificationListItemVo();
			// Pre-decrement versus post-increment keeps the two ranges from overlapping.
			Long id = loadMore ? bottom++ : --top;
			item.setId(id);

			item.setTitle(candidate.get(r.nextInt(candidate.size())) + id);

			item.setEffectTime(new Date());
			item.setHasRead(r.nextInt(2));
			item.setInshopNoticeMerchantId(System.currentTimeMillis());
			list.add(item);
			// Entries are never removed, so every issued id stays resolvable by
			// getNotificationDetail.
			mock.put(id, item);
		}
		// Latest ids are generated in descending order, so reversing returns them in ascending
		// order.
		if (!loadMore)
			Collections.reverse(list);
		return list;
	}

	public static NotificationVo getNotificationDetail(Long id) {
		NotificationListItemVo vo = mock.get(id);

		NotificationVo nvo = NotificationVo.toNotificationVo(vo);
		nvo.setNoticeContent("<html><head><title>TextView使用HTML</title></head><body><p><strong>"
				+ nvo.getTitle()
				+ "</strong></p>"
				+ "<br><a href=\"http://www.baidu.com\">this a href link</a><br><br>"
				+ "下面是网络图片"
				+ "<img src=\"http://avatar.csdn.net/0/3/8/2_sampleuser.jpg\"/><br><br>"
				+ "下面是另一张网络图片"
				+ "<img src=\"http://i.stack.imgur.com/JIP8T.png\"/><br><br>"
				+ "<a href=\"http://dlsw.baidu.com/sw-search-sp/soft/2e/10849/wrar511sc_setup.1414048848.exe\">this a file</a><br><br>"
				+ "<br><br><br><br><br><br><br><br><br><br><br><br><br><br>"
				+ "<p><strong>end of page</strong></p>"
				+ "<br>On more<a href=\"http://www.baidu.com\">This is baidu</a>"
				+ "</body></html>");

		// With top 0, id 0 gets no next id, while id 5 gets next 4 and previous 6.
		if (nvo.getId() != top)
			nvo.setNextId(nvo.getId() - 1);
		if (nvo.getId() != bottom)
			nvo.setPreviousId(nvo.getId() + 1);
		return nvo;
	}

	public static Map<String, String> findNotifications() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("1003", "活动通知");
		map.put("1004", "规则通知");
		map.put("1001", "上线通知");
		map.put("1002", "类目通知");
		map.put("1005", "其它");
		return map;
	}

	public static Map<String, Integer> findNotificationNumber() {
		Map<String, Integer> map = new ArrayMap<String, Integer>();
		// These types come from NotificationHolder, which the mock provider fills from
		// findNotifications on a fresh latest request.
		Iterator<Map.Entry<String, String>> ite = NotificationHolder
				.getNotificatonTypes().entrySet().iterator();
		int totalCount = 0;
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			/** 跳过以"-"开头的特殊类型 */
			if (entry.getKey().startsWith("-")) {
				continue;
			}
			int n = new Random().nextInt(200);
			map.put(entry.getKey(), n);
			totalCount += n;
		}
		// The sum goes under "-1", a key of the kind the loop skips; for example, counts 5 and 7
		// give 12.
		map.put("-1", totalCount);
		return map;
	}
}
