/*
 * Drives a paged, pull-to-refresh list of return/exchange orders. onRefresh and onLoadMore both
 * call getData, which derives the next page number from how many items are loaded and posts status
 * filter, sort, optional search text and merchant id. Parsed results are appended to grfList and
 * the list is notified. getView binds rows through GrfImageHolder, fades in the first product
 * picture, and keeps a single-choice radio state in orderCheckStates keyed by position string,
 * which getSelectedItem reads back. setShowErrorDialog must be called before onRefresh or any
 * response, since both use that view without a null check.
 */
package com.solnodor.sellersbussiness.butler.grf.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.grf.bean.vo.GrfDzdResultVoForApp;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.photos.BitmapHelp;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.AsyncTaskUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class GrfListAdapter extends BaseAdapter implements XListView.IXListViewListener {

	private Activity activity;
	private XListView listView;
	private LayoutInflater inflater;
	private List<GrfDzdResultVoForApp> grfList = new ArrayList<GrfDzdResultVoForApp>();
	/**
	 * This is static, so all adapter instances share whichever loader the latest constructor
	 * assigned. Each construction reapplies the default images and the bitmap config.
	 */
	public static BitmapUtils bitmapUtils;
	private Drawable productDef;
	/**
	 * Rows per request; getData also derives the next page number from it.
	 */
	private final static int PAGE_SIZE = 20;
	private BaseTask requestTask;
	/**
	 * Sent as grfStatus in each request.
	 */
	private Integer condition = 1;
	/**
	 * Sent as sort in each request.
	 */
	private Integer orderBy = 1;
	private RequestLoadingWeb showErrorDialog;
	private String searchCondition;
	/** 选中退换单号标识 **/
	HashMap<String, Boolean> orderCheckStates = new HashMap<String, Boolean>();
	/** 选择按钮 **/
	private Button btnCheckOrder;
	/** 是否需要展开选中图标**/ 
	private boolean isCheckOrderView;

	private SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");

	public GrfListAdapter(Activity activity, XListView listView) {
		this.activity = activity;
		this.listView = listView;
		inflater = LayoutInflater.from(activity);
		productDef = activity.getResources().getDrawable(R.drawable.product_def);
		bitmapUtils = BitmapHelp.getBitmapUtils(activity.getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.product_def);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.product_def);
		// RGB_565 stores no alpha and uses two bytes per pixel instead of four.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return grfList.size();
	}

	@Override
	public GrfDzdResultVoForApp getItem(int position) {
		return grfList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GrfImageHolder holder;
		// The check-order radio is only made visible when a row is first inflated. Recycled rows
		// keep their earlier visibility, so setCheckOrderView affects only rows created
		// afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grf_list_item, null);
			
			// 如果弹出选择订单视图，则显示对应按钮和相关图标
			if (isCheckOrderView()){
				convertView.findViewById(R.id.rb_check_order_view).setVisibility(View.VISIBLE);
			}
			holder = new GrfImageHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (GrfImageHolder) convertView.getTag();
		}

		GrfDzdResultVoForApp grf = grfList.get(position);
		holder.setHolderData(grf, position);

		// No image load is started when there are no detail entries or when the first entry has no
		// picture URL.
		if (grf.getGrfDetailVoList() != null && grf.getGrfDetailVoList().size() > 0) {
			if (grf.getGrfDetailVoList().get(0).getProductPicUrl() != null) {
				bitmapUtils.display(holder.productImage, grf.getGrfDetailVoList().get(0).getProductPicUrl(),
						new CustomBitmapLoadCallBack(holder));
			}
		}
		
		
		// 维护RadioButton监听器
		final RadioButton rbOrderCheck =  (RadioButton) convertView.findViewById(R.id.rb_order_check);
		holder.rb_order_check = rbOrderCheck;
		// A new listener is attached on every bind and captures this call's position, so a click
		// updates the entry for the row's current position.
		holder.rb_order_check.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (btnCheckOrder != null && !btnCheckOrder.isEnabled()) {
					btnCheckOrder.setEnabled(true);
					
				}
				// 单选处理，重新组装map
				for(String key : orderCheckStates.keySet()){
					orderCheckStates.put(key, false);
				}
				
				// 维护对应选择单号状态 isCheck
				orderCheckStates.put(String.valueOf(position), rbOrderCheck.isChecked());
				
				
				// 刷新页面数据
				notifyDataSetChanged();
			}
		});
		
		// 维护选择单号单选列表 以及默认状态
		boolean res = false;
		// Positions not seen before get an explicit false entry, so the map grows to cover every
		// row bound so far. For example, scrolling to row 25 adds key "25" mapped to false.
		if (orderCheckStates.get(String.valueOf(position)) == null 
				|| !orderCheckStates.get(String.valueOf(position))) {
			res = false;
			orderCheckStates.put(String.valueOf(position), res);
		} else {
			res = true;
		}
		holder.rb_order_check.setChecked(res);
		
		return convertView;
	}
	
	/**
	 * 获取当前选中订单退换
	 */
	public GrfDzdResultVoForApp getSelectedItem(){
		// Returns the item for the first key whose flag is true. With no true entry, position
		// stays -1 and getItem(-1) throws from the list, so this needs a checked row first.
		int position = -1;
		for(String key : orderCheckStates.keySet()){
			// 获取当前选择订单单号
			if (orderCheckStates.get(key)){
				position = Integer.valueOf(key).intValue();
				break;
			}
		}
		return getItem(position);
	}

	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		/**
		 * The holder argument is not stored. Over the default callback, this class only empties
		 * onLoading and adds the fade-in on completion.
		 */
		public CustomBitmapLoadCallBack(GrfImageHolder holder) {
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}
	}

	/**
	 * Caches the row's child views, looked up once when the row is inflated. position is
	 * overwritten on every bind.
	 */
	private class GrfImageHolder {
		RadioButton rb_order_check;
		int position;
		ImageView productImage;
		TextView grfCodeView;
		TextView grfCreateTimeView;
		TextView grfStatusView;
		TextView grfProductAmountView;
		TextView grfAmountView;
		TextView productNumView;
		TextView firstProductNameView;
		TextView grfRemind;
		LinearLayout grfAamountLayout;
		ImageView grfCopy;

		GrfImageHolder(View view, int position) {
			this.position = position;
			productImage = (ImageView) view.findViewById(R.id.grf_list_product_image);
			grfCodeView = (TextView) view.findViewById(R.id.grf_list_grf_code);
			grfCreateTimeView = (TextView) view.findViewById(R.id.grf_list_grf_create_time);
			grfStatusView = (TextView) view.findViewById(R.id.grf_list_grf_status);
			grfProductAmountView = (TextView) view.findViewById(R.id.grf_list_product_amount);
			grfAmountView = (TextView) view.findViewById(R.id.grf_list_grf_amount);
			productNumView = (TextView) view.findViewById(R.id.grf_list_product_num);
			firstProductNameView = (TextView) view.findViewById(R.id.grf_list_product_name);
			grfRemind = (TextView) view.findViewById(R.id.grf_list_remind);
			grfAamountLayout = (LinearLayout) view.findViewById(R.id.grf_amount_layout);
			grfCopy = (ImageView) view.findViewById(R.id.grf_order_code_copy);
		}

		public void setHolderData(GrfDzdResultVoForApp grf, int position) {
			
			this.position = position;
			Integer operateType = grf.getOperateType();
			// 退换货单号
			grfCodeView.setText(grf.getGrfCode());
			// 复制按钮
			grfCopy.setOnClickListener(new View.OnClickListener() {
                
                @Override
                @SuppressLint("NewApi") 
                public void onClick(View v) {
                     // 得到剪贴板管理器
                     ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
                     cmb.setText(grfCodeView.getText());
                     ToastUtils.toastMessage(activity, "退换货编码已复制到剪切板", "i");
                     StatService.onEvent(activity, "ToolsDealIconClick", "退换货-复制订单号", 1);
                }
           });
			// 退换货创建时间
			if (grf.getOrderCreateTime() != null) {
				String grfCreateTime = format.format(grf.getOrderCreateTime());
				grfCreateTimeView.setText(grfCreateTime);
			}
			// 退换货状态
			grfStatusView.setText(grf.getGrfStatusStr());
			// The item's getColor value is used as a color resource id.
			grfStatusView.setTextColor(activity.getResources().getColor(grf.getColor()));
			// 设置实退
			if (operateType != null && operateType == 0) {
				grfAamountLayout.setVisibility(View.VISIBLE);
				grfAmountView.setText(String.valueOf(grf.getOrderAmount()));
			} else {
				grfAamountLayout.setVisibility(View.GONE);
			}
			// 退换货提醒
			String remind = getRemind(grf);
			if (remind != null) {
				grfRemind.setVisibility(View.VISIBLE);
				grfRemind.setText(remind);
			} else {
				grfRemind.setVisibility(View.GONE);
			}
			// The computed reminder, or null, is stored back on the item.
			grf.setRemindStr(remind);

			if (grf.getGrfDetailVoList() != null) {
				// For example, three detail entries show "3个商品".
				productNumView.setText(grf.getGrfDetailVoList().size() + "个商品");
				if (!grf.getGrfDetailVoList().isEmpty()) {
					firstProductNameView.setText(grf.getGrfDetailVoList().get(0).getProductCname());
				}
			}
			
		}
	}

	private void stopRequestTask() {
		try {
			// Cancels any request still tracked before getData replaces it, so requestTask only
			// refers to the latest request. Failures while cancelling are only logged.
			if (requestTask != null) {
				AsyncTaskUtils.cancelTaskInterrupt(requestTask);
				requestTask = null;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onRefresh() {
		// Emptying grfList makes getData ask for page 1. Clearing the states drops any radio
		// selection, and the check button stays disabled until a row is clicked again.
		grfList.clear();
		orderCheckStates.clear();
		if (btnCheckOrder != null) {
			btnCheckOrder.setEnabled(false);
		}
		this.notifyDataSetChanged();
		showErrorDialog.statuesToInLoading();
		getData();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	// 获取退换货数据
	private void getData() {
		try {
			stopRequestTask();
			Map<Object, Object> params = new ArrayMap<Object, Object>();
			Integer pageStartNumber;
			// With 40 items (two full pages), 40/20+1 asks for page 3. With 45 items, the last
			// page was short, so 45/20+2 asks for page 4.
			if (grfList.size() % PAGE_SIZE == 0) {
				pageStartNumber = grfList.size() / PAGE_SIZE + 1;
			} else {
				pageStartNumber = grfList.size() / PAGE_SIZE + 2;
			}

			// The merchant id is read from the "userinfo" preferences.
			SharePreferenceUtil spu = new SharePreferenceUtil(activity, "userinfo");
			Long merchantId = spu.getMerchantId();
			params.put("pageStartNumber", pageStartNumber);
			params.put("pageSize", PAGE_SIZE);
			params.put("sort", orderBy);
			params.put("grfStatus", condition);
			params.put("merchantId", merchantId);

			// Search text is sent only when it is non-empty.
			if (!StringUtils.isEmpty(searchCondition))
				params.put("condition", searchCondition);

			String url = "https://seller.example/app/grf/findGrfList";
			requestTask = new BaseTask(activity, url, params, new ChatParse(), new BaseTask.ResultCallBack() {

				@Override
				public void ComTaskResult(Object result) {
					try {
						// 错误验证处理
						if (result != null && ((CommonBean) result).getCode() == BulterResponseCode.EXCEPTION.code()) {
							Context context = activity;
							// 权限验证失败
							CommonUtils.handleAccessCheckFaild((Activity) context);
							showErrorDialog.statuesToError();
						} else {
							showErrorDialog.statuesToNormal();
							stopLoad();
							// A null result stops the list's loading indicators and then shows the
							// error state.
							if (result == null) {
								showErrorDialog.statuesToError();
							} else if (((CommonBean) result).getShttpResult() != null) {
								JSONObject readAllFlagResult = new JSONObject(((CommonBean) result).getShttpResult());
								// Only a string code "0" counts as success. Each element of the
								// "result" array is parsed and appended in order, so load-more
								// pages add to what is already shown.
								if (readAllFlagResult.has("code")
										&& "0".equals(readAllFlagResult.getString("code"))) {
									JSONArray arrays = (JSONArray) readAllFlagResult.get("result");
									// An empty page only shows a toast and leaves the list
									// unchanged.
									if (arrays.length() == 0) {
										ToastUtils.toastMessage(activity, "没有更多的退换货数据", "i");
									} else {
										for (int i = 0; i < arrays.length(); i++) {
											JSONObject jobject = arrays.getJSONObject(i);
											GrfDzdResultVoForApp grf = JSON.parseObject(jobject.toString(),
													GrfDzdResultVoForApp.class);
											grfList.add(grf);
										}
										notifyDataSetChanged();
										listView.setVisibility(View.VISIBLE);
									}
								} else {
									ToastUtils.toastMessage(activity, "服务器异常，获取数据失败", "i");
								}
							}
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}

				}
			});
			// All request data went to the constructor, so execute gets an empty argument array.
			requestTask.execute(new String[0]);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(null);
	}

	/**
	 * 退换货提醒：状态为12、未申诉且已填物流单号时，自寄回或审核时间（取较晚者）起7天后自动进行退款；
	 * 状态为0时，自申请时间起2天后自动审核通过，缺件且操作类型为0时5天后自动审核通过并退款
	 */
	private String getRemind(GrfDzdResultVoForApp grf) {
		// Returns null for a null item, when no rule matches, or when the countdown has run out.
		// Otherwise it returns the remaining time followed by the action text.
		String remain = null;
		if (grf == null)
			return null;
		remain = "";
		String remainStr;
		long sendBackDateTime;
		long receiveReturnedProductDate;
		if (grf.getGrfStatus() != null && grf.getGrfStatus() == 12 && grf.getAppealFlag() == 0
				&& grf.getExpressNbr() != null && grf.getSendBackDate() != null) {
			// Without an approve date nothing is added, and the method ends with null.
			if (grf.getSendBackDate() != null && grf.getApproveDate() != null) {
				sendBackDateTime = grf.getSendBackDate().getTime();
				receiveReturnedProductDate = grf.getApproveDate().getTime();
				long latestDate = 0;
				// The later of send-back and approve time starts the 7-day window. For example,
				// sent back at time t and approved at t plus 1 day gives a deadline of t plus 8
				// days.
				latestDate = sendBackDateTime >= receiveReturnedProductDate ? sendBackDateTime
						: receiveReturnedProductDate;
				remainStr = getRemainStr(latestDate, 7);
				if (remainStr == null || remainStr == "")
					return null;
				remain += remainStr + "自动进行退款";
			}
		} else if (grf.getGrfStatus() != null && grf.getGrfStatus() == 0 && grf.getApplyDate() != null) {
			String toastMessage = "自动审核通过";
			int dayNum = 2;
			// Missing-product returns with operateType 0 wait 5 days and also refund. Any other
			// status-0 return waits 2 days for approval only.
			if (grf.getIsMissingProduct() != null && grf.getIsMissingProduct() == 1
					&& grf.getOperateType() != null && grf.getOperateType() == 0) {
				dayNum = 5;
				toastMessage += "并退款";
			}

			remainStr = getRemainStr(grf.getApplyDate().getTime(), dayNum);
			if (remainStr == null || remainStr == "")
				return null;
			remain += remainStr + toastMessage;
		}

		// An empty string here means neither branch added any text.
		return remain != "" ? remain : null;
	}

	/**
	 * 获取剩余时间
	 * 
	 * @param getTime 起始时间（毫秒）
	 */
	private String getRemainStr(Long getTime, int dayNum) {
		Long timeForAutoApprove = 0L;
		long sendBackDateTime;
		sendBackDateTime = getTime;
		long timeDiff = 0L;

		java.util.Date curDate = new java.util.Date();
		// The remaining time is dayNum days minus the time elapsed since the start, converted to
		// whole seconds. For example, dayNum 2 and a start 1 day 3 h 20 min ago gives 172800 −
		// 98400 = 74400 s.
		timeDiff = dayNum * 24 * 60 * 60 * 1000 + timeForAutoApprove - (curDate.getTime() - sendBackDateTime);
		timeDiff = timeDiff / 1000;
		String remind = null;

		// A deadline that is already due or past returns null, so no reminder is shown.
		if (timeDiff <= 0)
			return null;

		// 计算得出天数
		long day = timeDiff / (3600 * 24);

		// 计算得出小时数
		long hour = (timeDiff % (3600 * 24)) / 3600;

		// 计算得出分钟数
		long minute = (timeDiff % 3600) / 60;

		// Hours and minutes are padded to two digits; days are not.
		String hourStr = hour >= 10 ? hour + "" : "0" + hour;
		String minuteStr = minute >= 10 ? minute + "" : "0" + minute;
		remind = day + "天" + hourStr + "时" + minuteStr + "分";
		return remind;
	}

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		// Fades from transparent to the loaded bitmap over 500 ms.
		transitionDrawable.startTransition(500);
	}

	/**
	 * 根据条件加载退换货数据
	 */
	public void setCondition(Integer condition) {
		// Used only by the next getData call, so the list is not reloaded until onRefresh or
		// onLoadMore runs.
		this.condition = condition;
	}

	/**
	 * 设置退换货排序方式
	 */
	public void setOrderBy(Integer orderBy) {
		// Used only by the next getData call.
		this.orderBy = orderBy;
	}

	public void setShowErrorDialog(RequestLoadingWeb showErrorDialog) {
		this.showErrorDialog = showErrorDialog;
	}

	public String getSearchCondition() {
		return searchCondition;
	}

	public void setSearchCondition(String searchCondition) {
		// A null or empty value leaves condition out of the next request.
		this.searchCondition = searchCondition;
	}

	public boolean isCheckOrderView() {
		return isCheckOrderView;
	}

	public void setCheckOrderView(boolean isCheckOrderView) {
		this.isCheckOrderView = isCheckOrderView;
	}

	public void setBtnCheckOrder(Button btnCheckOrder) {
		// Optional: the first radio click enables it and onRefresh disables it, and both skip it
		// when it is null.
		this.btnCheckOrder = btnCheckOrder;
	}
	
}
