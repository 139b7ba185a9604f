/*
 * Shows one order's details to a merchant and offers actions on it: copying the order code or
 * delivery address, calling or chatting with the buyer, saving a remark, cancelling the order, and
 * opening the shipping, comments and logistics screens. onCreate injects the views, then after a
 * 100 ms delay loadIntentData reads the order id and the stored merchant data and calls
 * loadOrderDetail. loadOrderDetail shows a loading dialog and requests the detail; its callback
 * parses the reply and hands it to bindOrder. bindOrder fills the views and the fields that the
 * click handlers and screen launchers later read, such as receiverPhone, hasCancelInfo,
 * orderStatus and orderItems, then calls updateStatusViews to show or hide the status panels. The
 * handlers that read these fields give their intended results only after the detail has been
 * bound.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.im.view.ChatActivity;
import com.solnodor.sellersbussiness.butler.order.adapter.OrderItemAdapter;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoItemRpcVoForApp;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoRpcVoForApp;
import com.solnodor.sellersbussiness.butler.order.parser.SoDetailParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.CustomDialog;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_order_detail)
// 订单详情
public class OrderDetailActivity extends BaseActivity {

	// 状态区域
	@ViewInject(R.id.panel_empty)
	private LinearLayout panelEmpty;
	@ViewInject(R.id.panel_ordered)
	private LinearLayout panelOrdered;
	@ViewInject(R.id.panel_packed)
	private LinearLayout panelPacked;
	@ViewInject(R.id.panel_refund)
	private LinearLayout panelRefund;
	@ViewInject(R.id.panel_prepare)
	private LinearLayout panelPrepare;
	@ViewInject(R.id.panel_cancel)
	private LinearLayout panelCancel;
	@ViewInject(R.id.panel_cancel_time)
	private LinearLayout panelCancelTime;
	@ViewInject(R.id.txt_cancel_reason)
	private TextView cancelReasonText;
	@ViewInject(R.id.txt_cancel_type)
	private TextView cancelReasonTypeText;
	@ViewInject(R.id.txt_cancel_time)
	private TextView cancelTimeText;
    @ViewInject(R.id.panel_waitShip)
    private LinearLayout panelWaitShip;
	@ViewInject(R.id.panel_remark_on)
	private LinearLayout panelRemarkOn;
	/**
	 * Bound to panel_remark_off; holds the merchant remark that bindOrder fills and saveRemark
	 * sends.
	 */
	@ViewInject(R.id.panel_remark_off)
	EditText remarkEdit;
	@ViewInject(R.id.panel_received)
	private LinearLayout panelReceived;
	@ViewInject(R.id.panel_return_wait)
	private LinearLayout panelReturnWait;
	@ViewInject(R.id.panel_signed)
	private LinearLayout panelSigned;
	@ViewInject(R.id.panel_done)
	private LinearLayout panelDone;
	@ViewInject(R.id.panel_logistics)
	private LinearLayout panelLogistics;
	/**
	 * Set only when getCancelCountdown returns a value; otherwise it keeps whatever text the
	 * layout gives it.
	 */
	@ViewInject(R.id.txt_cancel_countdown)
	private TextView cancelCountdownText;
    @ViewInject(R.id.panel_delivery)
    private LinearLayout panelDelivery;
    @ViewInject(R.id.txt_delivery_company_name)
    private TextView deliveryCompanyText;
    @ViewInject(R.id.txt_merchant_express_nbr)
    private TextView expressNoText;

	// 基本信息
	@ViewInject(R.id.root_layout)
	RelativeLayout rootLayout;
	@ViewInject(R.id.txt_order_code)
	private TextView orderCodeText;
	@ViewInject(R.id.txt_status_desc)
	private TextView statusText;
	/**
	 * Numeric status code from the last bound order; showShippingDialog compares it with 38, so it
	 * is only meaningful after bindOrder.
	 */
	private Integer orderStatus;
	@ViewInject(R.id.txt_customer_name)
	private TextView buyerNameText;
	/**
	 * Buyer id shown on screen and also read back as the id passed to contactBuyer and
	 * viewComments.
	 */
	@ViewInject(R.id.txt_buyer_id)
	TextView buyerIdText;
	@ViewInject(R.id.txt_created)
	private TextView createTimeText;
	@ViewInject(R.id.txt_paid)
	private TextView paymentTimeText;
	@ViewInject(R.id.image_status)
	private ImageView statusIcon;
	/**
	 * Shows the delivery fee; bindOrder copies its text into deliveryFeeCopyText so both places
	 * match.
	 */
	@ViewInject(R.id.im_delivery_company_name)
	private TextView deliveryFeeText;
	@ViewInject(R.id.txt_amount)
	private TextView amountText;
	@ViewInject(R.id.txt_receiver_name)
	private TextView receiverNameText;
	@ViewInject(R.id.txt_receiver_phone)
	private TextView receiverMobileText;
	@ViewInject(R.id.txt_receiver_address)
	private TextView addressText;
	@ViewInject(R.id.txt_receiver_invoice)
	private TextView invoiceContentText;
	@ViewInject(R.id.txt_receiver_invoice_title)
	private TextView invoiceTitleText;
	@ViewInject(R.id.lst_products)
	private ListView itemList;
	@ViewInject(R.id.txt_G_delivery_company_name)
	private TextView deliveryFeeCopyText;
	@ViewInject(R.id.txt_G_amount)
	private TextView totalAmountText;

    @ViewInject(R.id.txt_created1)
    private TextView deliveryTimeText;		//发货时间

	// 联系买家、选择物流方式
	@ViewInject(R.id.lay_shipping_contact)
	private ImageView contactIcon;
	@ViewInject(R.id.link_shipping_type)
	private TextView shippingLinkText;

    /**
     * Starts at 0 and is replaced with the merchant id from the "userinfo" preferences in
     * loadIntentData.
     */
    private Long merchantId = 0L;
	private Long orderId ;
	/**
	 * Landline and post code are kept as fields because no view shows them; goShipping and the
	 * address-copy handler read them.
	 */
	private String receiverPhone = "";
	private String receiverPostCode = "";
	/**
	 * Read from preferences and only forwarded to the comments screen.
	 */
	private String ticketId;
	String merchantRemark = "";
	/**
	 * Starts true and is cleared by bindOrder when the order has no invoice content;
	 * updateStatusViews uses it to pick between panelWaitShip and panelRemarkOn.
	 */
	private boolean hasInvoice = true;
	/**
	 * True only when the server's cancel-info flag equals 1; drives the status icon, panel choice
	 * and the extra shipping confirmation.
	 */
	private boolean hasCancelInfo;
	private List<SoItemRpcVoForApp> orderItems;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; showLoading relies on this to touch views from its timer.
	 */
	private Handler handler = new Handler();

	ProgressDialog loadingDialog;
	AlertDialog dialog;
	String orderNote;

	/**
	 * Assigned in loadIntentData; loadOrderDetail and contactBuyer read it, so both must run after
	 * that method.
	 */
	SharePreferenceUtil userInfo;

	/**
	 * 返回字符串, IF(Object==null) RETURN "";
	 */
	private String textOrEmpty(final Object _instance) {
		// Lets null server fields show as empty text instead of "null"; any other value is shown
		// through its toString, e.g. a Double 12.5 becomes "12.5".
		return _instance != null ? _instance.toString() : "";
	}

	/**
	 * 事件绑定
	 */
	final void bindClickListeners() {
		//联系买家
		contactIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// contactBuyer needs userInfo, which is set because onCreate calls loadIntentData
				// before this method.
				contactBuyer(v);
			}
		});

		//选择物流方式
		shippingLinkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// showShippingDialog decides whether to ask for confirmation before opening the
				// shipping screen.
				showShippingDialog(v);
			}
		});

		//复制订单号
		copyCodeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Copies the code as currently displayed, so before bindOrder runs it copies the
				// layout's default text.
				ClipboardManager clip = (ClipboardManager) OrderDetailActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				String codes = "";
				codes = orderCodeText.getText().toString();
				clip.setPrimaryClip(ClipData.newPlainText("codes", codes));
				ToastUtils.showToast(OrderDetailActivity.this, "复制成功");
			}
		});

		//呼叫买家
		callBuyerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// 拨打电话
				final TextView tvPhone = (TextView) findViewById(R.id.txt_receiver_phone);
				// Reads the mobile number straight from its view; an empty number ends the click
				// without starting a call.
				final String strPhone = tvPhone.getText().toString();
				if (StringUtils.isEmpty(strPhone)) {
					return;
				}
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the call-phone permission.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel://"
						+ strPhone)));
			}
		});

		// 复制收货信息
		copyAddressIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				ClipboardManager clip = (ClipboardManager) OrderDetailActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);

				final String customerName = textOrEmpty(receiverNameText.getText()).trim();
				// Builds "name,\naddress\npostcode,mobile"; with name N, address A, post code P
				// and mobile M the clip is "N,\nA\nP,M", and with no post code the "P," part is
				// left out.
				String rcText = customerName + "," + "\n";
				final String customerAddress = textOrEmpty(addressText.getText()).trim();
				rcText += customerAddress + "\n";

				if (!StringUtils.isEmpty(receiverPostCode)) {
					rcText += receiverPostCode + ",";
				}
				rcText += receiverMobileText.getText().toString().trim();
				clip.setPrimaryClip(ClipData.newPlainText("text", rcText));

				ToastUtils.showToast(OrderDetailActivity.this, "复制成功");
			}
		});

		// 保存商家备注
		remarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// Every editor action saves the remark; returning false leaves the action
				// unconsumed, so the keyboard's default handling still runs.
				saveRemark();
				return false;
			}
		});
	}

	/**
	 * Declared below the method that uses them but injected with all other fields in onCreate,
	 * before bindClickListeners runs.
	 */
	@ViewInject(R.id.buttom_addr_copy)
	private ImageView copyAddressIcon;
	@ViewInject(R.id.im_receiver_phone)
	private ImageView callBuyerIcon;
	@ViewInject(R.id.txt_order_code_copy)
	private ImageView copyCodeIcon;

	/**
	 * 按子项高度之和重设ListView的高度
	 */
	private void fitListViewHeight(final ListView _lstView) {
		// Sets the list to its full content height, presumably so the whole list shows without
		// scrolling of its own inside the outer ScrollView.
		int totalHeight = 0;
		final ListAdapter adapter = _lstView.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final View listItem = adapter.getView(i, null, _lstView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);

            totalHeight += listItem.getMeasuredHeight();
        }
		final ViewGroup.LayoutParams params = _lstView.getLayoutParams();
		// Adds 15 px and one divider per gap; three rows of 100 px with divider height 0 give 100
		// + 100 + 100 + 15 + 0 = 315.
		params.height = totalHeight + 15 + (_lstView.getDividerHeight() * (adapter.getCount() - 1));
		_lstView.setLayoutParams(params);
	}

	/**
	 * 显示AlertDialog - 仅做提示用途
	 */
	final void showAlertDialog(final String _text, final Boolean _autoClose, final String _btnText) {
		dialog = new AlertDialog.Builder(OrderDetailActivity.this).create();
		// The dialog is only shown while the activity is alive; its window content is still
		// replaced afterwards.
		if (!this.isFinishing()) {
			dialog.show();
		}
		// The custom layout is set after show() so it replaces the content AlertDialog installs
		// when shown; the title and button are then looked up in that layout.
		dialog.getWindow().setContentView(R.layout.modal_alert);
		dialog.getWindow().setGravity(Gravity.CENTER);
		final TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.txtMdTitle);
		final TextView btnText = (TextView) dialog.getWindow().findViewById(R.id.alert_btn);
		tvTitle.setText(_text);
		btnText.setText(_btnText);
		dialog.getWindow().findViewById(R.id.alert_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						dialog.dismiss();
					}
				});
	}

	/// 取消保留天数
	private final long LONG_EXPIRE_DAYS = 2 * 24 * 60 * 60 * 1000L;
	/**
	 * 计算取消申请的剩余时间(小时、分钟)
	 */
	private String getCancelCountdown(final SoRpcVoForApp _model) {
		// Returns null unless the cancel-info flag is 1 and an apply time exists, or when the
		// deadline has passed.
		String retVal = null;
		if( _model != null &&
			_model.getHasCancleInfo() != null	&&
			_model.getHasCancleInfo() == 1 		&&
			_model.getOrderCancelApplyTime() != null){
			final Long now = new Date().getTime();
			// The deadline is the apply time plus LONG_EXPIRE_DAYS, 2 × 24 × 60 × 60 × 1000 =
			// 172,800,000 ms, that is 48 hours.
			final Long deadline = _model.getOrderCancelApplyTime().getTime() + LONG_EXPIRE_DAYS;
			long diff = (deadline - now) / 1000;
			if (diff > 0) {
				// With diff = 37,800 s the hours are 37,800 / 3600 = 10 and the minutes (37,800 %
				// 3600) / 60 = 30.
				long iHour = diff / 3600;
				long iMinute = (diff % 3600) / 60;
				if(iHour >= 0 && iMinute >= 0){
					// The two numbers are joined as text with nothing between them, so 10 hours
					// and 30 minutes give "1030".
					retVal =  iHour + "" + iMinute + "";
				}
			}
		}
		return retVal;
	}

	/**
	 * 显示loading...
	 */
	final void showLoading() {
		// A transparent root background while loading; it is set back to light gray when the
		// dialog closes.
		loadingDialog = DialogUtils.getSimpleLoading(this, "加载中,请稍候...");
		rootLayout.setBackgroundColor(0);

		// Timer thread that closes the dialog after 120,000 ms (2 minutes) if the request callback
		// has not already done so.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 超时后关闭加载框
				try {
					Thread.sleep(120000);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				// The cancel is posted to the main-thread handler because dialogs and views must
				// be changed on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null) {
							loadingDialog.cancel();
							rootLayout.setBackgroundColor(0xFFEEEEEE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 跳转发货页面
	 */
	final void goShipping() {
		// Hands the shipping screen the merchant and order ids, the displayed order code and one
		// delivery-info string built from the bound receiver data.
		final Intent intent = new Intent(OrderDetailActivity.this, ShippingGoodsActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putLong("merchantId", merchantId);
		bundle.putLong("orderId", orderId);
		bundle.putString("orderCode", orderCodeText.getText().toString());
		// 手机和电话都有时以"/"连接
		final String phones = StringUtils.isEmpty(receiverPhone) ? receiverMobileText.getText().toString()
				: StringUtils.isEmpty(receiverMobileText.getText().toString()) ? receiverPhone
				: receiverMobileText.getText().toString() + "/" + receiverPhone;
		// The post code is appended directly after the address with no separator: name N, address
		// A, post code P and phones X give "N,AP,X".
		bundle.putString("deliveryInfo", receiverNameText.getText().toString() + ","
				+ addressText.getText().toString() + receiverPostCode + "," + phones);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 保存商家备注
	 */
	final void saveRemark() {
		// Sends the edit box text as the remark; on a successful reply the remark panel is made
		// visible.
		final Map<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("merchantId", this.merchantId);
		parameters.put("orderId", this.orderId);
		parameters.put("merchantRemark", remarkEdit.getText().toString());
		final String urlKey = AppUrl.UPDATE_ORDER_REMARK;
		final BaseTask mr = new BaseTask(OrderDetailActivity.this, urlKey, parameters,new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(final Object response) {
				panelRemarkOn.setVisibility(View.VISIBLE);
			}
		});
		mr.execute(new String[0]);
    }

	/**
	 * 读取Intent数据
	 */
	final void loadIntentData() {
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		// getLong returns 0 when the intent has no "orderId" extra.
		orderId = extras.getLong("orderId");

        // Merchant id and ticket come from the "userinfo" preferences, and userInfo must be set
        // before loadOrderDetail reads its group level.
        userInfo = new SharePreferenceUtil(getApplicationContext(), "userinfo");
        merchantId = userInfo.getMerchantId();
		ticketId = userInfo.getCommonticket();

		//访问Web服务器，获取商户订单详情
		loadOrderDetail();
    }

	/**
	 * 根据订单状态控制显示不同的区域
	 */
	private void updateStatusViews() {
		// Works from the status label that bindOrder wrote into statusText, so it must run after
		// that label is set.
		final String status = statusText.getText().toString();

        // The status icon is shown only for orders with cancel info.
        if (hasCancelInfo == true) {
			statusIcon.setVisibility(View.VISIBLE);
		} else {
			statusIcon.setVisibility(View.GONE);
		}
		// Only the first branch whose label matches runs; each hides its own set of panels and
		// leaves the rest as they are.
		if (status.equals("")) {
			panelWaitShip.setVisibility(View.GONE);
			panelReceived.setVisibility(View.GONE);
			panelReturnWait.setVisibility(View.GONE);
			panelDelivery.setVisibility(View.GONE);
			// In this branch the signed and logistics panels also depend on whether the order has
			// cancel info.
			if (hasCancelInfo == true) {
				panelSigned.setVisibility(View.VISIBLE);
				panelLogistics.setVisibility(View.VISIBLE);
			}else {
				panelWaitShip.setVisibility(View.GONE);
				panelCancelTime.setVisibility(View.GONE);
				panelSigned.setVisibility(View.GONE);
				panelRefund.setVisibility(View.GONE);
				panelLogistics.setVisibility(View.GONE);
			}
		} else if (status.equals("")) {
			panelCancelTime.setVisibility(View.GONE);
			panelOrdered.setVisibility(View.GONE);
			panelPrepare.setVisibility(View.GONE);
			panelCancel.setVisibility(View.GONE);
			panelPacked.setVisibility(View.GONE);
			panelRefund.setVisibility(View.GONE);
			panelRemarkOn.setVisibility(View.GONE);
			panelReceived.setVisibility(View.GONE);
			panelReturnWait.setVisibility(View.GONE);
			panelSigned.setVisibility(View.GONE);
			panelDone.setVisibility(View.GONE);
			panelDelivery.setVisibility(View.GONE);
			panelLogistics.setVisibility(View.GONE);
			panelEmpty.setVisibility(View.VISIBLE);
		} else if (status.equals("")) {
			panelWaitShip.setVisibility(View.GONE);
			panelSigned.setVisibility(View.GONE);
			panelDone.setVisibility(View.GONE);
			panelCancelTime.setVisibility(View.GONE);
			panelRefund.setVisibility(View.GONE);
			panelLogistics.setVisibility(View.GONE);
		} else if (status.equals("")) {
			panelReceived.setVisibility(View.GONE);
			panelReturnWait.setVisibility(View.GONE);
			panelDelivery.setVisibility(View.GONE);
		} else if (status.equals("")) {
			panelWaitShip.setVisibility(View.GONE);
			panelReceived.setVisibility(View.GONE);
			panelReturnWait.setVisibility(View.GONE);
			panelSigned.setVisibility(View.GONE);
			panelDone.setVisibility(View.GONE);
			panelDelivery.setVisibility(View.GONE);
		} else if (status.equals("") || status.equals("用户已收到货")) {
			panelRefund.setVisibility(View.GONE);
			panelWaitShip.setVisibility(View.GONE);
			panelSigned.setVisibility(View.GONE);
			panelDone.setVisibility(View.GONE);
			panelCancelTime.setVisibility(View.GONE);
			panelLogistics.setVisibility(View.GONE);
		}

		// Runs after every branch, so these two panels always end up following hasInvoice whatever
		// the status branch set.
		if (!hasInvoice) {
			panelWaitShip.setVisibility(View.VISIBLE);
			panelRemarkOn.setVisibility(View.GONE);
		} else {
            panelWaitShip.setVisibility(View.GONE);
			panelRemarkOn.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Sends the cancel request with the displayed reason type when present; that text goes through
	 * Integer.valueOf, so non-numeric text throws NumberFormatException before any request is
	 * made.
	 */
	final void cancelOrder() {
		final Map<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("merchantId", this.merchantId);
		parameters.put("orderId", this.orderId);
		final String reasonType = cancelReasonTypeText.getText().toString();
		if (!StringUtils.isEmpty(reasonType)) {
			parameters.put("orderCancelReason", Integer.valueOf(reasonType));
		}

		final String urlKey = AppUrl.CANCEL_ORDER;
		final BaseTask mr = new BaseTask(OrderDetailActivity.this, urlKey,
				parameters, new ChatParse(), new BaseTask.ResultCallBack() {

					// On success the user sees a toast and the activity closes, so the detail is
					// not reloaded here.
					@Override
					public void ComTaskResult(final Object response) {
						Toast.makeText(getApplicationContext(), "订单取消成功",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
		mr.execute(new String[0]);
	}

	private void loadOrderDetail() {
		Map<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("merchantId", this.merchantId);
		parameters.put("orderId", this.orderId);
        // A nonzero group level selects the O2O detail URL; otherwise the standard detail URL is
        // used.
        BaseTask mr = new BaseTask(
				OrderDetailActivity.this,
				userInfo.getGroupLevel() != 0L ? AppUrl.SHOW_ORDER_DETAIL_O2O : AppUrl.SHOW_ORDER_DETAIL,
				parameters,
				new ChatParse(),
				new BaseTask.ResultCallBack() {
					@Override
					public void ComTaskResult(final Object response) {
						// Closes the loading dialog and restores the opaque light-gray background
						// before the parsed order is bound.
						if (loadingDialog != null) {
							loadingDialog.cancel();
						}
						if (rootLayout != null) {
							rootLayout.setBackgroundColor(0xFFEEEEEE);
						}

						final SoRpcVoForApp order = new SoDetailParse().parse(((CommonBean) response).getShttpResult());
                        bindOrder(order);
                    }
                }
        );
        // The loading dialog is created before the request starts, so the callback finds it to
        // close.
        showLoading();
        mr.execute(new String[0]);
	}

	private void scrollToTop() {
        // Called at the end of bindOrder so that filling the views leaves the page at the top.
        scrollView.smoothScrollTo(0, 0);
	}

	@ViewInject(R.id.svOrderDetail)
	private ScrollView scrollView;

	/**
	 * Fills the views and fields from one parsed order; the later steps depend on the earlier
	 * ones, because updateStatusViews reads the status label and the flags set here.
	 */
	public void bindOrder(final SoRpcVoForApp order) {
		this.orderCodeText.setText(textOrEmpty(order.getOrderCode()));
		this.orderStatus = order.getOrderStatus();

		// For status code 24 the label may be replaced with the fixed "user has received goods"
		// text that the last branch of updateStatusViews also tests.
		if(order.getOrderStatus() == 24 && order.getOrderStatusStr().equals("")) {
			order.setOrderStatusStr("用户已收到货");
        }
		this.statusText.setText(textOrEmpty(order.getOrderStatusStr()));
		// The text color comes from the order's own color resource id.
		statusText.setTextColor(getResources().getColor(order.getColor()));

		//计算取消申请剩余时间
		final String cancelCountdownStr = getCancelCountdown(order);
		if(cancelCountdownStr != null){
			cancelCountdownText.setText(cancelCountdownStr);

		}

        buyerIdText.setText(textOrEmpty(order.getEndUserId()));
		buyerNameText.setText(textOrEmpty(order.getEndUserName()));

		if (order.getOrderCreateTime() != null) {
			createTimeText.setText(DateUtils.getDateByTime(order.getOrderCreateTime(),
					"yyyy-MM-dd HH:mm"));
		}

        // A missing flag counts as no cancel info.
        if (order.getHasCancleInfo() == null || order.getHasCancleInfo() != 1) {
            hasCancelInfo = false;
        } else {
            hasCancelInfo = true;
        }
		if (order.getOrderPaymentConfirmDate() != null) {
			paymentTimeText.setText(DateUtils.getDateByTime(order.getOrderPaymentConfirmDate(), "yyyy-MM-dd HH:mm"));
		}
		deliveryFeeText.setText(textOrEmpty(order.getOrderDeliveryFee()));
		deliveryFeeCopyText.setText(deliveryFeeText.getText());

        // The amount shown is the order amount minus the merchant coupon: 100.0 − 10.0 shows
        // "90.0".
        final Double amount = order.getOrderAmount() - order.getMerchantCoupon();
		amountText.setText(textOrEmpty(amount));

		receiverNameText.setText(textOrEmpty(order.getGoodReceiverName()));
		receiverMobileText.setText(textOrEmpty(order.getGoodReceiverMobile()));
		receiverPhone = textOrEmpty(order.getGoodReceiverPhone());
		receiverPostCode = textOrEmpty(order.getGoodReceiverPostCode());
        addressText.setText(textOrEmpty(order.getReceiverAddress()));

		// An empty invoice content clears hasInvoice and leaves the invoice views untouched;
		// otherwise content and title are shown.
		if(StringUtils.isEmpty(order.getInvoiceContent()) || StringUtils.isEmpty(order.getInvoiceContent())){
			hasInvoice = false;
		}else{
            invoiceContentText.setText(textOrEmpty(order.getInvoiceContent()));
            invoiceTitleText.setText(textOrEmpty(order.getInvoiceTitle()));
		}
		// The total field shows the order amount before the coupon is taken off.
		this.totalAmountText.setText(textOrEmpty(order.getOrderAmount()));
		
		this.orderItems = order.getSoItemRpcVoList();

		// 备注
        merchantRemark = order.getMerchantRemark();
        remarkEdit.setText(merchantRemark);


        cancelReasonTypeText.setText(textOrEmpty(order.getCancelReasonType()));
        cancelReasonText.setText(textOrEmpty(order.getCancelReason()));
		// Without a cancel apply time the cancel-time panel is hidden here, before
		// updateStatusViews runs.
		if(order.getOrderCancelApplyTime() != null) {
            cancelTimeText.setText(DateUtils.getDateByTime(order.getOrderCancelApplyTime(), "yyyy-MM-dd HH:mm"));
		} else {
            panelCancelTime.setVisibility(View.GONE);
        }

        deliveryCompanyText.setText(textOrEmpty(order.getDeliveryCompanyName()));
        expressNoText.setText(textOrEmpty(order.getMerchantExpressNbr()));

        if (order.getDeliveryDate() != null) {
            deliveryTimeText.setText(DateUtils.getDateByTime(order.getDeliveryDate(), "yyyy-MM-dd HH:mm"));
        }

		final OrderItemAdapter itemAdapter = new OrderItemAdapter(orderItems, this);
		this.itemList.setAdapter(itemAdapter);
		// The divider is removed and its height set to 0 before measuring, so fitListViewHeight
		// adds only its fixed 15 px.
		itemList.setDivider(null);
		itemList.setDividerHeight(0);
		itemList.setBackgroundColor(Color.WHITE);
		itemList.setSelector(new ColorDrawable(0));
		fitListViewHeight(this.itemList);

		updateStatusViews();
		scrollToTop();
	}

	public void contactBuyer(final View view) {
		// Chat needs both a client id and a ticket in preferences; without them an alert says
		// customer service is not enabled.
		if (!TextUtils.isEmpty(userInfo.getCid())
				&& !TextUtils.isEmpty(userInfo.getTicket())) {
			// The displayed buyer id is looked up, and the contact found is passed to ChatActivity
			// under "cusinfo".
			ContactBuyerUtil.getInstance(getApplicationContext()).contactBuyer(this,buyerIdText.getText().toString(), new ContactBuyerUtil.CustomerCallback() {
					@Override
					public void handle(final RecentContractsEntity user) {
						startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("cusinfo", user));
					}
				});
        }else {
            showAlertDialog("当前商家未开通客服功能!", false,"");
		}
    }

	/**
	 * Only view injection happens at once; loading data and binding listeners wait 100 ms, and
	 * listeners are bound after loadIntentData has set userInfo.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// 读取数据并绑定事件方法
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadIntentData();
				bindClickListeners();
			}
		}, 100L);
	}

	/**
	 * Paired with onResume so the statistics service records time spent on this page.
	 */
	@Override
	public void onPause() {
		Log.w("", "OrderDetailActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("", "OrderDetailActivity.onResume()");
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 显示拒绝订单Dialog
	 */
	@SuppressWarnings("unused")
	public void showCancelOrderDialog(final View view) {
		// The message is set from a resource id; confirming cancels the order, and the negative
		// button does nothing itself.
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(2131427440);
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				cancelOrder();
			}
		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
			}
		});
		builder.create().show();
	}

	/**
	 * 显示“确认已发货”Dialog
	 */
	@SuppressWarnings("unused")
	public void showShippingDialog(final View view) {
		// Orders with cancel info and status code 38 get a confirmation dialog before the shipping
		// screen opens; all others go there directly.
		if(hasCancelInfo && orderStatus == 38 ) {
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(2131427439);
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
						goShipping();
				}
			});
			builder.setNegativeButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i) {
				}
			});
			builder.create().show();
		} else {
			goShipping();
		}

    }

	/**
	 * 查看评论
	 */
	@SuppressWarnings("unused")
	public void viewComments(final View view) {
		//跳转到评论页面
		Intent intent = new Intent(OrderDetailActivity.this,
				OrderViewCommentsActivity.class);
		// Forwards the order id, displayed buyer id, ticket and the bound item list; the list is
		// passed as a Serializable extra.
		Bundle bundle = new Bundle();
		bundle.putLong("orderId", orderId);

		//买家ID和ticketId
		bundle.putString("endUserId", buyerIdText.getText().toString());
		bundle.putString("ticketId", ticketId);
		intent.putExtra("productList", (Serializable) orderItems);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 查看物流
	 */
	@SuppressWarnings("unused")
	public void viewLogistics(final View view) {
		//跳转到物流页面
		Intent intent = new Intent(OrderDetailActivity.this, OrderDeliveryInfoActivity.class);
		// The logistics screen receives only the displayed order code.
		Bundle bundle = new Bundle();
		bundle.putString("orderCode", orderCodeText.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
