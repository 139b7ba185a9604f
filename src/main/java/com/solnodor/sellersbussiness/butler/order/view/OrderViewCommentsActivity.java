/*
 * Shows an order's three service scores and, under each order line, the buyer's comments on that
 * product. onCreate reads the extras, binds the list and buttons, then starts two independent
 * requests with the same order and buyer ids; either reply may come first. The scores reply writes
 * straight into three text views. The comments reply fills a map keyed by product id and asks the
 * adapter to redraw, so each row picks up its product's comments.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoItemRpcVoForApp;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The buyer's ratings of one order, opened from OrderDetailActivity with the extras orderId,
 * endUserId, ticketId and productList (the order's lines).
 * SHOW_ORDER_DSR answers {code, result: {productMatch, logisticsSpeed, merchantService}};
 * SHOW_PRODUCT_COMMENTS answers {code, result: [{productId, comments: [{time, content}]}]}.
 * Each product row's comments_list is a container (LinearLayout) that gets one comments_list_item
 * per comment.
 */
public class OrderViewCommentsActivity extends BaseActivity {

	private long orderId;
	private String endUserId;
	private List<SoItemRpcVoForApp> products;
	/**
	 * Filled only by the comments reply and read by the adapter; it is empty until then, so rows
	 * first draw without comments.
	 */
	private Map<Long, JSONArray> comments = new HashMap<Long, JSONArray>();
	private CommentsAdapter adapter;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_comments);
		Bundle extras = getIntent().getExtras();
		// getExtras must return a bundle here; a missing orderId reads as 0.
		orderId = extras.getLong("orderId");
		endUserId = extras.getString("endUserId");
		// A missing productList becomes an empty list, so the adapter shows no rows instead of
		// failing on a null list.
		products = (List<SoItemRpcVoForApp>) extras.getSerializable("productList");
		if (products == null) {
			products = new ArrayList<SoItemRpcVoForApp>();
		}
		adapter = new CommentsAdapter();
		((ListView) findViewById(R.id.product_comments_list)).setAdapter(adapter);
		findViewById(R.id.dsr_info_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.comments_contact_buyer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper resolves the buyer as a contact, and its callback opens the chat with
				// that contact.
				ContactBuyerUtil.getInstance(getApplicationContext()).contactBuyer(OrderViewCommentsActivity.this, endUserId,
						new ContactBuyerUtil.CustomerCallback() {
							@Override
							public void handle(RecentContractsEntity user) {
								startActivity(new Intent(OrderViewCommentsActivity.this, ChatActivity.class).putExtra("cusinfo", user));
							}
						});
			}
		});
		loadDsr();
		loadComments();
	}

	/**
	 * Both requests send these same two values.
	 */
	private Map<Object, Object> orderParams() {
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("orderId", orderId);
		params.put("endUserId", endUserId);
		return params;
	}

	/** The "result" of a {code, result} answer when code is 0, else null. */
	private static Object result(Object bean) {
		try {
			JSONObject answer = new JSONObject(((CommonBean) bean).getShttpResult());
			// A non-zero code gives null, and so does any failure to read the reply, which is only
			// logged; callers then check the result's type.
			return answer.getInt("code") == 0 ? answer.get("result") : null;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
	}

	private void loadDsr() {
		new BaseTask(this, AppUrl.SHOW_ORDER_DSR, orderParams(), new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				Object dsr = result(bean);
				// A null result, or one that is not an object, leaves the score views as they are.
				if (dsr instanceof JSONObject) {
					((TextView) findViewById(R.id.product_match_dsr_score)).setText(((JSONObject) dsr).optString("productMatch"));
					((TextView) findViewById(R.id.logistics_speed_dsr_score)).setText(((JSONObject) dsr).optString("logisticsSpeed"));
					((TextView) findViewById(R.id.merchant_service_dsr_score)).setText(((JSONObject) dsr).optString("merchantService"));
				}
			}
		}).execute(new String[0]);
	}

	private void loadComments() {
		new BaseTask(this, AppUrl.SHOW_PRODUCT_COMMENTS, orderParams(), new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				Object list = result(bean);
				int count = 0;
				if (list instanceof JSONArray) {
					for (int i = 0; i < ((JSONArray) list).length(); i++) {
						JSONObject product = ((JSONArray) list).optJSONObject(i);
						// Products without a comments array add nothing; a second entry with the
						// same productId replaces the first in the map.
						JSONArray productComments = product.optJSONArray("comments");
						if (productComments != null) {
							comments.put(product.optLong("productId"), productComments);
							// count adds up all comments; products with 2 and 1 comments give 3,
							// which clears the message text.
							count += productComments.length();
						}
					}
				}
				((TextView) findViewById(R.id.comments_info_text)).setText(count == 0 ? "该订单暂无评价" : "");
				adapter.notifyDataSetChanged();
			}
		}).execute(new String[0]);
	}

	/** One row per order line, with that product's comments under it. */
	private class CommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public SoItemRpcVoForApp getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(OrderViewCommentsActivity.this);
			if (view == null) {
				view = inflater.inflate(R.layout.product_comments_list, parent, false);
			}
			SoItemRpcVoForApp item = products.get(position);
			((TextView) view.findViewById(R.id.comment_product_name)).setText(item.getProductCname());
			((TextView) view.findViewById(R.id.comment_order_item_price)).setText("￥" + item.getOrderItemPrice());
			((TextView) view.findViewById(R.id.comment_order_item_num)).setText("x" + item.getOrderItemNum());
			ViewGroup list = (ViewGroup) view.findViewById(R.id.comments_list);
			// A recycled row still holds the comment rows of the product it showed before, so they
			// are cleared first.
			list.removeAllViews();
			JSONArray productComments = comments.get(item.getProductId());
			for (int i = 0; productComments != null && i < productComments.length(); i++) {
				// Inflated against the container for its layout params but not attached, then
				// added by addView.
				View row = inflater.inflate(R.layout.comments_list_item, list, false);
				((TextView) row.findViewById(R.id.comments_time)).setText(productComments.optJSONObject(i).optString("time"));
				((TextView) row.findViewById(R.id.comments_data)).setText(productComments.optJSONObject(i).optString("content"));
				list.addView(row);
			}
			return view;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each pause and resume is reported to StatService as a pair.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
