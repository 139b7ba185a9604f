/*
 * Keeps the replies array as the one source for the list: onCreate parses it from the preferences,
 * the adapter draws it and showList refreshes the views. The edit dialogs and the delete icon lead
 * to save, update or delete, which build common parameters with newParams and go through request.
 * Only an answer with result 0 runs the ReplyCallback that edits replies, after which the whole
 * array is written back and redrawn. A failed or rejected request leaves replies and the stored
 * copy unchanged.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.im.parser.MessageParse;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

/**
 * Edits the chat's quick-reply phrases: add, change (tap a phrase), delete (its icon). Each
 * change goes to the chat server first; then the list is kept in userinfo "quickWords"
 * (a JSON array of {id, content}), where the chat screen's phrase panel reads it.
 */
@ContentView(R.layout.activity_quickreply)
public class QuickReplyActivity extends BaseActivity {

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.noquicklinear)
	private View emptyView;

	private SharePreferenceUtil spu;
	/**
	 * Each element is an object with id and content, and list positions index it directly.
	 */
	private JSONArray replies;
	/**
	 * Created before onCreate sets replies; getCount reports 0 while replies is still null.
	 */
	private QuickReplyAdapter adapter = new QuickReplyAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		spu = new SharePreferenceUtil(this, "userinfo");
		try {
			// If parsing fails or gives null, replies starts as an empty array below, so the rest
			// of the screen never works on null.
			replies = JSONArray.parseArray(spu.getQuickWords());
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (replies == null) {
			replies = new JSONArray();
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the tapped position is the index in replies.
				showEditDialog(position);
			}
		});
		showList();
	}

	@OnClick(R.id.imgback)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.imgAdd)
	public void add(View view) {
		showEditDialog(-1);
	}

	/**
	 * Asks for the text of a new phrase (position -1) or of the phrase at position.
	 */
	private void showEditDialog(final int position) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_quickreply_edit_or_add);
		final EditText content = (EditText) dialog.findViewById(R.id.qrContent);
		TextView title = (TextView) dialog.findViewById(R.id.tv);
		// A negative position marks a new phrase; otherwise the field is prefilled with the
		// phrase's current text.
		if (position < 0) {
			title.setText("添加快捷短语");
		} else {
			title.setText("修改快捷短语");
			content.setText(replies.getJSONObject(position).getString("content"));
		}
		dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before the empty check, so a phrase of only spaces is
				// refused and the dialog stays open.
				String text = content.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					ToastUtils.showShortToast(QuickReplyActivity.this, "请输入快捷短语");
					return;
				}
				// The dialog closes before the request is sent; a server failure only shows a
				// toast, and the typed text is lost.
				dialog.dismiss();
				if (position < 0) {
					save(text);
				} else {
					update(position, text);
				}
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void save(final String content) {
		RequestParams params = newParams();
		params.addQueryStringParameter("content", content);
		request(AppUrl.CHAT_QUICK_REPLY_SAVE_URL, params, new ReplyCallback() {
			@Override
			public void done(JSONObject reply) {
				JSONObject item = new JSONObject();
				// The new phrase takes the id the server assigned, which later update and delete
				// calls send back.
				item.put("id", reply.get("id"));
				item.put("content", content);
				replies.add(item);
			}
		});
	}

	private void update(final int position, final String content) {
		RequestParams params = newParams();
		params.addQueryStringParameter("id", replies.getJSONObject(position).getString("id"));
		params.addQueryStringParameter("content", content);
		request(AppUrl.CHAT_QUICK_REPLY_UPDATE_URL, params, new ReplyCallback() {
			@Override
			public void done(JSONObject reply) {
				// Only content changes; the id kept from the save answer stays.
				replies.getJSONObject(position).put("content", content);
			}
		});
	}

	private void delete(final int position) {
		RequestParams params = newParams();
		params.addQueryStringParameter("id", replies.getJSONObject(position).getString("id"));
		request(AppUrl.CHAT_QUICK_REPLY_DELETE_URL, params, new ReplyCallback() {
			@Override
			public void done(JSONObject reply) {
				replies.remove(position);
			}
		});
	}

	private RequestParams newParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sut", spu.getTicket());
		params.addQueryStringParameter("jsonpCallback", "");
		// A new random value on each call makes every request URL differ.
		params.addQueryStringParameter("t", "" + Math.random());
		return params;
	}

	/**
	 * Sends the change; when the server answers result 0 the change is made to the list, which
	 * is then stored and shown.
	 */
	private void request(String url, RequestParams params, final ReplyCallback callback) {
		CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject reply = null;
						try {
							// Whatever decodeMsg throws is logged and leaves reply null, which
							// counts as a failure below.
							reply = MessageParse.decodeMsg(responseInfo.result, JSONObject.class);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						// A missing answer and any non-zero result get the same toast and change
						// nothing.
						if (reply == null || reply.getIntValue("result") != 0) {
							ToastUtils.showShortToast(QuickReplyActivity.this, "保存失败，请稍后再试！");
							return;
						}
						// The callback edits replies first, so both the stored JSON and the
						// redrawn list include the change.
						callback.done(reply);
						spu.setQuickWords(replies.toJSONString());
						showList();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showShortToast(QuickReplyActivity.this, "网络请求失败，请稍后再试！");
					}
				});
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		// The empty placeholder and the list take turns; exactly one of them is visible.
		emptyView.setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics start and stop with the activity's resume and pause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private interface ReplyCallback {
		void done(JSONObject reply);
	}

	private class QuickReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replies == null ? 0 : replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.getJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text and the delete listener are set again on every call
			// to match the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(QuickReplyActivity.this).inflate(R.layout.quick_reply_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.tv_name))
					.setText(replies.getJSONObject(position).getString("content"));
			convertView.findViewById(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a yes callback is given, and it alone calls delete for this row.
					DialogUtils.getCustomConfirm(QuickReplyActivity.this, "确定删除这条快捷短语？",
							new DialogUtils.YesCallback() {
								@Override
								public void callback() {
									delete(position);
								}
							});
				}
			});
			return convertView;
		}
	}
}
