/*
 * Shows a staff list fetched from a server in an XListView and acts as that view's pull-to-refresh
 * and load-more listener. Both gestures call getData, which cancels any running request and sends
 * the stored ticket. On a reply with code 0, it replaces the whole list, redraws and makes the
 * list visible. Rows are bound through a holder whose position guards the shared avatar loader
 * against late results for recycled rows.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CsrListBean;
import com.solnodor.sellersbussiness.butler.im.bean.vo.CsrVo;
import com.solnodor.sellersbussiness.butler.im.parser.CsrListParse;
import com.solnodor.sellersbussiness.platform.loader.ImageCacheLoader;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.AsyncTaskUtils;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.RoundImageView;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CsrListAdapter extends BaseAdapter implements XListView.IXListViewListener {

	/**
	 * Starts empty so getCount returns 0 before the first reply; getData's callback swaps in the
	 * parsed list object rather than adding to this one.
	 */
	private List<CsrVo> csrList = new ArrayList<CsrVo>();
	private XListView mListView;
	private LayoutInflater inflater;
	private Drawable headPicOnline;
	/**
	 * At most one request is held here; stopCsrTask cancels and drops it before a new one is made.
	 */
	private BaseTask csrTask;
	private Context context;
	private ImageCacheLoader mImageCasheLoader = new ImageCacheLoader(10, 1,
			false, false) {
		@Override
		protected void handleCallback(Bitmap bitmap, String argsUrl, int seqnum,
				final Object index, ImageCacheLoader.ImageState state) {
			if (index == null) {
				return;
			}
			try {
				CsrDataHolder holder = (CsrDataHolder) index;
				// The holder has since been bound to another position, so the bitmap is recycled
				// rather than shown.
				if (holder.position != seqnum) {
					if (bitmap != null) {
						bitmap.recycle();
					}
					return;
				}

				// On any state other than Success the row keeps whatever image it already shows.
				if (state == ImageCacheLoader.ImageState.Success) {
					holder.csrImg.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				LOGGER.e("e", e.getMessage());
			}
		}
	};

	public CsrListAdapter(Context context, XListView listView) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.mListView = listView;
		headPicOnline = context.getResources().getDrawable(
				R.drawable.head_blank_online);
	}

	@Override
	public int getCount() {
		return csrList.size();
	}

	@Override
	public CsrVo getItem(int position) {

		return csrList != null && csrList.size() != 0 ? csrList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CsrDataHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.csr_list_item, null);
			holder = new CsrDataHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (CsrDataHolder) convertView.getTag();
		}

		// Binding runs for both new and reused rows, so a reused row gets the data of its current
		// position.
		holder.setHolderData(position);

		return convertView;
	}

	private void stopCsrTask() {
		try {
			if (csrTask != null) {
				AsyncTaskUtils.cancelTaskInterrupt(csrTask);
				csrTask = null;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing and notifying first empties the visible list while the new request runs.
		csrList.clear();
		this.notifyDataSetChanged();
		getData();

	}

	@Override
	public void onLoadMore() {
		// Fetches the same data as a refresh; the reply replaces the list, so nothing is appended.
		getData();
	}

	private void getData() {
		try {
			// Cancelling the previous task keeps an older reply from overwriting the list after a
			// newer request is made.
			stopCsrTask();

			SharePreferenceUtil spu = new SharePreferenceUtil(context,
					"userinfo");
			Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
			// The ticket comes from the userinfo preferences; jsonpCallback is sent empty.
			paraMap.put("sut", spu.getTicket());
			paraMap.put("jsonpCallback", "");
			csrTask = new BaseTask(context, "http://im.seller.example/csr/inshop/searchCsrStatus.action",
					paraMap, new CsrListParse(), new BaseTask.ResultCallBack() {

						@Override
						public void ComTaskResult(Object bean) {
							try {
								// The refresh and load-more indicators stop on every reply, even a
								// null or unsuccessful one.
								stopLoad();
								if (bean != null) {
									CsrListBean common = (CsrListBean) bean;
									// Only code 0 updates the list; any other code leaves the
									// previous rows and visibility unchanged.
									if (common.getCode() == 0) {
										csrList = common.getCsrList();
										notifyDataSetChanged();
										mListView.setVisibility(View.VISIBLE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			csrTask.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void stopLoad() {
		// 停止刷新、加载更多
		mListView.stopRefresh();
		mListView.stopLoadMore();

		// 设置刷新时间
		mListView.setRefreshTime(null);
	}

	private class CsrDataHolder {
		private RoundImageView csrImg;
		private TextView csrName;
		private TextView csrId;
		int position;

		public CsrDataHolder(View convertView, int position) {
			this.position = position;
			csrImg = (RoundImageView) convertView.findViewById(R.id.csrImg);
			csrName = (TextView) convertView.findViewById(R.id.csrName);
			csrId = (TextView) convertView.findViewById(R.id.csrId);
		}

		public void setHolderData(int position) {
			// If the entry is null nothing is rebound, and the row keeps its previous position and
			// contents.
			CsrVo csr = csrList.get(position);
			if (csr != null) {
				this.position = position;
				// An empty image address skips the loader and shows the online default picture at
				// once.
				if (!StringUtils.isEmpty(csr.getImg())) {
					mImageCasheLoader.loadBitmap(csr.getImg(), true, this,
							position);
				} else {
					csrImg.setImageDrawable(headPicOnline);
				}

				csrName.setText(csr.getName());
				csrId.setText(csr.getId());
			}
		}
	}

}
