/*
 * Shows the sub-products of one discount promotion. onCreate injects the views, shows the product
 * name, then posts the merchant and promotion ids while a loading dialog is up. The callback
 * closes the dialog, then hands the parsed list to PromotionDiscountDetailListAdpater, sends an
 * access failure to the common handler, or shows a network toast.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionDiscountDetailListAdpater;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.InshopPromPriceDetailVo;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * 正在打折详情: the discounted sub-products of one discount promotion (extras productCname and
 * promId), read from DISCOUNT_DETAIL_URL as {"code": 0, "result": [InshopPromPriceDetailVo...]}.
 */
@ContentView(R.layout.promotion_discount_detail)
public class PromotionDiscountDetailActivity extends BaseActivity {
	@ViewInject(R.id.detail_product_name)
	private TextView productName;
	@ViewInject(R.id.promotion_discount_listview)
	private ListView detailListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills productName and detailListView and applies the layout from @ContentView,
		// so it must run before either field is used.
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		productName.setText(bundle.getString("productCname"));

		Map<Object, Object> params = new ArrayMap<Object, Object>();
		// The merchant id comes from the "userinfo" preferences.
		params.put("merchantId", new SharePreferenceUtil(this, "userinfo").getMerchantId());
		// A missing promId reads as 0.
		params.put("promId", bundle.getLong("promId"));
		final ProgressDialog pd = DialogUtils.getSimpleLoading(this, "加载中,请稍候...");
		new BaseTask(this, AppUrl.DISCOUNT_DETAIL_URL, params, new CommonParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object result) {
				pd.dismiss();
				CommonBean bean = (CommonBean) result;
				// The exception code is checked first, so it goes to the access handler rather
				// than to the toast.
				if (bean != null && bean.getCode() == BulterResponseCode.EXCEPTION.code()) {
					CommonUtils.handleAccessCheckFaild(PromotionDiscountDetailActivity.this);
				} else if (bean == null || bean.getCode() != 0) {
					ToastUtils.showShortToast(PromotionDiscountDetailActivity.this, "哎呦,网络不太给力,请检查后重试!");
				} else {
					// The "result" field is read as text and parsed again into the list of detail
					// vos.
					List<InshopPromPriceDetailVo> detailList = JSON.parseArray(
							JSON.parseObject(bean.getShttpResult()).getString("result"), InshopPromPriceDetailVo.class);
					detailListView.setAdapter(new PromotionDiscountDetailListAdpater(detailList,
							PromotionDiscountDetailActivity.this));
				}
			}
		}).execute();
	}

	/**
	 * The back arrow and the back text both just close the screen.
	 */
	@OnClick(R.id.on_promotion_detail_back)
	public void backOnClick(View view) {
		finish();
	}

	@OnClick(R.id.on_promotion_detail_text)
	public void backTextOnClick(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported to StatService in pairs.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
