/*
 * Shows one return or exchange request to the merchant and sends the merchant's decisions on it to
 * the server. onCreate waits 100 ms, wires every listener in initView, then starts a worker thread
 * whose handleData reads the intent extras and calls httpGetData; that request's callback runs
 * setData, which fills the views and then applies the status rules in setVisibility, setStatusImg
 * and setRadioSelected. The fields vo, grfDetailVoList, amountMap, receiveNumMap, needRefund,
 * isNeedReturn, operateType and grfStatusStr are shared by those steps, the inner list adapter and
 * the request builders, so each step depends on the ones before it having run. Every action
 * (audit, reject, refund, exchange, remark, fee edit) builds a parameter map, runs a BaseTask and
 * reports the outcome through showAlertDialog.
 */
package com.solnodor.sellersbussiness.butler.grf.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.grf.adapter.SendBackAddressAdapter;
import com.solnodor.sellersbussiness.butler.grf.bean.entity.City;
import com.solnodor.sellersbussiness.butler.grf.bean.entity.County;
import com.solnodor.sellersbussiness.butler.grf.bean.entity.Province;
import com.solnodor.sellersbussiness.butler.grf.bean.vo.AreaFaceModelForApp;
import com.solnodor.sellersbussiness.butler.grf.bean.vo.GrfDetailVoForApp;
import com.solnodor.sellersbussiness.butler.grf.bean.vo.GrfDzdResultVoForApp;
import com.solnodor.sellersbussiness.butler.grf.parser.GrfDetailParse;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.butler.order.adapter.DeliveryCmpListAdapter;
import com.solnodor.sellersbussiness.butler.order.bean.vo.InshopDeliveryCompanyVo;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SendBackAddress;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoItemRpcVoForApp;
import com.solnodor.sellersbussiness.butler.order.view.CustomSpinner;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.loader.ImageCacheLoader;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.Arith;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//退换货详情页
@ContentView(R.layout.grf_detail)
@SuppressLint("UseSparseArrays")
public class GrfDetailActivity extends BaseActivity{
	/**
	 * Read from the "grfId" intent extra in handleData. Bundle.getLong returns 0 when that key is
	 * missing. Every request that concerns this record sends it.
	 */
	private Long grfId;
	private String loginName;
	private static final String TAG = "GrfDetailActivity";
	private Dialog myDialog;
	private String remark = "";
	/**
	 * code and codeMsg hold the "code" and "codeMsg" fields of the most recent action response.
	 * remindStr comes from the intent and, when it is not empty, is shown in the countdown row by
	 * setVisibility.
	 */
	private String code,codeMsg,remindStr;
	private TextView msg, supplierIdView;
	/**
	 * True when the delivery fee is part of the refund. The fee radios and setRadioSelected set
	 * it. updateGrfFeeAndNum and auditPass read it to send either the fee or 0.
	 */
	private boolean needRefund = false;
	/**
	 * receiveNum is reset and rebuilt by auditPass from receiveNumMap just before it is sent;
	 * merchantId comes from the "userinfo" preferences.
	 */
	private Long merchantId = 0L,receiveNum = 0L;
	/**
	 * operateType and payServiceType are copied from the loaded record in setData. operateType 0
	 * enables the refund-amount watcher and the tag03 icon, and 1 shows the redelivery section.
	 * isNeedReturn is 0 when the "yes" send-back radio is chosen and 1 when "no" is chosen;
	 * checkParameters reads it.
	 */
	private Integer operateType, isNeedReturn = 0, payServiceType;
	private Activity context;
	/**
	 * Filled by setDeliveryData with one entry per courier in the server reply; entries are
	 * appended, never removed.
	 */
	private List<InshopDeliveryCompanyVo> deliveryCmpList = new ArrayList<InshopDeliveryCompanyVo>();
	/**
	 * Copy of the status label text, taken in setVisibility. The radios, the adapter and the
	 * dialogs branch on its exact Chinese value.
	 */
	String grfStatusStr = "";
	/**
	 * Delivery fee from the record, reset by the cancel handler. It is unboxed in the fee
	 * arithmetic and in setRadioSelected, so it must be set before those run.
	 */
	private Double redeliveryFee;
	@ViewInject(R.id.grf_order_code)
	private TextView orderCodeView;
	private SharePreferenceUtil spu;
	/**
	 * Set from the record. When it is 1, the pending-review state forces "no send back" and hides
	 * the receiver section.
	 */
	private Integer isMissingProduct = 0; //是否缺少商品
	@SuppressLint("UseSparseArrays") 
	ArrayMap<Integer,Double> amountMap = new ArrayMap<Integer,Double>();
	ArrayMap<Integer,Long> receiveNumMap = new ArrayMap<Integer,Long>();
	/**
	 * Rows of the loaded record. Each edit, save or cancel click builds a new adapter over this
	 * same list after flipping every row's editable flag.
	 */
	private List<GrfDetailVoForApp> grfDetailVoList;
	/**
	 * Order items of the same record. The quantity watcher searches them by productId to get an
	 * item's full net total.
	 */
	private List<SoItemRpcVoForApp> soItemRpcVoList = null;
	/**
	 * Local database from BaseActivity, queried for the Province and City tables that fill the
	 * address spinners.
	 */
	private DbUtils db;
	@ViewInject(R.id.grf_detail_lo)
	private RelativeLayout grfDetailLo;
	@ViewInject(R.id.grf_info_back)
	private ImageView grfInfoBack;
	@ViewInject(R.id.grf_detail_text)
	private TextView grfDetailText;
	@ViewInject(R.id.grf_contact_buyer)
	private Button grfContactBuyer;
	@ViewInject(R.id.grf_end_user_name)
	private TextView endUserName;
	@ViewInject(R.id.grf_end_user_id)
	private TextView endUserId;
	@ViewInject(R.id.grf_order_create_time)
	private TextView orderCreateTime;
	@ViewInject(R.id.grfPaidLayOut)
	private LinearLayout grfPaidTimeLo;

	//物流运费
	@ViewInject(R.id.grf_delivery_fee)
	private TextView deliveryFee;
	
	@ViewInject(R.id.grf_real_amount)
	private TextView grfRealAmount;
	
	@ViewInject(R.id.grf_receiver_name)
	private TextView receiverName;
	
	@ViewInject(R.id.grf_receiver_phone)
	private TextView receiverPhone;
	
	@ViewInject(R.id.grf_receiver_address)
	private TextView receiverAddress;
	
	@ViewInject(R.id.grf_apply_reason)
	private TextView grfApplyReason;
	
	@ViewInject(R.id.grf_apply_reason_lo)
	private LinearLayout grfApplyReasonLo;
	
	@ViewInject(R.id.grf_problem_desc)
	private TextView grfProblemDesc;
	
	@ViewInject(R.id.grf_upload_img)
	private ImageView grfUploadImg;
	
	/**
	 * Product refund amount. It starts as product amount minus procedure fee, is editable only in
	 * edit mode or while pending review, and is sent as productAmount.
	 */
	@ViewInject(R.id.product_return_amount)
	private EditText productReturnAmount;
	
	/**
	 * Delivery fee used in refund calculations. The fee "yes" radio rewrites it from
	 * redeliveryFee, and updateGrfFeeAndNum sends it when needRefund is true.
	 */
	@ViewInject(R.id.delivery_amount)
	private TextView deliveryAmount;
	
	@ViewInject(R.id.product_real_amount)
	private TextView productRealAmount;
	
	/**
	 * Total refund shown to the merchant. The fee radios add or subtract redeliveryFee from it,
	 * the fee watcher overwrites it, and the refund confirmation dialog copies it.
	 */
	@ViewInject(R.id.return_real_amount)
	private TextView returnRealAmount;
	
	/**
	 * Bound to the same view id as grfProductInfoList below; the code reassigns it through
	 * findViewById before each use.
	 */
	@ViewInject(R.id.grf_product_info_list)
	private ListView productInfoListView;		
	
	@ViewInject(R.id.grf_status)
	private TextView grfStatusText;
	
	@ViewInject(R.id.grf_code)
	private TextView grfCodeText;
	
	@ViewInject(R.id.return_money_layout)
	private LinearLayout returnMoneyLo;
	
	@ViewInject(R.id.client_send_back_msg)
	private LinearLayout clientSendBackMsgLo;
	
	@ViewInject(R.id.grf_rtn_back_msg_lo)
	private LinearLayout grfRtnBackMsgLo;
	
	@ViewInject(R.id.grf_real_paid_lo)
	private LinearLayout grfRealPaidLo;
	
	@ViewInject(R.id.grf_contact_buyer_lo)
	private LinearLayout contactBuyerLo;
	
	@ViewInject(R.id.grf_express_company)
	private TextView grfExpressCmp;
	
	@ViewInject(R.id.grf_express_nbr)
	private TextView grfExpressNbr;
	
	@ViewInject(R.id.apply_grf_time)
	private TextView applyGrfTime;
	@ViewInject(R.id.no_upload_img)
	private TextView noUploadImg;
	@ViewInject(R.id.grf_audit_pass)
	private Button grfAuditPass;
	@ViewInject(R.id.grf_audit_no)
	private Button grfAuditNo;
	@ViewInject(R.id.grf_audit_pass_lo)
	private LinearLayout auditPassLo;
	@ViewInject(R.id.confirm_refund_pass_lo)
	private LinearLayout confirmRefundPassLo;
	@ViewInject(R.id.confirm_change_pass_lo)
	private LinearLayout confirmChangePassLo;
	@ViewInject(R.id.grf_audit_no_lo)
	private LinearLayout auditNoLo;
	@ViewInject(R.id.confirm_refund_no_lo)
	private LinearLayout confirmRefundNoLo;
	@ViewInject(R.id.confirm_change_no_lo)
	private LinearLayout confirmChangeNoLo;
	@ViewInject(R.id.change_completed_lo)
	private LinearLayout changeCompletedLo;
    
	/**
	 * Remark editor. remark holds the last saved text so that the delete icon can restore it.
	 */
	@ViewInject(R.id.grf_remark_et)
	private EditText grfRemarkEt;
	@ViewInject(R.id.need_refund_yes)
	private ImageView needRefundYes;
	@ViewInject(R.id.need_refund_no)
	private ImageView needRefundNo;
	@ViewInject(R.id.need_refund_no_text)
	private TextView needRefundNoText;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	@ViewInject(R.id.grf_status_img)
	private ImageView statusImg;
	//退货寄回
	@ViewInject(R.id.grf_back_receiver_name)
	private EditText backReceiverName;
	
	@ViewInject(R.id.grf_contact_phone)
	private EditText grfContactPhone;
	
	@ViewInject(R.id.back_address_text)
	private TextView backAddressText;
	
	@ViewInject(R.id.send_back_detail_address)
	private TextView sendBackDetailAddress;
	
	@ViewInject(R.id.send_back_address_lo)
	private LinearLayout sendBackAddressLo;
	
	@ViewInject(R.id.noNeedSendMessageLo)
	private LinearLayout noNeedSendMessageLo;
	
	@ViewInject(R.id.missiong_product_tip_lo)
	private LinearLayout missingProductMsgLo;
	//是否需要寄回的layout
	@ViewInject(R.id.is_send_back_lo)
	private LinearLayout  grfSendBackLo;
	@ViewInject(R.id.is_need_return_yes)
	private ImageView grfChooseYes;
	@ViewInject(R.id.is_need_return_no)
	private ImageView grfChooseNo;
	//二次发货信息
	@ViewInject(R.id.delivery_again_lo)
	private LinearLayout deliveryAgainLo;
	@ViewInject(R.id.grf_receiver_info_lo)
	private LinearLayout grfReceiverInfoLo;
	//复制按钮
	@ViewInject(R.id.grf_detail_code_copy)
	private ImageView grfDetailCodeCopy;
	@ViewInject(R.id.grf_detail_order_code_copy)
	private ImageView grfDetailOrderCodeCopy;
	//商品列表
	@ViewInject(R.id.grf_product_info_list)
	private ListView grfProductInfoList;
	/**
	 * Holds the query URL of the courier last picked in the spinner.
	 */
	@ViewInject(R.id.query_url)
	private TextView queryUrl;
	//退货倒计时
	@ViewInject(R.id.grf_time_count_down_lo)
	private LinearLayout grfTimeCountDownLo;
	@ViewInject(R.id.grf_time_count_down)
	private TextView grfTimeCountDown;
	//编辑备注
	@ViewInject(R.id.grf_edit_remark)
	private ImageView grfEditRemark;
	@ViewInject(R.id.grf_delete_remark)
	private ImageView grfDeleteRemark;
	@ViewInject(R.id.grf_confirm_remark)
	private ImageView grfConfirmRemark;
	//编辑退货金额
	@ViewInject(R.id.real_refund_amount_edit)
	private TextView realRefundAmountEdit;
	//保存
	@ViewInject(R.id.real_refund_amount_save)
	private TextView realRefundAmountSave;
	//取消
	@ViewInject(R.id.real_refund_amount_cancel)
	private TextView realRefundAmountCancel;
	//确认换货
	@ViewInject(R.id.confirm_change_no)
	private Button confirmChangeNo;
	@ViewInject(R.id.confirm_change_pass)
	private Button confirmChangePass;
	//确认退款
	@ViewInject(R.id.confirm_refund_no)
	private Button confirmRefundNo;
	@ViewInject(R.id.confirm_refund_pass)
	private Button confirmRefundPass;
	//完成换货
	@ViewInject(R.id.change_completed)
	private Button changeCompleted;
	//快递公司
	@ViewInject(R.id.select_express_spinner)
	private CustomSpinner selectExpress;
	//快递单号
	@ViewInject(R.id.grf_delivery_express_nbr)
	private EditText deliveryExpressNbr;
	//回寄地址
	@ViewInject(R.id.chose_province_spinner)
	private AddressCustomSpinner chooseProvince;
	@ViewInject(R.id.chose_city_spinner)
	private AddressCustomSpinner chooseCity;
	@ViewInject(R.id.chose_district_spinner)
	private AddressCustomSpinner chooseDistrict;
	/**
	 * Main-thread handler, used only for the 100 ms delayed start in onCreate.
	 */
	private Handler handler = new Handler();
	/**
	 * Bitmap copied from the uploaded-image view on each tap, before the tap resizes it.
	 */
	private Bitmap bmp;
	
	//等待对话框
	private ProgressDialog pd;
	//关于图片的缓冲
	private ImageCacheLoader mImageCasheLoader = new ImageCacheLoader(10, 1, false, false) {
		@Override
		protected void handleCallback(Bitmap bitmap, String path, int position, Object tag, ImageState imageState) 
		{	
			if(tag != null)
			{
				try {
					UploadImageHolder holder = (UploadImageHolder)tag;
					Drawable productDef = getResources().getDrawable(R.drawable.product_def);
					if(imageState == ImageState.Error)
					{
						holder.productImage.setImageDrawable(productDef);
					}
					else if(imageState == ImageState.Success)
					{
						if(bitmap != null && !bitmap.isRecycled())
						{
							holder.productImage.setImageBitmap(bitmap);	
						}
					}
					else
					{
						holder.productImage.setImageDrawable(productDef);
					}
				} catch (Exception e) {
					LOGGER.e("e", e.getMessage());
				}
			}
		}
	};
	private ChatManager cm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注解注入
		ViewUtils.inject(this);
		context = this;
		cm = ChatManager.getInstance(this);
		db = super.getDb();
		//延迟一百毫秒后初始化布局
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initView();
				initProgressDialog();
			}
		}, 100);
	}
	private void initView(){
		//返回按钮的监听
		grfInfoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//返回按钮的监听
		grfDetailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		grfContactBuyer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback's first element must be the string "2" to go on. A null result
				// reports that the check call failed, and any other value reports that the account
				// is not authorized for chat. An offline user is logged in first and only then
				// taken to the chat screen.
				cm.isOpenIm(new ChatManager.ChatManagerCallBack() {
					@Override
					public void handle(List list) {
					}
					@Override
					public void handle(Object... obj) {
						if(obj == null){
							showAlertDialog("检查在线客服是否开通接口调用失败!", false, "确定");
						}else if (obj.length > 0) {
							String result  = (String) obj[0];
							if("2".equals(result)){
								if(Constants.CHAT_STATUS == UserStatus.offline.getUserStatus()){
									cm.chatLogin(new ChatManager.ChatManagerCallBack() {
										@Override
										public void handle(List list) {
											
										}
										@Override
										public void handle(Object... obj) {
											Constants.CHAT_STATUS = UserStatus.online.getUserStatus();
											goChatActivity();
										}
									});
								}else{
									goChatActivity();
								}
							}else{
								showAlertDialog("当前账号未授权为客服,请用主账号登录后台去设置!", false, "确定");
							}
						}
					}
				});
				StatService.onEvent(context, "ToolsDealCenterAreaClick", "退换货详情-联系买家", 1);
			}
		});

        //删除备注按钮监听事件
		grfDeleteRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards unsaved edits by putting back the last saved remark, then returns the
				// icons to view mode.
				grfRemarkEt.setText(remark);
				grfDeleteRemark.setVisibility(View.INVISIBLE);
				grfConfirmRemark.setVisibility(View.INVISIBLE);
				grfEditRemark.setVisibility(View.VISIBLE);
			}
		});
		
		grfConfirmRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm icon stays disabled until the edit icon is tapped again, which
				// blocks a second submission while the save request is running.
				grfConfirmRemark.setEnabled(false);
				saveMerchantRemark();
			}
		});
		
		grfEditRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				grfEditRemark.setVisibility(View.INVISIBLE);
				grfDeleteRemark.setVisibility(View.VISIBLE);
				grfConfirmRemark.setVisibility(View.VISIBLE);
				grfConfirmRemark.setEnabled(true);
				grfRemarkEt.setEnabled(true);
			}
		});
		
		// Inflates a separate courier-list layout only to hold a TextView with the picked
		// courier's supplier id. auditPass sends shipping data only after supplierIdView has been
		// set this way.
		selectExpress.setOnItemSeletedListener(new CustomSpinner.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view,
					int position, long id) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View deliveryCmpLo = inflater.inflate(R.layout.delivery_company_list, null);
				supplierIdView = (TextView)deliveryCmpLo.findViewById(R.id.deliveryCmp_id);
				InshopDeliveryCompanyVo vo = (InshopDeliveryCompanyVo)parent.getItemAtPosition(position);
				supplierIdView.setText(vo.getDeliverySupplierId().toString());
				queryUrl.setText(vo.getQueryUrl().toString());
			}
		});
		
		grfChooseYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Identifies the shown image by comparing drawable constant states, so tapping the
				// radio that is already selected does nothing.
				if(grfChooseYes.getDrawable().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.chose_no).getConstantState()){
					 grfChooseYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
					 grfChooseNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
					 isNeedReturn = 0;
					deliveryAgainLo.setVisibility(View.GONE);
					grfReceiverInfoLo.setVisibility(View.VISIBLE);
				}
			}
		});
		
		grfChooseNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(grfChooseNo.getDrawable().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.chose_no).getConstantState()){
					grfChooseNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
	                grfChooseYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
	                isNeedReturn = 1;
	                // The "no send back" choice works differently by type: operateType 1 asks for
	                // redelivery details, while the other cases branch on the status text and hide
	                // the receiver section.
	                if(operateType == 1){
	                	deliveryAgainLo.setVisibility(View.VISIBLE);
	                	grfReceiverInfoLo.setVisibility(View.GONE);
	                	showAlertDialog("如果不需要回寄，请填写二次发货信息", false, "知道了");
	                	//待确认退款
	                }else if(grfStatusStr.equals("待确认退款")){
	                	grfSendBackLo.setVisibility(View.GONE);
	                	deliveryAgainLo.setVisibility(View.GONE);
	                	grfReceiverInfoLo.setVisibility(View.GONE);
	                	showAlertDialog("如果不需要回寄，将直接退款给顾客", false, "知道了");
	                	//已拒绝、已撤销、已关闭、退款完成全部隐藏
	                }else if(grfStatusStr.equals("已拒绝") || grfStatusStr.equals("已撤销") || grfStatusStr.equals("已关闭") || grfStatusStr.equals("退款完成")){
	                	deliveryAgainLo.setVisibility(View.GONE);
	                	grfReceiverInfoLo.setVisibility(View.GONE);
	                	//待审核
	                }else if(grfStatusStr.equals("待审核")){
	                	deliveryAgainLo.setVisibility(View.GONE);
	                	grfReceiverInfoLo.setVisibility(View.GONE);
	                	showAlertDialog("如果不需要回寄，将直接退款给顾客", false, "知道了");
	                }
	                
				}
			}
		});
		
		// Both fee radios stay disabled until the edit icon is tapped, or until setVisibility
		// enables them for a pending review.
		needRefundYes.setEnabled(false);
		needRefundYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(needRefundYes.getDrawable().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.chose_no).getConstantState()){
					needRefundYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
					needRefundNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
					// Puts the fee into the fee field, then adds it to the refund total unless the
					// total already equals product amount plus fee. Example: product 50, fee 8,
					// total 50 becomes 58.0, while a total of 58 is left unchanged.
					deliveryAmount.setText(String.valueOf(redeliveryFee));
					Double productAmount = 0.0, realAmount = 0.0;
					Editable productAmountText = productReturnAmount.getText();
					if(!productAmountText.toString().equals("")){
					    productAmount = Double.valueOf(productAmountText.toString());
					}
					if(!returnRealAmount.getText().toString().equals("")){
						realAmount = Double.valueOf(returnRealAmount.getText().toString());
					}
					Double temp = 0.0;
					if(realAmount != productAmount + redeliveryFee){
					   temp = Double.valueOf(returnRealAmount.getText().toString()) + Double.valueOf(redeliveryFee);
					   // Rounds to two decimals by formatting and parsing again. Grouping is
					   // switched off so that a total of 1000 or more is formatted as "1000" and
					   // not "1,000", which Double.valueOf can parse back.
					   NumberFormat nf = NumberFormat.getNumberInstance();
					   nf.setGroupingUsed(false);
					   nf.setMaximumFractionDigits(2);
					   temp = Double.valueOf(nf.format(temp));
					   returnRealAmount.setText(temp.toString());
					}
					needRefund = true;
				}
			}
		});
		
		needRefundNo.setEnabled(false);
		needRefundNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(needRefundNo.getDrawable().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.chose_no).getConstantState()){
					needRefundNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
					needRefundYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
					Double productAmount = 0.0, realAmount = 0.0;
					Editable productAmountText = productReturnAmount.getText();
					if(!productAmountText.toString().equals("")){
					    productAmount = Double.valueOf(productAmountText.toString());
					}
					if(!returnRealAmount.getText().toString().equals("")){
						realAmount = Double.valueOf(returnRealAmount.getText().toString());
					}
					Double temp = 0.0;
					// The reverse of the "yes" radio: the fee is taken off unless the total
					// already equals the product amount. Example: total 58, product 50, fee 8
					// gives 50.0.
					if(realAmount.doubleValue() != productAmount.doubleValue()){
					   temp = Double.valueOf(returnRealAmount.getText().toString()) - Double.valueOf(redeliveryFee);
					   NumberFormat nf = NumberFormat.getNumberInstance();
					   nf.setGroupingUsed(false);
					   nf.setMaximumFractionDigits(2);
					   // Rounds to two decimals by formatting and then parsing again, with
					   // grouping off for the same reason as in the "yes" handler.
					   temp = Double.valueOf(nf.format(temp));
					   returnRealAmount.setText(temp.toString());
					}
					needRefund = false;
				}
			}
		});
		
		// Switches the picture between 400x500 and 160x160. It enlarges unless both sides already
		// match the large size, and either way it starts from a bitmap drawn from the current
		// drawable.
		grfUploadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams params = grfUploadImg.getLayoutParams();
				bmp = drawableToBitmap(grfUploadImg.getDrawable());
				if(params.height != 500 && params.width != 400){
				Bitmap enlarged = Bitmap.createScaledBitmap(bmp, 400, 500, false); 
				BitmapDrawable drawable = new  BitmapDrawable(enlarged); 
				
				params.height = 500;
				params.width = 400;
				grfUploadImg.setLayoutParams(params);
				grfUploadImg.setImageDrawable(drawable);
				}else{
					BitmapDrawable drawable = new  BitmapDrawable(bmp); 
					params.height = 160;
					params.width = 160;
					grfUploadImg.setLayoutParams(params);
					grfUploadImg.setImageDrawable(drawable);
				}
			}
		});
		
		// Enters edit mode. A new adapter is needed because getView reads each row's editable flag
		// only when a row is bound.
		realRefundAmountEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realRefundAmountEdit.setVisibility(View.INVISIBLE);
				realRefundAmountSave.setVisibility(View.VISIBLE);
				realRefundAmountCancel.setVisibility(View.VISIBLE);
				for (GrfDetailVoForApp detail : grfDetailVoList) {
					detail.setEditable(true);
				}
				GrfProductListAdapter adapter = new GrfProductListAdapter(grfDetailVoList, getApplicationContext());
				productInfoListView = (ListView) findViewById(R.id.grf_product_info_list);
				productInfoListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				productReturnAmount.setEnabled(true); 
				needRefundNo.setEnabled(true); 
				needRefundYes.setEnabled(true);
			}
		});
		
		//编辑商品金额  
		realRefundAmountSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                 //保存退货商品及金额和物流运费
				updateGrfFeeAndNum();
				realRefundAmountEdit.setVisibility(View.VISIBLE);
				realRefundAmountSave.setVisibility(View.INVISIBLE);
				realRefundAmountCancel.setVisibility(View.INVISIBLE);
				for (GrfDetailVoForApp detail : grfDetailVoList) {
					detail.setEditable(false);
				}
				GrfProductListAdapter adapter = new GrfProductListAdapter(grfDetailVoList, getApplicationContext());
				productInfoListView = (ListView) findViewById(R.id.grf_product_info_list);
				productInfoListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();				
				productReturnAmount.setEnabled(false);
				needRefundNo.setEnabled(false);
				needRefundYes.setEnabled(false);
			}
		});
		//取消  重置 所有控件
		realRefundAmountCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realRefundAmountEdit.setVisibility(View.VISIBLE);
				realRefundAmountSave.setVisibility(View.INVISIBLE);
				realRefundAmountCancel.setVisibility(View.INVISIBLE);
				receiveNumMap.clear();
				amountMap.clear();
				for (GrfDetailVoForApp detail : grfDetailVoList) {
					detail.setEditable(false);
				}
				GrfProductListAdapter adapter = new GrfProductListAdapter(grfDetailVoList, getApplicationContext());
				productInfoListView = (ListView) findViewById(R.id.grf_product_info_list);
				productInfoListView.setAdapter(adapter);	
				adapter.notifyDataSetChanged();
				productReturnAmount.setEnabled(false);
                needRefundNo.setEnabled(false);
				needRefundYes.setEnabled(false);
				productRealAmount.setText(wrapData(vo.getProductAmount()));
				returnRealAmount.setText(wrapData(vo.getOrderAmount()));
				productReturnAmount.setText(wrapData(Arith.sub(vo.getProductAmount(),vo.getProcedureFee())));
				productReturnAmount.setEnabled(false);
				deliveryAmount.setText(wrapData(vo.getDeliveryFee()));
				redeliveryFee = vo.getDeliveryFee();
				
				setRadioSelected();
			}
		});
		
		// The province list comes from the local database, while cities and counties load only
		// after a province or city is chosen.
		initProvinceSpinner();
	}
	//跳转聊天界面
	public void goChatActivity(){
		// Passes the displayed end-user id, which setData fills from the record, to the chat
		// helper. The chat screen opens only when the helper's callback supplies a contact.
		ContactBuyerUtil instance = ContactBuyerUtil.getInstance(getApplicationContext());
		instance.contactBuyer(this, endUserId.getText().toString(), new ContactBuyerUtil.CustomerCallback() {
			@Override
			public void handle(RecentContractsEntity user) {
				Intent intent = new Intent(GrfDetailActivity.this,ChatActivity.class);
				intent.putExtra("cusinfo", user);
				startActivity(intent);
				AppUtils.acitvityTransition(GrfDetailActivity.this, R.anim.slide_in_right, R.anim.slide_out_right);
			}
		});	
	}
	
	private void initListener() {
		// Only operateType 0 gets the watcher that limits the refund amount. setData calls this
		// once per loaded record.
		if(this.operateType == 0){
			productReturnAmount.addTextChangedListener(new ChangeFeeTextWatcherListener());
		}
	}
	
	private void initProgressDialog(){
		// The loading dialog is dismissed later by httpGetData's callback, not here.
		pd = DialogUtils.getSimpleLoading(this, "加载中,请稍候...");
		grfDetailLo.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// handleData runs on this plain thread, so the extras, the preferences and the data
		// request all start off the main thread.
		new Thread() {
			@Override
			public void run() 
			{
				handleData();
			}
		}.start();
	}	
	/**
	 * 换货完成
	 * @param view
	 */
	public void changeCompleted(View view){
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("merchantId", merchantId);
		paramMap.put("loginName", loginName);
		paramMap.put("grfId", grfId);
		String url = "https://merchant-portal.example/app/grf/doFinishChange";
		BaseTask c = new BaseTask(this, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				CommonBean common = (CommonBean) bean;
				if(bean != null){
					try {
					if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
						CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
					}else{
						JSONObject result = new JSONObject(common.getShttpResult());
						code = result.getString("code");
						if(code.equals("0")){
							showAlertDialog("退换货已完成!", true, "知道了");
						}else{
							codeMsg = result.getString("codeMsg");
							showAlertDialog(codeMsg, true, "确定");
						}
					}
					} catch (JSONException e) {
						 e.printStackTrace();
					}
				}
			}
		});
		c.execute();
	}
	/**
	 * 退货详情中保存卖家交易备注
	 */
	private void saveMerchantRemark(){
		// On success, the saved text becomes remark and the editor locks. On failure, the toast
		// shows while edit mode and the disabled confirm icon stay, until the edit icon is tapped
		// again.
		Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
		paramMap.put("merchantId", merchantId);
		paramMap.put("loginName", loginName);
		paramMap.put("grfId", grfId);
		paramMap.put("merchantRemark", grfRemarkEt.getText().toString());
		String url = "https://merchant-portal.example/app/grf/updateGrfRemark";
		BaseTask c = new BaseTask(this, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				CommonBean common = (CommonBean) bean;
				if(bean != null){
					try {
					if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
						CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
					}else{
						JSONObject result = new JSONObject(common.getShttpResult());
						code = result.getString("code");
						if(code.equals("0")){
							Toast.makeText(GrfDetailActivity.this, "更新备注成功!", Toast.LENGTH_LONG).show();
							grfDeleteRemark.setVisibility(View.INVISIBLE);
							grfConfirmRemark.setVisibility(View.INVISIBLE);
							grfEditRemark.setVisibility(View.VISIBLE);
							grfRemarkEt.setEnabled(false);
							remark = grfRemarkEt.getText().toString(); 
						}else{
							Toast.makeText(GrfDetailActivity.this, "更新备注失败!", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
						 e.printStackTrace();
					}
				}
			}
		});
		c.execute();
	}
	
	/**
	 * Sends the edited product amount, fee and per-row quantities. Each row's quantity is the
	 * realReturnNum that getView or the quantity watcher set last.
	 */
	private void updateGrfFeeAndNum(){
		Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
		paramMap.put("merchantId", merchantId);
		paramMap.put("loginName", loginName);
		paramMap.put("grfId", grfId);
		// An empty amount field makes Double.valueOf throw NumberFormatException here, before any
		// request is built.
		paramMap.put("productAmount", Double.valueOf(productReturnAmount.getText().toString()));
		// The fee is sent as 0 unless the "yes" radio set needRefund. productAmount is the product
		// amount alone, as auditPass sends it, so the fee is not counted twice.
		paramMap.put("deliveryFee", needRefund ? Double.valueOf(deliveryAmount.getText().toString()).doubleValue() : 0d);
		JSONArray json = new JSONArray();
		JSONObject obj = null;
		// One JSON object per row. A JSONException drops only that row, because the empty catch
		// lets the loop continue.
		for (GrfDetailVoForApp detail : grfDetailVoList) {
			obj  = new JSONObject();
			try {
				obj.put("grfDetailId", detail.getId());
				obj.put("soItemId", detail.getSoItemId());
				obj.put("productId", detail.getProductId());
				obj.put("reOrChNum", detail.getRealReturnNum());
				json.put(obj);
			} catch (JSONException e) {
		}
		}
		paramMap.put("grfUpdateFee", json.toString());
		String url = "https://merchant-portal.example/app/grf/updateGrfFee";
		BaseTask c = new BaseTask(this, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				CommonBean common = (CommonBean) bean;
				if(bean != null){
					try {
					if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
						CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
					}else{
						JSONObject result = new JSONObject(common.getShttpResult());
						code = result.getString("code");
						if(code.equals("0")){
							showAlertDialog("修改退货数量以及费用成功!", false, "确定");
						}else{
							codeMsg = result.getString("codeMsg");
							showAlertDialog("修改失败:" + codeMsg, false, "确定");
							// Clicking cancel restores every amount and quantity from vo when the
							// server rejects the change.
							realRefundAmountCancel.performClick();
						}
					}
					} catch (JSONException e) {
						 e.printStackTrace();
					}
				}
			}
		});
		c.execute();
	}
	/**
	 * 审核通过
	 * @param view
	 */
	public void grfAuditPass(View view){
		// Validation and the request both happen in showBusinessDialog and the dialog it opens.
		showBusinessDialog(R.id.grf_audit_pass);
	}
	/**
	 * 审核拒绝
	 * @param view
	 */
	public void grfAuditNo(View view){
		// Rejection, refund refusal and exchange refusal all use the same reason dialog and end in
		// auditNo.
		showBusinessDialog(R.id.grf_audit_no);
	}
	
	/**
	 * 点击"同意退款"按钮调用，弹出确认退款对话框
	 * @param view
	 */
	public void confirmRefundPass(View view) {
		showBusinessDialog(R.id.confirm_refund_pass);
		StatService.onEvent(context, "ToolsDealCenterAreaClick", "退换货详情-确认退款");

	}
	/**
	 * 点击“拒绝退款”按钮调用，弹出填写拒绝原因的对话框
	 * @param view
	 */
	public void confirmRefundNo(View view) {
		showBusinessDialog(R.id.confirm_refund_no);
		StatService.onEvent(context, "ToolsDealCenterAreaClick", "退换货详情-拒绝", 1);

	}
	
	public void confirmChangePass(View view) {
	//待确认换货
		showBusinessDialog(R.id.confirm_change_pass);
	}

	
	/**
	 * Last record returned by httpGetData. The cancel handler reads it again to restore the
	 * amounts.
	 */
	GrfDzdResultVoForApp vo;
	private void handleData() {
		//获取数据
		Bundle bundle=getIntent().getExtras();
		// grfId must be set before httpGetData, which sends it, and before the copy listener
		// below, which copies it.
		grfId = bundle.getLong("grfId");
		remindStr = bundle.getString("remindStr");
		spu = new SharePreferenceUtil(getApplicationContext(),"userinfo");
		merchantId = spu.getMerchantId();
		loginName = spu.getLoginName();
		httpGetData();
		// Copies the numeric grfId, not the grfCode text shown in the header.
		grfDetailCodeCopy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			        cmb.setText(grfId.toString());
			        Toast.makeText(getApplicationContext(), "退换货编码已复制到剪切板", Toast.LENGTH_SHORT).show();
					StatService.onEvent(context, "ToolsDealCenterAreaClick", "退换货详情-复制退换货单号", 1);

			}
		});
		
		grfDetailOrderCodeCopy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			        cmb.setText(orderCodeView.getText());
			        Toast.makeText(getApplicationContext(), "订单号已复制到剪切板", Toast.LENGTH_SHORT).show();
			}
		});
	}
	//根据退换货状态设置控件显示
	private void setVisibility(){
		// Status rules compare exact label text. A status not listed below keeps whatever
		// visibility the layout and earlier calls left.
		grfStatusStr = grfStatusText.getText().toString();
		if(isMissingProduct == 1){
			noNeedSendMessageLo.setVisibility(View.VISIBLE);
			grfSendBackLo.setVisibility(View.GONE);
			grfReceiverInfoLo.setVisibility(View.GONE);
		}else{
			noNeedSendMessageLo.setVisibility(View.GONE);
			grfSendBackLo.setVisibility(View.GONE);
			grfReceiverInfoLo.setVisibility(View.VISIBLE);
		}
		// During pending review the amount field and the fee radios are enabled directly and the
		// edit icon is hidden, so the merchant edits without entering edit mode.
		if(grfStatusStr.equals("待审核")){
			if(isMissingProduct == 1){
				missingProductMsgLo.setVisibility(View.VISIBLE);
			}
			confirmChangeNoLo.setVisibility(View.GONE);
			confirmChangePassLo.setVisibility(View.GONE);
			confirmRefundPassLo.setVisibility(View.GONE);
			confirmRefundNoLo.setVisibility(View.GONE);
			changeCompletedLo.setVisibility(View.GONE);	
			grfSendBackLo.setVisibility(View.VISIBLE);
			deliveryAgainLo.setVisibility(View.GONE);
			realRefundAmountEdit.setVisibility(View.GONE);
			productReturnAmount.setEnabled(true);
			needRefundYes.setEnabled(true);
			needRefundNo.setEnabled(true); 
		}else if(grfStatusStr.equals("待顾客寄回")){
			auditPassLo.setVisibility(View.GONE);
			auditNoLo.setVisibility(View.GONE);
			changeCompletedLo.setVisibility(View.GONE);	
			setBackMsgEditable(false);
			if(operateType == 0){
				deliveryAgainLo.setVisibility(View.GONE);
				confirmChangePassLo.setVisibility(View.GONE);
				confirmChangeNoLo.setVisibility(View.GONE);	
			}else if(operateType == 1){
				deliveryAgainLo.setVisibility(View.VISIBLE);
				confirmRefundPassLo.setVisibility(View.GONE);
				confirmRefundNoLo.setVisibility(View.GONE);	
			}
		}else if(grfStatusStr.equals("待顾客完成换货")){
			auditPassLo.setVisibility(View.GONE);
			auditNoLo.setVisibility(View.GONE);
			confirmRefundPassLo.setVisibility(View.GONE);
			confirmRefundNoLo.setVisibility(View.GONE);
			confirmChangePassLo.setVisibility(View.GONE);
			confirmChangeNoLo.setVisibility(View.GONE);
			deliveryAgainLo.setVisibility(View.VISIBLE);
			setBackMsgEditable(false);
			setDeliveryEditable(false);
		}else if(grfStatusStr.equals("待确认换货")){
			auditPassLo.setVisibility(View.GONE);
			auditNoLo.setVisibility(View.GONE);
			confirmRefundPassLo.setVisibility(View.GONE);
			confirmRefundNoLo.setVisibility(View.GONE);
			confirmChangeNoLo.setVisibility(View.GONE);	
			changeCompletedLo.setVisibility(View.GONE);	
			deliveryAgainLo.setVisibility(View.VISIBLE);
			setBackMsgEditable(false);
			setDeliveryEditable(true);
		}else if(grfStatusStr.equals("待确认退款")){
			auditPassLo.setVisibility(View.GONE);
			auditNoLo.setVisibility(View.GONE);
			confirmChangePassLo.setVisibility(View.GONE);	
			confirmChangeNoLo.setVisibility(View.GONE);	
			confirmRefundNoLo.setVisibility(View.GONE);	
			changeCompletedLo.setVisibility(View.GONE);	
			deliveryAgainLo.setVisibility(View.GONE);
			setBackMsgEditable(false);
		}else if(grfStatusStr.equals("已拒绝") || grfStatusStr.equals("已撤销") || grfStatusStr.equals("已关闭") || grfStatusStr.equals("退款完成")){
			grfRealPaidLo.setVisibility(View.GONE);
			auditPassLo.setVisibility(View.GONE);
			auditNoLo.setVisibility(View.GONE);
			confirmRefundPassLo.setVisibility(View.GONE);
			confirmRefundNoLo.setVisibility(View.GONE);
			confirmChangePassLo.setVisibility(View.GONE);
			confirmChangeNoLo.setVisibility(View.GONE);	
			changeCompletedLo.setVisibility(View.GONE);	
			deliveryAgainLo.setVisibility(View.GONE);
			needRefundYes.setEnabled(false);
			realRefundAmountEdit.setVisibility(View.GONE);
			setBackMsgEditable(false);
			setDeliveryEditable(false);
		}else if(grfStatusStr.equals("换货完成")){
			auditPassLo.setVisibility(View.GONE);
			auditNoLo.setVisibility(View.GONE);
			confirmRefundPassLo.setVisibility(View.GONE);
			confirmRefundNoLo.setVisibility(View.GONE);
			confirmChangePassLo.setVisibility(View.GONE);
			confirmChangeNoLo.setVisibility(View.GONE);	
			changeCompletedLo.setVisibility(View.GONE);	
			needRefundYes.setEnabled(false);
			realRefundAmountEdit.setVisibility(View.GONE);
			deliveryAgainLo.setVisibility(View.GONE);
			setBackMsgEditable(false);
			setDeliveryEditable(false);
		}
		// Save and cancel only appear after the edit icon is tapped, whatever the status.
		realRefundAmountSave.setVisibility(View.GONE);
		realRefundAmountCancel.setVisibility(View.GONE);
		if(!StringUtils.isEmpty(remindStr)){
			grfTimeCountDownLo.setVisibility(View.VISIBLE);
			grfTimeCountDown.setText(remindStr);
		}
			
	}
	//获取退货详情的数据 
	private void httpGetData() {
		// Loads the record. A null result dismisses the loading dialog and closes the screen after
		// the alert. The EXCEPTION code goes to the access-check handler without dismissing it.
		// Any other result is passed to setData before the dialog is dismissed and the layout is
		// shown.
		Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
		paramMap.put("merchantId", merchantId);
		paramMap.put("grfId", grfId);
		BaseTask c = new BaseTask(this, "https://merchant-portal.example/app/grf/showGrfDetail", paramMap, new GrfDetailParse(),
				new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				vo = (GrfDzdResultVoForApp)bean;
				if(vo == null){
					pd.dismiss();
					showAlertDialog("哎呦,网络不太给力,请检查后重试!", true, "确定");
				}else{
					if(vo.getCode() == BulterResponseCode.EXCEPTION.code()){
						CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
						
					}else{
					    setData(vo);
					    pd.dismiss();
					    grfDetailLo.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		c.execute();
	}
	/**
	 * The order of calls matters. operateType, payServiceType and isMissingProduct are copied
	 * before initListener, setVisibility and setStatusImg read them, and setVisibility sets
	 * grfStatusStr before setRadioSelected reads it.
	 */
	public void setData(GrfDzdResultVoForApp vo) {
		grfCodeText.setText(wrapData(vo.getGrfCode()));
		grfStatusText.setText(wrapData(vo.getGrfStatusStr()));
		// The record supplies a color resource id, which is resolved here.
		grfStatusText.setTextColor(getResources().getColor(vo.getColor()));
		orderCodeView.setText(wrapData(vo.getSoCode()));
		endUserName.setText(wrapData(vo.getEndUserName()));
		endUserId.setText(wrapData(vo.getEndUserId()));
		
		if(vo.getOrderCreateTime() != null){
			orderCreateTime.setText(DateUtils.getDateByTime(vo.getOrderCreateTime(), "yyyy-MM-dd HH:mm"));
		}
		if(vo.getApplyDate() != null){
			applyGrfTime.setText(DateUtils.getDateByTime(vo.getApplyDate(), "yyyy-MM-dd HH:mm"));
		}
		
		deliveryFee.setText(wrapData(vo.getDeliveryFee()).toString());
		grfRealAmount.setText(wrapData(vo.getProductAmount()));
		
		receiverName.setText(wrapData(vo.getReceiverName()));
		receiverPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		receiverPhone.setText(wrapData(vo.getReceiverPhone()));
		
		final Activity activity = this;
		receiverPhone.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				makePhoneCall(activity,receiverPhone.getText().toString());
				StatService.onEvent(context, "ToolsDealCenterAreaClick", "退换货详情-拨打电话", 1);
			}
		});
		
		receiverAddress.setText(wrapData(vo.getGoodReceiverProvince()) + wrapData(vo.getReceiverCity())
				+ wrapData(vo.getReceiverCounty()) + wrapData(vo.getReceiverAddress()));
		backReceiverName.setText(wrapData(vo.getContactName()));
		grfContactPhone.setText(wrapData(vo.getContactPhone()));
		//已提交退货申请  显示
		if(!grfStatusText.getText().toString().equals("待审核")){
			sendBackAddressLo.setVisibility(View.GONE);
			backAddressText.setVisibility(View.VISIBLE);
			sendBackDetailAddress.setText(vo.getSendBackAddress());
		}else{
			sendBackAddressLo.setVisibility(View.VISIBLE);
			backAddressText.setVisibility(View.GONE);
			// Prefills the address from the record. Cities come from the local database by
			// province id, and counties come from the server by city id.
			AreaFaceModelForApp area = vo.getAreaFaceMode();
			chooseProvince.setText(area.getProvinceName());
			if(area.getProvinceId() != null){
				initCitySpinner(area.getProvinceId());
			}
			chooseCity.setText(area.getCityName());
			if(area.getCityId() != null){
				initCountySpinner(area.getCityId());
			}
			chooseDistrict.setText(area.getCountyName());
			sendBackDetailAddress.setText(area.getAreaName());
		}
		grfApplyReason.setText(wrapData(vo.getReasonMsg()));
		grfProblemDesc.setText(wrapData(vo.getApplyRemark()));
		
		if(vo.getPicUrls() != null && vo.getPicUrls().size() > 0)
		{
			String picUrl = vo.getPicUrls().get(0);
			if(!StringUtils.isEmpty(picUrl)){
				//加载180x180的缩略图
				int index = picUrl.lastIndexOf("."); 
				String url = picUrl.substring(0, index) + "_180x180" + "." + picUrl.substring(index + 1, picUrl.length());
				
				// The holder looks up the upload image view, and the loader's callback writes the
				// bitmap into it.
				UploadImageHolder holder = new UploadImageHolder();
				mImageCasheLoader.loadBitmap(url, true, holder, 0);
				grfUploadImg.setVisibility(View.VISIBLE);
				noUploadImg.setVisibility(View.GONE);
			}
			
		}
		
		// The product refund amount starts as the product amount less the procedure fee, computed
		// with Arith.sub.
		productReturnAmount.setText(wrapData(Arith.sub(vo.getProductAmount(),vo.getProcedureFee())));
		productReturnAmount.setEnabled(false);
		deliveryAmount.setText(wrapData(vo.getDeliveryFee()));
		redeliveryFee = vo.getDeliveryFee();
		productRealAmount.setText(wrapData(vo.getProductAmount()));
		returnRealAmount.setText(wrapData(vo.getOrderAmount()));
		//设置备注
		remark = wrapData(vo.getMerchantRemark());
		grfRemarkEt.setText(remark);
		//已填写发货物流时 显示快递公司和快递单号
		if(!StringUtils.isEmpty(vo.getShipExpressName()) && !StringUtils.isEmpty(vo.getShipExpressNbr())){
			selectExpress.setText(wrapData(vo.getShipExpressName()));
			deliveryExpressNbr.setText(wrapData(vo.getShipExpressNbr()));
		}else{ //显示下拉列表
			getDeliveryCmpData();
		}
		grfDetailVoList = vo.getGrfDetailVoList();
		soItemRpcVoList = vo.getSoItemRpcVoList();
		// The adapter fills amountMap and receiveNumMap as rows are bound.
		GrfProductListAdapter adapter = new GrfProductListAdapter(grfDetailVoList,this);
		productInfoListView = (ListView) findViewById(R.id.grf_product_info_list);
		productInfoListView.setAdapter(adapter);
		productInfoListView.setDivider(null);
		productInfoListView.setBackgroundColor(Color.WHITE);
		productInfoListView.setDividerHeight(0);
		productInfoListView.setSelector(new ColorDrawable(0));
		// Calls getView for every row to measure it, while setVisibility, which sets grfStatusStr,
		// runs only further down.
		setListViewHeightBasedOnChildren(productInfoListView);
		
		operateType = vo.getOperateType();
		payServiceType = vo.getPayServiceType();
		isMissingProduct = vo.getIsMissingProduct();
		//已提交退货申请  设置寄回物流
		if(!StringUtils.isEmpty(vo.getExpressName()) && !StringUtils.isEmpty(vo.getExpressNbr())) {
			clientSendBackMsgLo.setVisibility(View.VISIBLE);
			grfExpressCmp.setText(wrapData(vo.getExpressName()));
			grfExpressNbr.setText(wrapData(vo.getExpressNbr()));
		}
		//监听退款金额输入
		initListener();
		//处理状态
		setVisibility();
		//设置icon
		setStatusImg();
		//设置单选按钮状态
		setRadioSelected();
		
		//设置focus到scrollview的第一位
		setFocus();
	}
	private void setFocus() {
		// Scrolls back to the top after filling, since the list height set above can move the
		// scroll position.
		scrollView.smoothScrollTo(0, 0);
	}
	private void setStatusImg(){
		// operateType 0 shows the tag03 badge. operateType 1 shows tag02 and hides both money
		// sections.
		if(operateType == 0){
			Bitmap status = BitmapFactory.decodeResource(getResources(), R.drawable.tag03);
			BitmapDrawable drawable = new  BitmapDrawable(status); 
			statusImg.setImageDrawable(drawable);
		}else if(operateType == 1){
			Bitmap status = BitmapFactory.decodeResource(getResources(), R.drawable.tag02);
			BitmapDrawable drawable = new  BitmapDrawable(status); 
			statusImg.setImageDrawable(drawable);
			returnMoneyLo.setVisibility(View.GONE);
			grfRealPaidLo.setVisibility(View.GONE);

		}
	}
	
	private void setRadioSelected(){
		// Unboxes redeliveryFee. With no fee, both radios are locked on "no" and needRefund is
		// false.
		if(redeliveryFee == 0){
			needRefundNo.setEnabled(false);
		    needRefundYes.setEnabled(false);
			needRefundNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
		    needRefundYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
			needRefund = false;
		}else{
			// Pending review always starts on "no". Later statuses work out the choice from the
			// amounts already on record.
			if(grfStatusStr.equals("待审核")){
				needRefundNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
				needRefundYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
				needRefund = false;
			}else{
				Double productAmount = 0.0, realAmount = 0.0;
				Editable productAmountText = productReturnAmount.getText();
				if(!productAmountText.toString().equals("")){
				    productAmount = Double.valueOf(productAmountText.toString());
				}
				if(!returnRealAmount.getText().toString().equals("")){
					realAmount = Double.valueOf(returnRealAmount.getText().toString());
				}
				// The "yes" radio is chosen only when the refund total already equals the product
				// amount plus the fee, e.g. 50.0 + 8.0 == 58.0. Both sides are compared in whole
				// cents, so a sum such as 1.12 + 10.0 (11.120000000000001) still matches 11.12.
				if(Math.round(realAmount * 100) == Math.round((productAmount + redeliveryFee) * 100)){
				    needRefundYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
				    needRefundNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
				    needRefund = true;
				}else{
					needRefundNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
				    needRefundYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
				    needRefund = false;
				}
			}
		}
	}

	
	/**
	 * Turns the return-contact inputs and the three address spinners on or off together.
	 */
	private void setBackMsgEditable(boolean flag) {
		backReceiverName.setEnabled(flag);
		grfContactPhone.setEnabled(flag);
		sendBackDetailAddress.setEnabled(flag);
		chooseProvince.setEnabled(flag);
		chooseCity.setEnabled(flag);
		chooseDistrict.setEnabled(flag);
		sendBackDetailAddress.setEnabled(flag);
	}
	
	/**
	 * When locking, also removes the courier spinner's compound drawables.
	 */
	private void setDeliveryEditable(boolean flag){
	   selectExpress.setEnabled(flag);
	   deliveryExpressNbr.setEnabled(flag);
	   queryUrl.setEnabled(flag);
	   if(!flag){
		   selectExpress.setCompoundDrawables(null, null, null, null);
	   }
	}
	
	/**
	 * Only audit approval and exchange confirmation are checked before a dialog opens; a failed
	 * check shows a toast and opens nothing.
	 */
	private void showBusinessDialog(final int operatorId) {
		if(operatorId == R.id.grf_audit_pass || operatorId == R.id.confirm_change_pass){
			if(!checkParameters(operatorId, isNeedReturn)){
				return;
			}	
		}
		
		// show() comes before the window's content view is set, so the custom layout replaces the
		// dialog's default content.
		myDialog = new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!isFinishing()){
	          myDialog.show();
		}
		TextView positiveButton = null, negativeButton = null;
		View.OnClickListener listener = null;
		if (operatorId == R.id.grf_audit_pass) {  //审核通过 售后审核
			myDialog.getWindow().setContentView(R.layout.dialog_approve_editable_layout);
			myDialog.getWindow().setGravity(Gravity.CENTER);
			positiveButton = (TextView) myDialog.getWindow().findViewById(R.id.approve_positiveButton);
			negativeButton = (TextView) myDialog.getWindow().findViewById(R.id.approve_negativeButton);
			// msg now points at this dialog's text box, and auditPass later sends its text as
			// failureRemark.
			msg = (TextView) myDialog.getWindow().findViewById(R.id.grf_approve_message);//该textView为售后审核文本框
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Approval needs a non-empty opinion. Without one, the dialog stays open and
					// asks for one.
					if(!StringUtils.isEmpty(msg.getText().toString())){
						myDialog.dismiss();
						auditPass();
						
					}else{
						Toast.makeText(getApplicationContext(), "请输入审核通过意见!", Toast.LENGTH_SHORT).show();
						msg.setFocusable(true);
					}
				}
			};
		} else if (operatorId == R.id.grf_audit_no || operatorId == R.id.confirm_refund_no || operatorId == R.id.confirm_change_no) {
			myDialog.getWindow().setContentView(R.layout.dialog_refuse_editable_layout_);
			myDialog.getWindow().setGravity(Gravity.CENTER);
			positiveButton = (TextView) myDialog.getWindow().findViewById(R.id.audit_refuse_positiveButton);
			negativeButton = (TextView) myDialog.getWindow().findViewById(R.id.audit_refuse_negativeButton);
			// Reason box shared by all three refusal kinds; auditNo sends its text.
			msg = (TextView) myDialog.getWindow().findViewById(R.id.grf_refuse_message);//该textView为拒绝的原因的文本框
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!StringUtils.isEmpty(msg.getText().toString())){
						myDialog.dismiss();
						//拒退货申请
						auditNo();
					}else{
						Toast.makeText(getApplicationContext(), "请输入拒绝原因!", Toast.LENGTH_SHORT).show();
						msg.setFocusable(true);
					}
				}
			};
		} else if(operatorId == R.id.confirm_refund_pass) {//确认退款弹出框
			myDialog.getWindow().setContentView(R.layout.dialog_confirm_refund_layout);
			myDialog.getWindow().setGravity(Gravity.CENTER);
			positiveButton = (TextView) myDialog.getWindow().findViewById(R.id.refuse_positiveButton);
			negativeButton = (TextView) myDialog.getWindow().findViewById(R.id.refuse_negativeButton);
			TextView confirmMoneyAmount = (TextView)  myDialog.getWindow().findViewById(R.id.confirm_refund_amount);
			// Shows the current refund total that confirmRtnMoney will finalize.
			confirmMoneyAmount.setText(returnRealAmount.getText());
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
						//确认退款
						confirmRtnMoney();
				}
			};
		} else if(operatorId == R.id.confirm_change_pass){ //确认换货弹出框
			myDialog.getWindow().setContentView(R.layout.dialog_confirm_change_layout);
			myDialog.getWindow().setGravity(Gravity.CENTER);
			positiveButton = (TextView) myDialog.getWindow().findViewById(R.id.confirm_change_positiveButton);
			negativeButton = (TextView) myDialog.getWindow().findViewById(R.id.confirm_change_negativeButton);
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						myDialog.dismiss();
						//换货发货
						confirmChange();
				}
			};
		}
		
		// Both buttons were found in whichever layout the branch above inflated.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		
		positiveButton.setOnClickListener(listener);
		
	}
	//换货发货
	private void confirmChange(){
		// Sends the courier and tracking number typed in the redelivery section, together with the
		// order code and pay type.
		Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
		paraMap.put("merchantId", merchantId);
		paraMap.put("loginName", loginName);
		paraMap.put("grfId", grfId);
		paraMap.put("shipExpressName", selectExpress.getText().toString());
		paraMap.put("shipExpressNbr", deliveryExpressNbr.getText().toString());
		paraMap.put("operateType", operateType);
		paraMap.put("orderCode", orderCodeView.getText().toString());
		paraMap.put("payServiceType", payServiceType);
		paraMap.put("shipExpressName", selectExpress.getText().toString());
		paraMap.put("shipExpressNbr", deliveryExpressNbr.getText().toString());
		String url = "https://merchant-portal.example/app/grf/grfShip";
		BaseTask c = new BaseTask(GrfDetailActivity.this, url, paraMap,
				new ChatParse(), new BaseTask.ResultCallBack() {
					@Override
					public void ComTaskResult(Object bean) {
						CommonBean common = (CommonBean) bean;
						if(bean != null){
							try {
							if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
								CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
							}else{
								JSONObject result = new JSONObject(common.getShttpResult());
								code = result.getString("code");
								if(code.equals("0")){
									showAlertDialog("确认换货成功!", true, "确定");
								}else{
									codeMsg = result.getString("codeMsg");
									showAlertDialog(codeMsg, true, "确定");
								}
							}
							} catch (JSONException e) {
								 e.printStackTrace();
							}
						}
					}
				});
		c.execute();
	}
	//通过审核
	private void auditPass(){
		Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
		// Adds every per-row quantity into the receiveNum field, starting from 0 on each attempt.
		receiveNum = 0L;
		Iterator<Entry<Integer, Long>> iterator = receiveNumMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Long> entry = (Entry<Integer, Long>) iterator.next();
			receiveNum = receiveNum + entry.getValue();
		}
		// The address is the province, city and district spinner texts plus the detail text joined
		// with no separator, such as the four parts written one after another.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(chooseProvince.getText().toString());
		sBuffer.append(chooseCity.getText().toString());
		sBuffer.append(chooseDistrict.getText().toString());
		sBuffer.append(sendBackDetailAddress.getText().toString());
		paraMap.put("merchantId", merchantId);
		paraMap.put("loginName", loginName);
		paraMap.put("grfId", grfId);
		paraMap.put("receiveNum",receiveNum);
		paraMap.put("contactName", backReceiverName.getText());
		paraMap.put("contactPhone", grfContactPhone.getText());
		paraMap.put("productAmount", productReturnAmount.getText().toString());
		// Reads the deliveryFee label filled from the record in setData, not the editable
		// deliveryAmount field.
		paraMap.put("deliveryFee", needRefund ? deliveryFee.getText().toString() : "0");
		paraMap.put("sendBackAddress", sBuffer.toString()); 
		paraMap.put("failureRemark", msg.getText().toString());
		paraMap.put("operateType", operateType);
		
		paraMap.put("isNeedReturn", isNeedReturn);
		paraMap.put("payServiceType", payServiceType);
		paraMap.put("orderCode", orderCodeView.getText().toString());
		
		JSONObject obj = null;
		// Shipping fields are added only for operateType 1, and only after a courier has been
		// picked from the spinner, which is what sets supplierIdView.
		if(operateType == 1 && supplierIdView != null && !StringUtils.isEmpty(supplierIdView.getText().toString())){
			paraMap.put("shipExpressName", selectExpress.getText().toString());
			paraMap.put("shipExpressNbr", deliveryExpressNbr.getText().toString());
		}
		
		JSONArray json = new JSONArray();
		// Each row's grfDetailId, soItemId, productId and realReturnNum goes into approveDetails.
		// A row whose put throws is skipped.
		for (GrfDetailVoForApp detail : grfDetailVoList) {
			obj  = new JSONObject();
			try {
				obj.put("grfDetailId", detail.getId());
				obj.put("soItemId", detail.getSoItemId());
				obj.put("productId", detail.getProductId());
				obj.put("reOrChNum", detail.getRealReturnNum());
				json.put(obj);
			} catch (JSONException e) {
		}
		}
		paraMap.put("approveDetails", json.toString());
		String url = "https://merchant-portal.example/app/grf/approveAduit";
		BaseTask c = new BaseTask(GrfDetailActivity.this, url, paraMap,
				new ChatParse(), new BaseTask.ResultCallBack() {
					@Override
					public void ComTaskResult(Object bean) {
						CommonBean common = (CommonBean) bean;
						if(bean != null){
							try {
							if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
								CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
							}else{
								// An empty reply body counts as a failed audit and closes the
								// screen after the alert.
								if(StringUtils.isEmpty(common.getShttpResult())){
									showAlertDialog("退换货审核失败!", true, "确定");
								}else{
									JSONObject result = new JSONObject(common.getShttpResult());
									code = result.getString("code");
									if(code.equals("0")){
										showAlertDialog("退换货审核通过!", true, "确定");
									}else{
										codeMsg = result.getString("codeMsg");
										showAlertDialog(codeMsg, true, "确定");
									}
								}
							}
							} catch (JSONException e) {
								 e.printStackTrace();
							}
						}
					}
				});
		c.execute();
	}
	//审核拒绝
	private void auditNo(){
		// Sends the reason typed in the refuse dialog as merchantRemark.
		Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
		paraMap.put("merchantId", merchantId);
		paraMap.put("loginName", loginName);
		paraMap.put("grfId", grfId);
		paraMap.put("merchantRemark", msg.getText());
		String url = "https://merchant-portal.example/app/grf/rejectGrf";
		BaseTask c = new BaseTask(GrfDetailActivity.this, url, paraMap,
				new ChatParse(), new BaseTask.ResultCallBack() {
					@Override
					public void ComTaskResult(Object bean) {
						CommonBean common = (CommonBean) bean;
						if(bean != null){
							try {
							if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
								CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
							}else{
								if(StringUtils.isEmpty(common.getShttpResult())){
									showAlertDialog("拒绝退换货失败!", true, "确定");
								}else{
									JSONObject result = new JSONObject(common.getShttpResult());
									code = result.getString("code");
									if(code.equals("0")){
										showAlertDialog("拒绝退换货成功!", true, "确定");
									}else{
										codeMsg = result.getString("codeMsg");
										showAlertDialog(codeMsg, true, "确定");
									}
								}
							}
							} catch (JSONException e) {
								 e.printStackTrace();
							}
						}
					}
				});
		c.execute();
	}
	//确认退款
	private void confirmRtnMoney(){
		// Only identifiers, the order code and the pay type are sent; the server works out the
		// amount.
		Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
		paraMap.put("merchantId", merchantId);
		paraMap.put("loginName", loginName);
		paraMap.put("grfId", grfId);
		paraMap.put("orderCode", orderCodeView.getText().toString());
		paraMap.put("payServiceType", payServiceType);
		String url = "https://merchant-portal.example/app/grf/confirmRtnMoney";
		BaseTask c = new BaseTask(GrfDetailActivity.this, url, paraMap,
				new ChatParse(), new BaseTask.ResultCallBack() {
					@Override
					public void ComTaskResult(Object bean) {
						CommonBean common = (CommonBean) bean;
						if(bean != null){
							try {
							if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
								CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
							}else{
								JSONObject result = new JSONObject(common.getShttpResult());
								code = result.getString("code");
								if(code.equals("0")){
									showAlertDialog("确认退款成功!", true, "确定");
								}else{
									codeMsg = result.getString("codeMsg");
									showAlertDialog(codeMsg, true, "确定");
								}
							}
							} catch (JSONException e) {
								 e.printStackTrace();
							}
						}
					}
				});
		c.execute();
	}

	private void getDeliveryCmpData() {
		// Fetches the merchant's couriers. A JSONException from setDeliveryData is printed and
		// leaves the spinner as it was.
		Map<Object, Object> paraMap = new ArrayMap<Object, Object>();
		paraMap.put("merchantId",merchantId);
		String url = "https://merchant-portal.example/app/order/findDelivery";
		BaseTask c = new BaseTask(GrfDetailActivity.this, url, paraMap,
				new ChatParse(), new BaseTask.ResultCallBack() {
					@Override
					public void ComTaskResult(Object bean) {
						CommonBean common = (CommonBean) bean;
						if(bean != null){
							try {
								if(common.getCode() == BulterResponseCode.EXCEPTION.code()){
									CommonUtils.handleAccessCheckFaild(GrfDetailActivity.this);
								}else{
									setDeliveryData(common.getShttpResult());
								}
							} catch (JSONException e) {
								 e.printStackTrace();
							}
						}
					}
				});
		c.execute();
	}
	/**
	 * 给快递公司下拉列表赋值
	 * @param result
	 * @throws JSONException
	 */
	private void setDeliveryData(String result) throws JSONException{
		// Expects a "result" array; each element is parsed into an InshopDeliveryCompanyVo and
		// appended before the spinner gets a new adapter.
		JSONObject json = new JSONObject(result);
		JSONArray arrays = (JSONArray) json.get("result");
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject jobject = arrays.getJSONObject(i);
			deliveryCmpList.add(JSON.parseObject(jobject.toString(), InshopDeliveryCompanyVo.class));
		}
		DeliveryCmpListAdapter adapter = new DeliveryCmpListAdapter(deliveryCmpList, this);
		selectExpress.setAdapter(adapter); 
	}

	private void showAlertDialog(String content,final Boolean flag,String confirm){
		// Replaces the myDialog reference. A true flag sets the application's grf refresh flag and
		// then finishes this screen when the button is tapped.
		myDialog = new AlertDialog.Builder(this).create();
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
				if(flag){
					MyApplication.getInstance().setGrfRefresh(true);
					finish();
				}
			}
		});
	}
	/**
	 * 设置listview高度
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++){     
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();     
			params.height = totalHeight+(15)+(listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
	    }
	}
	
	//单独加载省份下拉
	public void initProvinceSpinner() {
		try {
			if(db.count(Selector.from(Province.class)) == 0){
				//省份信息初始化失败
				Toast.makeText(getApplicationContext(), "省份信息初始化失败，请重启应用", Toast.LENGTH_SHORT).show();
				return;
			}
			//运用xutils框架执行语句
			List<Province> list = db.findAll(Province.class);
			List<SendBackAddress> addressList = new ArrayList<SendBackAddress>();
			for (Province province : list) {
				SendBackAddress address = new SendBackAddress();
				//排除名称中含“站”的省份
				if(province.getProvinceCname().contains("站")){
					continue;
				}
				address.setId(province.getId());
				address.setName(province.getProvinceCname());
				address.setParentId(null);
				addressList.add(address);
			}
			SendBackAddressAdapter myAdapter = new SendBackAddressAdapter(addressList, this);
			chooseProvince.setAdapter(myAdapter);
			// Picking a province empties the city and district lists before loading that
			// province's cities, so an old county cannot stay paired with a new province.
			chooseProvince.setOnItemSeletedListener(new AddressCustomSpinner.OnItemSeletedListener2() {
				@Override
				public void onItemSeleted(AdapterView<?> parent, View view,
						int position, long id) {
					List<SendBackAddress> emptyList = new ArrayList<SendBackAddress>(); 
					chooseCity.setAdapter(new SendBackAddressAdapter(emptyList, getApplicationContext()));
					chooseDistrict.setAdapter(new SendBackAddressAdapter(emptyList, getApplicationContext()));
					Long provinceId = ((SendBackAddress)parent.getItemAtPosition(position)).getId();
					//加载城市下拉信息
					initCitySpinner(provinceId);
				}
			});
		} catch (DbException e1) {
		}
	}

	/**
	 * Cities are filtered by provinceId from the local table, and any exception leaves the city
	 * spinner unchanged.
	 */
	public void initCitySpinner(Long provinceId) {
		try {
			if(db.count(Selector.from(City.class)) == 0){
				//城市信息初始化失败
				Toast.makeText(getApplicationContext(), "城市信息初始化失败，请重启应用", Toast.LENGTH_SHORT).show();
				return;
			}
			List<City> list = db.findAll(Selector.from(City.class).where("provinceId", "=", provinceId));
			List<SendBackAddress> addressList = new ArrayList<SendBackAddress>();
			for (City city : list) {
				SendBackAddress address = new SendBackAddress();
				address.setId(city.getId());
				address.setName(city.getCityCname());
				address.setParentId(city.getProvinceId());
				addressList.add(address);
			}
			SendBackAddressAdapter myAdapter = new SendBackAddressAdapter(addressList, this);
			chooseCity.setAdapter(myAdapter);
			// Picking a city empties the district list and then fetches that city's counties from
			// the server.
			chooseCity.setOnItemSeletedListener(new AddressCustomSpinner.OnItemSeletedListener2() {
				@Override
				public void onItemSeleted(AdapterView<?> parent, View view,
						int position, long id) {
					List<SendBackAddress> emptyList = new ArrayList<SendBackAddress>(); 
					chooseDistrict.setAdapter(new SendBackAddressAdapter(emptyList, getApplicationContext()));
					Long cityId = ((SendBackAddress)parent.getItemAtPosition(position)).getId();
					initCountySpinner(cityId);
				}
			});
		} catch (Exception e1) {
		}
	}
	
    /**
     * A null result body leaves the district spinner unchanged, and a JSON error is logged.
     */
    public void initCountySpinner(Long cityId){
    	String url = "https://merchant-portal.example/app/grf/findCountyList";
		Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
		paramMap.put("cityId", cityId);
		BaseTask c = new BaseTask(this, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				try {
					if(bean != null){
						CommonBean common = (CommonBean) bean;
						if(common.getShttpResult() != null){
							JSONObject json = new JSONObject(common.getShttpResult());
							JSONArray arrays = (JSONArray) json.get("result");
							List<SendBackAddress> addressList = new ArrayList<SendBackAddress>();
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject jobject = arrays.getJSONObject(i);
								County county = JSON.parseObject(jobject.toString(), County.class);
								SendBackAddress address = new SendBackAddress();
								address.setId(county.getId());
								address.setName(county.getCountyCname());
								address.setParentId(county.getCityId());
								addressList.add(address);
							}
							SendBackAddressAdapter myAdapter = new SendBackAddressAdapter(addressList, GrfDetailActivity.this);
							chooseDistrict.setAdapter(myAdapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "获取回寄地址--县区级 地址失败!");
				}
			}
		});
		c.execute();
	}
	/**
	 * @return 参数为空时返回""空字符串
	 */
	private String wrapData(Object src) {
		return src!=null ? src+"" : "";
	}
	/**
	 * @return 审核通过或确认换货时 必填项是否已填写
	 */
	private boolean checkParameters(int operatorId,Integer isNeedReturn) {
		//审核通过且需要寄回时 联系人，联系电话，回寄地址需要填写
		if(operatorId == R.id.grf_audit_pass){
			if(isNeedReturn == 0){
				if(!checkRecevierName()){
					Toast.makeText(this, "收货人姓名不可为空!", Toast.LENGTH_SHORT).show();
					return false;
				}
				if(!checkRecevierMobile()){
					Toast.makeText(this, "收货人电话不可为空!", Toast.LENGTH_SHORT).show();
					return false;
				}
				if(!checkSendBackAddress()){
					Toast.makeText(this, "回寄地址填写不正确!", Toast.LENGTH_SHORT).show();
					return false;
				}	
			}else if(operateType == 1){
				if(checkDeliveryCmp()){
					if(!checkDeliveryNo()){
						Toast.makeText(this, "请填写快递单号!", Toast.LENGTH_SHORT).show();
						return false;
					}	
				}
			}
		}else if(operatorId == R.id.confirm_change_pass){
			if(!checkDeliveryCmp()){
				Toast.makeText(this, "请选择快递公司!", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(!checkDeliveryNo()){
				Toast.makeText(this, "请填写快递单号!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	/**
	 * @return 判断收货人是否为空
	 */
	private boolean checkRecevierName() {
		if(StringUtils.isEmpty(backReceiverName.getText().toString())){
			return false;
		}
		return true;
	}
	/**
	 * @return 判断联系电话是否为空
	 */
	private boolean checkRecevierMobile() {
		if(StringUtils.isEmpty(grfContactPhone.getText().toString())){
			return false;
		}
		return true;
	}
	/**
	 * @return 判断回寄地址是否已正确填写
	 */
	private boolean checkSendBackAddress() {
		// Any empty part fails. So does a spinner whose text still contains "选择", the placeholder
		// word.
		if(StringUtils.isEmpty(chooseProvince.getText().toString()) || StringUtils.isEmpty(chooseCity.getText().toString()) || StringUtils.isEmpty(chooseDistrict.getText().toString())
				|| StringUtils.isEmpty(sendBackDetailAddress.getText().toString())){
			return false;
		}else if(chooseProvince.getText().toString().indexOf("选择") > -1 || chooseCity.getText().toString().indexOf("选择") > -1 || chooseDistrict.getText().toString().indexOf("选择") > -1){
			return false;
		}
		return true;
	}
	/**
	 * @return 判断快递公司是否为空  
	 */
	private boolean checkDeliveryCmp() {
		// A text containing "请选择" is treated as the unpicked placeholder.
		if(StringUtils.isEmpty(selectExpress.getText().toString()) || selectExpress.getText().toString().indexOf("请选择") > -1){
			return false;
		}
		return true;
	}
	/**
	 * @return 判断快递单号是否为空
	 */
	private boolean checkDeliveryNo(){
		// A text containing "请输入" is treated as the hint placeholder, not a number.
		if(StringUtils.isEmpty(deliveryExpressNbr.getText().toString()) || deliveryExpressNbr.getText().toString().indexOf("请输入") > -1){
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		// Starts and stops the statistics session along with the activity lifecycle.
		Log.w("百度统计","GrfDetailActivity.onResume()");
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		Log.w("百度统计","GrfDetailActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
	
	
	/**
	 * Draws a drawable into a new bitmap of its intrinsic size, using ARGB_8888 unless the
	 * drawable reports itself opaque, in which case RGB_565 is used. A drawable whose intrinsic
	 * size is -1, such as a ColorDrawable, makes Bitmap.createBitmap throw
	 * IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		//取drawable的长宽  
        int w = drawable.getIntrinsicWidth();  
        int h = drawable.getIntrinsicHeight();  
        //取drawable的颜色格式  
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE  
                            ? Bitmap.Config.ARGB_8888  
                            : Bitmap.Config.RGB_565;  
        //建立对应bitmap  
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);  
        //建立对应bitmap的画布  
        Canvas canvas = new Canvas(bitmap);  
        drawable.setBounds(0, 0, w, h);  
        //把drawable内容画到画布中  
        drawable.draw(canvas);  
        return bitmap;  
	}
	/**
	 * Binds the return rows. Each bind writes into the activity's amountMap and receiveNumMap, and
	 * while pending review it also changes the send-back radios and isNeedReturn. Its own image
	 * loader drops bitmaps that arrive for a row since rebound to another position.
	 */
	class GrfProductListAdapter extends BaseAdapter {
    	
    	private List<GrfDetailVoForApp> grfDetailVoList = new ArrayList<GrfDetailVoForApp>();
    	private Context context = null;
		private Drawable productDef;
		
		//关于图片的缓冲
		private ImageCacheLoader mImageCasheLoader = new ImageCacheLoader(10, 1, false, false) {
			@Override
			protected void handleCallback(Bitmap bitmap, String path, int position, Object tag, ImageState imageState) 
			{	
				if(tag != null)
				{
		            try {
		            	ProductImageHolder holder = (ProductImageHolder)tag;
		            	//防止item的复用问题
						if(holder.position != position)
						{						
							// A recycled row now shows another position, so the late bitmap is
							// recycled instead of being displayed.
							if(bitmap != null)
								bitmap.recycle();
						}
						else
						{
							if(imageState == ImageState.Error)
							{
								holder.productImage.setImageDrawable(productDef);
							}
							else if(imageState == ImageState.Success)
							{
								if(bitmap != null && !bitmap.isRecycled())
								{
									holder.productImage.setImageBitmap(bitmap);	
								}
							}
							else
							{
								holder.productImage.setImageDrawable(productDef);	
							}
						}
            		} catch (Exception e) {
            			LOGGER.e("e", e.getMessage());
            		}
				}
			}
		};
		public GrfProductListAdapter(List<GrfDetailVoForApp> grfDetailVoList,Context context){
    		this.grfDetailVoList = grfDetailVoList;
    		this.context = context;
    		productDef = context.getResources().getDrawable(R.drawable.product_def);
    	}
		@Override
		public int getCount() {
			return grfDetailVoList.size();
		}
		@Override
		public Object getItem(int position) {
			return grfDetailVoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ProductImageHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.grf_product_list_item, null);
				holder = new ProductImageHolder(convertView, position);
				convertView.setTag(holder);
			}else{
				holder = (ProductImageHolder) convertView.getTag();
			}
			//商品名称
			TextView productNameView = (TextView) convertView.findViewById(R.id.grf_product_name);
			//外部编号
			TextView outerIdView = (TextView) convertView.findViewById(R.id.outer_id);
			TextView userPromotionView = (TextView) convertView.findViewById(R.id.use_promotion);
			//成交价格
			TextView orderItemPriceView = (TextView) convertView.findViewById(R.id.grf_order_item_price);
			//商品数量
			final EditText receiveNumView = (EditText) convertView.findViewById(R.id.grf_order_item_num);
			final Editable receiveNumText = receiveNumView.getText();
			final GrfDetailVoForApp product = grfDetailVoList.get(position);
			//点击编辑可以编辑商品数量
			receiveNumView.setEnabled(product.getEditable());
			
			//数量为0或1时不可编辑
			if(receiveNumText.toString().equals("0") || receiveNumText.toString().equals("1")){
				receiveNumView.setEnabled(false);
			}
			
			if(receiveNumView.isEnabled()){
				receiveNumView.setFocusable(true);
			}
			holder.setProductImageData(product, position);
			if(product != null)
			{
				String productPicUrl = product.getProductPicUrl();
				if(!StringUtils.isEmpty(productPicUrl)){
					mImageCasheLoader.loadBitmap(productPicUrl, true, holder, position);
				}
				productNameView.setText(product.getProductCname());
				outerIdView.setText(product.getOuterId());
				orderItemPriceView.setText(product.getOrderItemPrice().toString());
				// The merchant-side return quantity is used when positive, otherwise the
				// customer's original quantity. Example: productReturnNum 0 with originalReturnNum
				// 2 gives 2.
				Long trueReturnNum = 0l;
				if(product.getProductReturnNum() != null && product.getProductReturnNum() > 0){
					trueReturnNum = product.getProductReturnNum();
				}else{
					trueReturnNum = product.getOriginalReturnNum();
				}
				//保存退货数量商品数量
				receiveNumMap.put(position, trueReturnNum);
				
				
				// Net row amount is (price − promotion − coupon) × quantity. Example: price 30,
				// promotion 5, coupon 2 and quantity 2 give 46.
				double temp0 = Arith.sub(product.getOrderItemPrice(), product.getPromotionAmount());
				double temp1 = Arith.sub(temp0, product.getCouponAmount());
				//保存退货金额
				double totalAmount = Arith.mul(trueReturnNum, temp1);
									
				amountMap.put(position, totalAmount);
				
				// Pending review makes the quantity editable whatever the flags above set. A
				// missing product also forces "no send back" and locks the "yes" radio.
				if(grfStatusStr.equals("待审核")){
					receiveNumView.setEnabled(true);
					receiveNumView.setFocusable(true);
					if(isMissingProduct == 1){
						grfChooseNo.setImageDrawable(getResources().getDrawable(R.drawable.chose_yes));
						grfChooseYes.setImageDrawable(getResources().getDrawable(R.drawable.chose_no));
						deliveryAgainLo.setVisibility(View.GONE);
						grfReceiverInfoLo.setVisibility(View.GONE);
						isNeedReturn = 1;
						grfChooseYes.setEnabled(false);
					}
				}
				
				if(receiveNumMap.get(position) != null){
					receiveNumView.setText(receiveNumMap.get(position).toString());
				}else{
					//设置商品退货数量
					receiveNumView.setText(trueReturnNum.toString());
					receiveNumMap.put(position, Long.valueOf(receiveNumView.getText().toString()));
				}
				// Shows the row's whole promotion and coupon discount, computed over the ordered
				// quantity.
				userPromotionView.setText(getAllPromotionAmount(product).toString());
				// Every bind resets realReturnNum to trueReturnNum, so an edited quantity lasts
				// only until the row is bound again.
				product.setRealReturnNum(trueReturnNum);
				//监听数量的变化
				receiveNumView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// An empty field leaves skuNum at 0, and the amount works out to 0. A
						// typed 0 is rejected and cleared, and clearing runs this watcher once
						// more with empty text.
						Long skuNum = 0l;
						Double amount = 0.0;
						Editable receiveNumText = receiveNumView.getText();
						if(!receiveNumText.toString().equals("")){
							skuNum =  Long.valueOf(receiveNumText.toString());
							if(skuNum == 0){
								Toast.makeText(GrfDetailActivity.this, "退货数量不可为0", Toast.LENGTH_SHORT).show();
								receiveNumView.setText("");
								receiveNumView.setFocusable(true);
								return;
							}
						}
						double siAmount = 0.0;
						// Keeps the net total (amount − promotion − coupon) of the last order item
						// whose productId matches this row.
						for (SoItemRpcVoForApp so : soItemRpcVoList)
						{
							if(so.getProductId().longValue() == product.getProductId().longValue()){
								double temp = Arith.sub(so.getOrderItemAmount(), so.getPromotionAmount());
								siAmount = Arith.sub(temp, so.getCouponAmount());
							}
						}
						double totalAmount = 0.0;
						// 设置单一商品总金额
						if(skuNum == product.getOrderItemNum()){
							totalAmount = siAmount;
						}else{
							double temp0 = Arith.sub(product.getOrderItemPrice(), product.getPromotionAmount());
							double temp1 = Arith.sub(temp0, product.getCouponAmount());
							totalAmount = Arith.mul(skuNum, temp1);
						}
						
						//保留两位小数
						NumberFormat nf = NumberFormat.getNumberInstance();  
						nf.setGroupingUsed(false);  
						nf.setMaximumFractionDigits(2);  
						totalAmount = Double.valueOf(nf.format(totalAmount)); 
						
						amountMap.put(position, totalAmount);
						product.setRealReturnNum(skuNum);
						receiveNumMap.put(position, skuNum);
						//累计总退货金额
						Iterator<Entry<Integer, Double>> iterator = amountMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Entry<Integer, Double> entry = (Entry<Integer, Double>) iterator.next();
							amount += entry.getValue();
						}
						//解析物流运费
						Double.valueOf(deliveryAmount.getText().toString());
					}
				});
			}
			return convertView;
		}
		/**
		 * Returns (promotion + coupon) × ordered quantity rounded to two decimals. Example: (1.5 +
		 * 0.5) × 3 gives 6.0.
		 */
		private Double getAllPromotionAmount(GrfDetailVoForApp product){
			Long buyNumber = product.getOrderItemNum();
			Double promotionAmount = product.getPromotionAmount();
			Double couponAmount = product.getCouponAmount();
			Double singlPromotionAmount = promotionAmount + couponAmount;
			NumberFormat nf = NumberFormat.getNumberInstance();  
			nf.setGroupingUsed(false);
			nf.setMaximumFractionDigits(2);  
			return Double.valueOf(nf.format(singlPromotionAmount * buyNumber));
		}
		/**
		 * Holds the row's image view and the position last bound, which the image loader compares
		 * with the position a bitmap was requested for.
		 */
		private class ProductImageHolder {
			ImageView productImage;
			int position;
			ProductImageHolder(View convertView, int position){
				this.position = position;
				productImage = (ImageView)convertView.findViewById(R.id.grf_product_img);
			}
	        public void setProductImageData(GrfDetailVoForApp product, int indexpostion) {
				try {

					this.position = indexpostion;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }

		}
    }
    /**
     * Looks up the activity's upload image view, so every instance points at the same view.
     */
    private class UploadImageHolder{
		ImageView productImage;
		UploadImageHolder(){
			productImage = (ImageView)findViewById(R.id.grf_upload_img);
		}
    }
    
    /**
     * 商品退款金额输入的监听，校验金额并更新实退金额
     */
    private class ChangeFeeTextWatcherListener implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			Double productAmount = 0.0, realAmount = 0.0;
			Editable productAmountText = productReturnAmount.getText();
			if(!productAmountText.toString().equals("")){
			    productAmount = Double.valueOf(productAmountText.toString());
			}
			if(!productRealAmount.getText().toString().equals("")){
				realAmount = Double.valueOf(productRealAmount.getText().toString());
			}
			// An amount above what the customer paid disables save and shows an alert. Example:
			// paid 100 and entered 120 is rejected, while 80 sets the refund total to 80.0. An
			// empty field counts as 0.0.
			if(productAmount > realAmount){
				showAlertDialog("商品金额不可大于顾客实付金额", false, "确定");
				productReturnAmount.setFocusable(true);
				realRefundAmountSave.setEnabled(false);
			}else{
				returnRealAmount.setText(productAmount.toString());
				realRefundAmountSave.setEnabled(true);
			}
			
		}
    }
}
