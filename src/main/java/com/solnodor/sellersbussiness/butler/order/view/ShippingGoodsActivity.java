/*
 * Lets a merchant record the shipment of an order. It reads the order and merchant ids and the
 * display text from the launching intent, then loads the delivery companies for that order into a
 * custom spinner. The tracking number can be typed or filled in from a barcode scan. Choosing a
 * company copies its supplier id into a detached text view, and the ship request later reads that
 * view as its supplierId parameter. Pressing the ship button checks both inputs, sends a GET
 * request to one of two endpoints chosen by the stored group level, and shows a result dialog.
 * Confirming a success returns RESULT_OK to the caller and closes the screen.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.order.adapter.DeliveryCmpListAdapter;
import com.solnodor.sellersbussiness.butler.order.bean.vo.InshopDeliveryCompanyVo;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.decoding.MipcaActivityCapture;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存并发货
 *
 */
@ContentView(R.layout.order_shipping_goods)
public class ShippingGoodsActivity extends BaseActivity {
    
	@ViewInject(R.id.logistics_info_back)
    private ImageView logisticsInfoReturn;

    @ViewInject(R.id.goods_delivery_text)
    private TextView goodsDeliveryText;
    
    @ViewInject(R.id.delivery_order_code)
    private TextView orderCode;
    
    @ViewInject(R.id.deliveryInfo)
    private TextView deliveryInfo;
    
    @ViewInject(R.id.custom_sinnper)
    private CustomSpinner spinner;
    
    @ViewInject(R.id.delivery_express_nbr)
    private TextView expressNbr;
    
    @ViewInject(R.id.scan_bar_code)
    private ImageView scanBarCodeImg;
    
	@ViewInject(R.id.shipping_button)
	private Button deliveryBtn;
	
	String TAG = "ShippingGoodsActivity";
	
	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult to recognise its reply.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	/**
	 * Both ids are boxed from Bundle.getLong in initView, so they are non-null afterwards and are
	 * 0 when the extra is missing.
	 */
	private Long orderId;
	private Long merchantId;
	/**
	 * setData appends every loaded company to this list and never clears it.
	 */
	private List<InshopDeliveryCompanyVo> deliveryCmpList = new ArrayList<InshopDeliveryCompanyVo>();
	private BaseTask contractsTask;
	/**
	 * Holds only the supplier id of the current spinner choice. It is inflated from a separate
	 * layout and never attached to the screen, so it stays empty until an item is chosen.
	 */
	private TextView supplierIdView;
	
	private HttpHandler<String> requestContracts;
	/**
	 * Response code string of the latest ship request, set in onSuccess before the access-check
	 * branch runs.
	 */
	private String code;
	private String codeMsg;
	private AlertDialog myDialog;
	private SharePreferenceUtil spu;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The "userinfo" preferences supply the region id list and the group level that
		// updateShipping reads.
		spu = new SharePreferenceUtil(this, "userinfo");
		super.onCreate(savedInstanceState);
		// The @ViewInject fields stay null until this call, so it must come before initView.
		ViewUtils.inject(this);
		// 初始化控件
		initView();
	}
	
	private void initView() {
		// Acts purely as a string holder between the spinner listener and updateShipping.
		supplierIdView = (TextView) LayoutInflater.from(this).inflate(R.layout.delivery_company_list, null).findViewById(R.id.deliveryCmp_id);
		//选中值
		spinner.setOnItemSeletedListener(new CustomSpinner.OnItemSeletedListener() {
			
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position,
					long id) {
				// The spinner's adapter holds InshopDeliveryCompanyVo items, so the item at the
				// chosen position can be cast directly.
				InshopDeliveryCompanyVo vo = (InshopDeliveryCompanyVo) parent.getItemAtPosition(position);
				Log.i(TAG, vo.getCompanyCname());
				supplierIdView.setText(vo.getDeliverySupplierId().toString());
			}
		});
		
		// 返回键
		logisticsInfoReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 返回点击
		goodsDeliveryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 发货事件
		deliveryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkParameters()){
					updateShipping();
				}
			}
		});
		
		// 扫描事件
		scanBarCodeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开扫描界面扫描条形码或二维码
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(ShippingGoodsActivity.this, MipcaActivityCapture.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing scanner instance on the back stack
				// instead of stacking a second one.
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
			}
		});
		
		// The launching intent must carry extras, otherwise getExtras() returns null here. The
		// company list is loaded last because its request needs merchantId and orderId.
		orderId = getIntent().getExtras().getLong("orderId");
		merchantId = getIntent().getExtras().getLong("merchantId");
		orderCode.setText(getIntent().getExtras().getString("orderCode"));
		deliveryInfo.setText(getIntent().getExtras().getString("deliveryInfo"));
		getDeliveryCmpData();
	}
	
	/**
	 * Only the first failing check shows a toast: company first, then tracking number.
	 */
	private boolean checkParameters(){
		boolean parametersOK = false;
		if(!checkDeliveryCmp()){
			Toast.makeText(this, "请选择快递公司!", Toast.LENGTH_SHORT).show();
		}else if(!checkDeliveryNo()){
			Toast.makeText(this, "请填写快递单号!", Toast.LENGTH_SHORT).show();
		}else{
			parametersOK = true;
		}
		return parametersOK;
	}
	
	private boolean checkDeliveryCmp(){
		// A company counts as chosen only if the spinner text is non-empty and no longer contains
		// the selection prompt. For example, an untouched prompt gives false.
		if (!StringUtils.isEmpty(spinner.getText().toString()) && spinner.getText().toString().indexOf("请选择") <= -1){
			return true;
		}else{
		    return false;
		}
	}
	
	private boolean checkDeliveryNo(){
		// Prompt text left in the field is treated the same as an empty field.
		if (!StringUtils.isEmpty(expressNbr.getText().toString()) && expressNbr.getText().toString().indexOf("请输入") <= -1){
			return true;
		}else{
			return false;
		}
	}
	
	private void getDeliveryCmpData(){
		// merchantId is sent as a Long, but orderId is sent as a string.
		Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
        // 请求参数封装
        paramMap.put("merchantId", merchantId);
        if(orderId != null){
        	paramMap.put("orderId", orderId.toString());
        }
        String url = "https://merchant.example/app/order/findDelivery";
        try{
			contractsTask = new BaseTask(this, url, paramMap, new ChatParse(),
					new BaseTask.ResultCallBack() {
						@Override
						public void ComTaskResult(Object bean) {
							CommonBean cbean;
							if (bean != null) {
								try {
									cbean = (CommonBean) bean;
									// After the access-check handler runs, the same list request
									// is issued again. The return skips parsing the failed reply.
									if (cbean.getCode() == BulterResponseCode.EXCEPTION.code()) {
			                            CommonUtils.handleAccessCheckFaild(ShippingGoodsActivity.this);
			                            // 重新执行业务
			                            getDeliveryCmpData();
										return;
									}
									// Only code 0 fills the spinner; any other code leaves it
									// unchanged without telling the user.
									if (cbean.getCode() == 0) {

										// 数据处理
										setData(cbean.getShttpResult());
									}
								} catch (JSONException e) {
									LogUtils.e(e.getMessage(), e);
								}
							}
						}
					});
			contractsTask.execute();
        }catch(Exception e){
        	LogUtils.e(e.getMessage(), e);
        }
	}
	
	//发货并保存
	public void updateShipping(){
		RequestParams params = new RequestParams();
        params.addQueryStringParameter("merchantId",merchantId.toString());
        params.addQueryStringParameter("orderId",orderId.toString());
        params.addQueryStringParameter("expressNbr",expressNbr.getText().toString());
        // checkParameters validates the spinner text, not this view, so an empty supplier id is
        // sent if no item was ever chosen.
        params.addQueryStringParameter("supplierId",supplierIdView.getText().toString());
        if(spu.getRegionIdList() != null){
        	// For example, a region list of 3 and 7 is sent as "3,7".
        	String merchantIdList = TextUtils.join(",", spu.getRegionIdList());
        	params.addQueryStringParameter("merchantIdList",merchantIdList);
        }
        
        String url = "https://merchant.example/app/order/shipping";
        // A non-zero group level switches the request to the V2 endpoint; otherwise the first URL
        // is kept.
        if(spu.getGroupLevel() != 0){
        	url = "https://merchant.example/app/order/shippingV2";
        }
		try{
				requestContracts = BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
		    		try{
			    		// The reply is parsed into a CommonBean, and the code is read from the
			    		// JSON in its shttpResult. If that JSON has no "code" key, getString
			    		// throws, the error is only logged, and no dialog appears.
			    		CommonBean bean = new ChatParse().parse(responseInfo.result);
			    		JSONObject jsonObject = new JSONObject(bean.getShttpResult());
			    		code = jsonObject.getString("code");
						// After the access-check handler runs, the failure dialog is opened and
						// the screen stays open so the user can save again.
						if (bean.getCode() == BulterResponseCode.EXCEPTION.code()) {
				            CommonUtils.handleAccessCheckFaild(ShippingGoodsActivity.this);
				            showDialog("保存并发货失败,请重新保存!",false,"确定");
							return;
						}
						// The code is compared as a string. For example, "0" shows the success
						// dialog with isSuccess true, and anything else shows a retry message.
						if(code != null && code.equals("0")){
							showDialog("保存并发货成功!",true,"确定");
						}else{
							showDialog("发货失败,请稍候重试!",false,"确定");
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
	    		    
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure is only logged; no dialog appears and the user stays on
					// the screen to try again.
					LogUtils.e("网络请求失败，请稍后再试！");
				}
			});
		}catch(Exception e){
			 LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * 设置数据
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void setData(String json) throws JSONException {
		JSONObject jobject = new JSONObject(json);
		// The payload must hold an array under "result". Each element is re-serialised and mapped
		// to a company object by fastjson.
		JSONArray arrays = (JSONArray) jobject.get("result");
		InshopDeliveryCompanyVo insVo;
		JSONObject jo;
		for (int j = 0; j < arrays.length(); j++) {
			jo = arrays.getJSONObject(j);
			insVo = JSON.parseObject(jo.toString(), InshopDeliveryCompanyVo.class);
			deliveryCmpList.add(insVo);
		}
		// A new adapter is built over the whole accumulated list on every load.
		DeliveryCmpListAdapter adapter = new DeliveryCmpListAdapter(deliveryCmpList, this);
		spinner.setAdapter(adapter);
	}
	
	 /**
     * 消息提示框
     * @param content
     */
    private void showDialog(String content,final Boolean isSuccess,String confirm) {
    	// Skips the dialog while the activity is finishing, because there is no live window to
    	// attach it to.
    	if(this.isFinishing()){
    		return;
    	}
        myDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content view is replaced, so the custom layout overrides
        // the default content built during show.
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        TextView dialogContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
        TextView confirmContent = (TextView)myDialog.getWindow().findViewById(R.id.order_dialog_confirm);

        dialogContent.setText(content);
        confirmContent.setText(confirm);

        myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myDialog.dismiss();
            	// Only a success dialog ends the screen and reports RESULT_OK. Failure dialogs
            	// just close, leaving the form open.
            	if(isSuccess){
            		Intent intent = new Intent();
            		setResult(Activity.RESULT_OK, intent);
            		finish();
            	}
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan leaves the current number unchanged. A successful scan replaces
                // it with the "result" extra.
                if(resultCode == RESULT_OK){
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    expressNbr.setText(bundle.getString("result"));
                }
                break;
        }
    }
    
    //百度统计
    @Override
    public void onResume() {
        Log.w("百度统计", "ShippingGoodsActivity.onResume()");
        super.onResume();
        // Each page-statistics resume call is paired with the pause call in onPause, so time on
        // this screen is measured between them.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "ShippingGoodsActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
}
