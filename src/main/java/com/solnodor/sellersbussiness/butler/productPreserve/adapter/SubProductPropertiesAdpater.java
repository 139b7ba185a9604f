/*
 * Binds one list row per sub-product of a product, building a grid of attribute label/value pairs
 * and editable stock, sale-price and market-price fields, and sends the seller's edits to the
 * server. getView reuses a per-row holder whose setHolderData rebuilds the attribute views, fills
 * the fields and attaches listeners. Save clicks check the input, disable the whole activity view,
 * and call one of three request methods. Each request's result goes through httpInvokeResult,
 * which shows a dialog; a success dialog re-enables and refreshes the activity when dismissed. The
 * main-product marker and the focus override are shared by all rows through adapter fields.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.SubProductAttributeVo;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.SubProductPropertiesInfo;
import com.solnodor.sellersbussiness.butler.productPreserve.view.ProductPreserveDetailActivity;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows edit one sub-product each and report changes to the owning detail
 * activity through setWholeViewEnable, hideSoftInput and refresh.
 */
public class SubProductPropertiesAdpater extends BaseAdapter {

	/**
	 * Backing data indexed by list position; getCount and getItem read it directly, so callers
	 * that replace it through setPropertiesList need to notify the adapter themselves.
	 */
	private List<SubProductPropertiesInfo> propertiesList;

	private ProductPreserveDetailActivity context = null;

	private LayoutInflater inflater;

	private Long merchantId;

	private Long tempProductId;

	/**
	 * Holds only the most recently shown simple dialog; its confirm listener dismisses whatever
	 * this field refers to when clicked.
	 */
	private AlertDialog myDialog;

	/**
	 * Position and icon of the row last bound as main product, shared across rows so a click on
	 * another row can reset the old icon to unselected.
	 */
	private Integer mainProductPosition;

	private ImageView mainProductView;

	/**
	 * Sent as the old main product id in setMainProduct; it is only set from outside through
	 * setMainSubProductId.
	 */
	private Long mainSubProductId;

	private Integer productType;

	/**
	 * When true, the next focus change is handled as a focus gain, then cleared, so a field keeps
	 * its typed text and save button while the confirm dialog takes focus.
	 */
	private boolean setFocus;

	/**
	 * Leaves the context and inflater null, so only getCount, which returns 0, works until a list
	 * and context are supplied.
	 */
	public SubProductPropertiesAdpater() {
		propertiesList = new ArrayList<SubProductPropertiesInfo>();
	}

	public SubProductPropertiesAdpater(
			List<SubProductPropertiesInfo> propertiesList, Long merchantId,
			Long tempProductId, ProductPreserveDetailActivity context) {
		super();

		this.propertiesList = new ArrayList<SubProductPropertiesInfo>();

		this.context = context;
		this.propertiesList = propertiesList;
		this.merchantId = merchantId;
		this.tempProductId = tempProductId;
		// The inflater comes from the activity, so rows use its theme; getView fetches it again on
		// each call.
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return propertiesList.size();
	}

	@Override
	public Object getItem(int position) {
		return propertiesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		inflater = LayoutInflater.from(context);
		final SubProductPropertiesInfo properties = propertiesList
				.get(position);
		subProductPropertiesHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.activity_sub_product_list_item,
					null);
			holder = new subProductPropertiesHolder(view, position);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (subProductPropertiesHolder) view.getTag();
		}
		holder.setHolderData(properties, position);
		return view;
	}

	/**
	 * Caches one row's child views; one holder lives as long as its row view and is rebound to a
	 * new sub-product each time the row is recycled.
	 */
	private class subProductPropertiesHolder {

		TextView outerIdView;
		TextView subProductsNumImage;
		ImageView setMainProductView;
		TextView wareHouseNums;
		EditText inventoryNumEdit;
		EditText yhdPriceEdit;
		EditText marketPriceEdit;
		Button stockSaveBtn;
		Button yhdPriceSaveBtn;
		Button marketPriceSaveBtn;
		int position;
		RelativeLayout itemLayout;
		private Long subProductId;
		/**
		 * Attribute views added to itemLayout at bind time, kept so the next bind can remove them
		 * before adding new ones.
		 */
		private List<View> attrViews = new ArrayList<View>();

		subProductPropertiesHolder(View view, int position) {
			this.position = position;
			outerIdView = (TextView) view.findViewById(R.id.merchant_outer_id);
			subProductsNumImage = (TextView) view
					.findViewById(R.id.sub_products_num_image);
			setMainProductView = (ImageView) view
					.findViewById(R.id.setting_main_product);
			wareHouseNums = (TextView) view.findViewById(R.id.warehouse_nums);
			inventoryNumEdit = (EditText) view
					.findViewById(R.id.product_inventory_num);
			stockSaveBtn = (Button) view.findViewById(R.id.stock_save_button);
			yhdPriceEdit = (EditText) view.findViewById(R.id.product_yhd_price);
			yhdPriceSaveBtn = (Button) view
					.findViewById(R.id.yhd_price_save_button);
			marketPriceEdit = (EditText) view
					.findViewById(R.id.product_market_price);
			marketPriceSaveBtn = (Button) view
					.findViewById(R.id.market_price_save_button);
			itemLayout = (RelativeLayout) view
					.findViewById(R.id.relativeLayout1);

		}

		/**
		 * Rebuilds the row for the given sub-product: attribute grid, index, outer id,
		 * main-product icon, stock and prices, then replaces every listener so they capture this
		 * item's values.
		 */
		@SuppressLint("NewApi")
		public void setHolderData(
				final SubProductPropertiesInfo subProductProperties,
				final int position) {
			final int placePosition = position;
			this.position = position;
			List<SubProductAttributeVo> attrList = subProductProperties
					.getAttributeList();
			// Without this, a recycled row would show the attribute views of the item it displayed
			// before as well as the new ones.
			for (View attrView : attrViews) {
				itemLayout.removeView(attrView);
			}
			attrViews.clear();
			if (!attrList.isEmpty()) {
				int rowCount;
				int colCount;
				int chk_id = 1000;
				// Two attributes per row, rounded up: 4 attributes give 2 rows, 5 give 3.
				if (attrList.size() % 2 == 0) {
					rowCount = attrList.size() / 2;
				} else {
					rowCount = attrList.size() / 2 + 1;
				}

				// Each row holds four cells: label and value of attribute i*2, then label and
				// value of attribute i*2+1.
				colCount = 4;
				for (int i = 0; i < rowCount; i++) {
					TextView textView;
					TextView textView1;
					RelativeLayout.LayoutParams relativeLayoutParams;
					textView = new TextView(context);
					// Row ids step by 10 from 1010, and the cells in a row use the row id plus 0
					// to 3, so row 1 uses 1020 to 1023 and can anchor below 1010.
					chk_id = chk_id + 10;
					textView.setId(chk_id);
					relativeLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					// The first row is pinned to the top left; later rows sit below and
					// left-aligned with the first cell of the previous row.
					if (i == 0) {
						relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					} else {
						relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
								chk_id - 10);
						relativeLayoutParams.addRule(RelativeLayout.BELOW,
								chk_id - 10);
					}
					textView.setText(attrList.get(i * 2).getLabel() + ":");
					textView.setPadding(2, 15, 5, 15);
					textView.setLayoutParams(relativeLayoutParams);
					itemLayout.addView(textView);
					attrViews.add(textView);
					// Cells 1 to 3 are each placed right of the cell before them by id and aligned
					// to its top.
					for (int j = 1; j < colCount; j++) {
						try {
							textView1 = new TextView(context);
						} catch (Exception e) {
							break;
						}
						try {
							textView1.setId(chk_id + j);
							if (j == 1) {
								textView1.setText(attrList.get(i * 2)
										.getValue());
								textView1.setPadding(5, 15, 5, 15);
							} else if (j == 2) {
								textView1.setText(attrList.get(i * 2 + 1)
										.getLabel() + ":");
								textView1.setPadding(5, 15, 5, 15);
							} else {
								textView1.setText(attrList.get(i * 2 + 1)
										.getValue());
								textView1.setPadding(5, 15, 5, 15);
							}
						} catch (Exception e) {
							break;
						}
						relativeLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						relativeLayoutParams.addRule(
								RelativeLayout.RIGHT_OF,
								chk_id + j - 1);
						relativeLayoutParams.addRule(
								RelativeLayout.ALIGN_TOP,
								chk_id + j - 1);
						textView1.setLayoutParams(relativeLayoutParams);
						itemLayout.addView(textView1);
						attrViews.add(textView1);
					}
				}
			}

			// Shows a 1-based row number, for example position 0 shows 1.
			subProductsNumImage.setText(String.valueOf(position + 1));
			outerIdView.setText(subProductProperties.getOuterId() == null ? "无数据"
					: subProductProperties.getOuterId());

			// use ImageViews show main product icon
			if (!subProductProperties.isMainProduct()) {
				Drawable defaultImage = context.getResources().getDrawable(
						R.drawable.chose_no);

				setMainProductView.setImageDrawable(defaultImage);
			} else {
				// Binding the main row records its position and icon in the adapter, so the most
				// recently bound main row wins.
				mainProductPosition = position;
				mainProductView = setMainProductView;
				setMainProductView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.chose_yes));
			}
			// get the virtual or real stock to decide the show methods
			if (subProductProperties.getStockType() == 0) {
				// Stock type 0 shows the editable stock field; any other type hides it and shows
				// the warehouse view instead.
				inventoryNumEdit.setVisibility(View.VISIBLE);
				inventoryNumEdit.setText(subProductProperties.getStock() + "");
				wareHouseNums.setVisibility(View.GONE);
			} else {
				wareHouseNums.setVisibility(View.VISIBLE);
				inventoryNumEdit.setVisibility(View.GONE);
			}
			yhdPriceEdit.setText(subProductProperties.getYhdPrice() + "");
			marketPriceEdit.setText(subProductProperties.getMarketPrice() + "");

			// renew the edittext when touch EditText and get the old yhdPrice
			// and marketPrice
			final Long stock = subProductProperties.getStock();
			// Values captured at bind time; focus loss puts them back into the fields and the
			// price save logic measures the change against them.
			final Float oldYhdPrice = Float.parseFloat(subProductProperties
					.getYhdPrice() + "");
			final Float oldMarketPrice = Float.parseFloat(subProductProperties
					.getMarketPrice() + "");
			subProductId = subProductProperties.getSubProductId();
			View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// to set the focus on right edittext
					hasFocus = setFocus ? true : hasFocus;
					// With setFocus true a focus loss follows the gain branch, so the field is
					// neither reset nor hidden while the confirm dialog is up.
					if (hasFocus) {

						// Focus gain shows the matching save button and moves the cursor to the
						// end of the text.
						if (v.getId() == R.id.product_inventory_num) {
							stockSaveBtn.setVisibility(View.VISIBLE);
							Selection.setSelection(
									inventoryNumEdit.getText(),
									inventoryNumEdit.getText().length());
						} else if (v.getId() == R.id.product_yhd_price) {
							yhdPriceSaveBtn.setVisibility(View.VISIBLE);
							Selection.setSelection(yhdPriceEdit.getText(),
									yhdPriceEdit.getText().length());
						} else if (v.getId() == R.id.product_market_price) {
							marketPriceSaveBtn.setVisibility(View.VISIBLE);
							Selection.setSelection(marketPriceEdit.getText(),
									marketPriceEdit.getText().length());

						}
						// The override applies to one focus event only.
						setFocus = false;
					} else {

						// Losing focus hides the save button and discards any unsaved text by
						// restoring the value captured at bind time.
						if (v.getId() == R.id.product_inventory_num) {
							stockSaveBtn.setVisibility(View.INVISIBLE);
							inventoryNumEdit.setText(stock + "");
						} else if (v.getId() == R.id.product_yhd_price) {
							yhdPriceSaveBtn.setVisibility(View.INVISIBLE);
							yhdPriceEdit.setText(oldYhdPrice + "");
						} else if (v.getId() == R.id.product_market_price) {
							marketPriceSaveBtn.setVisibility(View.INVISIBLE);
							marketPriceEdit.setText(oldMarketPrice + "");
						}
					}
				}

			};
			inventoryNumEdit.setOnFocusChangeListener(onFocusChangeListener);
			yhdPriceEdit.setOnFocusChangeListener(onFocusChangeListener);
			marketPriceEdit.setOnFocusChangeListener(onFocusChangeListener);

			// save the product price
			View.OnClickListener priceStockOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the field whose button was clicked is checked for empty or zero input;
					// the other field is parsed as it stands below.
					if (v.getId() == R.id.yhd_price_save_button) {
						String yhdPrice = yhdPriceEdit.getText().toString();

						if (StringUtils.isEmpty(yhdPrice)) {
							showDialog("一号店价不能为空!", false, "确定");
							return;
						}
						if (Float.parseFloat(yhdPrice) == 0) {
							showDialog("一号店价必须大于0!", false, "确定");
							return;
						}
					} else {
						String marketPrice = marketPriceEdit.getText()
								.toString();
						if (StringUtils.isEmpty(marketPrice)) {
							showDialog("市场价不能为空!", false, "确定");
							return;
						}
						if (Float.parseFloat(marketPrice) == 0) {
							showDialog("市场价必须大于0!", false, "确定");
							return;
						}
					}

					// The whole view stays disabled while the change is checked and sent, until
					// the outcome is shown.
					context.setWholeViewEnable(false);
					// Both prices are sent together, so the market price goes with a sale-price
					// change and the other way round.
					Float newMarketPrice = Float.parseFloat(marketPriceEdit
							.getText().toString());
					Float newYhdPrice = Float.parseFloat(yhdPriceEdit.getText()
							.toString());

					// Sale price above market price is refused; the view is re-enabled here
					// because the plain dialog only re-enables on success.
					if (newYhdPrice > newMarketPrice) {
						context.setWholeViewEnable(true);
						showDialog("售价不能高于市场价，当前产品市场价是" + newMarketPrice
								+ "元", false, "确定");
					} else if (newMarketPrice > oldMarketPrice * 1.2
							|| newYhdPrice < oldYhdPrice * 0.8) {
						setFocus = true;
						showConfirmDialog("您的市场价:" + newMarketPrice + "元"
								+ ",原1号店价:" + oldYhdPrice + "元" + ",当前修改的1号店价："
								+ newYhdPrice + "元,修改幅度超过了原价格的20%,是否确认修改?",
								subProductId, newYhdPrice, newMarketPrice);
					} else {
						// Within the limits the update is sent at once; the view stays disabled
						// until the result dialog is dismissed.
						updateProductSalePrice(subProductId, newYhdPrice + "",
								newMarketPrice + "");
					}
				}
			};
			// update the stock
			View.OnClickListener stockSaveOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String stock = inventoryNumEdit.getText().toString();
					// Empty input shows a dialog before the view is disabled, so no re-enable is
					// needed; otherwise the text is parsed as a long.
					if (StringUtils.isEmpty(inventoryNumEdit.getText()
							.toString())) {
						showDialog("库存不能为空!", false, "确定");
						return;
					} else {
						context.setWholeViewEnable(false);
						updateProductStock(subProductId,
								Long.parseLong(stock));
					}
				}
			};
			stockSaveBtn.setOnClickListener(stockSaveOnClickListener);
			yhdPriceSaveBtn.setOnClickListener(priceStockOnClickListener);
			marketPriceSaveBtn.setOnClickListener(priceStockOnClickListener);

			// set the main product
			View.OnClickListener setMainproductOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the row that is already the main product does nothing; any other
					// row changes the marker.
					if (mainProductPosition == null
							|| mainProductPosition != placePosition) {
						Drawable mainProductDrawable = context.getResources()
								.getDrawable(R.drawable.chose_yes);
						Drawable defaultImageDrawable = context.getResources()
								.getDrawable(R.drawable.chose_no);

						// Icons switch at once, before the server answers; the adapter fields for
						// the main row change only when rows are bound again.
						setMainProductView
								.setImageDrawable(mainProductDrawable);
						if (mainProductView != null) {
							mainProductView
									.setImageDrawable(defaultImageDrawable);
						}

						context.setWholeViewEnable(false);
						setMainProduct(mainSubProductId, subProductId);
					}
				}
			};
			setMainProductView
					.setOnClickListener(setMainproductOnClickListener);

		}
	}

	public List<SubProductPropertiesInfo> getPropertiesList() {
		return propertiesList;
	}

	/**
	 * Posts new sale and market prices for one sub-product; the sub-product id goes under the
	 * tempProductId key, and the outcome goes to httpInvokeResult.
	 */
	public void updateProductSalePrice(final Long subProductId,
			String yhdPrice, String marketPrice) {
		try {
			Map<Object, Object> mData = new ArrayMap<Object, Object>();
			mData.put("merchantId", merchantId);
			mData.put("tempProductId", subProductId);
			mData.put("yhdPrice", yhdPrice);
			mData.put("marketPrice", marketPrice);

			BaseTask requestTask = new BaseTask(
					context,
					"https://seller.shop.example/app/product/updateProductSalePrice",
					mData, new ChatParse(), new BaseTask.ResultCallBack() {

						@Override
						public void ComTaskResult(Object obj) {
							try {
								httpInvokeResult((CommonBean) obj);
							} catch (JSONException e) {
								LogUtils.e(e.getMessage(), e);
								showDialog("修改失败!", true, "确定");
							}
						}
					});
			requestTask.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Posts the old and new main sub-product ids with the adapter's tempProductId; the result is
	 * handled like the other updates.
	 */
	public void setMainProduct(Long mainSubProductId, Long subProductId) {
		try {
			Map<Object, Object> mData = new ArrayMap<Object, Object>();
			mData.put("tempProductId", tempProductId);
			mData.put("oldMainProductId", mainSubProductId);
			mData.put("newMainProductId", subProductId);

			BaseTask requestTask = new BaseTask(
					context,
					"https://seller.shop.example/app/product/updateMainProduct",
					mData, new ChatParse(), new BaseTask.ResultCallBack() {

						@Override
						public void ComTaskResult(Object obj) {
							try {
								httpInvokeResult((CommonBean) obj);
							} catch (JSONException e) {
								LogUtils.e(e.getMessage(), e);
								showDialog("修改失败!", true, "确定");
							}
						}
					});
			requestTask.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// update the stock
	public void updateProductStock(final Long subProductId, Long stockNum) {
		// Posts a new stock count under the virtualStockNum key, with the sub-product id under
		// tempProductId.
		try {
			Map<Object, Object> mData = new ArrayMap<Object, Object>();
			mData.put("merchantId", merchantId);
			mData.put("tempProductId", subProductId);
			mData.put("virtualStockNum", stockNum);

			BaseTask requestTask = new BaseTask(
					context,
					"https://seller.shop.example/app/product/updateProductStock",
					mData, new ChatParse(), new BaseTask.ResultCallBack() {

						@Override
						public void ComTaskResult(Object obj) {
							try {
								httpInvokeResult((CommonBean) obj);
							} catch (JSONException e) {
								LogUtils.e(e.getMessage(), e);
								showDialog("修改失败!", true, "确定");
							}
						}
					});
			requestTask.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * A null bean shows a plain failure dialog and re-enables the view; the EXCEPTION code is
	 * passed to the access-check handler; otherwise the JSON in getShttpResult decides success by
	 * a code of "0".
	 */
	private void httpInvokeResult(CommonBean bean) throws JSONException {
		if (bean == null) {// 失败
			DialogUtils.showSimpleDialog(context, "修改失败!");
			context.setWholeViewEnable(true);
		} else if ((bean != null) && (bean.getCode() == BulterResponseCode.EXCEPTION.code())) {// 访问校验失败
			CommonUtils.handleAccessCheckFaild(context);
		} else {
			JSONObject jsonObject = new JSONObject(bean.getShttpResult());
			String code = jsonObject.getString("code");
			String result = "";
			if (code.equals("0")) {// 成功
				showDialog("修改成功!", true, "确定");
			} else {// 失败

				// The failure text prefers codeMsg, then result, and is empty if neither key is
				// present.
				if (jsonObject.has("codeMsg")) {
					result = jsonObject.getString("codeMsg");
				} else if (jsonObject.has("result")) {
					result = jsonObject.getString("result");
				}
				// Failure dialogs also pass true, so dismissing them refreshes the activity and
				// resets any edited fields.
				showDialog("修改失败! " + result, true, "确定");

			}
		}
	}

	/**
	 * Shows a centred custom layout with the given text and button label; isSuccess only controls
	 * what happens on dismissal.
	 */
	private void showDialog(final String content, final Boolean isSuccess,
			String confirm) {
		myDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is set, so the window has been created
		// when setContentView is called.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		TextView dialogcontent = (TextView) myDialog.getWindow().findViewById(
				R.id.order_dialog_content);
		TextView confirmcontent = (TextView) myDialog.getWindow().findViewById(
				R.id.order_dialog_confirm);
		dialogcontent.setText(content);
		confirmcontent.setText(confirm);
		myDialog.getWindow().findViewById(R.id.order_dialog_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// When true, dismissal hides the keyboard, re-enables the whole view and
						// reloads the activity data.
						if (isSuccess) {
							context.hideSoftInput();
							context.setWholeViewEnable(true);
							context.refresh();
						}
					}
				});
	}

	/**
	 * The confirm button sends the price update. Cancel closes the dialog, re-enables the view
	 * and leaves the fields as typed.
	 */
	public void showConfirmDialog(String text, final Long subProductId,
			final Float newYhdPrice, final Float newMarketPrice) {
		// Positive button sends the confirmed prices with updateProductSalePrice; the negative
		// button undoes the disable done before validation.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(text);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateProductSalePrice(subProductId, newYhdPrice + "",
								newMarketPrice + "");
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.setWholeViewEnable(true);
					}
				});
		CustomDialog customDialog = builder.create();
		customDialog.show();
	}

	/**
	 * Replaces the backing list reference without notifying the list view.
	 */
	public void setPropertiesList(List<SubProductPropertiesInfo> propertiesList) {
		this.propertiesList = propertiesList;
	}

	public Long getMainSubProductId() {
		return mainSubProductId;
	}

	/**
	 * Must be set to the current main sub-product before a main-product click, since
	 * setMainProduct sends it as the old id.
	 */
	public void setMainSubProductId(Long mainSubProductId) {
		this.mainSubProductId = mainSubProductId;
	}

	/**
	 * Stored for callers; nothing in this adapter reads it.
	 */
	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

}
