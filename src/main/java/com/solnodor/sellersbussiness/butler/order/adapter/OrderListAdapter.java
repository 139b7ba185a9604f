/*
 * Loads orders page by page into an XListView and serves as both its adapter and its refresh and
 * load-more listener. onRefresh clears the list and asks again from the first page, onLoadMore
 * asks for the next page. Both go through getData, which cancels any running request, builds the
 * query from the shared preferences and the filter fields, and appends the parsed orders when the
 * answer comes back. showErrorDialog must be set before the first refresh, since onRefresh and
 * every answer use it. The filter setters only change the next request; a refresh applies them.
 */
package com.solnodor.sellersbussiness.butler.order.adapter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.AsyncTaskUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages of the shop's orders, or of one buyer's orders when an end user is set.
 * condition is the status filter of OrderListFragment's menu (1: all), orderBy the sort
 * direction (0 or 1). The answer is {code, result: [order]}; -999 means the access check failed.
 */
public class OrderListAdapter extends BaseAdapter implements XListView.IXListViewListener {

	/**
	 * Orders asked for per request; the next page number is derived from it.
	 */
	private static final int PAGE_SIZE = 20;

	private Activity activity;
	private XListView listView;
	private LayoutInflater inflater;
	/**
	 * Grows by one page per non-empty answer and is cleared only by onRefresh; its size decides
	 * which page is asked for next.
	 */
	private List<SoRpcVoForApp> orderList = new ArrayList<SoRpcVoForApp>();
	/**
	 * The request in flight, kept so getData can cancel it before starting another.
	 */
	private BaseTask task;
	/**
	 * Loading overlay switched between the loading, error and normal states; null until
	 * setShowErrorDialog is called.
	 */
	private RequestLoadingWeb showErrorDialog;
	private int condition = 1;
	private int orderBy = 0;
	/**
	 * When set, requests go to the chat order list with this buyer's id; null keeps the shop-wide
	 * list.
	 */
	private Long endUserId;

	public OrderListAdapter(Activity activity, XListView listView) {
		this.activity = activity;
		this.listView = listView;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public SoRpcVoForApp getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item, parent, false);
		}
		SoRpcVoForApp order = orderList.get(position);
		((TextView) convertView.findViewById(R.id.order_list_order_code)).setText(order.getOrderCode());
		((TextView) convertView.findViewById(R.id.order_list_order_create_time)).setText(
				order.getOrderCreateTime() == null ? "" : DateUtils.getDateByTime(order.getOrderCreateTime(), "yy/MM/dd HH:mm"));
		((TextView) convertView.findViewById(R.id.order_list_order_status)).setText(order.getOrderStatusStr());
		((TextView) convertView.findViewById(R.id.order_list_order_amount)).setText(String.valueOf(order.getOrderAmount()));
		// The cancel mark shows only when hasCancleInfo is 1; null or any other value hides it.
		convertView.findViewById(R.id.order_list_order_cancel_image).setVisibility(
				order.getHasCancleInfo() != null && order.getHasCancleInfo() == 1 ? View.VISIBLE : View.GONE);
		// Only the first line's product name is shown, with the number of lines, so an order with
		// 3 lines reads "3个商品".
		if (order.getSoItemRpcVoList() != null && !order.getSoItemRpcVoList().isEmpty()) {
			((TextView) convertView.findViewById(R.id.order_list_product_name)).setText(order.getSoItemRpcVoList().get(0).getProductCname());
			((TextView) convertView.findViewById(R.id.order_list_product_num)).setText(order.getSoItemRpcVoList().size() + "个商品");
		}
		return convertView;
	}

	@Override
	public void onRefresh() {
		// Clearing first makes getData ask for page 1 and shows the empty list while loading.
		orderList.clear();
		notifyDataSetChanged();
		showErrorDialog.statuesToInLoading();
		getData();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	private void getData() {
		try {
			// A request still running is dropped, so its late answer cannot mix into this one.
			if (task != null) {
				AsyncTaskUtils.cancelTaskInterrupt(task);
			}
			SharePreferenceUtil spu = new SharePreferenceUtil(activity, "userinfo");
			Map<Object, Object> params = new ArrayMap<Object, Object>();
			params.put("merchantId", spu.getMerchantId());
			// Ceiling of size over PAGE_SIZE, plus one: 0 orders ask for page 1, 20 for page 2 and
			// 25 for page 3.
			params.put("pageStartNumber", (orderList.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1);
			params.put("pageSize", PAGE_SIZE);
			params.put("sort", orderBy);
			params.put("orderStatus", condition);
			// A group level other than 0 picks the O2O order URL; an end user, when set, replaces
			// either URL with the chat order list.
			String url = spu.getGroupLevel() != 0L ? AppUrl.ORDER_LIST_URL_O2O : AppUrl.ORDER_LIST_URL;
			if (endUserId != null) {
				params.put("endUserId", endUserId);
				url = AppUrl.CHAT_USER_ORDER_LIST;
			}
			// ChatParse hands back a CommonBean whose raw answer text is parsed here as JSON.
			task = new BaseTask(activity, url, params, new ChatParse(), new BaseTask.ResultCallBack() {
				@Override
				public void ComTaskResult(Object result) {
					// The pull and load-more indicators stop on every answer, whether it succeeds
					// or fails.
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime(null);
					try {
						// A missing result or answer body counts as a failed request and shows the
						// error overlay.
						if (result == null || ((CommonBean) result).getShttpResult() == null) {
							showErrorDialog.statuesToError();
							return;
						}
						JSONObject answer = new JSONObject(((CommonBean) result).getShttpResult());
						// EXCEPTION is the access-check failure (-999); the app's access-check
						// handling runs before the error overlay shows.
						if (answer.getInt("code") == BulterResponseCode.EXCEPTION.code()) {
							CommonUtils.handleAccessCheckFaild(activity);
							showErrorDialog.statuesToError();
							return;
						}
						// From here on the overlay is hidden; a non-zero code or an empty page is
						// reported with a toast instead.
						showErrorDialog.statuesToNormal();
						if (answer.getInt("code") != 0) {
							ToastUtils.toastMessage(activity, "服务器异常，获取数据失败", "i");
							return;
						}
						JSONArray orders = answer.getJSONArray("result");
						// An empty page means there are no more orders; the list stays as it is.
						if (orders.length() == 0) {
							ToastUtils.toastMessage(activity, "没有更多的订单数据", "i");
							return;
						}
						for (int i = 0; i < orders.length(); i++) {
							// fastjson fills each SoRpcVoForApp from the order object's keys by
							// name.
							orderList.add(JSON.parseObject(orders.getJSONObject(i).toString(), SoRpcVoForApp.class));
						}
						notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// Any failure while reading the answer, such as a missing key, is logged
						// and shows the error overlay.
						LogUtils.e(e.getMessage(), e);
						showErrorDialog.statuesToError();
					}
				}
			});
			// No arguments are passed, since the URL and parameters went to the constructor.
			task.execute(new String[0]);
		} catch (Exception e) {
			// Errors while building or starting the request are only logged; the indicators and
			// the overlay stay as they were.
			LogUtils.e(e.getMessage(), e);
		}
	}

	public void setShowErrorDialog(RequestLoadingWeb showErrorDialog) {
		this.showErrorDialog = showErrorDialog;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public void setEndUserId(Long endUserId) {
		this.endUserId = endUserId;
	}
}
