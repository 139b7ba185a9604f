/*
 * Shows one after-sales request to a merchant and sends the merchant's decisions on it back to the
 * server. readIntentExtras reads the request id and the merchant login, then loadGrfDetail asks
 * for the detail, and LoadDetailCallback handles the reply. showGrfDetail fills the views and
 * stores operateType, payServiceType, isMissingProduct and deliveryFeeTotal, then calls
 * updateViewState, updateModeImage and updateCheckIcons, which choose what is visible and editable
 * from that state and the status text. Button handlers open dialogs through showActionDialog, and
 * the submit methods post maps built from these fields and the form inputs. The province, city and
 * county pickers are filled from a local xUtils database.
 */
package com.solnodor.sellersbussiness.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;
import com.solnodor.sellersbussiness.adapter.AddressOptionAdapter;
import com.solnodor.sellersbussiness.adapter.DeliveryCompanyAdapter;
import com.solnodor.sellersbussiness.api.ApiRequest;
import com.solnodor.sellersbussiness.bean.grf.AreaFaceModelForApp;
import com.solnodor.sellersbussiness.bean.grf.City;
import com.solnodor.sellersbussiness.bean.grf.County;
import com.solnodor.sellersbussiness.bean.grf.GrfDetailVoForApp;
import com.solnodor.sellersbussiness.bean.grf.GrfDzdResultVoForApp;
import com.solnodor.sellersbussiness.bean.grf.Province;
import com.solnodor.sellersbussiness.bean.order.InshopDeliveryCompanyVo;
import com.solnodor.sellersbussiness.bean.order.SendBackAddress;
import com.solnodor.sellersbussiness.bean.order.SoItemRpcVoForApp;
import com.solnodor.sellersbussiness.cache.ImageCacheLoader;
import com.solnodor.sellersbussiness.control.AddressCustomSpinner;
import com.solnodor.sellersbussiness.control.CustomSpinner;
import com.solnodor.sellersbussiness.parse.impl.BeanResponseParser;
import com.solnodor.sellersbussiness.parse.impl.GrfDetailParser;
import com.solnodor.sellersbussiness.util.DateUtil;
import com.solnodor.sellersbussiness.util.DialogUtil;
import com.solnodor.sellersbussiness.util.PriceCalculator;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_grf_detail)
@SuppressLint("UseSparseArrays") 
public class GrfDetailActivity extends BaseActivity {

	/****************************************各视图控件***********************************************/
	
	@ViewInject(R.id.rootLayout) RelativeLayout rootLayout;
	/**
	 * The back arrow, the top-right text and the page scroller; scrollToTop moves scrollView back
	 * to its top after each fill.
	 */
	@ViewInject(R.id.topLeftImage) private ImageView topBackImage;
	@ViewInject(R.id.topRightText) private TextView topRightText;
	@ViewInject(R.id.scrollView) private ScrollView scrollView;

	/** 售后单号 */
	@ViewInject(R.id.grfCodeView) private TextView grfCodeView;
	/** 状态 */
	@ViewInject(R.id.statusView) private TextView statusView; 
	/** 订单编号 */
	@ViewInject(R.id.soCodeView) private TextView soCodeView;
	/** 订单创建时间 */
	@ViewInject(R.id.createTimeView) private TextView createTimeView;
	/** 下单用户ID */
	@ViewInject(R.id.endUserIdView) TextView endUserIdView; 
	/** 下单用户名称 */
	@ViewInject(R.id.endUserNameView) private TextView endUserNameView;
	/** 申请日期 */
	@ViewInject(R.id.applyDateView) private TextView applyDateView;
	/** 售后类型图标 */
	@ViewInject(R.id.refundImage) private ImageView refundImage; 
	/** 模式一布局 */
	@ViewInject(R.id.layoutModeOne) private LinearLayout layoutModeOne;
	/** 模式二布局 */
	@ViewInject(R.id.layoutModeTwo) private LinearLayout layoutModeTwo;
	/** 运费 */
	@ViewInject(R.id.deliveryFeeText) private TextView deliveryFeeText;
	/** 商品总金额 */
	@ViewInject(R.id.productAmountText) private TextView productAmountText;
	/** 收货人姓名 */
	@ViewInject(R.id.receiverNameView) private TextView receiverNameView;
	/** 收货人电话 */
	@ViewInject(R.id.receiverPhoneView) private TextView receiverPhoneView;
	/** 收货人地址 */
	@ViewInject(R.id.receiverAddressView) private TextView receiverAddressView;
	
	/** 原因message */
	@ViewInject(R.id.reasonText) private TextView reasonText;
	/** 申请说明 */
	@ViewInject(R.id.applyRemarkText) private TextView applyRemarkText;
	/** 申请图片 */
	@ViewInject(R.id.picImage) ImageView picImage;
	/** 无图片 */
	@ViewInject(R.id.picEmptyText) private TextView picEmptyText;

	/**
	 * Three alternative operation areas. updateViewState shows A alone when isMissingProduct is 1,
	 * otherwise C alone, and one status branch later also turns B on.
	 */
	@ViewInject(R.id.layoutOperateA) private LinearLayout layoutOperateA;
	@ViewInject(R.id.layoutOperateB) LinearLayout layoutOperateB;
	@ViewInject(R.id.layoutOperateC) LinearLayout layoutOperateC;
	/**商家同意换货审核通过 */
	@ViewInject(R.id.approveCheckImage) ImageView approveCheckImage;
	/** 商家拒绝换货审核不通过 */
	@ViewInject(R.id.rejectCheckImage) ImageView rejectCheckImage;
	/** 收货人姓名 */
	@ViewInject(R.id.contactNameInput) private EditText contactNameInput;
	/** 收货人电话 */
	@ViewInject(R.id.contactPhoneInput) private EditText contactPhoneInput;
	/** 省市县地区布局 */
	@ViewInject(R.id.addressPickerLayout) private LinearLayout addressPickerLayout;
	/** 省 */
	@ViewInject(R.id.provincePicker) private AddressCustomSpinner provincePicker;
	/** 市 */
	@ViewInject(R.id.cityPicker) AddressCustomSpinner cityPicker;
	/** 县 */
	@ViewInject(R.id.countyPicker) AddressCustomSpinner countyPicker;
	/** 详细地址 */
	@ViewInject(R.id.addressInput) private TextView addressDetailView;
	/** 回寄地址 */
	@ViewInject(R.id.sendBackAddressLabel) private TextView sendBackAddressLabel;
	/** 快递信息区 */
	@ViewInject(R.id.layoutShipping) LinearLayout layoutShipping;
	/** 快递公司选择器 */
	@ViewInject(R.id.shipCompanySpinner) private CustomSpinner shipCompanySpinner;
	/** 运单号输入框 */
	@ViewInject(R.id.shipNumberInput) private EditText shipNumberInput;
	/** 运单号 */
	@ViewInject(R.id.shipNumberView) TextView shipNumberView;
	/** 审核通过 */
	@ViewInject(R.id.passCheckImage) ImageView passCheckImage;
	/** 审核不通过 */
	@ViewInject(R.id.failCheckImage) ImageView failCheckImage;
	/** 商品金额输入框 */
	@ViewInject(R.id.productAmountInput) EditText productAmountInput;
	/** 商品金额显示 */
	@ViewInject(R.id.productAmountView) TextView productAmountView;
	/** 物流费 */
	@ViewInject(R.id.deliveryFeeView) TextView deliveryFeeView;
	/** 退款总金额 */
	@ViewInject(R.id.orderAmountView) TextView orderAmountView;

	/** 操作按钮1 */
	@ViewInject(R.id.operateButtonOne) TextView operateButtonOne;
	/** 操作按钮2 */
	@ViewInject(R.id.operateButtonTwo) TextView operateButtonTwo;
	/** 退款不通过原因 */
	TextView failureRemarkView;
	/** 商家备注 */
	@ViewInject(R.id.merchantRemarkInput) EditText merchantRemarkInput; 
	/** 操作图标 */
	@ViewInject(R.id.actionImageOne) ImageView actionImageOne;
	/**
	 * The second and third operation icons, wired in bindListeners to ActionImageTwoListener and
	 * ActionImageThreeListener.
	 */
	@ViewInject(R.id.actionImageTwo) ImageView actionImageTwo;
	@ViewInject(R.id.actionImageThree) ImageView actionImageThree;
	
	/** 换货完成 */
	@ViewInject(R.id.completeTextView) TextView completeTextView;
	/** 退货快递信息 */
	@ViewInject(R.id.layoutExpress) private LinearLayout layoutExpress;
	/**
	 * Return-shipment company and tracking number; showGrfDetail fills them and shows
	 * layoutExpress only when both values are non-empty, and it never hides that layout again.
	 */
	@ViewInject(R.id.expressNameView) private TextView expressNameView;
	@ViewInject(R.id.expressNbrView) private TextView expressNbrView;
	/** 提交 */
	@ViewInject(R.id.submitButton) private Button submitButton;
	/** 栏位一 */
	@ViewInject(R.id.layoutSectionOne) private LinearLayout layoutSectionOne;

	/** 栏位二 */
	@ViewInject(R.id.layoutSectionTwo) private LinearLayout layoutSectionTwo;
	/** 栏位三 */
	@ViewInject(R.id.layoutSectionThree) private LinearLayout layoutSectionThree;
	/** 栏位四 */
	@ViewInject(R.id.layoutSectionFour) private LinearLayout layoutSectionFour;
	/** 栏位五 */
	@ViewInject(R.id.layoutSectionFive) private LinearLayout layoutSectionFive;
	/** 栏位六 */
	@ViewInject(R.id.layoutSectionSix) private LinearLayout layoutSectionSix;
	/** 栏位七 */
	@ViewInject(R.id.layoutSectionSeven) private LinearLayout layoutSectionSeven;
	/** 消息提醒栏位 */
	@ViewInject(R.id.layoutRemind) private LinearLayout layoutRemind;
	/**
	 * Shows remindText from the intent; updateViewState makes layoutRemind visible only when that
	 * text is non-empty.
	 */
	@ViewInject(R.id.remindView) private TextView remindView;

	/** 商品信息 */
	@ViewInject(R.id.itemListView) ListView itemListView;
	
	/**************************************************************************************************/

	
	//************************************* 数据类属性 ***************************************//
	/** 商家ID */
	private Long merchantId = 0L;
	/** 用户登陆账户 */
	private String loginName;
	/** 是否缺货 */
	private Integer isMissingProduct = 0;
	
	/** 售后单ID */
	private Long grfId;
	/** 商家备注 */
	String merchantRemarkText = "";
	/** 售后单状态 */
	String statusKey = "";
	/** 收货数量 */
	private Long receiveNum = 0L;
	/** 是否需要退货 */
	Integer isNeedReturn = 0;
	String lastStatusText;
	String lastStatusValue;
	/** 操作类型 */
	Integer operateType;
	/** 快递公司列表 */
	private List<InshopDeliveryCompanyVo> shipCompanyList = new ArrayList<InshopDeliveryCompanyVo>();
	/** 售后明细列表 */
	List<GrfDetailVoForApp> grfDetailList;
	/** 支付服务类型*/
	private Integer payServiceType;
	/** 快递信息文本 */
	TextView shipExpressView;
	/** 运费 */
	Double deliveryFeeTotal;
	/** 金额是否相符 */
	boolean amountMatches = false;
	/** 加载进度框 */
	ProgressDialog progressDialog;
	/** 消息提醒字符 */
	private String remindText;
	/** 自定义弹出层 */
	Dialog currentDialog;
	Bitmap thumbnailBitmap;
	HashMap<Integer, Double> priceMap = new HashMap<Integer, Double>();
	/**
	 * Per-row received quantities; submitApprove sums every value into receiveNum and never reads
	 * the keys, so duplicate keys overwrite rather than add.
	 */
	HashMap<Integer, Long> quantityMap = new HashMap<Integer, Long>();
	/** 缓存 */
	UserPrefs userInfoPrefs;
	GrfDzdResultVoForApp grfDzdResult;
	/** 订单商品列表 */
	List<SoItemRpcVoForApp> soItemList = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so DelayedInitTask runs on the UI thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Loads the first request picture in showGrfDetail and reports through PicLoadCallback.
	 */
	private ImageCacheLoader imageLoader = new DetailImageLoader(this, 10, 1, false, false);
	
	
	/**
	 * Renders any drawable into a new bitmap of its intrinsic size. Drawables that report no
	 * intrinsic size give -1 here, and Bitmap.createBitmap rejects a width or height below 1, so
	 * the drawable must have a real size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// A drawable that is not fully opaque needs the alpha channel of ARGB_8888; an opaque one
		// fits in the smaller RGB_565 with no alpha.
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/** 对象转文本 */
	private String toText(Object object) {
		// Null becomes an empty string, so the setText calls in showGrfDetail never show the text
		// "null" for missing values.
		return object != null ? object.toString() : "";
	}

	
	/**************************************** 以下为监听事件      *************************************************/
	private void showActionDialog(int type) {
		// Only the two approve actions check the form first; refusals and refund confirmation open
		// their dialog with no input check.
		if (type == R.id.grfAuditPassButton || type == R.id.confirmChangePassButton) {
			if (!validateAction(type, isNeedReturn)) {
				return;
			}
		}
		/** 初始化自定义Dialog控件 */
		currentDialog = new Dialog(this);
		// The dialog is shown before its content view is set, and the content is chosen below; the
		// isFinishing check skips show() on an activity that is closing, so no window is attached
		// to a dead activity.
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!this.isFinishing()) {
			currentDialog.show();
		}
		/** 点击事件区 */
		View.OnClickListener clickListener = null;
		/** 取消操作 */
		TextView cancelTextView = null;
		/** 提交操作 */
		TextView confirmTextView = null;
		// Each action id picks its own layout, its cancel and confirm buttons and the listener
		// that will run the real submit. The refuse layout serves three different ids.
		if (type == R.id.grfAuditPassButton) {
			currentDialog.getWindow().setContentView(R.layout.dialog_grf_approve_pass);
			currentDialog.getWindow().setGravity(Gravity.CENTER);
			cancelTextView = (TextView) currentDialog.getWindow().findViewById(R.id.grfApprovePassCancelBtn);
			confirmTextView = (TextView) currentDialog.getWindow().findViewById(R.id.grfApprovePassConfirmBtn);
			// failureRemarkView is set only by the approve and refuse dialogs; submitApprove and
			// submitFailureRemark read it, so they may run only after one of these dialogs has
			// been built.
			failureRemarkView = (TextView) currentDialog.getWindow().findViewById(R.id.failureRemarkView);
			clickListener = new GrfAuditPassListener(this);
		} else if (type == R.id.grfAuditNoButton || type == R.id.confirmRefundNoButton
				|| type == R.id.layoutSectionSixButton) {
			currentDialog.getWindow().setContentView(R.layout.dialog_grf_approve_no);
			currentDialog.getWindow().setGravity(Gravity.CENTER);
			cancelTextView = (TextView) currentDialog.getWindow().findViewById(R.id.grfApproveNoCancelBtn);
			confirmTextView = (TextView) currentDialog.getWindow().findViewById(R.id.grfApproveNoConfirmBtn);
			failureRemarkView = (TextView) currentDialog.getWindow().findViewById(R.id.grfApproveNoRemark);
			clickListener = new GrfAuditNoListener(this);
		} else if (type == R.id.confirmRefundPassButton) {
			currentDialog.getWindow().setContentView(R.layout.dialog_confirm_refund_pass);
			currentDialog.getWindow().setGravity(Gravity.CENTER);
			cancelTextView = (TextView) currentDialog.getWindow().findViewById(R.id.confirmRefundPassCancelBtn);
			confirmTextView = (TextView) currentDialog.getWindow().findViewById(R.id.confirmRefundPassConfirmBtn);
			TextView amountTextView = (TextView) currentDialog.getWindow().findViewById(R.id.confirmRefundPassAmount);
			// The refund dialog copies the total shown on the page, so the merchant confirms
			// exactly the amount set by showGrfDetail.
			amountTextView.setText(orderAmountView.getText());
			clickListener = new ConfirmRefundPassListener(this);
		} else if (type == R.id.confirmChangePassButton) {
			currentDialog.getWindow().setContentView(R.layout.dialog_confirm_change_pass);
			currentDialog.getWindow().setGravity(Gravity.CENTER);
			cancelTextView = (TextView) currentDialog.getWindow().findViewById(R.id.confirmChangePassCancelBtn);
			confirmTextView = (TextView) currentDialog.getWindow().findViewById(R.id.confirmChangePassConfirmBtn);
			clickListener = new ConfirmChangePassListener(this);
		}

		// type must be one of the ids handled above; for any other id both buttons stay null and
		// these calls throw.
		cancelTextView.setOnClickListener(new DismissDialogListener(this));
		confirmTextView.setOnClickListener(clickListener);
	}

	
	/**
	 * 动态调整listview高度
	 * 
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		// Gives the list a fixed height that fits every row so it lays out in full inside the
		// scroll view. Each row is built and measured with an unspecified size, and the heights
		// are summed plus 15 pixels and the dividers between rows. Example: three rows of 100 px
		// with divider height 0, as showGrfDetail sets it, give 300 + 15 + 0 = 315 px.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// With zero rows the divider term is multiplied by -1, which changes nothing only
			// while the divider height is 0.
			params.height = totalHeight + 15
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	
	/**
	 * 加载快递公司列表
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void loadShipCompanies(String json) throws JSONException {
		// Expects a JSON object whose "result" field is an array; a missing field or a non-array
		// value throws before the list changes.
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonArray = (JSONArray) jsonObject.get("result");
		// Rows are appended to the existing shipCompanyList, which is never cleared here, so a
		// second call lists every company twice.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			shipCompanyList.add(JSON.parseObject(jsonObj.toString(),
					InshopDeliveryCompanyVo.class));
		}
		DeliveryCompanyAdapter deliveryCompanyAdapter = new DeliveryCompanyAdapter(
				shipCompanyList, this);
		// A fresh adapter over the shared list replaces any earlier adapter on the spinner.
		shipCompanySpinner.setAdapter(deliveryCompanyAdapter);
	}
	
	
	final void showAlert(String title, Boolean result, String url) {
		// Builds a one-button alert and shows it before setting its content, as showActionDialog
		// does. AlertConfirmListener2 receives result so the confirm button can act on the outcome
		// of the call that opened the alert.
		currentDialog = new AlertDialog.Builder(this).create();
		currentDialog.show();
		currentDialog.getWindow().setContentView(R.layout.dialog_alert);
		currentDialog.getWindow().setGravity(Gravity.CENTER);
		TextView titleView = (TextView) currentDialog.getWindow().findViewById(R.id.dialogAlertTitle);
		TextView btnView = (TextView) currentDialog.getWindow().findViewById(R.id.dialogAlertConfirmBtn);
		titleView.setText(title);
		// The third argument becomes the button label, despite its name.
		btnView.setText(url);
		currentDialog.getWindow().findViewById(R.id.dialogAlertConfirmBtn).setOnClickListener(new AlertConfirmListener2(this, result));
	}
	
	

	/**
	 * 设置收货人信息编辑状态
	 * 
	 * @param enabled
	 */
	private void setContactEditable(boolean enabled) {
		// Locks or unlocks the whole return-contact form together: name, phone, the three area
		// pickers and the detail address.
		contactNameInput.setEnabled(enabled);
		contactPhoneInput.setEnabled(enabled);
		addressDetailView.setEnabled(enabled);
		provincePicker.setEnabled(enabled);
		cityPicker.setEnabled(enabled);
		countyPicker.setEnabled(enabled);
		addressDetailView.setEnabled(enabled);
	}

	
	/**
	 * 提交前的输入验证
	 * 
	 * @param type
	 *            操作类型
	 * @param needReturn
	 *            是否需要退货
	 * @return true：已验证，false：未通过验证
	 */
	private boolean validateAction(int type, Integer needReturn) {
		// Returns false at the first failing check after showing a toast, so the user sees one
		// message at a time; passed itself is never changed, so any path that reaches the end
		// returns true.
		boolean passed = true;
		// 同意验证
		if (type == R.id.grfAuditPassButton) {
			// needReturn and operateType are Integer fields unboxed here, so this must run only
			// after showGrfDetail has set them, or a null throws.
			if (needReturn == 0) {
				if (!isContactNameFilled()) {
					Toast.makeText(GrfDetailActivity.this, "收货人姓名不可为空!",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (!isContactPhoneFilled()) {
					Toast.makeText(GrfDetailActivity.this, "收货人电话不可为空!",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (!isAddressValid()) {
					Toast.makeText(GrfDetailActivity.this, "回寄地址填写不正确!",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if(operateType == 1){
				if(isShipCompanyValid()){
					if (!isShipNumberValid()) {
						Toast.makeText(GrfDetailActivity.this, "", Toast.LENGTH_SHORT).show();
						return false;
						}
				}
			}
		}
		// 确认换货验证
		else if (type == R.id.confirmChangePassButton) {
			// Confirming an exchange always needs a company and a tracking number, whatever
			// isNeedReturn holds.
			if (!isShipCompanyValid()) {
				Toast.makeText(GrfDetailActivity.this, "请选择快递公司!", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!isShipNumberValid()) {
				Toast.makeText(GrfDetailActivity.this, "", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return passed;
	}

	
	/**
	 * 设置运单控件编辑状态
	 * 
	 * @param enabled
	 */
	private void setShipEditable(boolean enabled) {
		// Locks or unlocks the company spinner, the tracking input and the tracking label
		// together.
		shipCompanySpinner.setEnabled(enabled);
		shipNumberInput.setEnabled(enabled);
		shipNumberView.setEnabled(enabled);
		// Locking also clears the spinner's compound drawables, and unlocking does not put them
		// back, so a spinner that was once locked keeps no icon.
		if (!enabled) {
			shipCompanySpinner.setCompoundDrawables(null, null, null, null);
		}
	}

	
	/**
	 * 绑定监听器 
	 */
	final void bindListeners() {
		/** 返回 */
		topBackImage.setOnClickListener(new BackClickListener(this));
		// Attaches every click and selection listener, each built around this activity, and
		// finally fills the province picker. Views must already be injected.
		topRightText.setOnClickListener(new TopRightClickListener(this));
		/** 提交按钮 */
		submitButton.setOnClickListener(new SubmitClickListener(this));
		/** 操作图标 */
		actionImageOne.setOnClickListener(new ActionImageOneListener(this));
		actionImageTwo.setOnClickListener(new ActionImageTwoListener(this));
		actionImageThree.setOnClickListener(new ActionImageThreeListener(this));
		shipCompanySpinner.setOnItemSeletedListener(new ShipCompanySelectListener(this));

		/** 商家同意换货审核通过 */
		approveCheckImage.setOnClickListener(new ApproveCheckListener(this));
		/** 商家拒绝换货审核不通过 */
		rejectCheckImage.setOnClickListener(new RejectCheckListener(this));
		// The pass and fail icons start disabled; only one updateViewState branch enables them,
		// and updateCheckIcons disables them again when the delivery fee is zero.
		passCheckImage.setEnabled(false);
		passCheckImage.setOnClickListener(new PassCheckListener(this));
		failCheckImage.setEnabled(false);
		failCheckImage.setOnClickListener(new FailCheckListener(this));

		picImage.setOnClickListener(new PicClickListener(this));
		// 换货完成
		completeTextView.setOnClickListener(new CompleteClickListener(this));
		/** 按钮操作 */
		operateButtonOne.setOnClickListener(new ButtonOneClickListener(this));
		// Both extra buttons are wired here even though updateViewState hides them after every
		// fill.
		operateButtonTwo.setOnClickListener(new ButtonTwoClickListener(this));
		/** 加载省份数据 */
		loadProvinces();
	}
	
	
  	/** 读取外部调用intent的参数 */
	final void readIntentExtras() {
		// getExtras() returns null when the intent has no extras, so the activity must be started
		// with a bundle or this line throws.
		grfId = getIntent().getExtras().getLong("");
		remindText = getIntent().getExtras().getString("remindStr");
		userInfoPrefs = new UserPrefs(this.getApplicationContext(), "userinfo");
		// merchantId and loginName come from the "userinfo" preferences and must be read before
		// loadGrfDetail, since that request puts merchantId in its map.
		merchantId = userInfoPrefs.getMerchantId();
		loginName = userInfoPrefs.getLoginName();
		// Starts the detail request; the page is filled later, when LoadDetailCallback receives
		// the reply.
		loadGrfDetail();
	}

	/** 显示/隐藏界面元素 */
	private void updateViewState() {
		// 状态文字决定界面显示
		statusKey = statusView.getText().toString();

		// 依据是否缺货切换操作区
		if (isMissingProduct == 1) {
			// isMissingProduct is an Integer unboxed for this comparison, so showGrfDetail must
			// have set it first.
			layoutOperateA.setVisibility(View.VISIBLE);
			layoutOperateB.setVisibility(View.GONE);
			layoutOperateC.setVisibility(View.GONE);

		} else {
			layoutOperateA.setVisibility(View.GONE);
			layoutOperateB.setVisibility(View.GONE);
			layoutOperateC.setVisibility(View.VISIBLE);
		}
		// Only the first matching status branch runs, so putting a new status test after one that
		// already matches it has no effect.
		if (statusKey.equals(""))
		{
			layoutSectionSix.setVisibility(View.GONE);
			layoutSectionFive.setVisibility(View.GONE);
			layoutSectionThree.setVisibility(View.GONE);
			layoutSectionFour.setVisibility(View.GONE);
			layoutSectionSeven.setVisibility(View.GONE);

			layoutOperateB.setVisibility(View.VISIBLE);
			layoutShipping.setVisibility(View.GONE);
			completeTextView.setVisibility(View.GONE);
			// The refund amount is editable only in this branch; showGrfDetail locks it on every
			// fill and this unlocks it again.
			productAmountInput.setEnabled(true); // 可以输入
			passCheckImage.setEnabled(true);
			failCheckImage.setEnabled(true);
		} else if (statusKey.equals("")) {

			layoutSectionOne.setVisibility(View.GONE);
			layoutSectionTwo.setVisibility(View.GONE);
			layoutSectionSeven.setVisibility(View.GONE);

			// In this branch an operateType other than 0 or 1 leaves the shipping area and
			// sections three to six as they were.
			setContactEditable(false);
			if (operateType == 0) {
				layoutShipping.setVisibility(View.GONE);
				layoutSectionFive.setVisibility(View.GONE);
				layoutSectionSix.setVisibility(View.GONE);
			} else if (operateType == 1) {
				layoutShipping.setVisibility(View.VISIBLE);
				layoutSectionThree.setVisibility(View.GONE);
				layoutSectionFour.setVisibility(View.GONE);
			}
		} else if (statusKey
				.equals("待顾客完成换货")) {
			/** 待顾客完成换货 只能查看 */
			layoutSectionOne.setVisibility(View.GONE);
			layoutSectionTwo.setVisibility(View.GONE);
			layoutSectionThree.setVisibility(View.GONE);
			layoutSectionFour.setVisibility(View.GONE);
			layoutSectionFive.setVisibility(View.GONE);
			layoutSectionSix.setVisibility(View.GONE);

			// Shipping details stay visible here but locked, and the contact form is locked too,
			// so the page is read-only.
			layoutShipping.setVisibility(View.VISIBLE);
			setContactEditable(false);
			// 快递公司不改动
			setShipEditable(false);
		} else if (statusKey
				.equals("")) {
			layoutSectionOne.setVisibility(View.GONE);
			layoutSectionTwo.setVisibility(View.GONE);
			layoutSectionThree.setVisibility(View.GONE);
			layoutSectionFour.setVisibility(View.GONE);
			layoutSectionSeven.setVisibility(View.GONE);

			layoutShipping.setVisibility(View.VISIBLE);
			setContactEditable(false);
			// The contact form is locked while the merchant may still enter the company and
			// tracking number.
			setShipEditable(true); // 可编辑快递信息
		} else if (statusKey
				.equals("")) {
			layoutSectionOne.setVisibility(View.GONE);
			layoutSectionTwo.setVisibility(View.GONE);
			layoutSectionFive.setVisibility(View.GONE);
			layoutSectionSix.setVisibility(View.GONE);

			layoutSectionSeven.setVisibility(View.GONE);
			layoutShipping.setVisibility(View.GONE);
			setContactEditable(false);

		} else if (!statusKey.equals("")
				&& !statusKey.equals("")
				&& !statusKey.equals("")
				&& !statusKey.equals("")) {
			if (statusKey
					.equals("")) {
				layoutSectionOne.setVisibility(View.GONE);
				layoutSectionTwo.setVisibility(View.GONE);
				layoutSectionThree.setVisibility(View.GONE);
				layoutSectionFour.setVisibility(View.GONE);
				layoutSectionFive.setVisibility(View.GONE);
				layoutSectionSix.setVisibility(View.GONE);
				layoutSectionSeven.setVisibility(View.GONE);

				passCheckImage.setEnabled(false);
				completeTextView.setVisibility(View.GONE);
				layoutShipping.setVisibility(View.GONE);
				setContactEditable(false);
				setShipEditable(false);
			}
		} else {
			/** 全部隐藏信息 */
			layoutModeTwo.setVisibility(View.GONE);
			// The fallback also hides the second mode layout, which no other status branch
			// touches.
			layoutSectionOne.setVisibility(View.GONE);
			layoutSectionTwo.setVisibility(View.GONE);
			layoutSectionThree.setVisibility(View.GONE);
			layoutSectionFour.setVisibility(View.GONE);
			layoutSectionFive.setVisibility(View.GONE);
			layoutSectionSix.setVisibility(View.GONE);
			layoutSectionSeven.setVisibility(View.GONE);

			layoutShipping.setVisibility(View.GONE);

			passCheckImage.setEnabled(false);
			completeTextView.setVisibility(View.GONE);

			setContactEditable(false);
			setShipEditable(false);
		}
		// Both extra buttons are hidden for every status after each refresh.
		operateButtonOne.setVisibility(View.GONE);
		operateButtonTwo.setVisibility(View.GONE);
		// An empty remindText leaves layoutRemind with the visibility set in the layout; nothing
		// here hides it.
		if (!StringUtils.isEmpty(remindText)) {
			layoutRemind.setVisibility(View.VISIBLE);
			remindView.setText(remindText);
		}
	}

	
	final void startLoading() {
		// The progress dialog from DialogUtil is stored so the code that finishes the load can
		// close it.
		progressDialog = DialogUtil.showProgressDialog((Context) this, "加载中,请稍候...");
		// Sets the root layout's background to fully transparent black (0x00000000) while loading.
		rootLayout.setBackgroundColor(0x00000000);
		// The load runs on LoadDetailThread, not on the UI thread.
		LoadDetailThread loadThread = new LoadDetailThread(this);
		loadThread.start();
	}
	
	/**
	 * 加载售后详情数据
	 */
	private void loadGrfDetail() {
		// The map carries merchantId and the request id; GrfDetailParser turns the reply into the
		// value that LoadDetailCallback hands to showGrfDetail.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		map.put("", grfId);
		ApiRequest apiRequest = new ApiRequest(this, "", map, new GrfDetailParser(), new LoadDetailCallback(this));
		apiRequest.send();
	}

	/**
	 * 滚动到页面顶部
	 */
	private void scrollToTop() {
		// Smooth scrolling to 0,0 shows the header after a fill, whatever position the merchant
		// had scrolled to before.
		scrollView.smoothScrollTo(0, 0);
	}
	
	/****************************当前状态对应的布局********************************************************/
	
	/**
	 * 更新顶部图标
	 */
	private void updateModeImage() {
		// The header icon is picked by operateType; any value other than 0 or 1 leaves it
		// unchanged, and only type 1 hides both mode layouts.
		if (operateType == 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_grf_tousu);
			Drawable drawable = new BitmapDrawable(bitmap);
			refundImage.setImageDrawable(drawable);
		} else if (operateType == 1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_grf_huanhuo);
			Drawable drawable = new BitmapDrawable(bitmap);
			refundImage.setImageDrawable(drawable);
			layoutModeOne.setVisibility(View.GONE);
			layoutModeTwo.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 更新审核状态图标
	 */
	final void updateCheckIcons() {
		// deliveryFeeTotal is unboxed here, so showGrfDetail must have set it. With no delivery
		// fee both icons are locked and the result is always a failed match.
		if(deliveryFeeTotal == 0.00){
			failCheckImage.setEnabled(false);
			passCheckImage.setEnabled(false);
			failCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checked));
			passCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
			// amountMatches decides later whether submitApprove and submitRefundAmount send the
			// delivery fee or zero.
			amountMatches = false;
		} else {
			if (statusKey
					.equals("")) {
				/** 审核不通过 */
				failCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checked));
				passCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
				amountMatches = false;
			} else {
				Double productAmount = 0.00;
				Double orderAmount = 0.00;
				Editable editable = productAmountInput.getText();
				// Empty text counts as 0.00; any text that is not a number makes Double.valueOf
				// throw NumberFormatException.
				productAmount = !editable.toString().equals("")?Double.valueOf(editable.toString()):0.00;
				orderAmount = !orderAmountView.getText().toString().equals("")?Double.valueOf(orderAmountView.getText().toString()):0.00;
				// Both sides are compared in whole cents so floating-point error cannot break
				// equality. Example: product 89.90 plus fee 10.10 rounds to 10000 cents, which
				// matches an order total of 100.00; a product of 80.00 gives 9010 and marks a
				// mismatch.
				if (Math.round(orderAmount * 100) != Math.round((productAmount + deliveryFeeTotal) * 100)) {
					failCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checked));
					passCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
					amountMatches = false;
				} else {
					passCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checked));
					failCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
					// Only an exact cent match checks the pass icon and sets amountMatches to
					// true.
					amountMatches = true;
				}
			}
		}

	}
	
	//------------------------------------------------------------ 实际操作 ----------------------------------------------------------//
	/**
	 * 提交快递公司基本信息
	 */
	
	final void submitShipping() {
		// Sends the chosen company name and tracking number with the order code and pay service
		// type; the company and number keys are put twice with the same values, so the second put
		// changes nothing.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		map.put("loginName", loginName);
		map.put("", grfId);
		map.put("shipExpressName", shipCompanySpinner.getText().toString());
		map.put("shipExpressNbr", shipNumberInput.getText().toString());
		// operateType and payServiceType come from the last showGrfDetail call and are sent as
		// they are.
		map.put("operateType", operateType);
		map.put("orderCode", soCodeView.getText().toString());
		map.put("payServiceType", payServiceType);
		map.put("shipExpressName", shipCompanySpinner.getText().toString());
		map.put("shipExpressNbr", shipNumberInput.getText().toString());
		// The reply is parsed by BeanResponseParser and handled by ShippingCallback.
		ApiRequest apiRequest = new ApiRequest(this, "", map, new BeanResponseParser(), new ShippingCallback(this));
		apiRequest.send();
	}
	
	
	//-------------------------------------------------------------- 实际操作 -------------------------------------------------------//
	/**
	 * 同意提交
	 */
	final void submitApprove() {
		Map<Object, Object> jsonMap = new HashMap<Object, Object>();
		// receiveNum is reset before summing so repeated submits do not add up. Example:
		// quantities {0: 2, 1: 3} give 5.
		receiveNum = 0L;
		for (Map.Entry<Integer, Long> entry : quantityMap
				.entrySet()) {
			receiveNum += entry.getValue();
		}
		// The send-back address is the three picker names and the detail text joined with no
		// separator.
		StringBuffer sb = new StringBuffer()
		.append(provincePicker.getText().toString())
		.append(cityPicker.getText().toString())
		.append(countyPicker.getText().toString())
		.append(addressDetailView.getText().toString());
		jsonMap.put("merchantId", merchantId);
		jsonMap.put("loginName", loginName);
		jsonMap.put("", grfId);
		jsonMap.put("receiveNum", receiveNum);
		// The name and phone values are the Editable objects themselves, while the other inputs
		// are turned into Strings.
		jsonMap.put("contactName", contactNameInput.getText());
		jsonMap.put("contactPhone", contactPhoneInput.getText());
		jsonMap.put("productAmount", productAmountInput.getText().toString());
		// The delivery fee is sent only when updateCheckIcons found the amounts matching;
		// otherwise the string "0" is sent.
		jsonMap.put("deliveryFee", amountMatches?deliveryFeeText.getText().toString() : "0");
		jsonMap.put("sendBackAddress", sb.toString());
		// failureRemarkView belongs to the dialog, so this needs showActionDialog to have built
		// the approve or refuse dialog first.
		jsonMap.put("failureRemark", failureRemarkView.getText().toString());
		jsonMap.put("operateType", operateType);
		jsonMap.put("isNeedReturn", isNeedReturn);
		jsonMap.put("payServiceType", payServiceType);
		jsonMap.put("orderCode", soCodeView.getText().toString());
		// Shipping fields are added only for operateType 1 and only when shipExpressView is set
		// and holds non-empty text.
		if (operateType == 1) {
			if (shipExpressView != null) {
				if (!StringUtils.isEmpty(shipExpressView
						.getText().toString())) {
					jsonMap.put("shipExpressName", shipCompanySpinner.getText().toString());
					jsonMap.put("shipExpressNbr", shipNumberInput.getText().toString());
				}
			}
		}
		JSONArray jsonArray = new JSONArray();
		// grfDetailList comes from showGrfDetail and must not be null, or the loop throws.
		for (GrfDetailVoForApp grfDetailVo : grfDetailList) {
			JSONObject json = new JSONObject();
			// A row whose JSONObject.put throws is left out of the array, and the request is still
			// sent without it.
			try {
				json.put("", grfDetailVo.getId());
				json.put("", grfDetailVo.getSoItemId());
				json.put("productId", grfDetailVo.getProductId());
				json.put("", grfDetailVo.getRealReturnNum());
				jsonArray.put(json);
			} catch (JSONException e) {

			}
		}
		// The detail rows travel as one JSON array string under approveDetails.
		jsonMap.put("approveDetails", jsonArray.toString());
		ApiRequest apiRequest = new ApiRequest(this, "", jsonMap, new BeanResponseParser(), new ApproveCallback(this));
		apiRequest.send();
	}
	
	
	//------------------------------------------------------------- 实际操作 ---------------------------------------------------------//
	/**
	 * 确认退款提交
	 */
	final void submitRefundAmount() {
		// Sends the refund amounts and the same per-row detail array as submitApprove, but without
		// contact, address or order fields.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		map.put("loginName", loginName);
		map.put("", grfId);
		// The amount input must hold a number; empty or other text makes Double.valueOf throw
		// before anything is sent.
		map.put("productAmount", Double.valueOf(productAmountInput.getText().toString()));
		// The int 0 is promoted in this conditional, so the value sent is always a Double: the fee
		// shown on the page, or 0.0.
		map.put("deliveryFee", amountMatches ? Double
				.valueOf(deliveryFeeView.getText().toString()) : 0);
		JSONArray array = new JSONArray();
		for (GrfDetailVoForApp grfDetailItem : grfDetailList) {
			JSONObject json = new JSONObject();
			try {
				json.put("", grfDetailItem.getId());
				json.put("", grfDetailItem.getSoItemId());
				json.put("productId", grfDetailItem.getProductId());
				json.put("", grfDetailItem.getRealReturnNum());
				array.put(json);
			} catch (JSONException e) {

			}
		}
		// Rows whose JSONObject.put throws are left out, as in submitApprove.
		map.put("",array.toString());
		ApiRequest apiRequest = new ApiRequest(this,"", map,new BeanResponseParser(), new SubmitRefundCallback(this));
		apiRequest.send();
	}
	
	/**
	 * 提交审核不通过原因
	 */
	final void submitFailureRemark() {
		// Sends the text typed in the refuse dialog as the merchant remark, so showActionDialog
		// must have built that dialog first.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		map.put("loginName", loginName);
		map.put("", grfId);
		// The dialog text is passed as the CharSequence from getText(), not as a String.
		map.put("merchantRemark",failureRemarkView.getText());
		ApiRequest apiRequest = new ApiRequest(this, "", map, new BeanResponseParser(),new FailureRemarkCallback(this));
		apiRequest.send();
	}
	
	/**
	 * 提交商家备注 
	 */
	final void submitMerchantRemark() {
		// Unlike submitFailureRemark, the remark comes from the page's own remark input.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		map.put("loginName", loginName);
		map.put("", grfId);
		map.put("merchantRemark", merchantRemarkInput.getText().toString());
		ApiRequest apiRequest = new ApiRequest(this, "", map, new BeanResponseParser(),new SubmitMerchantRemarkCallback(this));
		apiRequest.send();
	}
	
	/**
	 * 查询订单状态
	 */
	final void queryOrderStatus() {
		// Sends the order code and pay service type so the server can report the order's state
		// through OrderStatusCallback.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		map.put("loginName", loginName);
		map.put("", grfId);
		map.put("orderCode", soCodeView.getText().toString());
		map.put("payServiceType", payServiceType);
		ApiRequest apiRequest = new ApiRequest(this, "", map, new BeanResponseParser(), new OrderStatusCallback(this));
		apiRequest.send();
	}
	
	/**
	 * 加载快递公司列表
	 */
	private void loadDefaultShipCompany() {
		// Called by showGrfDetail only when the request has no stored company and number; only
		// merchantId is sent.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		ApiRequest apiRequest = new ApiRequest(this, "", map, new BeanResponseParser(), new DefaultShipCallback(this));
		apiRequest.send();
	}
	
	
	
	/************************************************ 各输入域验证方法 ***************************************************************************/
	private boolean isContactNameFilled() {
		// Blank-field checks used by validateAction; each reads the current text of its input.
		return !StringUtils.isEmpty(contactNameInput.getText()
				.toString());
	}

	private boolean isContactPhoneFilled() {
		return !StringUtils.isEmpty(contactPhoneInput.getText()
				.toString());
	}

	private boolean isAddressValid() {
		// Every area picker and the detail address must be non-empty, and each picker's text must
		// also pass the literal indexOf test.
		return !StringUtils.isEmpty(provincePicker.getText()
				.toString())

				&& !StringUtils.isEmpty(cityPicker.getText()
						.toString())

						&& !StringUtils.isEmpty(countyPicker.getText()
								.toString())

								&& !StringUtils.isEmpty(addressDetailView
										.getText().toString())
										&&provincePicker.getText().toString().indexOf("") <= -1 
										&&cityPicker.getText().toString().indexOf("") <= -1
										&&countyPicker.getText().toString().indexOf("") <= -1;
	}

	private boolean isShipCompanyValid() {
		// The company needs non-empty text and a passing literal indexOf test; isShipNumberValid
		// applies the same pair of tests to the tracking number.
		return !StringUtils.isEmpty(shipCompanySpinner
				.getText().toString())
				&& shipCompanySpinner.getText().toString().indexOf("") <=-1;
	}

	private boolean isShipNumberValid() {
		return !StringUtils.isEmpty(shipNumberInput
				.getText().toString())
				&& shipNumberInput.getText().toString().indexOf("") <=-1	;
	}
	
	/**
	 * 绑定金额输入监听
	 */
	public void bindAmountWatcher() {
		// Only operateType 0 watches the amount input. Each call adds a new AmountTextWatcher, and
		// earlier ones stay attached.
		if (operateType == 0) {
			productAmountInput
					.addTextChangedListener(new AmountTextWatcher(this));
		}
	}
	
	/**
	 * 显示售后单详情
	 * 
	 * @param grfVo
	 */
	public void showGrfDetail(GrfDzdResultVoForApp grfVo) {
		// Fills every view from one detail object, then stores the state that the refresh methods
		// read. The order matters: statusView text is set first because the address branch and
		// updateViewState read it, and operateType and isMissingProduct are set before the refresh
		// calls at the end.
		grfCodeView.setText(toText(grfVo.getGrfCode()));
		statusView.setText(toText(grfVo.getGrfStatusStr()));
		// getColor() must return a color resource id, since it is resolved through getResources().
		statusView.setTextColor(getResources().getColor(grfVo.getColor()));
		soCodeView.setText(toText(grfVo.getSoCode()));
		endUserNameView.setText(toText(grfVo.getEndUserName()));
		endUserIdView.setText(toText(grfVo.getEndUserId()));
		// Missing dates leave the previous text in place instead of clearing it.
		if (grfVo.getOrderCreateTime() != null) {
			String createTime = DateUtil.format(grfVo.getOrderCreateTime(), "yyyy-MM-dd HH:mm");
			createTimeView.setText(createTime);
		}
		if (grfVo.getApplyDate() != null) {
			String applyDate = DateUtil.format(grfVo.getApplyDate(), "yyyy-MM-dd HH:mm");
			applyDateView.setText(applyDate);
		}
		deliveryFeeText.setText(toText(grfVo.getDeliveryFee()).toString());
		productAmountText.setText(toText(grfVo.getProductAmount()));
		receiverNameView.setText(toText(grfVo.getReceiverName()));
		receiverPhoneView.setText(toText(grfVo.getReceiverPhone()));
		// The receiver address joins province, city, county and street with no separator, and any
		// null part becomes empty.
		receiverAddressView.setText(toText(grfVo.getGoodReceiverProvince())
				+ toText(grfVo.getReceiverCity()) + toText(grfVo.getReceiverCounty())
				+ toText(grfVo.getReceiverAddress()));
		contactNameInput.setText(toText(grfVo.getContactName()));
		contactPhoneInput.setText(toText(grfVo.getContactPhone()));
		/** 回寄地址 */
		if (!statusView.getText().toString()
				.equals("")) {
			
			// When this branch runs, the stored send-back address is shown as plain text and the
			// pickers are hidden; in the other branch the pickers are filled for editing.
			addressPickerLayout.setVisibility(View.GONE);
			sendBackAddressLabel.setVisibility(View.VISIBLE);
			addressDetailView.setText(grfVo.getSendBackAddress());
		} else {
			addressPickerLayout.setVisibility(View.VISIBLE);
			sendBackAddressLabel.setVisibility(View.GONE);

			// getAreaFaceMode() must be non-null in this branch, since its fields are read without
			// a check.
			AreaFaceModelForApp areaModel = grfVo.getAreaFaceMode();
			provincePicker.setText(areaModel.getProvinceName());
			if (areaModel.getProvinceId() != null) {
				// Cities and counties are loaded from the local database only when an id is
				// present, so the pickers offer only the children of the stored area.
				loadCities(areaModel.getProvinceId());
			}

			cityPicker.setText(areaModel.getCityName());
			if (areaModel.getCityId() != null) {
				loadCounties(areaModel.getCityId());
			}
			countyPicker.setText(areaModel.getCountyName());

			addressDetailView.setText(areaModel.getAreaName());
		}

		// 买家申请原因
		reasonText.setText(toText(grfVo.getReasonMsg()));

		// 申请说明
		applyRemarkText.setText(toText(grfVo.getApplyRemark()));

		if (grfVo.getPicUrls() != null
				&& grfVo.getPicUrls().size() > 0) {
			// Only the first picture is loaded; with no pictures the empty-picture text keeps
			// whatever visibility the layout gives it.
			String small_path = (String) grfVo.getPicUrls().get(0);
			if (!StringUtils.isEmpty(small_path)) {
				// 去掉最后一个点
				small_path = small_path.substring(0, small_path.lastIndexOf(".")) + "" + small_path.substring((small_path.lastIndexOf(".") + 1), small_path.length());
				PicLoadCallback callback = new PicLoadCallback(this);
				// The picture loads through the shared imageLoader, and PicLoadCallback receives
				// the result.
				imageLoader.loadImage(small_path, true, callback, 0);
				picImage.setVisibility(ImageView.VISIBLE);
				picEmptyText.setVisibility(TextView.GONE);
			}
		}

		// The editable refund amount starts from PriceCalculator applied to the product amount and
		// the procedure fee; both values are unboxed and must be non-null. This text is set before
		// the watcher is added, so it does not fire the watcher on the first fill.
		productAmountInput
				.setText(toText(Double.valueOf(PriceCalculator.calculate(
						grfVo.getProductAmount().doubleValue(), grfVo.getProcedureFee().doubleValue()))));
		// Locked after every fill; only one updateViewState branch unlocks it.
		productAmountInput.setEnabled(false);
		deliveryFeeView.setText(toText(grfVo.getDeliveryFee()));
		// Kept for updateCheckIcons, which compares it in cents with the other amounts.
		deliveryFeeTotal = grfVo.getDeliveryFee();
		productAmountView.setText(toText(grfVo.getProductAmount()));
		orderAmountView.setText(toText(grfVo.getOrderAmount()));
		
		/** 商家备注 */
		merchantRemarkText = toText(grfVo.getMerchantRemark());
		merchantRemarkInput.setText(merchantRemarkText);
		// Stored company and number are shown only when both exist; otherwise the default company
		// is requested.
		if (!StringUtils.isEmpty(grfVo.getShipExpressName()) && !StringUtils.isEmpty(grfVo.getShipExpressNbr())) {
			shipCompanySpinner.setText(toText(grfVo.getShipExpressName()));
			shipNumberInput.setText(toText(grfVo.getShipExpressNbr()));
		} else {
			/** 加载快递公司列表 */
			loadDefaultShipCompany();
		}
		// grfDetailList is kept for the submit methods, which turn each row into a JSON object.
		grfDetailList = grfVo.getGrfDetailVoList();
		soItemList = grfVo.getSoItemRpcVoList();
		GrfItemAdapter mAdapter = new GrfItemAdapter(GrfDetailActivity.this,
				grfDetailList, this);
		itemListView = (ListView) findViewById(R.id.itemListView);
		itemListView.setAdapter(mAdapter);
		// 设置系统分割线为空
		itemListView.setDivider(null);
		itemListView.setBackgroundColor(Color.WHITE);
		// With no divider and a zero divider height, setListViewHeight adds only its 15-pixel
		// margin to the summed row heights.
		itemListView.setDividerHeight(0);
		// 取消点击渐变色
		itemListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 动态设置listview的高度
		setListViewHeight(itemListView);
		// These three values feed validateAction, updateViewState, updateModeImage and
		// bindAmountWatcher, so they are set before those are called below.
		operateType = grfVo.getOperateType();
		payServiceType = grfVo.getPayServiceType();
		isMissingProduct = grfVo.getIsMissingProduct();

		// The return-shipment area is only ever shown here, never hidden, so it stays visible if a
		// later fill lacks the data.
		if (!StringUtils.isEmpty(grfVo.getExpressName())
				&& !StringUtils.isEmpty(grfVo.getExpressNbr())) {
			layoutExpress.setVisibility(View.VISIBLE);
			expressNameView.setText(toText(grfVo.getExpressName()));
			expressNbrView.setText(toText(grfVo.getExpressNbr()));
		}
		// operateType is set above, so the amount watcher matches the type of this request.
		bindAmountWatcher();
		// 所有页面控件的 显示/隐藏、可编辑状态 初始化
		updateViewState();
		// updateViewState must run before updateCheckIcons because it sets statusKey, which
		// updateCheckIcons reads.
		updateModeImage();
		updateCheckIcons();
		// Scrolls to the top after all visibility changes, so the final layout is the one shown
		// from the top.
		scrollToTop();
	}
	
	/**
	 * 加载市级数据
	 * 
	 * @param provinceId
	 */
	public void loadCities(Long provinceId) {
		// Opens the local database, and if the city table is empty it shows a toast and leaves the
		// picker as it was. Otherwise it lists the cities of the given province as SendBackAddress
		// options whose parent is the province. Any exception is swallowed and also leaves the old
		// adapter in place.
		DbUtils db = null;
		try {
			db = DbUtils
					.create(getApplicationContext());
			long cityCounts = db.count(Selector.from(City.class));
			// The count is over all cities, not only this province, so a province with no cities
			// still gets an adapter with an empty list.
			if (cityCounts == 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			List<City> cities =  db.findAll(Selector.from(City.class).where(
					"provinceId", "=", provinceId));
			
			List<SendBackAddress> cityList = new ArrayList<SendBackAddress>();
			// Each option keeps the city id so CitySelectListener can load counties for it.
			for (City city : cities) {
				SendBackAddress m = new SendBackAddress();
				m.setId(city.getId());
				m.setName(city.getCityCname());
				m.setParentId(city.getProvinceId());
				cityList.add(m);
			}
			AddressOptionAdapter adapter = new AddressOptionAdapter(cityList,
					this);
			cityPicker.setAdapter(adapter);
			// A fresh listener is attached on every load, replacing the earlier one.
			cityPicker.setOnItemSeletedListener(new CitySelectListener(this));
		} catch (Exception e) {
		}
	}

	/**
	 * 加载省级地址数据
	 */ 
	public void loadProvinces() {
		// Fills the province picker with every stored province. Only DbException is caught here,
		// so other runtime exceptions reach the caller, unlike in loadCities and loadCounties.
		DbUtils db = null;
		try {
			db = DbUtils
					.create(getApplicationContext());
			long provinceCounts = db.count(Selector.from(Province.class));
			if (provinceCounts == 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			List<Province> provinces = db.findAll(Province.class);
			List<SendBackAddress> provinceList = new ArrayList<SendBackAddress>();
			for (Province province : provinces) {
				SendBackAddress m = new SendBackAddress();
				m.setId(province.getId());
				m.setName(province.getProvinceCname());
				// Provinces are the top level, so their parent id is null.
				m.setParentId(null);
				provinceList.add(m);
			}
			AddressOptionAdapter adapter = new AddressOptionAdapter(
					provinceList, this);
			provincePicker.setAdapter(adapter);
			provincePicker
					.setOnItemSeletedListener(new ProvinceSelectListener(
							this));
		} catch (DbException e) {
		}

	}

	/**
	 * 加载区级地址
	 * 
	 * @param cityId
	 */
	public void loadCounties(Long cityId) {
		// Same flow as loadCities for counties of one city; the list named cityList holds county
		// options whose parent is the city id.
		DbUtils db = null;
		try {
			db = DbUtils
					.create(getApplicationContext());
			long countyCounts = db.count(Selector
					.from(County.class));
			if (countyCounts == 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			List<County> counties = db.findAll(Selector.from(
					County.class).where("cityId", "=", cityId));
			// Each option keeps the county id and name for CountySelectListener.
			List<SendBackAddress> cityList = new ArrayList<SendBackAddress>();
			for (County county : counties) {
				SendBackAddress m = new SendBackAddress();
				m.setId(county.getId());
				m.setName(county.getCountyCname());
				m.setParentId(county.getCityId());
				cityList.add(m);
			}
			AddressOptionAdapter adapter = new AddressOptionAdapter(cityList,
					this);
			countyPicker.setAdapter(adapter);
			countyPicker.setOnItemSeletedListener(new CountySelectListener(
					this));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 换货完成提交
	 */
	public void changeCompleted(View view) {
		// Sends only the merchant, the login and the request id; ChangeCompletedCallback handles
		// the reply. The View parameter has the signature that android:onClick handlers need and
		// is not read.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("merchantId", merchantId);
		map.put("loginName", loginName);
		map.put("", grfId);
		ApiRequest apiRequest = new ApiRequest(this, "", map, new BeanResponseParser(), new ChangeCompletedCallback(this));
		apiRequest.send();
	}

	/**
	 * These public one-line handlers only forward a fixed action id to showActionDialog, which
	 * picks the dialog, checks the form where needed and binds the confirm listener.
	 */
	public void confirmChangePass(View view) {
		showActionDialog(R.id.confirmChangePassButton);
	}

	public void confirmRefundNo(View view) {
		showActionDialog(R.id.confirmRefundNoButton);
	}

	public void confirmRefundPass(View view) {
		showActionDialog(R.id.confirmRefundPassButton);
	}

	public void grfAuditNo(View view) {
		showActionDialog(R.id.grfAuditNoButton);
	}

	public void grfAuditPass(View view) {
		showActionDialog(R.id.grfAuditPassButton);
	}

	/**
	 * Layout inflation and field binding happen in ViewUtils.inject; the rest of the setup is
	 * posted 100 ms later as DelayedInitTask on uiHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything touches a view field, since it both sets the @ContentView
		// layout and fills each @ViewInject field.
		ViewUtils.inject(this);
		// The posted task runs on the main thread after this method returns.
		uiHandler.postDelayed(new DelayedInitTask(this), 100);
	}
	
	@Override
	public void onResume() {
		// The page is reported to the statistics service on every resume, after the superclass
		// call.
		Log.w("", "GrfDetailActivity.onResume()");
		super.onResume();
		StatService.onResume(this);		
	}
	
	@Override
	public void onPause() {
		// The statistics session is closed on pause, paired with the call in onResume.
		Log.w("", "GrfDetailActivity.onPause()");
		super.onPause();
		StatService.onPause(this);		
	}
	
	
}
