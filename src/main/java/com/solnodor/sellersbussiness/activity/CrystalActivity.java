/*
 * Shows a merchant's sales summary and three swipeable chart pages for either one day or a date
 * range. onCreate first checks the stored merchant id, then shows a progress dialog and sends two
 * signed, RSA-encrypted POST requests (summary and detail) for yesterday. Their callbacks, the
 * page listeners and a delayed task are all handed this activity. Each chart page can show one of
 * two data rows, chosen through pageIndexes and pageSlots, and the left and right tab texts switch
 * between them. The one-day and range buttons swap layouts and then either re-request data or open
 * a date picker.
 */
package com.solnodor.sellersbussiness.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;
import com.solnodor.sellersbussiness.util.CryptoHelper;
import com.solnodor.sellersbussiness.util.ErrorHandler;
import com.solnodor.sellersbussiness.util.KeyProvider;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.crypto.RsaUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@ContentView(R.layout.crystal)
public class CrystalActivity extends BaseActivity {
	Context context;
	Activity activity;
	private UserPrefs userInfo;
	@ViewInject(R.id.crystal_sale_2)
	private TextView sale2View;
	
	@ViewInject(R.id.crystal_sale_1)
	private TextView sale1View;
	@ViewInject(R.id.crystal_summary_1)
	TextView dataView1;
	@ViewInject(R.id.crystal_summary_2)
	TextView dataView2;
	@ViewInject(R.id.crystal_summary_3)
	TextView dataView3;
	@ViewInject(R.id.crystal_summary_4)
	TextView dataView4;
	@ViewInject(R.id.crystal_summary_5)
	TextView dataView5;
	@ViewInject(R.id.crystal_summary_6)
	TextView dataView6;
	
	ProgressDialog progressDialog;
	/**
	 * Rows of chart values; each page reads the row that pageSlots picks for it.
	 */
	public List<String[]> dataRows;
	/**
	 * Category labels shared by every chart page.
	 */
	public String xLabels[];
	
	
	@ViewInject(R.id.crystal_tab_1)
	ImageButton tabButton1;
	@ViewInject(R.id.crystal_tab_2)
	ImageButton tabButton2;
	@ViewInject(R.id.crystal_tab_3)
	ImageButton tabButton3;
	@ViewInject(R.id.crystal_title)
	TextView titleView;
	/**
	 * Bound to the same view id as sale1View, so updateTabs and the sale click handlers restyle
	 * the same TextView.
	 */
	@ViewInject(R.id.crystal_sale_1)
	TextView leftTabView;
	@ViewInject(R.id.crystal_sale_2)
	TextView rightTabView;
	private ViewPager pager;
	private CrystalPagerAdapter pagerAdapter;
	List<View> pages;
	@ViewInject(R.id.crystal_one)
	Button oneButton;
	@ViewInject(R.id.crystal_some)
	private Button someButton;
	@ViewInject(R.id.crystal_select_one)
	private RelativeLayout oneLayout;
	@ViewInject(R.id.crystal_select_some)
	private RelativeLayout someLayout;
	@ViewInject(R.id.crystal_data_1)
	private TextView dateText;
	@ViewInject(R.id.crystal_data_s)
	private TextView rangeStartView;
	@ViewInject(R.id.crystal_data_e)
	private TextView rangeEndView;
	
	/**
	 * For each of the three pages, which of its two rows is shown: 0 for the left tab, 1 for the
	 * right.
	 */
	Integer[] pageIndexes = new Integer[] { 0, 0, 0 };
	/**
	 * Maps a page and its left/right choice to a dataRows index, e.g. page 1 with choice 1 reads
	 * row 3.
	 */
	Integer[][] pageSlots = new Integer[][] { { 0, 1 }, { 2, 3 }, { 4, 5 } };
	/**
	 * Page whose row choice the sale tab handlers change and refresh.
	 */
	Integer selectedTab = 0;
	private Handler handler = new Handler();

	/* 商户号 */
	public Long merchantId = -1l;
	Handler uiHandler = new Handler();

	/**
	 * 格式化数字
	 */
	public static String formatNumber(String str) {
		// BigDecimal throws NumberFormatException on non-numeric text. The pattern groups
		// thousands and keeps up to four decimals, e.g. "1234567.891" gives "1,234,567.891". The
		// negative subpattern adds only parentheses, so -1234.5 gives "(1,234.5)".
		BigDecimal b = new BigDecimal(str);
		DecimalFormat myFormatter = new DecimalFormat("#,##0.####;(#)");
		String result = myFormatter.format(b);
		return result;
	}
	
	/**
	 * 格式化日期
	 */
	public static String formatDay(Date d) {
		return formatDate(d, "yyyy-MM-dd");
	}
	
	/**
	 * 格式化日期
	 * @param d 日期值
	 * @param date_format 目标格式
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date d,String date_format){
		// A new formatter per call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(date_format);
		return sdf.format(d);
	}
	
	/**
	 * 昨天
	 * @param d 当前日期
	 * @return 昨天的日期值
	 */
	public static Date yesterday(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.add crosses month and year boundaries, so the first day of a month becomes the
		// last day of the previous one.
		c.add(Calendar.DATE, -1);
		return c.getTime();
	}

	/**
	 * 添加一页图表
	 */
	private void addPage(List<View> pages, int index) {
		// Each page gets one chart with a click listener that knows its index.
		CrystalChartView page = new CrystalChartView(
				CrystalActivity.this);
		// With data, page index 2 and pageIndexes[2] = 0 read dataRows row 4. Without data, the
		// chart gets one blank label and null values.
		if (dataRows != null && dataRows.size() > 0) {
			page.initData(
					xLabels,
					dataRows.get(pageSlots[index][pageIndexes[index]]));

		} else {
			page.initData(new String[] { "" }, null);
		}
		page.setOnClickListener(new ChartPageClickListener(
				this,index));
		pages.add(page);
	}

	/**
	 * Builds the three pages from the current dataRows and xLabels. If no data has arrived yet,
	 * they become blank placeholders.
	 */
	final void initViewPager() {
		pagerAdapter = new CrystalPagerAdapter(this);
		pager = (ViewPager) findViewById(R.id.crystal_pager);
		pages = new ArrayList<View>();
		addPage(pages, 0);
		addPage(pages, 1);
		addPage(pages, 2);
		// Page 0 is styled as the initial selection before the adapter is attached.
		updateTabs(0);
		updateTabButtons(0);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new CrystalPageChangeListener(this));
	}

	/**
	 * Highlights only the tab button matching index and grays the other two; an index outside 0 to
	 * 2 grays all three.
	 */
	private void updateTabButtons(int index) {
		if (index == 0) {
			tabButton1.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_hilight));
		} else {
			tabButton1.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_gray));
		}

		if (index == 1) {
			tabButton2.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_hilight));
		} else {
			tabButton2.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_gray));
		}

		if (index == 2) {
			tabButton3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_hilight));
		} else {
			tabButton3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_gray));
		}
	}

	/**
	 * 更新当前左右按下状态及显示文本
	 */
	final void updateTabs(int index) {
		// The currently shown row's tab is grayed and disabled, and the other tab is orange and
		// clickable, so only the unshown row can be chosen.
		if (pageIndexes[index] == 0) {
			leftTabView.setTextColor(getResources().getColor(
					R.color.crystal_tabgray));
			leftTabView.setEnabled(false);
			rightTabView.setTextColor(getResources().getColor(
					R.color.crystal_bg_ff6c00));
			rightTabView.setEnabled(true);
		} else {
			leftTabView.setTextColor(getResources().getColor(
					R.color.crystal_bg_ff6c00));
			leftTabView.setEnabled(true);
			rightTabView.setTextColor(getResources().getColor(
					R.color.crystal_tabgray));
			rightTabView.setEnabled(false);
		}

		// An index outside 0 to 2 keeps the old title and tab texts.
		switch (index) {
		case 0:
			titleView.setText(R.string.crystal_title_1);
			leftTabView.setText(R.string.crystal_tab_1_1);
			rightTabView.setText(R.string.crystal_tab_1_2);
			break;
		case 1:
			titleView.setText(R.string.crystal_title_2);
			leftTabView.setText(R.string.crystal_tab_2_1);
			rightTabView.setText(R.string.crystal_tab_2_2);
			break;
		case 2:
			titleView.setText(R.string.crystal_title_3);
			leftTabView.setText(R.string.crystal_tab_3_1);
			rightTabView.setText(R.string.crystal_tab_3_2);
			break;
		}
	}

	/**
	 * 各数据项显示“暂无”
	 */
	public void showNoData() {
		dataView1.setText("暂无");
		dataView2.setText("暂无");
		dataView3.setText("暂无");
		dataView4.setText("暂无");
		dataView5.setText("暂无");
		dataView6.setText("暂无");
	}

	/**
	 * 刷新页面数据
	 */
	public void refreshPage(int index) {
		// Pages must already be built by initViewPager; the click handlers check pages before
		// calling this.
		CrystalChartView page = (CrystalChartView) pages.get(index);
		if (dataRows != null && dataRows.size() > 0) {
			// Sets the chosen row and labels, re-runs initData with the same row, then redraws.
			page.setData(dataRows.get(pageSlots[index][pageIndexes[index]]));
			page.setXLabel(xLabels);
			page.initData(
					xLabels,
					dataRows.get(pageSlots[index][pageIndexes[index]]));
			page.refresh();
		} else {
			page.initData(new String[] { "" }, null);
			page.refresh();
		}
	}

	/**
	 * 请求报表摘要
	 */
	public void requestPresentationSum(String merchantId, String startDate,
			String endDate){
		// Seven pairs are signed: the five request fields plus tdif and appTime, which go into
		// slots 5 and 6 inside the try before signing.
		RequestParams params = new RequestParams();
		BasicNameValuePair[] nameValuePairs = new BasicNameValuePair[]{
				new BasicNameValuePair("merchantId", String.valueOf(merchantId)),
				new BasicNameValuePair("startDate", startDate),
				new BasicNameValuePair("endDate", endDate),
				new BasicNameValuePair("ticketId", userInfo.getTicketId()),
				new BasicNameValuePair("userId", userInfo.getUserId()),
				null,
				null
		};
		// Any failure in encryption or signing logs and returns, so no request is sent.
		try {
			long time=(new Date()).getTime();
			CryptoHelper helper=new CryptoHelper(KeyProvider.getKey());
			String tdif=helper.encrypt(userInfo.getTdif());
			nameValuePairs[5] = new BasicNameValuePair("tdif",tdif);
			nameValuePairs[6] = new BasicNameValuePair("appTime",String.valueOf(time));
			// The plain query string, including signMsg, is RSA-encrypted with the embedded key
			// and passed to params.b as the single paramStrs value.
			params.b("paramStrs", RsaUtil.encrypt("merchantId="+merchantId+"&startDate="+startDate+"&endDate="+endDate+"&ticketId="+userInfo.getTicketId()+"&userId="+userInfo.getUserId()+"&appTime="+time+"&tdif="+tdif+"&signMsg="+ErrorHandler.signParams(nameValuePairs, KeyProvider.getKey()), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHF0i1Gi6HeCITLHGNTqaplcfXtyUMe+n2n3lRN5YlqpdG7yY5BUASdvlFIcWMkjpV0SAZ+IU4ln2phGl60prsBsswhlHP+sxN/JeUp+BUypaAyTMLcTwN6YVViiLNMaE9zRcE+l2MlUOdKmXhi7LiaIciNDzLGEnXJGIn5r/9awIDAQAB"));
			// A random value travels as r alongside paramStrs.
			String r=String.valueOf(Math.random());
			params.b("r",r);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
			return;
		}
		HttpUtils h = new HttpUtils();
		h.a(10000L);
		// PresentationSumCallBack receives the reply and gets this activity.
		h.send(HttpRequest.HttpMethod.POST,
				"https://seller.example/app/crystal/getMerchantDataPresentationSum",
				params, new PresentationSumCallBack(this));
	}
	
	/**
	 * 查询指定时间段的统计明细
	 */
	public void requestPresentationDetail(String merchantId,
			String startDate, String endDate) {
		
		// Same encrypted paramStrs scheme as requestPresentationSum, plus the five fields sent
		// directly.
		RequestParams params = new RequestParams();
		BasicNameValuePair[] nameValuePairs = new BasicNameValuePair[]{
				new BasicNameValuePair("merchantId", String.valueOf(merchantId)),
				new BasicNameValuePair("startDate", startDate),
				new BasicNameValuePair("endDate", endDate),
				new BasicNameValuePair("ticketId", userInfo.getTicketId()),
				new BasicNameValuePair("userId", userInfo.getUserId()),
				null,
				null
		};
		params.b("merchantId", merchantId);
		params.b("startDate", startDate);
		params.b("endDate", endDate);
		params.b("ticketId", userInfo.getTicketId());
		params.b("userId", userInfo.getUserId());
		// This signMsg is computed before slots 5 and 6 are filled, unlike the one embedded in
		// paramStrs, which covers all seven pairs.
		params.b("signMsg", ErrorHandler.signParams(nameValuePairs, KeyProvider.getKey()));
		try {
			long time=(new Date()).getTime();
			CryptoHelper helper=new CryptoHelper(KeyProvider.getKey());
			String tdif=helper.encrypt(userInfo.getTdif());
			nameValuePairs[5] = new BasicNameValuePair("tdif",tdif);
			nameValuePairs[6] = new BasicNameValuePair("appTime",String.valueOf(time));
			params.b("paramStrs", RsaUtil.encrypt("merchantId="+merchantId+"&startDate="+startDate+"&endDate="+endDate+"&ticketId="+userInfo.getTicketId()+"&userId="+userInfo.getUserId()+"&appTime="+time+"&tdif="+tdif+"&signMsg="+ErrorHandler.signParams(nameValuePairs, KeyProvider.getKey()), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHF0i1Gi6HeCITLHGNTqaplcfXtyUMe+n2n3lRN5YlqpdG7yY5BUASdvlFIcWMkjpV0SAZ+IU4ln2phGl60prsBsswhlHP+sxN/JeUp+BUypaAyTMLcTwN6YVViiLNMaE9zRcE+l2MlUOdKmXhi7LiaIciNDzLGEnXJGIn5r/9awIDAQAB"));
			String r=String.valueOf(Math.random());
			params.b("r",r);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
			return;
		}
		HttpUtils h = new HttpUtils();
		h.a(10000L);
		// PresentationDetailCallBack receives the reply.
		h.send(HttpRequest.HttpMethod.POST,
				"https://seller.example/app/crystal/getMerchantDataPresentationDetail",
				params, new PresentationDetailCallBack(this));
	}

	@OnClick(R.id.crystal_data_1)
	public void crystal_data_1Onclick(View view) {
		// The data_1 and data_2 handlers pass true to CrystalDatePicker; the range and data_i
		// handlers below pass false.
		new CrystalDatePicker(
				this, true,merchantId.toString()).show();

	}
	@OnClick(R.id.crystal_data_2)
	public void crystal_data_2Onclick(View view) {
		new CrystalDatePicker(
				this, true,merchantId.toString()).show();

	}
	@OnClick(R.id.crystal_data_e)
	public void crystal_data_eOnclick(View view) {
		new CrystalDatePicker(
				this, false,merchantId.toString()).show();

	}
	@OnClick(R.id.crystal_data_i_e)
	public void crystal_data_i_eOnclick(View view) {
		new CrystalDatePicker(
				this, false,merchantId.toString()).show();

	}
	@OnClick(R.id.crystal_data_i_s)
	public void crystal_data_i_sOnclick(View view) {
		new CrystalDatePicker(
				this, false,merchantId.toString()).show();

	}
	@OnClick(R.id.crystal_data_s)
	public void crystal_data_sOnclick(View view) {
		new CrystalDatePicker(
				this, false,merchantId.toString()).show();

	}
	
	/**
	 * Switches to one-day mode only when not already in it, via the enabled flag. It asks for
	 * summary and detail with the shown date as both start and end, but only once pages exist.
	 */
	@OnClick(R.id.crystal_one)
	public void crystal_oneOnclick(View view) {
		if (oneButton.isEnabled()) {
			oneButton.setEnabled(false);
			someButton.setEnabled(true);
			if (someLayout.getVisibility() == View.VISIBLE) {
				someLayout.setVisibility(View.GONE);
				oneLayout.setVisibility(View.VISIBLE);
			}
			if (pages != null && pages.size() > 0) {
				String date = dateText.getText().toString();
				requestPresentationSum(merchantId.toString(), date, date);
				requestPresentationDetail(merchantId.toString(), date, date);
			}
		}
		// The statistics event is logged on every tap, even when the mode does not change.
		StatService.onEvent(context, "crystal_click_left",
				"click_left", 1);
	}
	@OnClick(R.id.crystal_return)
	public void crystal_returnOnclick(View view) {
		finish();
	}
	@OnClick(R.id.crystal_sale_1)
	public void crystal_sale_1Onclick(View view) {
		sale1View.setTextColor(getResources().getColor(
				R.color.crystal_bg_0095de));
		sale1View.setEnabled(false);
		sale2View.setTextColor(getResources().getColor(
				R.color.crystal_bg_ff6c00));
		sale2View.setEnabled(true);
		// Left tab selects row choice 0 for the current page, e.g. page 1 then reads row 2.
		pageIndexes[selectedTab] = 0;
		if (pages != null && pages.size() > 0) {
			refreshPage(selectedTab);
		}
	}
	@OnClick(R.id.crystal_sale_2)
	public void crystal_sale_2Onclick(View view) {
		sale2View.setTextColor(getResources().getColor(
				R.color.crystal_bg_0095de));
		sale2View.setEnabled(false);
		sale1View.setTextColor(getResources().getColor(
				R.color.crystal_bg_ff6c00));
		sale1View.setEnabled(true);
		// Right tab selects row choice 1, e.g. page 1 then reads row 3.
		pageIndexes[selectedTab] = 1;
		if (pages != null && pages.size() > 0) {
			refreshPage(selectedTab);
		}
	}
	
	@OnClick(R.id.crystal_some)
	public void crystal_someOnclick(View view) {
		// Entering range mode seeds both range ends with the single date, then opens the picker.
		if (someButton.isEnabled()) {
			someButton.setEnabled(false);
			oneButton.setEnabled(true);
			oneLayout.setVisibility(View.GONE);
			someLayout.setVisibility(View.VISIBLE);
			String date = (String) dateText.getText();
			rangeStartView.setText(date);
			rangeEndView.setText(date);
			new CrystalDatePicker(
					this, false,merchantId.toString()).show();
		}
		StatService.onEvent(context, "crystal_click_right",
				"click_right", 1);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before any field below is touched.
		ViewUtils.inject(this);
		context = this;
		activity = this;
		userInfo = new UserPrefs(context,
				"userinfo");
		merchantId = userInfo.getMerchantId();
		// The null check must come first because comparing the Long with -1 unboxes it.
		if (merchantId == null || merchantId == -1) {
			ErrorHandler.handleNotLoggedIn(activity);
			return;
		}
		
		
		// Opens the progress dialog built by onCreateDialog.
		showDialog(0);
		String start = formatDay(yesterday(new Date()));
		dateText.setText(start);
		String startDate, endDate;
		// The layout's initial visibility decides whether one date or the range fields feed the
		// first requests.
		if (oneLayout.getVisibility() == View.VISIBLE) {
			endDate = dateText.getText().toString();
			startDate = endDate;
		} else {
			startDate = rangeStartView.getText().toString();
			endDate = rangeEndView.getText().toString();
		}
		requestPresentationSum(merchantId.toString(), startDate,
				endDate);
		requestPresentationDetail(merchantId.toString(), startDate,
				endDate);
		// CrystalDelayedTask runs 100 ms later on the main thread with this activity.
		handler.postDelayed(new CrystalDelayedTask(this), 100);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every id yields the same cancelable spinner dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("正在加载，请稍候！");
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		return progressDialog;
	}
	
	@Override
	public void onPause() {
		Log.w("百度统计","CrystalActivity.onPause()");
		super.onPause();
		// Baidu statistics needs onPause and onResume paired on each lifecycle call.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("百度统计","CrystalActivity.OnResume()");
		super.onResume();
		StatService.onResume(this);
	}
	
	
	
	
}
