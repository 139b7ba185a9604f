/*
 * Backs an XListView of the current merchant's active gift/trade-up promotions, loading them from
 * the server page by page and letting the user stop one. Pull-to-refresh clears the list, reloads
 * from page 1 and refreshes the count shown on the application's gift button, while load-more
 * appends the next page. Each row's stop button opens a confirmation, then sends a cancel request,
 * and confirming the success dialog runs a full refresh. The end-date and condition filters set
 * through the setters go out with both the list and count requests, and all three requests share
 * the requestTask slot. setShowErrorDialog must be called before the first refresh, because the
 * list callback drives that loading view.
 */
package com.solnodor.sellersbussiness.butler.promotion.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.FullGiftDetail;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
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

/**
 * 全站满赠，满减送发布中数据展示
 *
 */
public class PromotionGiftListAdapter extends BaseAdapter implements XListView.IXListViewListener{

    /**
     * Used for inflating rows, reading resources and preferences, starting requests and building
     * dialogs.
     */
    private Activity context;

    /**
     * 列表数据
     */
    private List<FullGiftDetail> promotionList = new ArrayList<FullGiftDetail>();

    private LayoutInflater inflater;

    /**
     * Its refresh and load-more indicators are stopped when a page response arrives, and it is
     * made visible once rows are added.
     */
    private XListView mListView;

    /**
     * 页面大小
     */
    private static final int PAGE_SIZE = 5;

    /**
     * Optional filter, sent as "endDate" only when non-null; a new value takes effect on the next
     * request.
     */
    private String promotionEndDate;

    /**
     * Optional filter, sent as "condition" only when StringUtils.isEmpty reports it non-empty.
     */
    private String condition;

    /**
     * Loading/error view: set to loading on refresh, then to normal or error by the list callback;
     * null until setShowErrorDialog is called.
     */
    private RequestLoadingWeb showErrorDialog;

    /**
     * Kept in a field so the confirm click listener can dismiss the dialog it belongs to.
     */
    private Dialog myDialog;

    /**
     * Holds whichever request was started last (list, cancel or count); getData cancels that one
     * before starting its own.
     */
    private BaseTask requestTask;

    private int promotionStatus;

    /**
     * 构造方法
     */
    public PromotionGiftListAdapter(Activity context, XListView mListView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mListView = mListView;
    }

    @Override
    public int getCount() {
        // Equals the number of loaded rows, which grows by at most PAGE_SIZE per page response.
        return promotionList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when a refresh clears and reloads the
        // list.
        return position;
    }

    @Override
    public FullGiftDetail getItem(int position) {
        // Returns null only for an empty list; otherwise position must be within range or get
        // throws.
        if (promotionList == null || promotionList.size() == 0) {
            return null;
        }
        return promotionList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromotionImageHolder holder;
        // A holder is built once per inflated row and then reused through the view tag when the
        // row is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.promotion_manlijian_list_item, null);
            holder = new PromotionImageHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (PromotionImageHolder) convertView.getTag();
        }

        final FullGiftDetail promotion = promotionList.get(position);
        // Rebinding on every call is needed because a recycled view may still show another
        // promotion's data.
        holder.setHolderData(promotion, position);
        // The listener is replaced on each bind so the click acts on the promotion captured for
        // this position, not the one the recycled view last showed.
        holder.stopPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text is two string resources around the promotion title in
                // quotes.
                String content = context.getResources().getString(R.string.discount_stop_0) + "“" + promotion.getPromotionTitle()
                        + "”" + context.getResources().getString(R.string.gift_stop_1);
                showStopPromotionDialog(promotion, content);
            }
        });
        return convertView;
    }

    private void stopRequestTask() {
        try {
            // Cancellation errors are only logged, so getData still goes on to start its new
            // request.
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
        // Clearing first makes getData compute page 1, and notifying right away empties the
        // visible list while loading.
        promotionList.clear();
        notifyDataSetChanged();
        showErrorDialog.statuesToInLoading();
        getData();
        // Started right after getData, so requestTask ends up holding the count request.
        initGiftNumber();
    }

    @Override
    public void onLoadMore() {
        // The next page number is derived from how many rows are already loaded.
        getData();
    }

    /**
     * 获取赠品换购促销数据
     */
    private void getData() {
        try {
            stopRequestTask();
            Map<Object, Object> params = new ArrayMap<Object, Object>();
            Integer pageStartNumber;
            // Full pages give the next page: 10 rows gives 10/5+1 = 3; a partial last page moves
            // one page further: 7 rows gives 7/5+2 = 3, 3 rows gives 0/5+2 = 2.
            if (promotionList.size() % PAGE_SIZE == 0) {
                pageStartNumber = promotionList.size() / PAGE_SIZE + 1;
            } else {
                pageStartNumber = promotionList.size() / PAGE_SIZE + 2;
            }
            // The merchant id comes from the "userinfo" preferences and is sent with every request
            // here.
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();
            params.put("merchantId", merchantId);
            if (promotionEndDate != null) {
                params.put("endDate", promotionEndDate);
            }
            if (!StringUtils.isEmpty(condition)) {
                params.put("condition", condition);
            }
            params.put("pageStartNumber", pageStartNumber);
            params.put("pageSize", PAGE_SIZE);

            String url = "http://merchant.example/app/promotion/findGiftList";
            requestTask = new BaseTask(context, url, params, new ChatParse(), new BaseTask.ResultCallBack() {

                @Override
                public void ComTaskResult(Object bean) {
                    try {
                        // An EXCEPTION code triggers the access-check handling and the error
                        // state, then returns before stopLoad and the parsing below.
                        if (bean != null && ((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
                            CommonUtils.handleAccessCheckFaild(context);
                            showErrorDialog.statuesToError();
                            return;
                        }
                        // Set to normal first; the null-bean branch below switches it back to
                        // error.
                        showErrorDialog.statuesToNormal();

                        // Both indicators are stopped because the callback cannot tell whether a
                        // refresh or a load-more started the request.
                        stopLoad();
                        if (bean == null) {
                            showErrorDialog.statuesToError();
                        } else if (((CommonBean) bean).getShttpResult() != null) {
                            JSONObject result = new JSONObject(((CommonBean) bean).getShttpResult());
                            // Success is the string "0" in the JSON "code" field; any other code
                            // or a missing code falls to the server-error toast.
                            if (result.has("code") && result.getString("code").equals("0")) {
                                if (result.optJSONArray("result") != null) {
                                    JSONArray arrays = result.optJSONArray("result");
                                    // An empty page leaves the list unchanged and only tells the
                                    // user there is no more data.
                                    if (arrays.length() == 0) {
                                        ToastUtils.toastMessage(context, "没有更多的促销数据", "i");
                                    } else {
                                        for (int i = 0; i < arrays.length(); i++) {
                                            JSONObject jobject = arrays.getJSONObject(i);
                                            // Each element is turned back into a string and parsed
                                            // by fastjson into FullGiftDetail, appended after the
                                            // rows already loaded.
                                            promotionList.add(JSON.parseObject(jobject.toString(), FullGiftDetail.class));
                                        }
                                        notifyDataSetChanged();
                                        mListView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastUtils.toastMessage(context, "没有更多的促销数据", "i");
                                }
                            } else {
                                ToastUtils.toastMessage(context, "服务器异常，获取数据失败", "i");
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the loading view keeps the state set
                        // above.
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
     * setRefreshTime is passed null here rather than a time value.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(null);
    }

    /**
     * Builds a two-button confirmation; only the positive button sends the stop request.
     */
    public void showStopPromotionDialog(final FullGiftDetail promotion, String content) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation is dismissed before the request starts, so the result dialog
                // appears on its own.
                dialog.dismiss();
                promotionStop(promotion);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 终止赠品换购促销
     *
     * @param promotion
     */
    private void promotionStop(FullGiftDetail promotion) {
        try {
            Map<Object, Object> params = new ArrayMap<Object, Object>();
            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();
            params.put("merchantId", merchantId);
            // The promotion's id goes out as cancelId and its type as promType.
            params.put("cancelId", promotion.getId());
            params.put("promType", promotion.getPromtionType());

            String url = "http://merchant.example/app/promotion/cancelGiftRule";
            // Unlike getData, the previous request is not cancelled here; this task simply
            // replaces the requestTask reference.
            requestTask = new BaseTask(context, url, params, new ChatParse(), new BaseTask.ResultCallBack() {

                @Override
                public void ComTaskResult(Object bean) {
                    try {
                        // Casting null yields null, so this cast does not throw before the null
                        // check below.
                        CommonBean common = (CommonBean) bean;
                        if (bean != null) {
                            if (common.getCode() == BulterResponseCode.EXCEPTION.code()) {
                                CommonUtils.handleAccessCheckFaild(context);
                            } else {
                                // A response body that is not a JSON object, or one with no
                                // "code", throws here and is logged with no dialog shown.
                                JSONObject result = new JSONObject(common.getShttpResult());
                                String code = result.getString("code");
                                String message = "";
                                if (code.equals("0")) {
                                    showDialog("停止赠品换购活动成功!", true, "确定");
                                } else {
                                    // codeMsg is optional; when it is absent the failure dialog
                                    // shows an empty message.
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
     * 弹出对话框
     * @param content 消息
     */
    private void showDialog(String content, Boolean isSuccess, String confirm) {
        myDialog = new AlertDialog.Builder(context).create();
        // show() runs before setContentView because the dialog creates its own content when shown;
        // setting the window content afterwards replaces it with the custom layout.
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
                // Only a success refreshes, which clears and reloads both the list and the gift
                // count.
                if(isSuccess) {
                    onRefresh();
                }
            }
        });
    }

    /**
     * 获取赠品换购个数
     */
    private void initGiftNumber() {
        try {

            SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
            Long merchantId = spu.getMerchantId();

            // Same filters as the list request but with no paging parameters.
            Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
            paramMap.put("merchantId", merchantId);

            if (promotionEndDate != null) {
                paramMap.put("endDate", promotionEndDate);
            }
            if (!StringUtils.isEmpty(condition)) {
                paramMap.put("condition", condition);
            }

            String url = "http://merchant.example/app/promotion/countGiftNumber";
            requestTask = new BaseTask(context, url, paramMap, new ChatParse(), new BaseTask.ResultCallBack() {

                @Override
                public void ComTaskResult(Object bean) {
                    if (bean != null) {
                        try {
                            if (((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
                                CommonUtils.handleAccessCheckFaild(context);
                            } else if (((CommonBean) bean).getCode() == 0) {
                                String returnstr = ((CommonBean) bean).getShttpResult();
                                JSONTokener jsonParser = new JSONTokener(returnstr);
                                // A response that is not a JSON object throws ClassCastException
                                // here, which the catch below logs.
                                JSONObject temp = (JSONObject) jsonParser.nextValue();
                                if(temp.has("result")){
                                    String count = temp.getString("result");
                                    // The count string is written into the gift button held by
                                    // MyApplication; if "result" is missing the label is left
                                    // unchanged.
                                    MyApplication.getInstance().getGiftButton().setText("赠品/换购 (" + count + ")");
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
     * Must be called before onRefresh or any list callback, since both use this view without a
     * null check.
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

    /**
     * Only stored; callers must trigger onRefresh for the new filter to reload the list and count.
     */
    public void setPromotionEndDate(String promotionEndDate) {
        this.promotionEndDate = promotionEndDate;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Caches the row's child views so getView does not search the layout each time it binds.
     */
    private class PromotionImageHolder {
        /**
         * Updated on every bind, since a recycled holder serves different positions.
         */
        int position;

        TextView promotionEndDateView;
        TextView promotionStatus;
        TextView promotionProductNameView;
        Button stopPromotion;

        PromotionImageHolder(View view, int position) {
            this.position = position;
            this.promotionEndDateView = (TextView) view.findViewById(R.id.promotion_end_date);
            this.promotionStatus = (TextView) view.findViewById(R.id.promotion_status);
            this.promotionProductNameView = (TextView) view.findViewById(R.id.promotion_product_name);
            this.stopPromotion = (Button) view.findViewById(R.id.promotion_stop);
        }

        public void setHolderData(FullGiftDetail promPrice, int position) {
            this.position = position;
            // Concatenating with "" turns whatever getEndDateStr returns into a String for
            // setText.
            promotionEndDateView.setText(promPrice.getEndDateStr() + "");
            // Every row gets the same status text and color, whatever the promotion's data.
            promotionStatus.setText("生效中");
            promotionStatus.setTextColor(context.getResources().getColor(R.color.wait_to_audit));
            promotionProductNameView.setText(promPrice.getPromotionTitle());
        }
    }
}
