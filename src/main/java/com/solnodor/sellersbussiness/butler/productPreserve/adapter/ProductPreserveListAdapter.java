/*
 * Backs a paged product list for a seller with an Android list adapter that also answers the
 * list's pull-to-refresh and load-more events. Both events call getData, which asks the server for
 * the next page and appends the returned items. onRefresh clears the list first and also asks for
 * the per-status product counts. Each row can open a confirm dialog that publishes or withdraws
 * the product; a successful result shows a second dialog whose confirm button refreshes the list.
 * In recommend mode each row shows a radio button, and a position-keyed map lets only one row be
 * chosen at a time.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.ProductForApp;
import com.solnodor.sellersbussiness.butler.productPreserve.view.ProductPreserveDetailActivity;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.photos.BitmapHelp;
import com.solnodor.sellersbussiness.platform.util.Arith;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.AsyncTaskUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.CustomDialog;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductPreserveListAdapter extends BaseAdapter implements XListView.IXListViewListener {

    /**
     * 一页显示的条数
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Grows one page at a time through getData and is emptied only by onRefresh, so its size also
     * tells getData which page to ask for next.
     */
    private List<ProductForApp> productList = new ArrayList<ProductForApp>();
    /**
     * Static, so every adapter instance shares the same loader, and each constructor call
     * configures it again.
     */
    public static BitmapUtils bitmapUtils;
    private Activity context;
    private LayoutInflater inflater;
    private Drawable productDef;
    private BaseTask requestTask;
    private XListView mListView;
    /**
     * Must be set through setShowErrorDialog before onRefresh or any data callback runs, since
     * both call it without a null check.
     */
    private RequestLoadingWeb showErrorDialog;
    // 查询状态
    private int productPreserveStatus;
    // 查询条件
    private String searchCondition;
    // 是否为推荐产品页面
    private boolean isRecommendProductView;
    // 选中的产品
    HashMap<String, Boolean> productRecommendStates = new HashMap<String, Boolean>();
    /**
     * Optional; when set, a tap on any row's radio button enables it.
     */
    private Button btnRecommendProduct;
    private ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    // 弹出框
    private Dialog myDialog;
    // 确认按钮文字
    private String btnText;
    // 成功提示
    private String successTips;

    /**
     * Only stores references and prepares images; no data is loaded until the list fires onRefresh
     * or onLoadMore.
     */
    public ProductPreserveListAdapter(Activity context, XListView mListView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mListView = mListView;
        productDef = context.getResources().getDrawable(R.drawable.product_def);

        // The application context is passed so the shared loader does not hold on to this
        // activity.
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.product_def);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.product_def);
        // RGB_565 stores each pixel in 2 bytes, half of ARGB_8888, at the cost of transparency.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ProductForApp getItem(int position) {
        // An empty list yields null instead of an out-of-range error.
        if (productList == null || productList.size() == 0) {
            return null;
        }
        return productList.get(position);
    }

    /**
     * Map keys are row positions stored as strings, so the first key mapped to true is parsed back
     * into an index and passed to getItem.
     */
    public ProductForApp getSelectedItem() {
        int selected = -1;
        for (String key : productRecommendStates.keySet()) {
            if (productRecommendStates.get(key)) {
                selected = Integer.valueOf(key);
                break;
            }
        }
        return this.getItem(selected);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ProductImageHolder holder;
        if (convertView == null) {

            // The row layout is inflated with no parent, and the holder caches its child views in
            // the tag so recycled rows skip the lookups.
            convertView = inflater.inflate(R.layout.product_preserve_list_item, null);
            // The recommend radio button is shown only when a row is inflated, so the mode must be
            // set before the list first draws its rows.
            if (isRecommendProductView()) {
                convertView.findViewById(R.id.rb_recommend_product_view).setVisibility(View.VISIBLE);

            }
            holder = new ProductImageHolder(convertView, position);

            convertView.setTag(holder);
        } else {
            holder = (ProductImageHolder) convertView.getTag();
        }

        // Binding runs on every call, new or recycled row, so each field is rewritten for the
        // current product.
        final ProductForApp product = productList.get(position);
        holder.setHolderData(product, position);

        // Rows with no image URL make no image request.
        if (product.getProductImgUrl() != null) {
            bitmapUtils.display(holder.productImage, product.getProductImgUrl(), new CustomBitmapLoadCallBack(holder));
        }

        // 上架/下架
        holder.downShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                // Status 5 is the in-warehouse listing, where the button publishes the product;
                // every other status withdraws it from sale.
                if (productPreserveStatus == 5) {
                    text = "确认立即上架商品”" + product.getProductName() + "“?";
                    // The new sale flag is written to the item before the dialog opens;
                    // productDownShelf later sends this flag as canSale.
                    product.setCanSale(1);
                    // 统计
                    StatService.onEvent(context, "ToolsProductAreaClick", "仓库中-下架", 1);

                } else {
                    text = "确认立即下架商品”" + product.getProductName() + "“?";
                    product.setCanSale(0);
                    // 统计
                    StatService.onEvent(context, "ToolsProductAreaClick", "销售中-下架", 1);
                }
                // btnText and successTips are fields that setHolderData rewrote during the latest
                // bind; both depend only on productPreserveStatus, so every row reads the same
                // pair.
                showDownShelfDialog(btnText, text, product, successTips);
            }
        });

        // 编辑
        holder.editProductImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                // The product id is passed under the key tempProductId, the same name
                // productDownShelf uses in its request.
                bundle.putLong("tempProductId", product.getProductId());
                bundle.putLong("categoryId", product.getCategoryId());
                bundle.putString("mainTitle", product.getProductName());
                bundle.putString("brandName", product.getBrandName());
                bundle.putString("subTitle", product.getProductSubTitle());
                bundle.putDouble("yhdPrice", product.getProductNonMemberPrice());
                bundle.putDouble("marketPrice", product.getProductListPrice());
                bundle.putLong("defWarStoNum", product.getDefWarStoNum());
                bundle.putLong("defWarFroStoNum", product.getDefWarFroStoNum());
                bundle.putInt("wareHouseNum", product.getWarehouseNum());
                bundle.putInt("productType", product.getProductType());

                // The detail screen is started from the adapter's activity with the bundle above
                // as extras.
                Intent intent = new Intent(context, ProductPreserveDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // 推荐
        final RadioButton rbRecommendProduct = (RadioButton) convertView.findViewById(R.id.rb_product_recommend);
        // The radio button is looked up on every bind and stored on the holder, because the holder
        // constructor does not fill this field.
        holder.rb_recommend_product = rbRecommendProduct;
        holder.rb_recommend_product.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btnRecommendProduct != null) {
                    if (!btnRecommendProduct.isEnabled()) {
                        btnRecommendProduct.setEnabled(true);
                    }

                }
                // All known positions are first set to false, which gives single-choice behaviour
                // across the whole list.
                for (String key : productRecommendStates.keySet()) {
                    productRecommendStates.put(key, false);
                }

                // Only the tapped position keeps its checked state; notifyDataSetChanged then
                // rebinds every visible row so the others show unchecked.
                productRecommendStates.put(String.valueOf(position), rbRecommendProduct.isChecked());
                // 重绘adapter
                notifyDataSetChanged();
            }
        });
        // 防止重复选中产品
        boolean res;
        // A position seen for the first time is stored as false, so the reset loop in the click
        // handler reaches it later. A recycled view also gets its checked state from this map, not
        // from the previous row it showed.
        if (productRecommendStates.get(String.valueOf(position)) == null
                || productRecommendStates.get(String.valueOf(position)) == false) {
            res = false;
            productRecommendStates.put(String.valueOf(position), false);
        } else {
            res = true;
        }
        holder.rb_recommend_product.setChecked(res);

        return convertView;
    }

    /**
     * Holds one row's child views; position is set again on each bind.
     */
    private class ProductImageHolder {

        int position;
        ImageView productImage;
        TextView productCodeView;
        TextView productStatusView;
        TextView productPriceView;
        TextView productStockNum;
        TextView productNameView;
        ImageView editProductImage;
        Button downShelf;
        TextView productMoneyUnit;
        RadioButton rb_recommend_product;

        ProductImageHolder(View view, int position) {
            this.position = position;
            productImage = (ImageView) view.findViewById(R.id.product_image);
            productCodeView = (TextView) view.findViewById(R.id.product_code);
            productStatusView = (TextView) view.findViewById(R.id.product_status);
            productPriceView = (TextView) view.findViewById(R.id.product_price);
            productStockNum = (TextView) view.findViewById(R.id.product_stock);
            productNameView = (TextView) view.findViewById(R.id.product_name);
            editProductImage = (ImageView) view.findViewById(R.id.edit_product_name);
            downShelf = (Button) view.findViewById(R.id.product_cancel_publish);
            productMoneyUnit = (TextView) view.findViewById(R.id.product_money_unit);
        }

        /**
         * The status label follows a priority: isSubmit 1, then isSubmit 2, then verifyFlg 4, then
         * a non-empty failure reason. If none matches, the product keeps whatever status string it
         * already had.
         */
        public void setHolderData(ProductForApp product, int position) {
            this.position = position;
            productCodeView.setText(product.getProductCode());
            if (product.getIsSubmit() == 1) {
                product.setProductStatusStr("更新中");
                productStatusView.setTextColor(context.getResources().getColor(R.color.goods_delivered));
            } else if (product.getIsSubmit() == 2) {
                product.setProductStatusStr("更新未提交");
                productStatusView.setTextColor(context.getResources().getColor(R.color.wait_to_deliver));
            } else if (product.getVerifyFlg() != null && product.getVerifyFlg() == 4) { // 已审核通过，发布的状态
                product.setProductStatusStr("已发布");
                productStatusView.setTextColor(context.getResources().getColor(R.color.wait_to_audit));
            } else if (!StringUtils.isEmpty(product.getFailReason())) { // 出现失败的原因
                product.setProductStatusStr("更新失败");
                productStatusView.setTextColor(context.getResources().getColor(R.color.order_completed));
            }

            // The label is shown after the branches above, so it shows either the text just set or
            // the earlier value.
            productStatusView.setText(product.getProductStatusStr());
            // 普通商品
            if (product.getProductType() == 0) {
                productMoneyUnit.setVisibility(View.VISIBLE);
                productPriceView.setVisibility(View.VISIBLE);
                // Only type 0 products show a price and currency unit; every other type hides both
                // views.
                String price = Arith.dataFormat(product.getProductNonMemberPrice());
                productPriceView.setText(price);
            } else { // 赠品
                productMoneyUnit.setVisibility(View.GONE);
                productPriceView.setVisibility(View.GONE);
            }

            // 默认仓库为多仓，那么显示多仓，如果没有那么显示默认仓库库存数
            if (product.getWarehouseNum() != null && product.getWarehouseNum() > 0) {
                // A warehouse count above zero shows a multi-warehouse label; null or zero shows
                // the default warehouse stock instead.
                productStockNum.setText("多仓");
            } else {
                productStockNum.setText(product.getDefWarStoNum() + "");
            }
            // A null brand adds nothing, so the row shows only the product name.
            String productName = (product.getBrandName() == null ? "" : product.getBrandName()) + product.getProductName();
            productNameView.setText(productName);

            // These writes run on every bind and keep btnText and successTips in step with the
            // current status for the click handlers.
            if (productPreserveStatus == 5) {
                downShelf.setText(R.string.product_publish);
                btnText = "确定上架";
                successTips = "商品上架";
            } else {
                btnText = "确定下架";
                successTips = "商品下架";
            }
        }
    }

    /**
     * 设置动画效果 Drawable
     *
     * @param imageView
     * @param bitmap
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Cross-fades from a transparent layer to the loaded bitmap instead of swapping the image
        // in at once.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        // The fade lasts 500 ms.
        transitionDrawable.startTransition(500);
    }

    /**
     * Only completed loads are handled here: they fade in through fadeInDisplay, while onLoading
     * does nothing.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        public CustomBitmapLoadCallBack(ProductImageHolder holder) {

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
     * Failures while cancelling are logged and swallowed; the field is cleared only when the
     * cancel call returns normally.
     */
    private void stopRequestTask() {
        try {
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
        // 清空之前的数据
        productList.clear();
        // 进入加载动画
        showErrorDialog.statuesToInLoading();
        // The list was just emptied, so getData works out page 1 here.
        getData();
        this.notifyDataSetChanged();
        // The count request also reassigns requestTask, so it cancels the list request started
        // just above through getData's stopRequestTask only if issued later; here it replaces
        // the field, leaving the list task uncancellable through stopRequestTask.
        initProductNumber();
    }

    /**
     * Asks for the page after the items already held, using the same request and callback as a
     * refresh.
     */
    @Override
    public void onLoadMore() {
        getData();
    }

    /**
     * 描述：获取数据. 方法名：getData
     */
    private void getData() {
        // Any exception while building or starting the request is logged, and nothing is shown to
        // the user.
        try {
            // Any request still in flight is cancelled first, so only one of list, shelf or count
            // requests runs at a time through requestTask; a newer call silently drops the older
            // one's callback.
            stopRequestTask();
            Integer pageStartNumber = 0;
            Map<Object, Object> params = new ArrayMap<Object, Object>();
            // The page number is 1-based and follows from the item count. For 10 items, 10 % 5 ==
            // 0 gives 10/5+1 = 3. For 7 items, which means a short last page, 7/5+2 = 3, so that
            // page is skipped rather than asked for again.
            if (productList.size() % PAGE_SIZE == 0) {
                pageStartNumber = productList.size() / PAGE_SIZE + 1;
            } else {
                pageStartNumber = productList.size() / PAGE_SIZE + 2;
            }
            // The merchant id is read from the stored user info on each request.
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();

            params.put("merchantId", merchantId);
            // 搜索商品
            if (!StringUtils.isEmpty(searchCondition)) {
                params.put("condition", searchCondition);
            }
            // 查询状态
            params.put("searchType", productPreserveStatus);
            // 如果是仓库中商品，则只查询非赠品
            if (productPreserveStatus == 5) {
                // Only the in-warehouse listing (status 5) adds the gift filter.
                params.put("productIsGift", 0);
            }
            params.put("pageStartNumber", pageStartNumber);
            params.put("pageSize", PAGE_SIZE);

            // 商品请求地址
            String url = "https://seller.shop.example/app/product/findProductList";

            // The callback runs when the task completes. It appends to productList and redraws, so
            // results land in the order the requests finish.
            requestTask = new BaseTask(context, url, params, new ChatParse(), new BaseTask.ResultCallBack() {

                @Override
                public void ComTaskResult(Object bean) {

                    try {

                        // A login conflict returns before stopLoad, so the list's refresh and
                        // load-more indicators are not stopped on this path.
                        if (bean != null && ((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {

                            // 处理多点登录
                            CommonUtils.handleAccessCheckFaild(context);
                            showErrorDialog.statuesToError();

                            return;
                        }

                        // The loading view is set back to normal before the null check, and a null
                        // result then switches it to the error state.
                        showErrorDialog.statuesToNormal();

                        // 处理listview上拉刷新和下拉加载显示更新时间
                        stopLoad();
                        // A null result shows the error state and adds nothing to the list.
                        if (bean == null) {
                            showErrorDialog.statuesToError();
                        } else {
                            // A result with no body returns quietly, after the loading indicators
                            // have already been stopped.
                            if (((CommonBean) bean).getShttpResult() == null) {
                                return;
                            }
                            JSONObject result = new JSONObject(((CommonBean) bean).getShttpResult());
                            // Success is the string "0" in the body's code field, unlike
                            // initProductNumber, which checks the bean's numeric code.
                            if (result.has("code") && result.getString("code").equals("0")) {

                                JSONArray arrays = (JSONArray) result.get("result");

                                if (arrays.length() == 0) {
                                    ToastUtils.toastMessage(context, "没有更多的商品数据", "i");
                                } else {
                                    for (int i = 0; i < arrays.length(); i++) {
                                        JSONObject jobject = arrays.getJSONObject(i);
                                        // Each array entry is turned back into text and mapped
                                        // onto ProductForApp with fastjson.
                                        ProductForApp product = JSON
                                                .parseObject(jobject.toString(), ProductForApp.class);
                                        productList.add(product);
                                    }
                                    notifyDataSetChanged();
                                    // The list view is made visible only after a non-empty page
                                    // arrives.
                                    mListView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtils.toastMessage(context, "服务器异常，获取数据失败", "i");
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
     * Ends both the pull-down and the load-more animations, since a response can answer either
     * gesture.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(null);
    }

    /**
     * The btnText and successTips parameters shadow the fields of the same name; callers pass the
     * field values in.
     */
    public void showDownShelfDialog(String btnText, String text, final ProductForApp product, final String successTips) {
        CustomDialog.Builder builer = new CustomDialog.Builder(context);
        builer.setMessage(text);
        // Only the positive button sends a request; the negative button just closes the dialog.
        builer.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 上架/下架请求
                productDownShelf(product, successTips);
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builer.create();
        dialog.show();

    }

    /**
     * Sends the product id and its canSale flag, which the row's click handler already set to the
     * target state.
     */
    private void productDownShelf(ProductForApp product, final String successTips) {
        try {
            Map<Object, Object> params = new ArrayMap<Object, Object>();
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();
            params.put("merchantId", merchantId);
            params.put("tempProductId", product.getProductId());
            // canSale carries 1 to publish or 0 to withdraw, as set in getView.
            params.put("canSale", product.getCanSale());
            // 商品请求地址
            String url = "https://seller.shop.example/app/product/updownShelfProduct";

            // This task also replaces requestTask, so a later list request through getData cancels
            // it.
            requestTask = new BaseTask(context, url, params, new ChatParse(), new BaseTask.ResultCallBack() {
                @Override
                public void ComTaskResult(Object bean) {
                    try {
                        CommonBean common = (CommonBean) bean;
                        if (null == bean) {
                            return;
                        }

                        // A login conflict stops here with no result dialog.
                        if (common.getCode() == BulterResponseCode.EXCEPTION.code()) {
                            // 处理多点登录
                            CommonUtils.handleAccessCheckFaild(context);
                            return;
                        }

                        JSONObject result = new JSONObject(common.getShttpResult());
                        String code = result.getString("code");
                        // On success the result dialog is built with isSuccess true, so its
                        // confirm button triggers a refresh.
                        if (code.equals("0")) {// 操作成功
                            showDialog(successTips + "成功!", true, "确定");
                        } else {
                            // A failed result with no codeMsg shows an empty message.
                            String message = "";
                            if (result.has("codeMsg")) {
                                message = result.getString("codeMsg");
                            }
                            showDialog(message, false, "确定");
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
     * The dialog is kept in myDialog so the confirm listener can close it.
     */
    private void showDialog(String content, final Boolean isSuccess, String confirm) {

        // The window content is replaced after show(), and the views below are then looked up from
        // that window, so those lookups must come after setContentView.
        myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        TextView dialogContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
        TextView confirmContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_confirm);
        dialogContent.setText(content);
        confirmContent.setText(confirm);
        myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // After a publish or withdraw succeeds, onRefresh reloads from page 1 and updates
                // the counts; a failure only closes the dialog.
                if (isSuccess) // 成功时刷新列表
                {
                    onRefresh();
                }

            }
        });
    }

    /**
     * 描述：根据条件初始化商品数字.
     *
     */
    private void initProductNumber() {

        // Sends the merchant id and any search text, but not the listing status, so the counts
        // cover both tabs.
        try {
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();

            Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
            // 商家ID
            paramMap.put("merchantId", merchantId);
            // 搜索条件
            if (!StringUtils.isEmpty(searchCondition)) {
                paramMap.put("condition", searchCondition);
            }
            // 商品请求地址
            String url = "https://seller.shop.example/app/product/findCountOfProductMainPage";

            // This assignment replaces the list task that onRefresh has just started in
            // requestTask.
            requestTask = new BaseTask(context, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {

                @Override
                public void ComTaskResult(Object bean) {
                    if (null == bean) {
                        return;
                    }

                    try {

                        // 处理多点登录
                        if (((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {

                            CommonUtils.handleAccessCheckFaild(context);
                            return;
                        }

                        // Here success is tested with the bean's numeric code 0, not with a code
                        // field in the body.
                        if (((CommonBean) bean).getCode() == 0) {
                            String returnstr = ((CommonBean) bean).getShttpResult();
                            JSONTokener jsonParser = new JSONTokener(returnstr);
                            JSONObject temp = (JSONObject) jsonParser.nextValue();
                            // The body's result field holds a JSON string, so it is tokenized a
                            // second time to get the count object.
                            JSONTokener jt = new JSONTokener(temp.getString("result"));
                            JSONObject data = (JSONObject) jt.nextValue();
                            if (data.has("countOfOnSale")) {

                                String countOfOnSale = data.getString("countOfOnSale");
                                // The counts are written onto the application-wide left and right
                                // tab buttons; a missing key leaves that button's text unchanged.
                                MyApplication.getInstance().getLeftButton().setText("销售中( " + countOfOnSale + " )");
                            }
                            if (data.has("countOfInWareHouse")) {

                                String countOfInWareHouse = data.getString("countOfInWareHouse");
                                MyApplication.getInstance().getRightButton().setText("仓库中( " + countOfInWareHouse + " )");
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
     * 描述：GetterSetter.
     *
     * @param showErrorDialog the new show error dialog
     */
    public void setShowErrorDialog(RequestLoadingWeb showErrorDialog) {
        // Required before the first refresh; getData's callback and onRefresh both use this view.
        this.showErrorDialog = showErrorDialog;
    }

    public int getProductPreserveStatus() {
        return productPreserveStatus;
    }

    public void setProductPreserveStatus(int productPreserveStatus) {
        // Changes the next request and the shelf button's text and action; existing rows update
        // only when they are bound again.
        this.productPreserveStatus = productPreserveStatus;
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(String searchCondition) {
        // An empty or null value leaves out the condition parameter in both the list and count
        // requests.
        this.searchCondition = searchCondition;
    }

    public boolean isRecommendProductView() {
        return isRecommendProductView;
    }

    public void setRecommendProductView(boolean isRecommendProductView) {
        // Read only when a row is inflated, so it must be set before the list first creates its
        // rows.
        this.isRecommendProductView = isRecommendProductView;
    }

    public void setBtnRecommendProduct(Button btnRecommendProduct) {
        // Optional button that a radio-button tap enables.
        this.btnRecommendProduct = btnRecommendProduct;
    }
}
