/*
 * Shows a merchant's report page: six summary figures in a table, plus three swipeable chart pages
 * that can each show one of two series, for either one date or a date range. onCreate reads the
 * merchant id, puts yesterday in the date label and sends two POST requests. The table callback
 * writes the six text views. The chart callback stores chartData and dateData, then rebuilds the
 * pager through initWebView. The chart pages and the series toggles share the fields flag, mtype
 * and screenNum to choose which of the six series to draw.
 */
package com.solnodor.sellersbussiness.butler.crystal.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.crystal.tracker.CrystalTracker;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The xUtils annotations bind this layout and the fields below; ViewUtils.inject in onCreate must
 * run before any injected field is read, or each view field is null.
 */
@ContentView(R.layout.crystal_title_bar)
public class CrystalActivity extends BaseActivity {
    @ViewInject(R.id.crystal_one)
    private Button btnOne;
    @ViewInject(R.id.crystal_some)
    private Button btnSome;
    @ViewInject(R.id.crystal_one_date)
    private RelativeLayout layoutL;
    @ViewInject(R.id.crystal_some_date)
    private RelativeLayout layoutR;
    @ViewInject(R.id.crystal_data_1)
    private TextView tv;
    @ViewInject(R.id.crystal_data_s)
    private TextView tvStart;
    @ViewInject(R.id.crystal_data_e)
    private TextView tvEnd;
    @ViewInject(R.id.zhl_2)
    private TextView saleRateTv;
    @ViewInject(R.id.xxe_2)
    private TextView saleAmountTv;
    @ViewInject(R.id.pv_2)
    private TextView pvTv;
    @ViewInject(R.id.uv_2)
    private TextView uvTv;
    @ViewInject(R.id.ddl_2)
    private TextView orderNumTv;
    @ViewInject(R.id.kdj_2)
    private TextView cusAvgPriceTv;
    @ViewInject(R.id.crystal_sale_1)
    private TextView crystalSale1Tv;
    @ViewInject(R.id.crystal_sale_2)
    private TextView crystalSale2Tv;
    @ViewInject(R.id.crystal_bar_h_1)
    ImageButton button1;
    @ViewInject(R.id.crystal_bar_h_2)
    ImageButton button2;
    @ViewInject(R.id.crystal_bar_h_3)
    ImageButton button3;
    @ViewInject(R.id.crystal_data_i_s)
    private ImageButton cdStart;
    @ViewInject(R.id.crystal_data_i_e)
    private ImageButton cdEnd;
    @ViewInject(R.id.crystal_data_2)
    private ImageButton cd;
    /**
     * tvd, tvs1 and tvs2 are bound to the same ids as tv, crystalSale1Tv and crystalSale2Tv, so
     * both names in each pair point to one view and a change made through either is seen by both.
     */
    @ViewInject(R.id.crystal_data_1)
    TextView tvd;
    @ViewInject(R.id.crystal_sale)
    TextView tvs;
    @ViewInject(R.id.crystal_sale_1)
    TextView tvs1;
    @ViewInject(R.id.crystal_sale_2)
    TextView tvs2;
    /**
     * Looked up from R.id.viewpager in initWebView, not injected, so it stays null until the first
     * chart request reaches onStart.
     */
    private ViewPager vpArticle;
    /**
     * For each chart page, which of its two series is shown: 0 for the first, 1 for the second.
     * initWebView does not reset it, so a page keeps its choice across reloads.
     */
    private Integer[] flag={0,0,0};
    /**
     * Maps [page][flag] to an index in chartData, whose order is sale amount, sale rate, uv, pv,
     * order count, average price; e.g. page 1 with flag 1 gives mtype[1][1] = 3, the pv series.
     */
    private Integer[][] mtype={{0,1},{2,3},{4,5}};
    /**
     * Index of the page the pager shows; the series toggles write flag at this index.
     */
    private Integer screenNum=0;
    /**
     * The three CrystalChartView pages built in initWebView; null before the first chart request
     * starts, which the click handlers test for.
     */
    private List<View> mListViews;
    private MyPagerAdapter myAdapter;

    private Context context;
    private Handler handler = new Handler();

    /**
     * -1 stands for no merchant; onCreate then leaves through handleAccessCheckFaild and sends no
     * request.
     */
    public Long merchantId = -1l;
    private SharePreferenceUtil spu;
    private ProgressDialog dialog;
    private Activity activity;

    Handler webHandler = new Handler();
    protected static final String TAG = "CrystalActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;
        activity = this;
        // The merchant id read from the "userinfo" preferences is the only check that decides
        // whether the page loads.
        spu = new SharePreferenceUtil(context, "userinfo");
        merchantId = spu.getMerchantId();

        // Both null and -1 count as no merchant id.
        if (merchantId != null && merchantId != -1l) {
            // showDialog(0) makes the platform call onCreateDialog, which stores the
            // ProgressDialog in the dialog field that the delayed task below dismisses.
            showDialog(0);
            //初始化日期数据
            String yesterday = formatDate(getYesterday(new Date()));
            tv.setText(yesterday);
            //初始化数据
            String sStr;
            String eStr;
            // layoutL visible means single-date mode, so start and end are the same date;
            // otherwise the range fields give them.
            if (layoutL.getVisibility() == View.VISIBLE) {
                eStr = tv.getText().toString();
                sStr = eStr;
            } else {
                sStr = tvStart.getText().toString();
                eStr = tvEnd.getText().toString();
            }
            //初始化表格数据
            initDateForTable(merchantId.toString(),sStr,eStr);
            //初始化图表数据
            initDateForChart(merchantId.toString(),sStr,eStr);
            //延迟后模拟点击单日按钮并关闭加载框
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms later on the main thread; if btnOne is still enabled and
                    // mListViews exists by then, the click requests both datasets again for the
                    // date in tv.
                    btnOne.performClick();
                    dialog.dismiss();
                }
            }, 100);
        } else {
            CommonUtils.handleAccessCheckFaild(activity);
        }
    }

    /**
     * 页面上按钮实现点击的监听
     */
    @OnClick(R.id.crystal_one)
    public void crystal_oneOnclick(View view) {
        // The disabled button marks the active mode, so a click on the active mode only sends the
        // statistics event.
        if (btnOne.isEnabled()) {
            btnOne.setEnabled(false);
            btnSome.setEnabled(true);
            if (layoutR.getVisibility() == View.VISIBLE) {
                layoutR.setVisibility(View.GONE);
                layoutL.setVisibility(View.VISIBLE);
            }
            //重新请求数据
            if(mListViews != null && mListViews.size() > 0) {
                String dateStr = tv.getText().toString();
                initDateForTable(merchantId.toString(),dateStr,dateStr);
                initDateForChart(merchantId.toString(),dateStr,dateStr);
            }
        }
        StatService.onEvent(context, "crystal_click_left", "click_left", 1);
    }

    @OnClick(R.id.crystal_some)
    public void crystal_someOnclick(View view) {
        // Switching to range mode seeds both range fields with the current single date, so a
        // one-day range is shown until the dialog sets new dates.
        if (btnSome.isEnabled()) {
            btnSome.setEnabled(false);
            btnOne.setEnabled(true);
            layoutL.setVisibility(View.GONE);
            layoutR.setVisibility(View.VISIBLE);
            //初始化日期框
            String date = (String) tv.getText();
            tvStart.setText(date);
            tvEnd.setText(date);
            // Opened with false, like the start and end controls below; the single-date label and
            // icon pass true.
            new CrystalDateDialogView(CrystalActivity.this, false,merchantId.toString()).show();
        }
        StatService.onEvent(context, "crystal_click_right", "click_right", 1);
    }

    @OnClick(R.id.crystal_sale_2)
    public void crystal_sale_2Onclick(View view) {
        crystalSale2Tv.setTextColor(getResources().getColor(R.color.lightblue));
        crystalSale2Tv.setEnabled(false);
        crystalSale1Tv.setTextColor(getResources().getColor(R.color.cry_gray));
        crystalSale1Tv.setEnabled(true);
        // Stores the second series for the current page, so later builds in addChartView and
        // refershChartView use mtype[screenNum][1].
        flag[screenNum] = 1;
        if(mListViews != null && mListViews.size() > 0) {
            // refershChartView indexes mListViews, which exists only after initWebView has run.
            refershChartView(screenNum);
        }
    }

    @OnClick(R.id.crystal_sale_1)
    public void crystal_sale_1Onclick(View view) {
        crystalSale1Tv.setTextColor(getResources().getColor(R.color.lightblue));
        crystalSale1Tv.setEnabled(false);
        crystalSale2Tv.setTextColor(getResources().getColor(R.color.cry_gray));
        crystalSale2Tv.setEnabled(true);
        // Selecting the first series writes 0 for the current page; e.g. on page 2 the chart then
        // uses mtype[2][0] = 4, the order count series.
        flag[screenNum] = 0;
        if(mListViews != null && mListViews.size() > 0) {
            refershChartView(screenNum);
        }
    }

    @OnClick(R.id.crystal_data_1)
    public void crystal_data_1Onclick(View view) {
        // The single-date label and its icon open the same dialog with true; the start and end
        // labels and icons below all open it with false.
        new CrystalDateDialogView(this, true,merchantId.toString()).show();
    }

    @OnClick(R.id.crystal_data_2)
    public void crystal_data_2Onclick(View view) {
        new CrystalDateDialogView(this, true,merchantId.toString()).show();
    }

    @OnClick(R.id.crystal_data_s)
    public void crystal_data_sOnclick(View view) {
        new CrystalDateDialogView(this, false,merchantId.toString()).show();
    }

    @OnClick(R.id.crystal_data_e)
    public void crystal_data_eOnclick(View view) {
        new CrystalDateDialogView(this, false,merchantId.toString()).show();
    }

    @OnClick(R.id.crystal_data_i_s)
    public void crystal_data_i_sOnclick(View view) {
        new CrystalDateDialogView(this, false,merchantId.toString()).show();
    }

    @OnClick(R.id.crystal_data_i_e)
    public void crystal_data_i_eOnclick(View view) {
        new CrystalDateDialogView(this, false,merchantId.toString()).show();
    }

    @OnClick(R.id.crystal_return)
    public void crystal_returnOnclick(View view) {
        finish();
    }

    /**
     * 请求并初始化Table表格的数据信息
     *
     * @param merchantId
     * @param startDateStr
     * @param endDateStr
     */
    public void initDateForTable(String merchantId, String startDateStr, String endDateStr) {
        RequestParams params = new RequestParams();
        // Only the two dates are added as request parameters.
        params.addQueryStringParameter("startDate", startDateStr);
        params.addQueryStringParameter("endDate", endDateStr);
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "https://seller.market.example/app/crystal/getMerchantDataPresentationSum", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        //初始化Table表格
                        ininTable();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // An empty body leaves the placeholders that onStart wrote.
                            if (!StringUtils.isEmpty(responseInfo.result)) {
                                //对服务端返回的数据进行解析,
                                JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                                // A malformed body, a body that is not a JSON object, or a missing
                                // code or data field throws, and the catch below resets the table.
                                JSONObject temp = (JSONObject) jsonParser.nextValue();
                                int result = temp.getInt("code");
                                // The EXCEPTION code hands control to the access-check failure
                                // handler; any code that is neither EXCEPTION nor SUCCESS resets
                                // the table.
                                if(result == BulterResponseCode.EXCEPTION.code()) {
                                    CommonUtils.handleAccessCheckFaild(activity);
                                } else if(result == BulterResponseCode.SUCCESS.code()) {
                                    JSONObject vo = temp.getJSONObject("data");
                                    // Each field falls back to the placeholder on its own, so a
                                    // partial data object still fills the fields it has.
                                    if (vo.has("orderNum")) {
                                        String orderNum = vo.getString("orderNum");
                                        // formatString adds grouping commas; a value that is not a
                                        // number throws NumberFormatException, which the catch
                                        // turns into a full table reset.
                                        orderNumTv.setText(formatString(orderNum));
                                    } else {
                                        orderNumTv.setText("暂无");
                                    }
                                    if (vo.has("saleAmount")) {
                                        String saleAmount = vo.getString("saleAmount");
                                        saleAmountTv.setText("￥" + formatString(saleAmount));
                                    } else {
                                        saleAmountTv.setText("暂无");
                                    }
                                    if (vo.has("uv")) {
                                        String uv = vo.getString("uv");
                                        uvTv.setText(formatString(uv));
                                    } else {
                                        uvTv.setText("暂无");
                                    }
                                    if (vo.has("saleRate")) {
                                        String saleRate = vo.getString("saleRate");
                                        // saleRate is shown as sent, with only a percent sign
                                        // added; it is not grouped by formatString.
                                        saleRateTv.setText(saleRate + "%");
                                    } else {
                                        saleRateTv.setText("暂无");
                                    }
                                    if (vo.has("pv")) {
                                        String pv = vo.getString("pv");
                                        pvTv.setText(formatString(pv));
                                    } else {
                                        pvTv.setText("暂无");
                                    }
                                    if (vo.has("cusAvgPrice")) {
                                        String cusAvgPrice = vo.getString("cusAvgPrice");
                                        cusAvgPriceTv.setText("￥" + formatString(cusAvgPrice));
                                    } else {
                                        cusAvgPriceTv.setText("暂无");
                                    }
                                } else {
                                    ininTable();
                                }
                            }
                        } catch (Exception e) {
                            ininTable();
                            LogUtils.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ininTable();
                    }
                });
    }

    /**
     * 页面表格数据初始化
     */
    public void ininTable() {
        orderNumTv.setText("暂无");
        saleAmountTv.setText("暂无");
        uvTv.setText("暂无");
        saleRateTv.setText("暂无");
        pvTv.setText("暂无");
        cusAvgPriceTv.setText("暂无");
    }

    /**
     * Six series, one per metric, in the order the success branch adds them; null while a request
     * is pending or after it fails. dateData holds the x-axis labels and changes only on success.
     */
    public List<String[]> chartData;
    public String[] dateData;

    /**
     * 请求并初始化图表的数据
     *
     * @param merchantId
     * @param startDateStr
     * @param endDateStr
     */
    public void initDateForChart(String merchantId, String startDateStr, String endDateStr) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("startDate", startDateStr);
        params.addQueryStringParameter("endDate", endDateStr);
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "https://seller.market.example/app/crystal/getMerchantDataPresentationDetail", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // Clearing chartData before initWebView makes the rebuilt pages show an
                        // empty chart while the request runs.
                        chartData = null;
                        initWebView();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            if (!StringUtils.isEmpty(responseInfo.result)) {
                                //对服务端返回的数据进行解析,
                                JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                                JSONObject temp = (JSONObject) jsonParser.nextValue();
                                // The codes are handled the same way as in the table request.
                                int result = temp.getInt("code");
                                if(result == BulterResponseCode.EXCEPTION.code()) {
                                    CommonUtils.handleAccessCheckFaild(activity);
                                } else if(result == BulterResponseCode.SUCCESS.code()) {
                                    JSONArray vo = temp.getJSONArray("data");
                                    // Each of the ns entries gives one date label and one value
                                    // per metric; a field missing from an entry leaves null at
                                    // that index in its array.
                                    int ns = vo.length();
                                    dateData = new String[ns];
                                    chartData = new ArrayList<String[]>();
                                    String[] saleAmountStr = new String[ns];
                                    String[] saleRateStr = new String[ns];
                                    String[] uvStr = new String[ns];
                                    String[] pvStr = new String[ns];
                                    String[] orderNumStr = new String[ns];
                                    String[] cusAvgPriceStr = new String[ns];
                                    for (int i = 0; i < ns; i++) {
                                        JSONObject jo = vo.getJSONObject(i);
                                        if (jo.has("countDateStr")) {
                                            String s = jo.getString("countDateStr");
                                            dateData[i] = s;
                                        }
                                        if (jo.has("saleAmount")) {
                                            String s = jo.getString("saleAmount");
                                            saleAmountStr[i] = s;
                                        }
                                        if (jo.has("saleRate")) {
                                            String s = jo.getString("saleRate");
                                            saleRateStr[i] = s;
                                        }
                                        if (jo.has("uv")) {
                                            String s = jo.getString("uv");
                                            uvStr[i] = s;
                                        }
                                        if (jo.has("pv")) {
                                            String s = jo.getString("pv");
                                            pvStr[i] = s;
                                        }
                                        if (jo.has("orderNum")) {
                                            String s = jo.getString("orderNum");
                                            orderNumStr[i] = s;
                                        }
                                        if (jo.has("cusAvgPrice")) {
                                            String s = jo.getString("cusAvgPrice");
                                            cusAvgPriceStr[i] = s;
                                        }
                                    }
                                    // This order must match the indices held in mtype.
                                    chartData.add(saleAmountStr);
                                    chartData.add(saleRateStr);
                                    chartData.add(uvStr);
                                    chartData.add(pvStr);
                                    chartData.add(orderNumStr);
                                    chartData.add(cusAvgPriceStr);
                                    // initWebView rebuilds all three pages from the new data,
                                    // which also puts the pager back on page 0.
                                    initWebView();
                                } else {
                                    // An unexpected code, an exception or an HTTP failure also
                                    // rebuilds the pages with chartData null, so each shows the
                                    // empty chart.
                                    chartData = null;
                                    initWebView();
                                }
                            }
                        } catch (Exception e) {
                            chartData = null;
                            initWebView();
                            LogUtils.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        chartData = null;
                        initWebView();
                    }
                });
    }

    /**
     * Redraws one existing page in place with the series that flag selects, without rebuilding the
     * pager, so the current page stays in view; with no data it gets the empty single-label chart.
     */
    public void refershChartView(int pageNum){
        CrystalChartView myView = (CrystalChartView) mListViews.get(pageNum);
        if(chartData != null && chartData.size() > 0) {
            myView.setData(chartData.get(mtype[pageNum][flag[pageNum]]));
            myView.setXLabel(dateData);
            myView.SetInfo(dateData, chartData.get(mtype[pageNum][flag[pageNum]]));
            myView.Refresh();
        } else {
            myView.SetInfo(new String[] { "" }, null);
            myView.Refresh();
        }
    }

    /**
     * Each call builds a new adapter and three new chart pages, then sets screenNum to 0, so the
     * pager shows page 0; flag is kept, so each page opens on its last chosen series.
     */
    private void initWebView() {
        myAdapter = new MyPagerAdapter();
        vpArticle = (ViewPager) findViewById(R.id.viewpager);
        mListViews = new ArrayList<View>();
        // Each page takes its data when it is built here, so these calls must follow any change to
        // chartData.
        addChartView(mListViews,0);
        addChartView(mListViews,1);
        addChartView(mListViews,2);
        // refresh and setText set the labels and tabs for page 0, matching screenNum and the
        // adapter set below.
        refresh(0);
        setText(0);
        screenNum = 0;
        // mListViews must be filled before setAdapter, because the adapter's getCount reads it.
        vpArticle.setAdapter(myAdapter);
        vpArticle.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Keeps screenNum, the series labels and the tab backgrounds in step with the page the user
     * swipes to; the charts are not redrawn here.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            screenNum = position;
            refresh(position);
            setText(position);
        }
    }

    /**
     * Highlights the tab button for page n and gives the other two the plain line background; an n
     * outside 0 to 2 leaves all three plain.
     */
    private void setText(int n){
        if(n==0) {
            button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_left));
        } else {
            button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
        }
        if(n==1) {
            button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_left));
        } else {
            button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
        }
        if(n==2) {
            button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_left));
        } else {
            button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
        }
    }

    /**
     * Colours and enables the two toggle labels from flag[n], leaving enabled the series that is
     * not shown, then sets the header and toggle texts for page n's pair of metrics.
     */
    private void refresh(int n){
        if(flag[n]==0){
            tvs1.setTextColor(getResources().getColor(R.color.cry_lightblue));
            tvs1.setEnabled(false);
            tvs2.setTextColor(getResources().getColor(R.color.cry_gray));
            tvs2.setEnabled(true);
        }else{
            tvs1.setTextColor(getResources().getColor(R.color.cry_gray));
            tvs1.setEnabled(true);
            tvs2.setTextColor(getResources().getColor(R.color.cry_lightblue));
            tvs2.setEnabled(false);
        }
        switch (n){
            case 0:
                tvs.setText(R.string.crystal_sale);
                tvs1.setText(R.string.crystal_sale_1);
                tvs2.setText(R.string.crystal_sale_2);
                break;
            case 1:
                tvs.setText(R.string.crystal_flow);
                tvs1 .setText(R.string.crystal_flow_1);
                tvs2.setText(R.string.crystal_flow_2);
                break;
            case 2:
                tvs.setText(R.string.crystal_order);
                tvs1.setText(R.string.crystal_order_1);
                tvs2.setText(R.string.crystal_order_2);
                break;
            default:
                break;
        }
    }

    /**
     * 创建图表视图，点击时弹出图表详情对话框
     *
     * @param viewList
     * @param num
     */
    private void addChartView(List<View> viewList, final int num){
        CrystalChartView myView = new CrystalChartView(this);
        if(chartData != null && chartData.size() > 0) {
            // The page's first series comes from mtype[num][flag[num]]; e.g. num 0 with flag 0
            // gives index 0, the sale amount series.
            myView.SetInfo(dateData, chartData.get(mtype[num][flag[num]]));
        } else {
            myView.SetInfo(new String[] { "" }, null);
        }
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chartData != null && chartData.size() > 0) {
                    new CrystalChartDialogView(CrystalActivity.this, dateData, chartData.get(mtype[num][flag[num]])).show();
                } else {
                    new CrystalChartDialogView(CrystalActivity.this, new String[] { "" }, null).show();
                }
                StatService.onEvent(context, "crystal_click_view", "click_view", 1);
            }
        });
        viewList.add(myView);
    }

    /**
     * Serves mListViews as the pages, adding and removing the same View objects, and logs each
     * call under the tag "k"; saveState returns null, so the pager keeps no adapter state.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.d("k", "destroyItem");
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
            Log.d("k", "finishUpdate");
        }

        @Override
        public int getCount() {
            Log.d("k", "getCount");
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.d("k", "instantiateItem");
            ((ViewPager) container).addView(mListViews.get(position));
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.d("k", "isViewFromObject");
            // instantiateItem returns the page View itself, so the page and its key object are
            // compared by identity.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.d("k", "restoreState");
        }

        @Override
        public Parcelable saveState() {
            Log.d("k", "saveState");
            return null;
        }

        @Override
        public void startUpdate(View container) {
            Log.d("k", "startUpdate");
        }

        @Override
        public int getItemPosition(Object object) {
            Log.d("k", "getItemPosition");
            // The default keeps every page at its position, so notifyDataSetChanged would not
            // rebuild pages; initWebView sets a new adapter instead.
            return super.getItemPosition(object);
        }
    }

    /**
     * 创建加载中的进度对话框
     *
     * @param id
     * @return
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the loading dialog for any id and keeps it in the dialog field, which the delayed
        // task in onCreate dismisses; the user can also cancel it.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("正在加载，请稍候！");
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * 得到昨日日期
     *
     * @param date
     * @return
     */
    public static Date getYesterday(Date date) {
        // Calendar.add rolls over month and year boundaries, so the first day of a month gives the
        // last day of the month before; the time of day is kept.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -1);
        return c.getTime();
    }

    /**
     * 按指定格式格式化日期
     *
     * @param date
     * @param format
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String format) {
        // A new SimpleDateFormat is made on each call and uses the default locale and time zone.
        DateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * 按yyyy-MM-dd格式化日期
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    /**
     * 对String类型的数据转化为带有逗号的数据字符串
     *
     * @param s
     * @return
     */
    public static String formatString(String s) {
        // For example, "1234567.891" becomes "1,234,567.891", and "0.123456" becomes "0.1235",
        // rounded half-even to four decimals. A negative value takes the (#) subpattern, so
        // "-1500" becomes "(1,500)". Null or non-numeric input throws.
        BigDecimal b = new BigDecimal(s);
        DecimalFormat d1 = new DecimalFormat("#,##0.####;(#)");
        return d1.format(b);
    }

    @Override
    public void onResume() {
        // The report tracker and StatService.onResume run on every return to this page;
        // StatService.onPause in onPause pairs with this call.
        CrystalTracker.trackCrystalReport();
        Log.w("百度统计", "CrystalActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "CrystalActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
}
