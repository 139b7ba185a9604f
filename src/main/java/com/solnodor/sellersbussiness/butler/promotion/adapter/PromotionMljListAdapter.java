/*
 * Backs a pull-to-refresh list of the merchant's 满立减 promotions (FullMinusDetail rows). It pages
 * rows from the server, renders each one, lets the user stop a promotion, and updates a count
 * shown on an app-wide button. onRefresh clears the rows, puts the loading view into its loading
 * state, then requests the first page and the count. onLoadMore requests the next page, and each
 * page response appends rows and calls notifyDataSetChanged. The end-date and condition filters
 * set through the setters go with both the page and count requests, so they take effect on the
 * next request. Stopping goes through a confirm dialog, a cancel request and a result dialog whose
 * button calls onRefresh on success.
 */
package com.solnodor.sellersbussiness.butler.promotion.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.FullMinusDetail;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.AsyncTaskUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.CustomDialog;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The object is both the XListView's adapter and its refresh/load-more listener, so one object
 * owns the rows and the requests that fill them.
 */
public class PromotionMljListAdapter extends BaseAdapter implements XListView.IXListViewListener {

	/**
	 * Only getData appends to this list and only onRefresh clears it; its size decides which page
	 * is asked for next.
	 */
	private List<FullMinusDetail> promotionList = new ArrayList<FullMinusDetail>();
	
	private LayoutInflater inflater; // 布局填充器

	/**
	 * Holds either the current page request or the latest stop request; stopRequestTask cancels
	 * whichever is here before a new page request starts.
	 */
	private BaseTask requestTask;// 获取促销信息
	
	private XListView mListView;
	
	private Activity context;
	
	private Dialog myDialog;
	
	/**
	 * Must be given through setShowErrorDialog before onRefresh or any page response, since both
	 * call it without a null check.
	 */
	private RequestLoadingWeb showErrorDialog;// loading页面

	/**
	 * Sent as endDate only when not null.
	 */
	private String promotionEndDate;// 活动时间
	
	/**
	 * Sent as condition only when not empty.
	 */
	private String condition;// 过滤条件

	private int promotionStatus;// 活动状态
	
    
	

	public PromotionMljListAdapter(Activity context, XListView mListView) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mListView = mListView;
	}
	
	

	@Override
	public int getCount() {
		return promotionList.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public FullMinusDetail getItem(int position) {
		// An empty list gives null rather than an exception; a non-empty list with an out-of-range
		// position still throws.
		return promotionList == null || promotionList.size() == 0 ? null : promotionList.get(position);
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		PromotionImageHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.promotion_manlijian_list_item, null);
			holder = new PromotionImageHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (PromotionImageHolder) convertView.getTag();
		}

		final FullMinusDetail promotion = promotionList.get(position);
		holder.setHolderData(promotion, position);
		
		// The listener is set on every bind, not only when inflating, so a recycled row stops the
		// promotion it now shows rather than the one it was first built for.
		holder.stopPromotion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The promotion title is placed in quotes between the two string resources.
				String content = context.getResources().getString(R.string.discount_stop_0) + "“" + promotion.getPromotionTitle() + "”" + context.getResources().getString(R.string.manlijian_stop_1);
				showStopPromotionDialog(promotion, content);
			}
		});
		return convertView;
	}
	

	/**
	 * 停止加载数据
	 */
	private void stopRequestTask() {
		try {
			if (requestTask != null) {
				AsyncTaskUtils.cancelTaskInterrupt(requestTask);
				// Clearing the field means a second call does nothing.
				requestTask = null;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Clearing first makes getData ask for page 1, because a size of 0 gives 0 / 5 + 1.
		promotionList.clear();
		notifyDataSetChanged();
		showErrorDialog.statuesToInLoading();
		// The page request and the count request run side by side; the count task is separate and
		// is not cancelled here.
		getData();
		initMljNumber();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// The next page number is derived from how many rows are already loaded.
		getData();
	}

	/**
	 * Used both as the request's pageSize and as the divisor for the page number.
	 */
	private static final int PAGE_SIZE = 5;
	
	/**
	 * 加载数据
	 */
	private void getData() {
		try {
			// Cancels any earlier request so two page responses cannot append to the list at once.
			stopRequestTask();
			Map<Object, Object> params = new ArrayMap<Object, Object>();
			Integer pageStartNumber = 0;
			// Pages start at 1. Ten rows (two full pages) give 10 / 5 + 1 = 3, and seven rows give
			// 7 / 5 + 2 = 3.
			if (promotionList.size() % PAGE_SIZE == 0) {
				pageStartNumber = promotionList.size() / PAGE_SIZE + 1;
			} else {
				pageStartNumber = promotionList.size() / PAGE_SIZE + 2;
			}
			// The merchant id comes from the "userinfo" preferences on every request.
			SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
			Long merchantId = spu.getMerchantId();
			params.put("merchantId", merchantId);
			if (promotionEndDate != null) {
				params.put("endDate", promotionEndDate);
			}
			if (!StringUtils.isEmpty(condition)) {
				params.put("condition", condition);
			}
			params.put("pageStartNumber", pageStartNumber);
			params.put("pageSize", PAGE_SIZE);
			String url = "http://seller.example/app/promotion/findMljList";
			requestTask = new BaseTask(context, url, params, new ChatParse(), new BaseTask.ResultCallBack() {
				@Override
				public void ComTaskResult(Object bean) {
					try {
						// An EXCEPTION code is passed to the access-check handler and leaves the
						// loading view in its error state.
						if (null != bean&&((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
							CommonUtils.handleAccessCheckFaild(context);
							showErrorDialog.statuesToError();
						}else{
							showErrorDialog.statuesToNormal();
							// Indicators are stopped before parsing, so they end even when the
							// body turns out to be empty or bad.
							stopLoad();
							// A null bean shows the error state; a bean whose result string is
							// null leaves the list as it is.
							if (null == bean) {
								showErrorDialog.statuesToError();
							} else if (null == ((CommonBean) bean).getShttpResult()) {
							} else {
								// 将json字符串放入到json对象
								JSONObject result = new JSONObject(((CommonBean) bean).getShttpResult());
								// Success means the JSON field code equals the string "0". A
								// missing, null or empty result array all end in the "no more
								// data" toast.
								if (result.has("code") && result.getString("code").equals("0")) {
									if (result.has("result") && !result.isNull("result")) {
										JSONArray arrays = (JSONArray) result.get("result");
										if (arrays.length() == 0) {
											ToastUtils.toastMessage(context, "没有更多的促销数据", "i");
										} else {
											for (int i = 0; i < arrays.length(); i++) {
												JSONObject jobject = arrays.getJSONObject(i);
												// Each array element is turned back into text and
												// mapped by fastjson onto FullMinusDetail.
												promotionList.add(JSON.parseObject(jobject.toString(),
														FullMinusDetail.class));
											}
											notifyDataSetChanged();
											// The list is made visible only once at least one row
											// has arrived.
											mListView.setVisibility(View.VISIBLE);
										}
									} else {
										ToastUtils.toastMessage(context, "没有更多的促销数据", "i");
									}
								} else {
									ToastUtils.toastMessage(context, "服务器异常，获取数据失败", "i");
								}
							}
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			requestTask.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * 停止刷新
	 */
	private void stopLoad() {
		// Both indicators are stopped because this callback serves refresh and load-more alike.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 设置最后刷新时间
		mListView.setRefreshTime(null);
	}
	
	/**
	 * 显示停止促销提示框
	 */
	public void showStopPromotionDialog(final FullMinusDetail promotion, String content) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(content);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the cancel request is sent.
				dialog.dismiss();
				promotionStop(promotion);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 停止促销
	 */
	private void promotionStop(final FullMinusDetail promotion) {
		try {
			Map<Object, Object> params = new ArrayMap<Object, Object>();
			SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
			Long merchantId = spu.getMerchantId();
			params.put("merchantId", merchantId);
			// The server is told which promotion to end by its id.
			params.put("cancelId", promotion.getId());
			String url = "http://seller.example/app/promotion/cancelMljRule";
			// Stored in requestTask, so a later getData call would cancel this request if it has
			// not finished.
			requestTask = new BaseTask(context, url, params, new ChatParse(), new BaseTask.ResultCallBack() {
				@Override
				public void ComTaskResult(Object bean) {
					try {
						CommonBean common=(CommonBean)bean;
						// A null bean gives no feedback at all.
						if (null != bean) {
							if(common.getCode()==BulterResponseCode.EXCEPTION.code()){
								CommonUtils.handleAccessCheckFaild(context);
							}else{
								JSONObject result = new JSONObject(common.getShttpResult());
								String code = result.getString("code");
								String message = "";
								// Only code "0" shows the success dialog that refreshes on
								// confirm. Otherwise codeMsg is shown if present, or an empty
								// message if not, and no refresh happens.
								if (code.equals("0")) {
									message = "停止满立减活动成功!";
									showDialog(message,true,"确定");
								} else {
									if (result.has("codeMsg")) {
										message  = result.getString("codeMsg");
									}							
									showDialog(message,false,"确定");
								}
							}
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			requestTask.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	
	/**
	 * 获取满立减活动数目
	 */
	private void initMljNumber() {
		try {
			SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
			Long merchantId = spu.getMerchantId();
			Map<Object, Object> paramMap = new ArrayMap<>();
			paramMap.put("merchantId", merchantId);
			if (promotionEndDate != null) {
				paramMap.put("endDate", promotionEndDate);
			}
			if (!StringUtils.isEmpty(condition)) {
				paramMap.put("condition", condition);
			}
			String url = "http://seller.example/app/promotion/countMljNumber"; 
			// Kept in a local variable rather than requestTask, so stopRequestTask never cancels
			// it.
			BaseTask countTask = new BaseTask(context, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {
				@Override
				public void ComTaskResult(Object bean) {
					if (null != bean) {
						try {
							if(((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()){
								CommonUtils.handleAccessCheckFaild(context);
							}else if (((CommonBean) bean).getCode() == 0) {
								String returnstr = ((CommonBean) bean).getShttpResult();
								JSONTokener jsonParser = new JSONTokener(returnstr);
								// A top-level value that is not a JSON object fails this cast and
								// is logged by the catch below.
								JSONObject temp = (JSONObject) jsonParser.nextValue();
								if (temp.has("result")) {
									String count = temp.getString("result");
									// A result of "4" sets the shared button to "满立减 (4)".
									MyApplication.getInstance().getMljButton().setText("满立减 (" + count + ")");
								}
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				}
			});
			countTask.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	
	/**
	 * 显示对话框
	 * 
	 * @param content 提示内容
	 * @param isSuccess 为true时点击确认后刷新列表
	 * @param confirm 确认按钮文字
	 */
	private void showDialog(String content,final Boolean isSuccess,String confirm) {
		 // The dialog is shown before its content view is set, so the custom layout replaces the
		 // default AlertDialog content.
		 myDialog = new AlertDialog.Builder(context).create();
		 myDialog.show();
		 myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
		 myDialog.getWindow().setGravity(Gravity.CENTER);
		 TextView dialogContent = (TextView)myDialog.getWindow().findViewById(R.id.order_dialog_content);
		 TextView confirmContent = (TextView)myDialog.getWindow().findViewById(R.id.order_dialog_confirm);
		 dialogContent.setText(content);
		 confirmContent.setText(confirm);
		 myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Only a successful stop reloads both the list and the count through onRefresh.
				if(isSuccess){
					onRefresh();
				}
			}
		});
	}
	
	
	/**
	 * Caches the row's views so a recycled row skips the lookups.
	 */
	private class PromotionImageHolder {
		int position;
		TextView promotionEndDateView;
		TextView promotionProductNameView;
		TextView promotionStatus;
		Button stopPromotion;

		PromotionImageHolder(View view, int position) {
			this.position = position;
			promotionEndDateView = (TextView) view.findViewById(R.id.promotion_end_date);
			promotionProductNameView = (TextView) view.findViewById(R.id.promotion_product_name);
			promotionStatus = (TextView) view.findViewById(R.id.promotion_status);
			stopPromotion = (Button) view.findViewById(R.id.promotion_stop);
		}

		public void setHolderData(FullMinusDetail minus, int position) {
			this.position = position;
			promotionEndDateView.setText(minus.getEndDateStr());
			// Every row gets the same status text and colour whatever the promotion holds.
			promotionStatus.setText("生效中");
			promotionStatus.setTextColor(context.getResources().getColor(R.color.wait_to_audit));
			promotionProductNameView.setText(minus.getPromotionTitle());
		}
	}

	/**
	 * This must be set before the first refresh (see the field).
	 */
	public void setShowErrorDialog(RequestLoadingWeb showErrorDialog) {
		this.showErrorDialog = showErrorDialog;
	}
	
	public int getPromotionStatus() {
		return promotionStatus;
	}

	public void setPromotionStatus(int promotionStatus) {
		this.promotionStatus = promotionStatus;
	}

	public String getPromotionEndDate() {
		return promotionEndDate;
	}

	public void setPromotionEndDate(String promotionEndDate) {
		this.promotionEndDate = promotionEndDate;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
