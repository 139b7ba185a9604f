/*
 * Shows one product's details and lets a merchant edit its main title, subtitle, stock and two
 * prices, sending each change to the server as a BaseTask request. Intent extras seed the saved
 * values. For productType 1 a background load fills the sub-product list; productType 0 shows the
 * single-product stock and price boxes instead. Each edit is validated, price edits that move more
 * than 20% are confirmed first, and the request is sent. httpInvokeResult then shows a result
 * dialog whose confirm button calls setViewValue with a type code (0 main title, 1 subtitle, 2
 * stock, 3 yhd price, 4 market price, 5 batch price) to keep or roll back the edit.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.productPreserve.adapter.SubProductPropertiesAdpater;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.SubProductPropertiesInfo;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.Arith;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_sub_products_detail)
public class ProductPreserveDetailActivity extends BaseActivity {

	@ViewInject(R.id.sub_products_info_back)
	private ImageView back;
	@ViewInject(R.id.brand_name)
	private TextView brandNameView;
	// 主标题操作
	@ViewInject(R.id.product_main_title)
	private EditText productMainTitle;
	@ViewInject(R.id.delete_remark)
	private ImageView deleteRemark;
	@ViewInject(R.id.confirm_remark)
	private ImageView confirmRemark;
	@ViewInject(R.id.edit_remark)
	private ImageView editRemark;
	// 子标题操作
	@ViewInject(R.id.product_sub_title)
	private EditText productSubTitle;
	@ViewInject(R.id.sub_delete_remark)
	private ImageView subDeleteRemark;
	@ViewInject(R.id.sub_confirm_remark)
	private ImageView subConfirmRemark;
	@ViewInject(R.id.sub_edit_remark)
	private ImageView subEditRemark;

	@ViewInject(R.id.sub_product_list_info)
	private ListView subPropertiesListView;
	@ViewInject(R.id.product_price_sync)
	private Button productPriceSync;
	@ViewInject(R.id.product_sync_lo)
	private LinearLayout productSyncLo;
	@ViewInject(R.id.product_price_input)
	private TextView priceView;
	// 商品批量修改价格start
	@ViewInject(R.id.price_type_condition)
	private RelativeLayout priceSelectLo;
	@ViewInject(R.id.batch_price_update)
	private TextView priceUpdateView;
	// 商品批量修改价格end
	@ViewInject(R.id.single_product_inventory_num)
	private EditText stockNum;
	@ViewInject(R.id.single_product_yhd_price)
	private EditText yhdPriceView;
	@ViewInject(R.id.single_product_market_price)
	private EditText marketPriceView;

	@ViewInject(R.id.single_sub_products_properties)
	private LinearLayout singleSubProductsLo;
	@ViewInject(R.id.muti_products_properties)
	private LinearLayout mutiProductsLo;
	@ViewInject(R.id.sub_products_info_text)
	private TextView textBack;
	@ViewInject(R.id.single_stock_save_button)
	private Button stockSaveBtn;
	@ViewInject(R.id.single_yhd_price_save_button)
	private Button yhdPriceSaveBtn;
	@ViewInject(R.id.single_market_price_save_button)
	private Button marketPriceSaveBtn;

	@ViewInject(R.id.product_detail_lo)
	private RelativeLayout productDetailLo;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	@ViewInject(R.id.sub_products_info_tips)
	private TextView subProductsInfoTips;
	// 单仓 选择商品需要显示的控件 start
	@ViewInject(R.id.single_warehouse_nums)
	private TextView wareHouserNumsView;
	@ViewInject(R.id.listview_line_lo)
	private LinearLayout listViewLineLo;

	private InputMethodManager manager;
	/**
	 * Created only when productType is 1; pdDismiss checks for null because other product types
	 * never create it.
	 */
	private ProgressDialog pd;
	private SubProductPropertiesAdpater propertiesAdapter;
	/**
	 * Replaced by each successful load in initData; its first entry is the reference whose prices
	 * checkSyncPrice compares a batch price against.
	 */
	private List<SubProductPropertiesInfo> propertiesList = new ArrayList<SubProductPropertiesInfo>();
	private Bundle bundle;
	/**
	 * Last saved yhd price as text; a price box losing focus is reset to it, and setViewValue
	 * changes it only after a successful save.
	 */
	private String yhdPrice;
	private Integer productType;
	private Integer wareHouseNum;
	private String mainTitle;
	private String subTitle;
	/**
	 * Last saved market price as text, kept and restored the same way as yhdPrice.
	 */
	private String marketPrice;

	private PopupWindow pricePop;
	/**
	 * Which price the batch change targets: 1 for the yhd price, 2 for the market price. It is
	 * sent as setType and defaults to 1 before any popup choice.
	 */
	private Integer priceSiteType = 1;

	private AlertDialog myDialog;

	// 单仓
	private Long defWarStoNum;
	/**
	 * Frozen stock count. The stock save button rejects any lower value, so with 5 frozen an entry
	 * of 4 is refused.
	 */
	private Long defWarFroStoNum;
	private String brandName;

	/**
	 * Id of the first sub-product flagged as the main product in the last load; the adapter
	 * receives it.
	 */
	private Long mainSubProductId;
	private Long tempProductId;
	private Long categoryId;
	private Long merchantId;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initParam();
		initView();
		initProgressDialog();
		setFocus();
	}

	private void initProgressDialog() {
		// Only productType 1 loads the sub-product list. The container background is made
		// transparent (color 0) and the loading dialog stays up until initData's callback
		// dismisses it.
		if (productType == 1) {
			pd = DialogUtils.getSimpleLoading(this, "加载中,请稍候...");
			productDetailLo.setBackgroundColor(0);
			// initData runs on a new thread, and every branch of its callback dismisses the
			// loading dialog.
			new Thread() {
				public void run() {
					initData();
				};
			}.start();
		}
	}

	private void initParam() {
		bundle = getIntent().getExtras();
		// Bundle.getLong and getInt return 0 for missing keys, so absent extras become 0 rather
		// than null.
		tempProductId = bundle.getLong("tempProductId");
		categoryId = bundle.getLong("categoryId");
		// The merchant id comes from the "userinfo" preferences, not from the intent, and is sent
		// with every request.
		SharePreferenceUtil spu = new SharePreferenceUtil(ProductPreserveDetailActivity.this, "userinfo");
		merchantId = spu.getMerchantId();
		mainTitle = bundle.getString("mainTitle");
		subTitle = bundle.getString("subTitle");
		brandName = bundle.getString("brandName");
		// Prices are kept as strings formatted by Arith.dataFormat; the boxes show them and the
		// 20% checks parse them back.
		yhdPrice = Arith.dataFormat(bundle.getDouble("yhdPrice"));
		marketPrice = Arith.dataFormat(bundle.getDouble("marketPrice"));
		defWarStoNum = bundle.getLong("defWarStoNum");
		defWarFroStoNum = bundle.getLong("defWarFroStoNum");
		wareHouseNum = bundle.getInt("wareHouseNum");
		productType = bundle.getInt("productType");
	}

	private void initView() {
		propertiesAdapter = new SubProductPropertiesAdpater(propertiesList, merchantId, tempProductId,
				ProductPreserveDetailActivity.this);
		propertiesAdapter.setProductType(productType);
		subPropertiesListView.setAdapter(propertiesAdapter);
		subPropertiesListView.setDivider(null);
		subPropertiesListView.setDividerHeight(0);
		subPropertiesListView.setSelector(new ColorDrawable(0));
		// Both back controls set the application's product refresh flag before finishing.
		OnClickListener backListener = new OnClickListener() {
			public void onClick(View v) {
				MyApplication.getInstance().setProductRefresh(true);
				finish();
			}
		};
		back.setOnClickListener(backListener);
		textBack.setOnClickListener(backListener);
		// Cancelling restores the last saved mainTitle, not the intent value, and locks the box
		// again.
		deleteRemark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				productMainTitle.setText(mainTitle);
				deleteRemark.setVisibility(View.INVISIBLE);
				confirmRemark.setVisibility(View.INVISIBLE);
				editRemark.setVisibility(View.VISIBLE);
				productMainTitle.setEnabled(false);
			}
		});
		// Locking the view comes first; the title is re-enabled only when a result dialog with a
		// result code is confirmed.
		confirmRemark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setWholeViewEnable(false);
				updateProductTitle(0);
			}
		});
		editRemark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editRemark.setVisibility(View.INVISIBLE);
				deleteRemark.setVisibility(View.VISIBLE);
				confirmRemark.setVisibility(View.VISIBLE);
				confirmRemark.setEnabled(true);
				productMainTitle.setEnabled(true);
			}
		});
		subDeleteRemark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				productSubTitle.setText(subTitle);
				subDeleteRemark.setVisibility(View.INVISIBLE);
				subConfirmRemark.setVisibility(View.INVISIBLE);
				subEditRemark.setVisibility(View.VISIBLE);
				productSubTitle.setEnabled(false);
			}
		});
		subConfirmRemark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setWholeViewEnable(false);
				updateProductTitle(1);
			}
		});
		subEditRemark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				subEditRemark.setVisibility(View.INVISIBLE);
				subDeleteRemark.setVisibility(View.VISIBLE);
				subConfirmRemark.setVisibility(View.VISIBLE);
				subConfirmRemark.setEnabled(true);
				productSubTitle.setEnabled(true);
			}
		});
		// Shared by both popup rows: copies the row's text into the batch price label and maps the
		// row id to priceSiteType, falling back to 1 for any other id.
		OnClickListener selectPriceListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				priceUpdateView.setText(textView.getText());
				switch (v.getId()) {
				case R.id.product_yhd_price:
					priceSiteType = 1;
					break;
				case R.id.product_market_price:
					priceSiteType = 2;
					break;
				default:
					priceSiteType = 1;
					break;
				}
				pricePop.setFocusable(true);
				pricePop.dismiss();
			}
		};
		priceSelectLo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				View pop = LayoutInflater.from(ProductPreserveDetailActivity.this).inflate(R.layout.product_price_list,
						null);
				// A new popup is built on each click, 12 pixels narrower than the selector and
				// shown 35 pixels below it.
				pricePop = new PopupWindow(pop, priceSelectLo.getWidth() - 12, ViewGroup.LayoutParams.WRAP_CONTENT);
				pricePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_grf_pop));
				pricePop.showAsDropDown(priceSelectLo, 0, 35);
				pop.findViewById(R.id.product_yhd_price).setOnClickListener(selectPriceListener);
				pop.findViewById(R.id.product_market_price).setOnClickListener(selectPriceListener);
			}
		});
		// 单仓
		if (productType == 0) {
			singleSubProductsLo.setVisibility(View.VISIBLE);
			mutiProductsLo.setVisibility(View.GONE);
			productSyncLo.setVisibility(View.GONE);
			// With no warehouse count the stock box shows the saved stock; otherwise the warehouse
			// count view replaces it.
			if (wareHouseNum == null || wareHouseNum == 0) {
				stockNum.setText(defWarStoNum + "");
				stockNum.setVisibility(View.VISIBLE);
				wareHouserNumsView.setVisibility(View.GONE);
			} else {
				wareHouserNumsView.setVisibility(View.VISIBLE);
				stockNum.setVisibility(View.GONE);
			}
			yhdPriceView.setText(yhdPrice + "");
			marketPriceView.setText(marketPrice + "");
			textBack.setText("商品信息");
		}
		// 主子商品价格同步
		productPriceSync.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setWholeViewEnable(false);
				checkSyncPrice(priceSiteType);
			}
		});

		// Focus in shows the matching save button and moves the caret to the end. Focus out hides
		// the button and resets the box to the saved value, so unsaved edits are dropped.
		OnFocusChangeListener focusListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获得焦点
				if (hasFocus) {
					// 输入框获得焦点时显示保存按钮,并将光标移到末尾
					if (v.getId() == R.id.single_product_inventory_num) {
						stockSaveBtn.setVisibility(View.VISIBLE);
						Selection.setSelection(stockNum.getText(), stockNum.getText().length());
					} else if (v.getId() == R.id.single_product_yhd_price) {
						yhdPriceSaveBtn.setVisibility(View.VISIBLE);
						Selection.setSelection(yhdPriceView.getText(), yhdPriceView.getText().length());
					} else if (v.getId() == R.id.single_product_market_price) {
						marketPriceSaveBtn.setVisibility(View.VISIBLE);
						Selection.setSelection(marketPriceView.getText(), marketPriceView.getText().length());
					}
				} else {
					if (v.getId() == R.id.single_product_inventory_num) {
						stockSaveBtn.setVisibility(View.INVISIBLE);
						stockNum.setText(defWarStoNum + "");
					} else if (v.getId() == R.id.single_product_yhd_price) {
						yhdPriceSaveBtn.setVisibility(View.INVISIBLE);
						yhdPriceView.setText(yhdPrice + "");
					} else if (v.getId() == R.id.single_product_market_price) {
						marketPriceSaveBtn.setVisibility(View.INVISIBLE);
						marketPriceView.setText(marketPrice + "");
					}
					// manager is assigned at the end of initView, before any focus change can
					// reach here.
					manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		};

		stockNum.setOnFocusChangeListener(focusListener);
		yhdPriceView.setOnFocusChangeListener(focusListener);
		marketPriceView.setOnFocusChangeListener(focusListener);

		OnClickListener yhdPriceOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String yhdPriceTemp = yhdPriceView.getText().toString();
				// 一号店价
				if (StringUtils.isEmpty(yhdPriceTemp)) {
					showDialog("一号店价不能为空!", null, null, "确定");
				} else if (Float.parseFloat(yhdPriceTemp) == 0) {
					showDialog("一号店价必须大于0!", null, null, "确定");
				} else {
					setWholeViewEnable(false);
					// Busi type 3 marks a yhd price save, and setViewValue uses it to choose which
					// box to update.
					doubleCheckPrice(3);
				}
			}
		};
		OnClickListener marketPriceOnClickListener = new OnClickListener() {

			public void onClick(View v) {
				String marketPriceTemp = marketPriceView.getText().toString();
				// 市场价
				if (StringUtils.isEmpty(marketPriceTemp)) {
					showDialog("市场价价不能为空!", null, null, "确定");
				} else if (Float.parseFloat(marketPriceTemp) == 0) {
					showDialog("市场价必须大于0!", null, null, "确定");
				} else {
					setWholeViewEnable(false);
					doubleCheckPrice(4);
				}
			}
		};
		stockSaveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String stock = stockNum.getText().toString();
				// 库存
				if (StringUtils.isEmpty(stock)) {
					showDialog("库存不能为空!", null, null, "确定");
				} else if (Long.valueOf(stock) < defWarFroStoNum) {
					showDialog("库存数量不能低于冻结库存数量", null, null, "确定");
				} else {
					setWholeViewEnable(false);
					// Type 2 makes setViewValue update the stock box and defWarStoNum on success.
					updateProductStock(tempProductId, Long.parseLong(stock), 2);
				}
			}
		});
		yhdPriceSaveBtn.setOnClickListener(yhdPriceOnClickListener);
		marketPriceSaveBtn.setOnClickListener(marketPriceOnClickListener);
		brandNameView.setText(brandName);
		productMainTitle.setText(mainTitle);
		productSubTitle.setText(subTitle);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void updateProductTitle(final Integer type) {
		Map<Object, Object> params = new ArrayMap<Object, Object>();
		params.put("merchantId", merchantId);
		params.put("tempProductId", tempProductId);
		String url;
		// Type 0 is the main title, which must be non-empty, must not contain the brand name and
		// must not contain a backslash. The subtitle goes out with no checks.
		if (type == 0) {
			String mainTitle = productMainTitle.getText().toString();
			if (StringUtils.isEmpty(mainTitle)) {
				showDialog("商品主标题不能为空!", null, null, "确定");
				return;
			}
			// brandName comes from the intent; a product without a brand has none to exclude.
			if (!StringUtils.isEmpty(brandName) && mainTitle.indexOf(brandName) >= 0) {
				showDialog("商品主标题不能包含品牌名称!", null, null, "确定");
				return;
			}
			// The Java literal "\\" is a single backslash character.
			if (mainTitle.indexOf("\\") >= 0) {
				showDialog("商品主标题不能包含\\字符!", null, null, "确定");
				return;
			}
			params.put("mainTitle", productMainTitle.getText().toString());
			url = "https://seller.example/app/product/updateMainTitle";
		} else {
			params.put("subTitle", productSubTitle.getText().toString());
			url = "https://seller.example/app/product/updateSubtitle";
		}
		// A failure while handling the response is only logged, so no result dialog appears in
		// that case.
		BaseTask task = new BaseTask(this, url, params, new CommonParse(), new ResultCallBack() {
			@Override
			public void ComTaskResult(Object bean) {
				try {
					httpInvokeResult((CommonBean) bean, type);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		task.execute();
	}

	private void updateProductSalePrice(Long subProductId, String yhdPrice, String marketPrice, final Integer busiType) {
		try {
			Map<Object, Object> params = new ArrayMap<Object, Object>();
			params.put("merchantId", merchantId);
			// The server key is tempProductId, but it carries whatever id the caller passes; this
			// activity always passes its own tempProductId.
			params.put("tempProductId", subProductId);
			params.put("yhdPrice", yhdPrice);
			params.put("marketPrice", marketPrice);
			BaseTask requestTask = new BaseTask(this, "https://seller.example/app/product/updateProductSalePrice",
					params, new ChatParse(), new ResultCallBack() {
						@Override
						public void ComTaskResult(Object bean) {
							try {
								httpInvokeResult((CommonBean) bean, busiType);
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

	private void updateProductStock(Long subProductId, Long stockNum, final Integer busiType) {
		try {
			Map<Object, Object> params = new ArrayMap<Object, Object>();
			params.put("merchantId", merchantId);
			params.put("tempProductId", subProductId);
			// The new stock goes out under the key virtualStockNum.
			params.put("virtualStockNum", stockNum);
			BaseTask requestTask = new BaseTask(this, "https://seller.example/app/product/updateProductStock", params,
					new ChatParse(), new ResultCallBack() {
						@Override
						public void ComTaskResult(Object bean) {
							try {
								httpInvokeResult((CommonBean) bean, busiType);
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
	 * 校验批量同步价格,修改幅度超过20%时先弹框确认
	 * 
	 * @param priceSiteType
	 */
	private void checkSyncPrice(int priceSiteType) {
		if (StringUtils.isEmpty(priceView.getText().toString())) {
			showDialog("价格不能为空!", null, null, "确定");
		} else if (Float.parseFloat(priceView.getText().toString()) == 0) {
			showDialog("价格必须大于0!", null, null, "确定");
		} else {
			Double syncPrice = Double.parseDouble(priceView.getText().toString());
			String tip = "";
			// With an empty list no check runs and nothing is sent.
			if (propertiesList != null && propertiesList.size() > 0) {
				SubProductPropertiesInfo info = propertiesList.get(0);
				Double oldYhdPrice = info.getYhdPrice();
				Double marketPrice = info.getMarketPrice();
				// For the market price, a rise above 120% needs confirmation; with an old market
				// price of 100, 130 asks first and 115 goes straight through.
				if (priceSiteType == 2 && syncPrice > marketPrice * 1.2) {
					tip = "您的市场价:" + marketPrice + "元,原一号店价:" + oldYhdPrice + "元,当前修改的市场价：" + syncPrice
							+ "元,修改幅度超过了原价格的20%,是否确认修改?";
				}
				// For the yhd price, a drop below 80% needs confirmation; with an old price of 50,
				// 39 asks first and 45 is sent directly.
				if (priceSiteType == 1 && syncPrice < oldYhdPrice * 0.8) {
					tip = "您的市场价:" + marketPrice + "元,原一号店价:" + oldYhdPrice + "元,当前修改的一号店价：" + syncPrice
							+ "元,修改幅度超过了原价格的20%,是否确认修改?";
				}
				if (!StringUtils.isEmpty(tip)) {
					showConfirmDialog(tip, 1);
				} else {
					batchSetProductPrice();
				}
			}
		}
	}

	private void doubleCheckPrice(int busiType) {
		// Both boxes are read, because the request sends both prices; the box not being edited
		// normally holds its saved value, since losing focus restores it.
		Float newMarketPrice = Float.parseFloat(marketPriceView.getText().toString());
		Float oldMarketPrice = Float.parseFloat(marketPrice + "");
		Float newYhdPrice = Float.parseFloat(yhdPriceView.getText().toString());
		Float oldYhdPrice = Float.parseFloat(yhdPrice + "");
		// 售价大于市场价
		if (newYhdPrice > newMarketPrice) {
			showDialog("售价不能高于市场价，当前产品市场价是" + newMarketPrice + "元", null, null, "确定");
		} else if (newMarketPrice > oldMarketPrice * 1.2 || newYhdPrice < oldYhdPrice * 0.8) {
			showConfirmDialog("您的市场价:" + newMarketPrice + "元,原1号店价:" + oldYhdPrice + "元,当前修改的1号店价：" + newYhdPrice
					+ "元,修改幅度超过了原价格的20%,是否确认修改?", busiType);
		} else {
			updateProductSalePrice(tempProductId, yhdPriceView.getText().toString(), marketPriceView.getText()
					.toString(), busiType);
		}
	}

	/**
	 * busiType 1 runs the batch change, and anything else (3 or 4) re-sends the single-product
	 * price change with that busiType.
	 */
	private void showConfirmDialog(String text, final int busiType) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (busiType != 1) {
					updateProductSalePrice(tempProductId, yhdPriceView.getText().toString(), marketPriceView.getText()
							.toString(), busiType);
				} else {
					batchSetProductPrice();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Loads the sub-products for this product, category and merchant, then rebinds the adapter. It
	 * runs at start for productType 1 and again after a batch price change.
	 */
	private void initData() {
		Map<Object, Object> params = new ArrayMap<Object, Object>();
		params.put("tempProductId", tempProductId);
		params.put("categoryId", categoryId);
		params.put("merchantId", merchantId);
		BaseTask task = new BaseTask(this, "https://seller.example/app/product/findSubProductDetail", params,
				new CommonParse(), new ResultCallBack() {
					@Override
					public void ComTaskResult(Object bean) {
						// 处理没有网络和请求超时的情况
						if (bean == null) {
							pdDismiss();
							showDialog("哎呦,网络不太给力,请检查后重试!", null, null, "确定");
						} else {
							try {
								// Any code other than EXCEPTION is treated as data: the JSON
								// string under "result" is parsed into the property list.
								if (((CommonBean) bean).getCode() != BulterResponseCode.EXCEPTION.code()) {
									JSONObject result = new JSONObject(((CommonBean) bean).getShttpResult());
									propertiesList = JSON.parseArray(result.getString("result"),
											SubProductPropertiesInfo.class);
									// Only the first entry flagged as main is used; with none,
									// mainSubProductId keeps its previous value.
									for (SubProductPropertiesInfo sub : propertiesList) {
										if (sub.isMainProduct()) {
											mainSubProductId = sub.getSubProductId();
											break;
										}
									}
									propertiesAdapter.setPropertiesList(propertiesList);
									propertiesAdapter.setMainSubProductId(mainSubProductId);
									propertiesAdapter.notifyDataSetChanged();
									// The list is sized to all its rows so it can show them inside
									// the ScrollView.
									setListViewHeightBasedOnChildren(subPropertiesListView);
									pdDismiss();
									// The detail layout becomes visible only after a successful
									// load.
									productDetailLo.setVisibility(View.VISIBLE);
								} else {
									// An EXCEPTION code runs the shared access-check handler
									// before the network error dialog is shown.
									CommonUtils.handleAccessCheckFaild(ProductPreserveDetailActivity.this);
									pdDismiss();
									showDialog("哎呦,网络不太给力,请检查后重试!", null, null, "确定");
								}
							} catch (JSONException e) {
								LogUtils.e(e.getMessage(), e);
								pdDismiss();
								showDialog("哎呦,网络不太给力,请检查后重试!", null, null, "确定");
							}
						}
					}
				});
		task.execute();
	}

	private void setFocus() {
		// Scrolls the page back to the top after setup.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * setWholeViewEnable
	 * 
	 * @param isEnable
	 */
	public void setWholeViewEnable(boolean isEnable) {
		// Only the container's own enabled flag changes; result dialogs set it back to true after
		// setViewValue.
		productDetailLo.setEnabled(isEnable);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		// Nothing may hold the focus any more once the edited field has given it up.
		if (getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 批量设置价格--所有子品
	 */
	private void batchSetProductPrice() {
		// Sends one price for all sub-products, using the batch price box and the chosen
		// priceSiteType.
		try {
			Map<Object, Object> params = new ArrayMap<Object, Object>();
			params.put("merchantId", merchantId);
			params.put("tempProductId", tempProductId);
			params.put("productPrice", priceView.getText().toString());
			params.put("setType", priceSiteType);
			BaseTask requestTask = new BaseTask(this, "https://seller.example/app/product/batchSetProductPrice",
					params, new ChatParse(), new ResultCallBack() {
						@Override
						public void ComTaskResult(Object bean) {
							try {
								// Type 5 makes setViewValue reload the list and clear the batch
								// price box.
								httpInvokeResult((CommonBean) bean, 5);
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
	 * 显示结果框
	 * 
	 * @param content
	 * @param isSuccess
	 * @param type
	 * @param confirm
	 */
	private void showDialog(final String content, final String isSuccess, final Integer type, String confirm) {
		// A new dialog replaces myDialog on each call. setContentView follows show so that the
		// custom layout replaces the content the dialog sets up when it is shown.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		TextView dialogContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
		TextView confirmContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_confirm);
		dialogContent.setText(content);
		confirmContent.setText(confirm);
		myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				// Validation messages pass null for both values and only close. Result dialogs
				// pass "0" or "1" plus a type, so closing them also updates the view and unlocks
				// it.
				if (!StringUtils.isEmpty(isSuccess) && null != type) {
					setViewValue(isSuccess, type);
					setWholeViewEnable(true);
				}
			}
		});
	}

	/**
	 * 处理修改请求的返回结果
	 * 
	 * @param bean
	 * @param type
	 * @throws JSONException
	 */
	private void httpInvokeResult(CommonBean bean, Integer type) throws JSONException {
		// 处理没有网络和请求超时的情况
		if (bean == null || bean.getCode() == BulterResponseCode.EXCEPTION.code()) {
			// No result code is passed here, so confirming this dialog leaves the edited box as it
			// is.
			CommonUtils.handleAccessCheckFaild(this);
			pdDismiss();
			showDialog("哎呦,网络不太给力,请检查后重试!", null, null, "确定");
		} else {
			// The server's own code is read from the JSON body; only the string "0" counts as
			// success.
			JSONObject result = new JSONObject(bean.getShttpResult());
			String code = result.getString("code");
			String message = "";
			if (code.equals("0")) {
				showDialog("修改成功!", "0", type, "确定");
			} else {
				// The failure text is taken from codeMsg if present, else from result, else left
				// empty.
				if (result.has("codeMsg")) {
					message = result.getString("codeMsg");
				} else if (result.has("result")) {
					message = result.getString("result");
				}
				showDialog("修改失败!" + message, "1", type, "确定");
			}
		}
	}

	/**
	 * 根据修改结果更新界面
	 * 
	 * @param isSuccess
	 * @param type
	 */
	private void setViewValue(String isSuccess, Integer type) {
		// Each type code maps to one edited field. Success keeps the new text as the saved value;
		// failure puts back the previous value.
		if (type == 0) {
			if (!isSuccess.equals("0")) {
				// A failed title change restores the title from the intent extras, not the last
				// saved mainTitle.
				productMainTitle.setText(bundle.getString("mainTitle"));
			} else {
				mainTitle = productMainTitle.getText().toString();
			}
			deleteRemark.setVisibility(View.INVISIBLE);
			confirmRemark.setVisibility(View.INVISIBLE);
			editRemark.setVisibility(View.VISIBLE);
			productMainTitle.setEnabled(false);
		} else if (type == 1) {
			if (!isSuccess.equals("0")) {
				productSubTitle.setText(bundle.getString("subTitle"));
			} else {
				subTitle = productSubTitle.getText().toString();
			}
			subDeleteRemark.setVisibility(View.INVISIBLE);
			subConfirmRemark.setVisibility(View.INVISIBLE);
			subEditRemark.setVisibility(View.VISIBLE);
			productSubTitle.setEnabled(false);
		} else if (type == 2) {
			if (!isSuccess.equals("0")) {
				stockNum.setText(defWarStoNum + "");
			} else {
				stockNum.setText(stockNum.getText().toString());
				// The saved stock is updated before clearFocus, because the focus-loss listener
				// resets the box from defWarStoNum.
				defWarStoNum = Long.parseLong(stockNum.getText().toString());
				stockNum.clearFocus();
				stockSaveBtn.setVisibility(View.GONE);
			}
		} else if (type == 3) {
			if (!isSuccess.equals("0")) {
				yhdPriceView.setText(yhdPrice + "");
			} else {
				// The local Float shadows the field. The field is set before clearFocus because
				// the focus-loss listener refills the box from it.
				Float yhdPrice = Float.valueOf(yhdPriceView.getText().toString());
				this.yhdPrice = yhdPriceView.getText().toString();
				yhdPriceView.setText(yhdPrice + "");
				yhdPriceView.clearFocus();
				yhdPriceSaveBtn.setVisibility(View.GONE);
			}
		} else if (type == 4) {
			if (!isSuccess.equals("0")) {
				marketPriceView.setText(marketPrice + "");
			} else {
				Float marketPrice = Float.valueOf(marketPriceView.getText().toString());
				this.marketPrice = marketPriceView.getText().toString();
				marketPriceView.setText(marketPrice + "");
				marketPriceView.clearFocus();
				marketPriceSaveBtn.setVisibility(View.GONE);
			}
		} else if (type == 5) {
			// Type 5 reloads the list so that each row shows the prices set by the batch change.
			initData();
			priceView.setText("");
			priceView.clearFocus();
		}
		// Runs for every type, including 5, which changes no input box.
		this.hideSoftInput();
	}

	/**
	 * 根据子项高度设置ListView的高度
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
		int listItemHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// Holds the last row's height after the loop, and only that row is used for the extra
			// space below.
			listItemHeight = listItem.getMeasuredHeight();
			// 统计所有子项的总高度
			totalHeight += listItemHeight;
		}
		// Extra space is the last row's height minus 140 when it exceeds 100, else 35. Three rows
		// of 200 give 600 + 60 = 660; two rows of 80 give 160 + 35 = 195.
		if (listItemHeight > 100) {
			listItemHeight = listItemHeight - 140;
		} else {
			listItemHeight = 35;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The divider term is 0 here because initView sets the divider height to 0, so an empty
		// list is 35 high.
		params.height = totalHeight + listItemHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 重新初始化页面
	 */
	public void refresh() {
		// This reruns the whole setup on the same activity, including a new content view, a new
		// adapter, new listeners and a new load; onCreate itself may not run twice.
		ViewUtils.inject(this);
		initParam();
		initView();
		initProgressDialog();
		setFocus();
	}

	private void pdDismiss() {
		// pd exists only for productType 1, so the null check lets shared error paths call this
		// for any product type.
		if (this.pd != null) {
			pd.dismiss();
		}
	}

	public void onResume() {
		Log.w("百度统计", "ProductPreserveDetailActivity.onResume()");
		super.onResume();
		// Reports page resume and pause to the statistics SDK, paired with onPause.
		StatService.onResume(this);
	}

	public void onPause() {
		Log.w("百度统计", "ProductPreserveDetailActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

}
