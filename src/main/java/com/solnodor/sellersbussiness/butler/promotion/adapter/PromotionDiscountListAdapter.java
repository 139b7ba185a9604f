/*
 * Loads a merchant's in-shop promotion prices from the server one page at a time, shows them as
 * rows in an XListView, and lets the user stop a promotion from its row. A pull-to-refresh empties
 * the list, fetches page one and separately fetches the total count for the discount button held
 * by the application. Load-more works out the next page from how many rows are already held and
 * appends the results. The requestTask field holds the most recently started request, and getData
 * cancels it before sending a new page request. setShowErrorDialog must be called before any
 * refresh or page load, because those paths and their callbacks use that view.
 */
package com.solnodor.sellersbussiness.butler.promotion.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.InshopPromPriceVo;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.photos.BitmapHelp;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.AsyncTaskUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.CustomDialog;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PromotionDiscountListAdapter extends BaseAdapter implements XListView.IXListViewListener {
    /**
     * Backing rows in server order; page requests append to it and a refresh clears it, so its
     * size also decides which page is asked for next.
     */
    private List<InshopPromPriceVo> promotionList = new ArrayList<InshopPromPriceVo>();
    private LayoutInflater inflater;
    private Activity context;
    private XListView mListView;
    /**
     * Used both as the pageSize request parameter and as the divisor when working out the next
     * page number, so the two always agree.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Search keyword and end date are sent with both the page request and the count request; their
     * setters do not reload, so a caller must call onRefresh afterwards to apply a change.
     */
    private String condition;
    private Drawable productDef;
    private BaseTask requestTask;
    private RequestLoadingWeb showErrorDialog;
    /**
     * Static, so every instance shares it and each constructor reconfigures it; RGB_565 uses two
     * bytes per pixel instead of four, trading the alpha channel for memory.
     */
    public static BitmapUtils bitmapUtils;
    private ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
    /**
     * Only stored and exposed through its getter and setter; no request or row binding reads it.
     */
    private int promotionStatus;// 生效状态
    private String promotionEndDate;// 促销结束时间

    public PromotionDiscountListAdapter(Activity context, XListView listView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mListView = listView;
        productDef = context.getResources().getDrawable(R.drawable.product_def);
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.product_def);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.product_def);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return promotionList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public InshopPromPriceVo getItem(int position) {
        // Returns null only when the list is empty; otherwise a position outside the list makes
        // get throw.
        return promotionList == null || promotionList.size() == 0 ? null : promotionList.get(position);
    }

    /**
     * Loader callback that replaces the library's default display with a fade-in; the holder
     * passed in is not kept, and onLoading does nothing, so the configured loading image stays
     * until completion.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        public CustomBitmapLoadCallBack(PromotionImageHolder holder) {
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            fadeInDisplay(container, bitmap);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromotionImageHolder holder = null;

        // View-holder pattern: a new row is inflated only when the list has no recycled view to
        // give, and the holder is stored in the tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.promotion_discount_list_item, null);
            holder = new PromotionImageHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (PromotionImageHolder) convertView.getTag();
        }
        final InshopPromPriceVo promotion = promotionList.get(position);
        // Every bind rewrites every field the holder touches, because a recycled row still shows
        // the previous promotion's values.
        holder.setHolderData(promotion, position);
        // With no picture URL the default drawable is set directly; without this a recycled row
        // would keep the previous product's image.
        if (promotion.getPicUrl() != null) {
            bitmapUtils.display(holder.productImage, promotion.getPicUrl(),
                    new CustomBitmapLoadCallBack(holder));
        } else {
            holder.productImage.setImageDrawable(productDef);
        }

        // A new listener is attached on each bind so the click captures this row's promotion
        // rather than whichever promotion the recycled view showed before.
        holder.stopPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product name is wrapped in Chinese quotation marks between two string
                // resources to build the confirmation message.
                String content = context.getResources().getString(R.string.discount_stop_0) + "“"
                        + promotion.getProductName() + "”"
                        + context.getResources().getString(R.string.discount_stop_1);
                showStopPromotionDialog(promotion, content);
                StatService.onEvent(context, "ToolsPromotionAreaClick", "促销管理-停止", 1);
            }
        });
        return convertView;
    }

    /**
     * Cross-fades from a transparent layer to the loaded bitmap over 500 ms, so images appear
     * gradually instead of popping in.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Cancels the held task with interruption and clears the field; any failure while cancelling
     * is only logged, so a new request still goes ahead.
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
        // Clearing before getData makes the page calculation return 1 (size 0 gives 0 % 5 == 0, so
        // 0 / 5 + 1 = 1); notifyDataSetChanged then shows the emptied list straight away while the
        // request runs.
        this.promotionList.clear();
        this.showErrorDialog.statuesToInLoading();
        getData();
        notifyDataSetChanged();
        // Started after getData, so requestTask ends up holding the count request, not the page
        // request.
        initDiscountNumber();
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    /* 获得促销列表
     * param pageStartNumber 页码
     * param pageSize 页大小
     * param endDate 促销结束时间
     * param condition 搜索关键字
     * param merchantId 商家ID
     */
    private void getData() {
        try {
            stopRequestTask();
            Map<Object, Object> params = new ArrayMap<Object, Object>();
            // Next page number from the rows held: a multiple of 5 rows gives size / 5 + 1 (10
            // rows gives page 3); otherwise size / 5 + 2 (7 rows gives 1 + 2 = 3).
            Integer pageStartNumber = promotionList.size() % PAGE_SIZE == 0 ?
                    promotionList.size() / PAGE_SIZE + 1 : promotionList.size() / PAGE_SIZE + 2;
            // Merchant ID is read from the "userinfo" shared preferences on every request rather
            // than cached in the adapter.
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();
            params.put("merchantId", merchantId);
            // 截止时间
            if (promotionEndDate != null) {
                params.put("endDate", promotionEndDate);
            }
            // 搜索框的关键字
            if (!StringUtils.isEmpty(condition))
                params.put("condition", condition);
            params.put("pageStartNumber", pageStartNumber);
            params.put("pageSize", PAGE_SIZE);
            String url = "http://seller.example/app/promotion/findPromList";
            requestTask = new BaseTask(context, url, params, new ChatParse(),
                    new BaseTask.ResultCallBack() {
                        @Override
                        public void ComTaskResult(Object bean) {
                            try {
                                // A response code equal to the EXCEPTION code is handed to the
                                // access-check handler and the loading view switches to its error
                                // state; no rows are added.
                                if (bean != null && ((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
                                    CommonUtils.handleAccessCheckFaild(context);
                                    showErrorDialog.statuesToError();
                                } else {
                                    // For every other outcome the refresh and load-more indicators
                                    // are stopped first, so they finish even when the body turns
                                    // out to be empty or unparseable.
                                    showErrorDialog.statuesToNormal();
                                    stopLoad();
                                    if (bean == null) {
                                        showErrorDialog.statuesToError();
                                    } else if (((CommonBean) bean).getShttpResult() != null) {
                                        JSONObject result = new JSONObject(((CommonBean) bean).getShttpResult());
                                        // Only a body whose "code" string is "0" is treated as
                                        // success; any other code shows the server-error toast.
                                        if (result.has("code") && result.getString("code").equals("0")) {
                                            if (result.has("result") && !result.isNull("result")) {
                                                JSONArray arrays = (JSONArray) result.get("result");
                                                // An empty result array means the last page has
                                                // already been loaded, so the toast replaces any
                                                // change to the list.
                                                if (arrays.length() == 0) {
                                                    ToastUtils.toastMessage(context, "没有更多的促销数据", "i");
                                                } else {
                                                    for (int i = 0; i < arrays.length(); i++) {
                                                        JSONObject jobject = arrays.getJSONObject(i);
                                                        // Each element is turned back into text and mapped
                                                        // onto the value object with fastjson, then appended
                                                        // after the rows already held.
                                                        promotionList.add(JSON.parseObject(jobject.toString(), InshopPromPriceVo.class));
                                                    }
                                                    notifyDataSetChanged();
                                                    // The list is made visible only once at least one
                                                    // row has arrived.
                                                    mListView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                ToastUtils.toastMessage(context, "没有更多的促销数据", "i");
                                            }
                                        } else {
                                            ToastUtils.toastMessage(context, "服务器异常，获取数据失败", "i");
                                        }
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
     * Caches one row's child views; the position it stores is refreshed on each bind but not read
     * elsewhere in this class.
     */
    private class PromotionImageHolder {
        int position;
        ImageView productImage;
        TextView promotionEndDateView;// 促销开始结束时间
        TextView promotionStatus;// 促销生效状态
        TextView promotionProductNameView;// 商品名称
        TextView promotionYhdPriceView;//一号店价格
        TextView promotionPriceView;// 促销价格
        TextView moneyUnitView; // 货币单位
        Button stopPromotion;// 促销停止
        LinearLayout discountYhdPriceLo;

        PromotionImageHolder(View view, int position) {
            this.position = position;
            productImage = (ImageView) view.findViewById(R.id.promotion_image);
            promotionEndDateView = (TextView) view.findViewById(R.id.promotion_end_date);
            promotionStatus = (TextView) view.findViewById(R.id.promotion_status);
            promotionProductNameView = (TextView) view.findViewById(R.id.promotion_product_name);
            promotionYhdPriceView = (TextView) view.findViewById(R.id.promotion_yhd_price);
            promotionPriceView = (TextView) view.findViewById(R.id.promotion_price);
            moneyUnitView = (TextView) view.findViewById(R.id.product_money_unit);
            stopPromotion = (Button) view.findViewById(R.id.promotion_stop);
            discountYhdPriceLo = (LinearLayout) view.findViewById(R.id.discount_yhd_price_lo);
        }

        public void setHolderData(InshopPromPriceVo promPrice, int position) {
            this.position = position;
            promotionEndDateView.setText(promPrice.getPromotionDateStr());
            // Defaults are applied first and then overridden, so a recycled row that showed a
            // locked promotion does not keep its locked label and colour.
            promotionStatus.setText("生效中");
            promotionStatus.setTextColor(context.getResources().getColor(R.color.wait_to_audit));
            //如果价格锁定了
            if (promPrice.getIsLocked() != null && promPrice.getIsLocked() == 1) {
                promotionStatus.setTextColor(context.getResources().getColor(R.color.order_completed));
                promotionStatus.setText("已锁定");
            }
            // The stop button appears only for sourceType 1; INVISIBLE rather than GONE keeps the
            // row layout the same width either way.
            if (promPrice.getSourceType() != null && promPrice.getSourceType() == 1) {
                stopPromotion.setVisibility(View.VISIBLE);
            } else {
                stopPromotion.setVisibility(View.INVISIBLE);
            }
            promotionProductNameView.setText(promPrice.getProductName());
            moneyUnitView.setVisibility(View.VISIBLE);
            // Null prices become empty text instead of the string "null" that concatenation would
            // produce.
            promotionYhdPriceView.setText(promPrice.getYhdPrice() == null ? "" : promPrice.getYhdPrice() + "");
            // 促销价格
            promotionPriceView.setTextColor(context.getResources().getColor
                    (R.color.order_auto_cancel));
            promotionPriceView.setText(promPrice.getProductPromPrice() == null ? ""
                    : promPrice.getProductPromPrice() + "");
            // Size and colour are reset on every bind because the productType 1 branch changes
            // them to 14 and another colour.
            promotionPriceView.setTextSize(20);
            // For productType 1 the price slot shows a prompt to view the sub-product bundle
            // instead of a number, and the currency unit and the regular-price layout are hidden.
            if (promPrice.getProductType() != null && promPrice.getProductType() == 1) {
                moneyUnitView.setVisibility(View.GONE);
                promotionPriceView.setTextColor(context.getResources().getColor
                        (R.color.order_status_default_color));
                //查看子单品套餐
                promotionPriceView.setText(context.getResources().
                        getString(R.string.view_sub_product_detail));
                promotionPriceView.setTextSize(14);
                discountYhdPriceLo.setVisibility(View.INVISIBLE);
            } else {
                discountYhdPriceLo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ends both pull-to-refresh and load-more indicators, since one callback serves both gestures;
     * a null refresh time is passed to setRefreshTime.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(null);
    }

    /**
     * Confirmation step before stopping: only the positive button sends the stop request, and both
     * buttons dismiss the dialog first.
     */
    public void showStopPromotionDialog(final InshopPromPriceVo inshopPromPriceVo, String content) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(content);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                promotionStop(inshopPromPriceVo);
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the stop request for one promotion, using the logged-in merchant as operator and the
     * promotion's promId as the ID to cancel.
     */
    private void promotionStop(InshopPromPriceVo inshopPromPriceVo) {
        try {
            Map<Object, Object> params = new ArrayMap<Object, Object>();
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();
            String merchantName = spu.getLoginName();
            params.put("operatorId", merchantId);
            params.put("operatorName", merchantName);
            Long promId = inshopPromPriceVo.getPromId();
            // 促销ID
            params.put("cancelId", promId);
            String url = "http://seller.example/app/promotion/cancelPromRule";
            // Overwrites requestTask without cancelling what it held, so a page request still
            // running keeps going.
            requestTask = new BaseTask(context, url, params, new ChatParse(),
                    new BaseTask.ResultCallBack() {
                        @Override
                        public void ComTaskResult(Object bean) {
                            try {
                                CommonBean common = (CommonBean) bean;
                                // A null bean leaves the user with no dialog or message.
                                if (bean != null) {
                                    if (common.getCode() == BulterResponseCode.EXCEPTION.code()) {
                                        CommonUtils.handleAccessCheckFaild(context);
                                    } else {
                                        JSONObject result = new JSONObject(common.getShttpResult());
                                        String code = result.getString("code");
                                        // Success opens a dialog whose confirm button triggers a
                                        // full refresh so the stopped promotion leaves the list;
                                        // failure shows the server's codeMsg, or empty text if the
                                        // body has none.
                                        if (code.equals("0")) {
                                            showDialog("停止限时打折成功!", true, "确定");
                                        } else {
                                            String message = "";
                                            if (result.has("codeMsg")) {
                                                message = result.getString("codeMsg");
                                            }
                                            showDialog(message, false, "确定");
                                        }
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
     * Requests the total number of matching promotions with the same merchant, end-date and
     * keyword filters as the list, but without paging.
     */
    private void initDiscountNumber() {
        try {
            //获取商铺ID
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();
            Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
            paramMap.put("merchantId", merchantId);
            // 截止时间
            if (promotionEndDate != null) {
                paramMap.put("endDate", promotionEndDate);
            }
            if (!StringUtils.isEmpty(condition))//搜索框的关键字
                paramMap.put("condition", condition);
            //请求地址
            String url = "http://seller.example/app/promotion/countPromNumber";
            requestTask = new BaseTask(context, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {
                @Override
                public void ComTaskResult(Object bean) {
                    if (bean != null) {
                        try {
                            if (((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
                                CommonUtils.handleAccessCheckFaild(context);
                            } else if (((CommonBean) bean).getCode() == 0) {
                                String returnstr = ((CommonBean) bean).getShttpResult();
                                // Parsed with JSONTokener and cast to JSONObject, so a body that
                                // is not a JSON object throws and is caught and logged below.
                                JSONTokener jsonParser = new JSONTokener(returnstr);
                                JSONObject temp = (JSONObject) jsonParser.nextValue();
                                if (temp.has("result")) {
                                    String count = temp.getString("result");
                                    // Writes the count straight into the discount button kept by
                                    // the application singleton, for example "限时打折 (12)", so the
                                    // label stays correct after a stop and refresh.
                                    MyApplication.getInstance().getDiscountButton().setText("限时打折 (" +
                                            count + ")");
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Kept as a field so the confirm listener can dismiss the dialog it belongs to.
     */
    private Dialog myDialog;

    /**
     * Shows a one-button result dialog; isSuccess decides whether confirming reloads the list.
     */
    private void showDialog(String content, final Boolean isSuccess, String confirm) {
        myDialog = new AlertDialog.Builder(context).create();
        // The custom layout is set only after show(), because an AlertDialog builds its window
        // content when it is first shown and an earlier setContentView would be replaced.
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
                // Only a successful stop reloads; after a failure the list is left as it was.
                if (isSuccess) {
                    onRefresh();
                }
            }
        });
    }

    /**
     * Must be set before onRefresh, getData or any of their callbacks run, because they call its
     * state methods without a null check.
     */
    public void setShowErrorDialog(RequestLoadingWeb showErrorDialog) {
        this.showErrorDialog = showErrorDialog;
    }

    public int getPromotionStatus() {
        return promotionStatus;
    }

    public void setPromotionStatus(int promotionStatus) {
        this.promotionStatus = promotionStatus;
    }

    public String getPromotionEndDate() {
        return promotionEndDate;
    }

    public void setPromotionEndDate(String promotionEndDate) {
        this.promotionEndDate = promotionEndDate;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
