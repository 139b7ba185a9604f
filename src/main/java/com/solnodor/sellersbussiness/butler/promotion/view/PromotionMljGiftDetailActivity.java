/*
 * Shows the detail of one full-minus or full-gift promotion for the merchant. onCreate injects the
 * views and reads the promotion id and types from the intent extras, and the merchant id from the
 * "userinfo" preferences. It binds empty adapters to the two product lists, then starts a thread
 * that runs initData. initData posts to the minus or gift detail endpoint, and its callback parses
 * the reply into FullMinusDetail or FullGiftDetail. The callback then refills the adapters,
 * resizes the lists to fit their rows, fills the text fields and shows or hides sections by the
 * returned type. A null result, a non-"0" code or a detail without id dismisses the loading dialog
 * and opens a dialog whose button closes the screen.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask.ResultCallBack;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.promotion.adapter.GiftProductListAdapter;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionProductListAdapter;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.FullGiftDetail;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.FullMinusDetail;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.ProductForPromotion;
import com.solnodor.sellersbussiness.butler.promotion.tracker.PromotionTracker;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满立减和满赠详情
 */
@ContentView(R.layout.promotion_manlijian_detail)
@SuppressLint("ClickableViewAccessibility")
public class PromotionMljGiftDetailActivity extends BaseActivity{
	@ViewInject(R.id.manlijian_detail_back)
	private ImageView back;
	@ViewInject(R.id.manlijian_detail_text)
	private TextView textBack;
	@ViewInject(R.id.promotion_product_list)
	private ListView promotionProductListView;
	@ViewInject(R.id.promotion_time)
	private TextView promotionTimeValue;
	@ViewInject(R.id.promotion_name)
	private TextView promotionName;
	@ViewInject(R.id.promotion_query_ways)
	private TextView promotionQueryWays;
	@ViewInject(R.id.categories_selected)
	private TextView categorySelected;
	@ViewInject(R.id.promotion_product_name)
	private TextView promotionProductName;//选中的单品
	@ViewInject(R.id.product_category)
	private TextView productCategory;//选中的品类
	@ViewInject(R.id.promotion_product_image)
	private ImageView productImage;//商品图片
	@ViewInject(R.id.manlijian_yhd_price_value)
	private TextView yhdPriceValue;//商品价格
	/**
	 * Holds the full-minus condition text; setGiftData hides it and uses the two gift condition
	 * fields below instead.
	 */
	@ViewInject(R.id.promotion_description_minus)
	private TextView promotionDescription;
	/**
	 * Gift condition shown when the condition type is anything but "0".
	 */
	@ViewInject(R.id.promotion_description_gift_number)
	private TextView promotionDescriptionNum;
	/**
	 * Gift condition shown when the condition type is "0".
	 */
	@ViewInject(R.id.promotion_description_gift_amount)
	private TextView promotionDescriptionAmount;
	@ViewInject(R.id.promotion_restrict)
	private TextView promotionRestrict;
	@ViewInject(R.id.promotion_restrict_max)
	private TextView promotionRestrictMax;
	@ViewInject(R.id.categories_excluded)
	private TextView categoriesExcluded;
	@ViewInject(R.id.categories_selected_lo)
	private LinearLayout categorySelectedLo;
	@ViewInject(R.id.product_selected_lo)
	private LinearLayout productSelectedLo;
	@ViewInject(R.id.product_category_selected)
	private TextView productCategorySelected;
	@ViewInject(R.id.product_category_selected_lo)
	private LinearLayout productCategorySelectedLo;
	@ViewInject(R.id.categories_excluded_lo)
	private LinearLayout categoryExcludedLo;
	@ViewInject(R.id.product_gift_lo)
	private LinearLayout productGiftLo;
	@ViewInject(R.id.gift_product_list)
	private ListView giftProductListView;
	@ViewInject(R.id.mljDetailScrollView)
	private ScrollView detailScrollView;
	@ViewInject(R.id.manlijianDetailLo)
	private RelativeLayout manlijianDetailLo;
	/**
	 * Read from the "promId" extra; Bundle.getLong gives 0 when the extra is absent.
	 */
	private Long promId;
	private Long merchantId;
	/**
	 * A value of 1 queries the gift endpoint with promType 1; any other non-zero value queries it
	 * with promType 2.
	 */
	private Integer promotionType;// 0:满立减  其他:满赠
	/**
	 * Starts as the "fullType" extra but is overwritten by the server's type before setVisibility
	 * uses it.
	 */
	private Integer fullMinusGiftType;
	private AlertDialog myDialog;
	/**
	 * Replaced by the server's list on a successful reply and handed to productAdapter through
	 * setProductList, since the adapter was built with the initial empty list.
	 */
	List<ProductForPromotion> productList = new ArrayList<ProductForPromotion>();
	List<ProductForPromotion> giftProductList =  new ArrayList<ProductForPromotion>();
	PromotionProductListAdapter productAdapter;
	GiftProductListAdapter giftProductAdapter;
	/**
	 * Created in initProgressDialog before the loading thread starts, so the callback can dismiss
	 * it.
	 */
	private ProgressDialog pd;
	private SharePreferenceUtil spu;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must run first: every later step touches the injected view fields.
		ViewUtils.inject(this);
		// Comes before initProgressDialog because the request built there reads promId, merchantId
		// and the two types.
		initParam();
		// The adapters must exist before the reply arrives, as the callback only swaps their
		// lists.
		addListener();
		initView();
		// Starts the network load, so it runs after all fields and adapters are set.
		initProgressDialog();
		setFocus();
	}

	private void initProgressDialog() {
		pd = DialogUtils.getSimpleLoading(this, "加载中,请稍候...");
		manlijianDetailLo.setBackgroundColor(Color.TRANSPARENT);
		// Runs initData off the main thread; the BaseTask is created and executed on this thread.
		new Thread(){
			@Override
			public void run() {
				initData();
			};
		}.start();
	}

	private void initParam() {
		// Requires the intent to carry extras; missing int extras read as 0, which makes the
		// screen a full-minus detail.
		Bundle bundle=getIntent().getExtras();
		promId = bundle.getLong("promId");
		spu = new SharePreferenceUtil(getApplicationContext(), "userinfo");  
		merchantId = this.spu.getMerchantId();
		promotionType = bundle.getInt("promType");
		fullMinusGiftType = bundle.getInt("fullType");
	}

	private void initView() {

		// Both the back icon and its label close the screen.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Type 4 hides all four scope sections, type 1 shows selected products, type 2 shows the
	 * selected category, and any other value shows the brand-category section. Each case except 4
	 * also shows the exclusion section. The Integer is unboxed, so it must be non-null.
	 */
	private void setVisibility(Integer fullMinusGiftType) {
		if(fullMinusGiftType==4){
			categorySelectedLo.setVisibility(View.GONE);
			productSelectedLo.setVisibility(View.GONE);
			productCategorySelectedLo.setVisibility(View.GONE);//选中的品类
			categoryExcludedLo.setVisibility(View.GONE);
		}else if(fullMinusGiftType==1){
			categorySelectedLo.setVisibility(View.GONE);
			productSelectedLo.setVisibility(View.VISIBLE);
			productCategorySelectedLo.setVisibility(View.GONE);//选中的品类
			categoryExcludedLo.setVisibility(View.VISIBLE);
		}else if(fullMinusGiftType==2){
			categorySelectedLo.setVisibility(View.GONE);
			productCategorySelectedLo.setVisibility(View.VISIBLE);//选中的品类
			productSelectedLo.setVisibility(View.GONE);
			categoryExcludedLo.setVisibility(View.VISIBLE);
		}else{
			categorySelectedLo.setVisibility(View.VISIBLE);
			productCategorySelectedLo.setVisibility(View.GONE);//选中的品类
			productSelectedLo.setVisibility(View.GONE);
			categoryExcludedLo.setVisibility(View.VISIBLE);
		}
		// Only full-minus hides the gift list; for gift promotions it keeps its layout visibility.
		if(promotionType==0){
			productGiftLo.setVisibility(View.GONE);
		}
	}

	private void addListener() {
		productAdapter=new PromotionProductListAdapter(productList,PromotionMljGiftDetailActivity.this);
		promotionProductListView.setAdapter(productAdapter);
		promotionProductListView.setBackgroundColor(Color.WHITE);
		promotionProductListView.setSelector(new ColorDrawable(0)); 
		promotionProductListView.setDivider(null); 
		promotionProductListView.setDividerHeight(0);
		// At this point the adapter is empty, so the list is sized to the fixed 30 pixel margin
		// until data arrives.
		setListViewHeightBasedOnChildren(promotionProductListView);
		
		giftProductAdapter=new GiftProductListAdapter(giftProductList,PromotionMljGiftDetailActivity.this);
		giftProductListView.setAdapter(giftProductAdapter);
		giftProductListView.setBackgroundColor(Color.WHITE);
		giftProductListView.setSelector(new ColorDrawable(0)); 
		giftProductListView.setDivider(null); 
		giftProductListView.setDividerHeight(0);
		setListViewHeightBasedOnChildren(giftProductListView);
	}

	private void initData() {

		// The merchant, promotion and type are sent with every request; promType is added only for
		// gift promotions.
		final Map<Object, Object> params = new ArrayMap<Object, Object>();
		params.put("merchantId", merchantId);
		params.put("promId", promId);
		params.put("fullMinusGiftType",fullMinusGiftType);
		String appUrl="";
		if(promotionType==0){
			appUrl=  "https://merchant.example/app/promotion/findMljDetail";
		}else if(promotionType==1){
			params.put("promType",1);
			appUrl= "https://merchant.example/app/promotion/findGiftDetail";
		}else{
			params.put("promType",2);
			appUrl= "https://merchant.example/app/promotion/findGiftDetail";
		}
		BaseTask ls = new BaseTask(PromotionMljGiftDetailActivity.this, appUrl,
				params, new CommonParse(),
				new ResultCallBack() {
			// Keep the parsed detail of the last reply; only one of them is set, according to
			// promotionType.
			FullMinusDetail minusDetail;
			FullGiftDetail giftDetail;

			@Override
			public void ComTaskResult(Object result) {
				// A null result is treated as a network failure.
				if (result == null) {
					pd.dismiss();
					showDialog("哎呦,网络不太给力,请检查后重试!",false, "确定");
				} else {

					try {
						// The EXCEPTION code runs the shared access-check handling before showing
						// the same error dialog.
						if (((CommonBean) result).getCode() == BulterResponseCode.EXCEPTION.code()) {
							CommonUtils.handleAccessCheckFaild(
									PromotionMljGiftDetailActivity.this);
							pd.dismiss();
							showDialog("哎呦,网络不太给力,请检查后重试!",false, "确定");
						}else{

							// The body is parsed again as JSON; its string field "code" must be
							// "0" for success.
							JSONObject json = new JSONObject(((CommonBean)result).getShttpResult());

							String state = json.getString("code");

							if (state.equals("0")){
								if(promotionType==0){
									minusDetail=JSON.parseObject(json.getString("result"),
											FullMinusDetail.class);
									// A reply without id counts as failure; returning here leaves
									// the detail layout hidden behind the error dialog.
									if(minusDetail.getId()==null){
										pd.dismiss();
										showDialog("哎呦,网络不太给力,请检查后重试!",false, "确定");
										return;
									}
									// The server's type replaces the one from the intent.
									fullMinusGiftType=minusDetail.getFullMinusType();
									productList=minusDetail.getSelectedProducts();
									productAdapter.setProductList(productList);
									productAdapter.notifyDataSetChanged();
									setListViewHeightBasedOnChildren(promotionProductListView);
									setMinusData(minusDetail);
								}else{
									giftDetail = JSON.parseObject(json.getString("result"),
											FullGiftDetail.class);
									// For gifts the type is read before the id check, so it is
									// updated even when the reply is rejected.
									fullMinusGiftType=giftDetail.getFullGiftType();
									if(giftDetail.getId()==null){
										pd.dismiss();
										showDialog("哎呦,网络不太给力,请检查后重试!",false, "确定");
										return;
									}
									productList=giftDetail.getSelectedProducts();
									// Null lists are skipped, so the adapters keep their previous,
									// initially empty, lists.
									if(productList!=null){
										productAdapter.setProductList(productList);
										productAdapter.notifyDataSetChanged();	
									}
									giftProductList=giftDetail.getGiftProducts();
									if(giftProductList!=null){
										giftProductAdapter.setProductList(giftProductList);
										giftProductAdapter.notifyDataSetChanged();	
									}
									// Resizing after notifyDataSetChanged measures the new rows
									// rather than the old ones.
									setListViewHeightBasedOnChildren(promotionProductListView);
									setListViewHeightBasedOnChildren(giftProductListView);
									setGiftData(giftDetail);
								}
								// Sections are toggled only after the data is set, using the
								// server's type.
								setVisibility(fullMinusGiftType);
								pd.dismiss();
								manlijianDetailLo.setVisibility(View.VISIBLE);
							} else {
								pd.dismiss();
								showDialog("哎呦,网络不太给力,请检查后重试!",false, "确定");
							}
						}

					} catch (JSONException e) {
						// A malformed reply is only logged; no dialog is shown on this path.
						LogUtils.e(e.getMessage(), e);
					}
				}

			}
		});
		ls.execute();
	}
	
	private void setMinusData(FullMinusDetail detail){
		promotionName.setText(detail.getPromotionTitle());
		promotionTimeValue.setText(detail.getPromotionTimeLine());
		promotionQueryWays.setText(detail.getMinusTypeStr());
		categorySelected.setText(detail.getBrandCategoryInfo());
		productCategorySelected.setText(detail.getCategoryInfo());
		promotionDescription.setText(detail.getConditionContentsStr());
		promotionRestrict.setText(detail.getLimitUserStr());
		// An empty exclusion text is replaced by the "无排除商品" placeholder.
		if(StringUtils.isEmpty(detail.getExcludeProducts())){
			categoriesExcluded.setText("无排除商品");
		}else{
			categoriesExcluded.setText(detail.getExcludeProducts());
		}
	}
	private void setGiftData(FullGiftDetail detail){
		promotionName.setText(detail.getPromotionTitle());
		promotionTimeValue.setText(detail.getPromotionTimeLine());
		promotionQueryWays.setText(detail.getMinusTypeStr());
		categorySelected.setText(detail.getBrandCategoryInfo());
		productCategorySelected.setText(detail.getCategoryInfo());
		promotionRestrict.setText(detail.getLimitUserStr());
		categoriesExcluded.setText(detail.getExcludeProducts());
		// Gift promotions show their condition in the number or amount field instead of the minus
		// description.
		promotionDescription.setVisibility(View.GONE);
		
		// Condition type "0" uses the amount field and any other non-empty value uses the number
		// field. An empty type leaves both fields as the layout set them.
		if(!StringUtils.isEmpty(detail.getConditionType())){
			if(detail.getConditionType().equals("0")){
				promotionDescriptionAmount.setText(detail.getConditionContentsStr());
				promotionDescriptionNum.setVisibility(View.GONE);
				promotionDescriptionAmount.setVisibility(View.VISIBLE);
			} else {
				promotionDescriptionNum.setText(detail.getConditionContentsStr());
				promotionDescriptionNum.setVisibility(View.VISIBLE);
				promotionDescriptionAmount.setVisibility(View.GONE);
			}
		}
		
		// This overrides the text set a few lines above, so an empty exclusion shows the
		// placeholder.
		if(StringUtils.isEmpty(detail.getExcludeProducts())){
			categoriesExcluded.setText("无排除商品");
		}else{
			categoriesExcluded.setText(detail.getExcludeProducts());
		}
	}
	

	private void setFocus() {
		// Scrolls back to the top once setup is done.
		detailScrollView.smoothScrollTo(0, 0);
	}


	private void showDialog(String msg, Boolean success, String prompt) {
		// A screen already left has no window to show the dialog on.
		if (isFinishing()) {
			return;
		}
		// The dialog is shown before its window gets the custom layout, so that layout replaces
		// the default dialog content rather than being replaced by it.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		
		myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		TextView contentText = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
		TextView confirmText = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_confirm);
		contentText.setText(msg);
		confirmText.setText(prompt);
		myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming both closes the dialog and finishes the activity, so every error path
				// ends the screen.
				myDialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * 动态设置listview height
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built by the adapter and measured with unspecified size (0, 0) to get its
		// natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus a 30 pixel margin plus dividers between rows. Three rows of 100 px with
		// divider height 0 (as set in addListener) give 330. With no rows and a zero divider the
		// height is 30.
		params.height = totalHeight + 30
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public void getMessage(TranObject msg) {
		
	}
	
	@Override
	public void onResume() {
		// The page visit is reported to PromotionTracker before the base class resumes.
		PromotionTracker.trackMljDetailPage();
		Log.w("百度统计", "PromotionDiscountDetailActivity.onResume()");
		super.onResume();
		// Baidu statistics are told the page resumed after the base class has resumed.
		StatService.onResume(this);		
	}

	@Override
	public void onPause() {
		Log.w("百度统计", "PromotionDiscountDetailActivity.onPause()");
		// Pauses the page for Baidu statistics after the base class has paused, matching onResume.
		super.onPause();
		StatService.onPause(this);
	}

}
