/*
 * Drives the seller home screen. On view creation it binds the layout's widgets, runs a
 * forced-update check and styles the order-count badges. It then starts server requests that fill
 * in the user name, the store name and logo, the DSR scores and the per-status order counts, and
 * each onResume refetches the live sales figures. The user's group level, read from the "userinfo"
 * preferences, picks between two tile layouts and between two order-count endpoints. Tapping an
 * order tile checks menu permission and then swaps the host's content area for an order or return
 * list filtered by a condition id. The scan button sends a QR result to a login-confirmation
 * request, and the crystal tiles open a separate H5 page.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.qrcode.activity.CaptureActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.h5.H5Fragment;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.PermissionValidateUtil;
import com.solnodor.sellersbussiness.butler.crystal.dto.CrystalDsr;
import com.solnodor.sellersbussiness.butler.crystal.dto.CrystalDsrReturnVo;
import com.solnodor.sellersbussiness.butler.grf.tracker.GrfTracker;
import com.solnodor.sellersbussiness.butler.h5.crystal.H5Crystal;
import com.solnodor.sellersbussiness.butler.home.dto.HomeInfoResult;
import com.solnodor.sellersbussiness.butler.home.dto.StoreInfo;
import com.solnodor.sellersbussiness.butler.home.dto.StoreInfoReturnVo;
import com.solnodor.sellersbussiness.butler.home.tracker.HomeTracker;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.butler.order.tracker.OrderTracker;
import com.solnodor.sellersbussiness.butler.order.view.OrderGrfListFragment;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.butler.common.util.VersionUpdateComp;
import com.solnodor.sellersbussiness.platform.loader.ImageGetFromHttp;
import com.solnodor.sellersbussiness.platform.loader.ImageMemoryCache;
import com.solnodor.sellersbussiness.platform.util.AssetsUtils;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.util.network.NetworkProxy;

import java.lang.reflect.Field;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 首页Fragment
 */
public class HomeFragment extends H5Fragment {

    /**
     * Request code passed to startActivityForResult when the QR scanner is opened;
     * onActivityResult only handles results that carry this value.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * Receives the pmhRate value from the live-data request, formatted as a percentage with an up
     * or down arrow and a red or green color chosen by its sign.
     */
    @ViewInject(R.id.yesterday_ratio_value)
    private TextView pmhRateValue;// 销售环比

    /**
     * Receives "￥" followed by the payMoney value from the live-data request, refreshed on every
     * onResume.
     */
    @ViewInject(R.id.today_deal_amount_value)
    private TextView dealAmountValue;// 今日支付

    /**
     * Description, service and shipping score texts; initHomeInfo fills them from the DSR data and
     * setDsrStatus recolors them.
     */
    @ViewInject(R.id.desc_score)
    private TextView descScoreTv;

    @ViewInject(R.id.fuwu_score)
    private TextView fuwuScoreTv;

    @ViewInject(R.id.fahuo_score)
    private TextView fahuoScoreTv;

    /**
     * Arrow icons paired with the three score texts; setDsrStatus sets their background to the up,
     * down or equal drawable.
     */
    @ViewInject(R.id.desc_dsr_icon)
    private ImageView descDsrIconIv;

    @ViewInject(R.id.fuwu_dsr_icon)
    private ImageView fuwuDsrIconIv;

    @ViewInject(R.id.fahuo_dsr_icon)
    private ImageView fahuoDsrIconIv;

    @ViewInject(R.id.btn_click_show_data)
    private ImageView btnShowH5;

    /**
     * Count badges for the order tiles; onCreateView gives each the Futura typeface and
     * initOrderCountInfo writes its number.
     */
    @ViewInject(R.id.payIcon)
    private TextView payIconTv;

    @ViewInject(R.id.fahuoIcon)
    private TextView fahuoIconTv;

    @ViewInject(R.id.fahuoO2OIcon)
    private TextView fahuoO2OIconTv;

    @ViewInject(R.id.cancelIcon)
    private TextView cancelIconTv;

    @ViewInject(R.id.yifahuoIcon)
    private TextView yifahuoIconTv;

    @ViewInject(R.id.canceledIcon)
    private TextView canceledIconTv;

    @ViewInject(R.id.tuihuoIcon)
    private TextView tuihuoIconTv;

    @ViewInject(R.id.beihuoIcon)
    private TextView beihuoIconTv;

    @ViewInject(R.id.username)
    private TextView username;

    @ViewInject(R.id.uv)
    private TextView uvTv;

    /**
     * Clickable order tiles. initHomeStyle decides which of the 1.0 and 2.0 variants are visible,
     * and initEvent attaches navigation to each.
     */
    @ViewInject(R.id.payBox)
    private RelativeLayout payBox;

    @ViewInject(R.id.fahuoBox)
    private RelativeLayout fahuoBox;

    @ViewInject(R.id.fahuoBoxO2O)
    private RelativeLayout fahuoBoxO2O;

    @ViewInject(R.id.cancelBox)
    private RelativeLayout cancelBox;

    @ViewInject(R.id.yifahuoBox)
    private RelativeLayout yifahuoBox;

    @ViewInject(R.id.canceledBox)
    private RelativeLayout canceledBox;

    @ViewInject(R.id.tuihuoBox)
    private RelativeLayout tuihuoBox;

    @ViewInject(R.id.beihuoBox)
    private RelativeLayout beihuoBox;

    @ViewInject(R.id.login_scan_bar_code)
    private ImageView loginScanBarCodeIv;

    @ViewInject(R.id.showH5Layout1)
    private LinearLayout showH5Layout1;

    @ViewInject(R.id.showH5Layout2)
    private RelativeLayout showH5Layout2;

    @ViewInject(R.id.storeLogo)
    private ImageView storeLogoIv;

    @ViewInject(R.id.storeName)
    private TextView storeNameTv;

    /**
     * Preferences store named "userinfo", created in onCreateView. It supplies the group level,
     * menu-permission flag, login name, user id, merchant flag and region ids, and it stores the
     * store name and logo returned by initHomeInfo.
     */
    private SharePreferenceUtil spu;

    /**
     * Bitmap cache consulted and filled by getBitmap; created in onCreateView, so getBitmap must
     * not run before the view exists.
     */
    private ImageMemoryCache imageCache;

    private View view;

    /**
     * Host activity captured in onCreateView. The asynchronous callbacks use it for toasts,
     * resources and new intents, and setBuyBottomBar casts it to MainActivity.
     */
    private Activity activity;

    /**
     * Holds the dialog most recently built by showAlertDialog or showDialog so that its confirm
     * button can dismiss it; each new dialog replaces the reference.
     */
    private AlertDialog myDialog;

    String storeLogo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Passing false for attachToRoot leaves attaching the view to the fragment manager; the
        // container only supplies layout parameters.
        view = inflater.inflate(R.layout.home_fragment, container, false);
        // Fills every @ViewInject field from the inflated tree. This must run before any of those
        // fields is touched below, or they are still null.
        ViewUtils.inject(this, view);

        activity = getActivity();

        // Must be created before initView, because initHomeStyle, initUserInfo and the request
        // methods all read from it.
        spu = new SharePreferenceUtil(activity, "userinfo");
        imageCache = new ImageMemoryCache(activity);

        /*--------------------自动更新插件begin----------------------*/
        VersionUpdateComp _vuc = VersionUpdateComp.getInstance(activity,
                "http://seller.example/app/home/versionInfo",
                MyApplication.appVersionCode);
        // Runs the forced-update check on every view creation, comparing against the versionInfo
        // endpoint with the app's version code.
        _vuc.checkForceUpdate(getActivity());
        /*--------------------自动更新插件end----------------------*/

        // 设置订单字体图标
        Typeface typeface = AssetsUtils.getFuturabtMediumTypeface(activity);
        // The same typeface goes to all eight count badges, including the O2O shipping badge that
        // is only visible in the 2.0 style.
        payIconTv.setTypeface(typeface);
        fahuoIconTv.setTypeface(typeface);
        cancelIconTv.setTypeface(typeface);
        yifahuoIconTv.setTypeface(typeface);
        canceledIconTv.setTypeface(typeface);
        tuihuoIconTv.setTypeface(typeface);
        beihuoIconTv.setTypeface(typeface);
        fahuoO2OIconTv.setTypeface(typeface);

        // 查询首页的初始化数据
        initView();

        // 初始化界面事件
        initEvent();

        // initView has already started the requests, so their callbacks may write into these views
        // after this return.
        return view;
    }

    /**
     * Runs after initView. Tiles hidden by initHomeStyle still receive listeners, but they cannot
     * be tapped while GONE.
     */
    private void initEvent() {

        // Each order tile follows the same pattern: validatePermission with an order-list
        // condition resource and type 1, then tracking and a StatService event. The event is
        // recorded even if the permission check later refuses navigation.
        payBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePermission(R.id.order_list_condition_2, 1);// 订单列表页面，待付款

                OrderTracker.pointPageToPay();

                StatService.onEvent(getActivity(), "HomeTobepayClick", "待付款", 1);

            }
        });

        fahuoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePermission(R.id.order_list_condition_4, 1);// 订单列表，已付款

                OrderTracker.pointPageToDelivery();

                StatService.onEvent(getActivity(), "HomeTobedeliveryClick", "待发货", 1);

            }
        });
        // Shown only in the 2.0 style. It opens the same condition and logs the same event as
        // fahuoBox, so both styles reach the same list.
        fahuoBoxO2O.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePermission(R.id.order_list_condition_4, 1);// 订单列表，已付款

                OrderTracker.pointPageToDelivery();

                StatService.onEvent(getActivity(), "HomeTobedeliveryClick", "待发货", 1);


            }
        });

        yifahuoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePermission(R.id.order_list_condition_6, 1);// 订单列表，已发货

                StatService.onEvent(getActivity(), "HomeDeliveredClick", "已发货", 1);

            }
        });

        canceledBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePermission(R.id.order_list_condition_8, 1);// 订单列表，已取消

                StatService.onEvent(getActivity(), "HomeCanceledClick", "已取消", 1);

            }
        });

        cancelBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Condition 5 list, type 1 for the order list.
                validatePermission(R.id.order_list_condition_5, 1);

                OrderTracker.pointPageToCancel();

                StatService.onEvent(getActivity(), "HomeTobecancelClick", "待取消", 1);


            }
        });

        // Only group level 0 reaches the return list (type 2); other levels get a toast instead.
        // Tracking and the StatService event fire in both cases.
        tuihuoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spu.getGroupLevel() == 0L) {
                    // 判断是否有权限
                    validatePermission(R.id.grf_list_condition_8, 2);
                } else {
                    ToastUtils.showShortToast(getActivity(), "该功能即将开放,敬请期待！");
                }

                GrfTracker.pointPageToReturn();

                StatService.onEvent(getActivity(), "HomeTobeexchangeClick", "待退换货", 1);


            }
        });

        beihuoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible only in the 2.0 style. It shares its event id with the return tile but
                // uses a different label.
                validatePermission(R.id.order_list_condition_3, 1);// 订单列表，已支付待备货

                StatService.onEvent(getActivity(), "HomeTobeexchangeClick", "待备货", 1);

            }
        });

        loginScanBarCodeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, CaptureActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, a scanner already in the task is brought forward
                // and the activities above it are cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Called on the fragment rather than the activity, so the result is delivered to
                // this fragment's onActivityResult.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });

        View.OnClickListener showH5Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both branches open the crystal page, so the outcome is the same with or without
                // a connection.
                boolean isNetConnected = NetworkProxy.judgeNetworkIsConnected(getActivity());
                if (!isNetConnected) {
                    crystalH5Show();
                } else {
                    crystalH5Show();
                }

                StatService.onEvent(getActivity(), "HomeCrystalClick", "无线水晶", 1);

            }
        };

        // Taps on the store logo and name only record statistics events; they do not navigate.
        storeLogoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.onEvent(getActivity(), "HomeMerchantHeadClick", "商家头像", 1);

            }
        });
        storeNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.onEvent(getActivity(), "HomeMerchantNameClick", "商家名", 1);

            }
        });
        // Both crystal containers share one listener instance.
        showH5Layout1.setOnClickListener(showH5Listener);
        showH5Layout2.setOnClickListener(showH5Listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK from the scanner is expected to carry extras containing
                    // "result".
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // Only payloads starting with "p=" are sent on; for example "p=ab12" sends
                    // "ab12". Any other scan result, or a null one, is ignored without feedback.
                    if (result != null && result.startsWith("p=")) {
                        String pStr = result.substring(2);
                        scanImg(pStr);
                    }
                }
                break;
        }
    }

    /**
     * Sends the scanned value as query parameter p. When errorCode is 0, it opens the
     * login-confirmation screen with p and the server's code. Any other errorCode produces a toast
     * showing that code, and malformed JSON is only logged.
     */
    private void scanImg(final String p) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("p", p);
        CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET,
                "https://member.example/scan/scanImg.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp.result);
                            // getInt throws JSONException if errorCode is absent; the catch below
                            // then only logs it.
                            if (jsonObject.getInt("errorCode") == 0) {
                                Intent intent = new Intent(activity,
                                        ConfirmLoginMemberActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("p", p);
                                bundle.putString("code",
                                        jsonObject.getString("code"));
                                // The receiving activity finds p and code inside the Bundle stored
                                // under the "data" extra, not as top-level extras.
                                intent.putExtra("data", bundle);
                                startActivity(intent);
                            } else {
                                ToastUtils.showShortToast(activity, "二维码已过期，请重新扫描,错误码："
                                        + jsonObject.getInt("errorCode"));
                            }
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures show a generic retry toast.
                        ToastUtils.showShortToast(activity, "网络请求异常，请稍后再试");
                    }
                });
    }

    /**
     * Called after changeFragment. It switches the bottom bar highlight from the home tab to the
     * tool tab, re-enables the home button, and tells MainActivity that the tool tab is now
     * current.
     */
    private void setBuyBottomBar() {
        activity.findViewById(R.id.bar_shouye).setBackgroundResource(
                R.drawable.home_normal);
        activity.findViewById(R.id.bar_tool).setBackgroundResource(
                R.drawable.icon_tool_select);
        activity.findViewById(R.id.bar_shouye).setEnabled(true);
        ((MainActivity) activity)
                .setCurrentButton(activity.findViewById(R.id.bar_tool));
    }

    /**
     * Opens the crystal H5 activity without extras.
     */
    private void crystalH5Show() {
        Intent intent = new Intent(activity, H5Crystal.class);
        startActivity(intent);
    }
    
    /**
     * 初始化页面
     */
    private void initView() {
        // 初始化界面风格（1.0风格或2.0风格）
        initHomeStyle();
        // 初始化用户信息（用户名）
        initUserInfo();
        // 初始化页面初始化的数据（DSR、店铺名称、店铺图片）
        initHomeInfo();
        
        // 初始化订单数量信息
        initOrderCountInfo();
    }

    /**
     * 首页风格初始化
     */
    private void initHomeStyle() {
        // Group level 0 selects the 1.0 layout and any other value the 2.0 layout. Only these four
        // tiles are toggled; the pay, cancel, canceled and return tiles keep the visibility the
        // layout gives them.
        if (spu.getGroupLevel() == 0L) {//1.0 已发货和已取消
            // 1.0需要显示的模块
            fahuoBox.setVisibility(View.VISIBLE);
            yifahuoBox.setVisibility(View.VISIBLE);
            
            // 2.0需要隐藏的模块
            beihuoBox.setVisibility(View.GONE);
            fahuoBoxO2O.setVisibility(View.GONE);
        } else {//2.0
            // 2.0需要显示的模块
            beihuoBox.setVisibility(View.VISIBLE);
            fahuoBoxO2O.setVisibility(View.VISIBLE);
            
            // 1.0需要隐藏的模块
            fahuoBox.setVisibility(View.GONE);
            yifahuoBox.setVisibility(View.GONE);
        }
    }

    /**
     * 格式化请求返回的数据。
     * 
     * @param text
     * @return
     */
    private String formatRespText(String text) {
        // Null or empty text is returned as is, because TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(text)) {
            String result = text;
            // Removes quotes around nested objects and then removes every backslash. For example,
            // {"a":"{\"b\":1}"} becomes {"a":{\"b\":1}} and then {"a":{"b":1}}. A backslash that
            // belongs to a string value is removed too.
            result = result.replaceAll("\"\\s*\\{", "{")
                    .replaceAll("\\}\\s*\"", "}").replaceAll("\\\\", "");
            text = result;
        }
        return text;
    }
    
    /**
     * 初始化首页信息（DSR、店铺名称、店铺图片）
     */
    private void initHomeInfo() {

        RequestParams params = new RequestParams();
        // Start and end dates are both yesterday, so the request covers a single day.
        params.addQueryStringParameter("startDate", DateUtils.getStrYesterdayDay());
        params.addQueryStringParameter("endDate", DateUtils.getStrYesterdayDay());
        
        String url = "http://seller.example/app/home/initHomeInfo";
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                try {
                    // Normalised first so that objects delivered as quoted, escaped strings parse
                    // as nested objects for fastjson.
                    String result = formatRespText(resp.result);
                    HomeInfoResult homeInfoResult = JSON.parseObject(result, HomeInfoResult.class);
                    
                    // If the store or DSR result is missing, the NullPointerException is caught
                    // below before either block runs, so neither the store nor the DSR views
                    // update.
                    StoreInfoReturnVo storeDataVo = homeInfoResult.getStoreResult();
                    StoreInfo storeData = storeDataVo.getData();
                    
                    CrystalDsrReturnVo dsrDataVo = homeInfoResult.getDsrResult();
                    CrystalDsr dsrData = dsrDataVo.getData();
                    
                    if (storeData != null) {
                        String storeName = storeData.getStoreName();
                        String storeLogo = storeData.getStoreLogo();
                        
                        // The name and logo are saved to preferences as well as shown.
                        spu.setStoreName(storeName);
                        storeNameTv.setText(storeName);
                        
                        spu.setStoreLogo(storeLogo);
                        // The logo URL is loaded into the view by the application's shared
                        // BitmapUtils.
                        MyApplication.getInstance().getBitmapUtils().display(storeLogoIv, storeLogo);
                    }
                    
                    if (dsrData != null) {
                        descScoreTv.setText(dsrData.getDescriptPoint());
                        fuwuScoreTv.setText(dsrData.getAttitudePoint());
                        fahuoScoreTv.setText(dsrData.getLogisticsPoint());

                        // Each DSR dimension has its own status code; setDsrStatus maps 1, 2 and 3
                        // to the up, down and equal styling.
                        setDsrStatus(dsrData.getDescriptStatus(), descDsrIconIv, descScoreTv);
                        setDsrStatus(dsrData.getAttitudeStatus(), fuwuDsrIconIv, fuwuScoreTv);
                        setDsrStatus(dsrData.getLogisticsStatus(), fahuoDsrIconIv, fahuoScoreTv);
                    }
                } catch (Exception e) {
                    LogUtils.e("初始化店铺信息失败!", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only transport failures produce this toast; parse failures above are only
                // logged.
                ToastUtils.showShortToast(activity, "请求店铺信息失败!");
            }
        });
    }
    
    /**
     * 加载无线水晶数据
     */
    private void initCrystalData() {
    
        RequestParams params = new RequestParams();
        // The merchant flag is always sent; the region id list is added only when it is present.
        params.addQueryStringParameter("isMainMerchant", spu.getIsMainMerchant());
        if (spu.getRegionIdList() != null ) {
            // The ids are joined with commas; for example, a list of 11 and 12 is sent as "11,12".
            String str = TextUtils.join(",", spu.getRegionIdList());
            params.addQueryStringParameter("merchantIdList", str);
        }
        
        String url = "http://seller.example/app/crystal/getMerchantLiveData";
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // ChatParse turns the raw text into a CommonBean. The live data sits in its
                    // shttpResult text and is read only when getData is non-null; otherwise
                    // nothing updates.
                    CommonBean common = new ChatParse().parse(responseInfo.result);
                    if (common.getData() != null) {
                        JSONObject temp = new JSONObject(common.getShttpResult());
                        // A missing code counts as success. Any non-zero code stops processing,
                        // and the EXCEPTION code also goes to handleAccessCheckFaild.
                        if (temp.has("code")) {
                            int code = temp.getInt("code");
                            if (code != 0) {
                                if (code == BulterResponseCode.EXCEPTION.code()) {
                                    CommonUtils.handleAccessCheckFaild(activity);
                                }
                                return;
                            }
                        }
                        // liveResult and its data arrive as strings holding JSON, so each level is
                        // parsed again.
                        JSONObject liveResultObj = new JSONObject(
                                temp.getString("liveResult"));
                        JSONObject liveData = new JSONObject(
                                liveResultObj.getString("data"));
                        if (liveData.has("payMoney")) {
                            String payMoney = liveData.getString("payMoney");
                            dealAmountValue.setText("￥" + payMoney);
                        }

                        if (liveData.has("pmhRate")) {
                            // pmhRate arrives as a string. A non-numeric value throws
                            // NumberFormatException, which is caught below and leaves the ratio
                            // view unchanged.
                            Double pmhRate = Double.valueOf(liveData.getString("pmhRate"));

                            activity.getResources().getDrawable(
                                    R.drawable.dsr_up);

                            Drawable dd = null;

                            // Zero counts as a rise: red text with the up arrow. Negative values
                            // get green text with the down arrow.
                            if (pmhRate >= 0) {
                                dd = activity.getResources().getDrawable(
                                        R.drawable.dsr_up);
                                pmhRateValue.setTextColor(activity
                                        .getResources().getColor(
                                                R.color.dsr_red));
                            } else {
                                dd = activity.getResources().getDrawable(
                                        R.drawable.dsr_down);
                                pmhRateValue.setTextColor(activity
                                        .getResources().getColor(
                                                R.color.dsr_green));
                            }
                            // setCompoundDrawables only draws a drawable that has bounds, so the
                            // bounds are set to its minimum size first.
                            dd.setBounds(
                                    0,
                                    0,
                                    dd.getMinimumWidth(),
                                    dd.getMinimumHeight());
                            pmhRateValue
                                    .setCompoundDrawables(dd, null, null, null);

                            // The percent format multiplies by 100 in the default locale; for
                            // example, 0.1234 shows as "12.34%" and -0.5 as "-50%".
                            NumberFormat fmt = NumberFormat.getPercentInstance();// 百分比
                            fmt.setMaximumFractionDigits(2);// 最多2位小数
                            String rate = fmt.format(pmhRate);

                            pmhRateValue.setText(rate);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed payload is only logged; the views keep their previous text.
                    LogUtils.e(e.getMessage(), e);
                } catch (NumberFormatException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures show a retry toast; because this runs on every resume, the
                // toast can repeat.
                ToastUtils.showShortToast(activity, "网络请求失败，请稍后再试！");
            }
        });
    
    }
    

    /**
     * 初始化用户信息，用户名
     */
    public void initUserInfo() {
        // Shows the stored login name; called once per view creation, so later changes to the
        // preference appear only after the view is rebuilt.
        username.setText(spu.getLoginName());
    }

    /**
     * 初始化订单模块数量信息，待付款、待发货等
     */
    public void initOrderCountInfo() {
        RequestParams params = new RequestParams();
        // Region ids are joined with commas as in initCrystalData and omitted when absent.
        if (spu.getRegionIdList() != null ) {
            String str = TextUtils.join(",", spu.getRegionIdList());
            params.addQueryStringParameter("merchantIdList", str);
        }
        String url = "http://seller.example/app/order/findOrderCount";
        // 2.0调用新接口
        if (spu.getGroupLevel() != 0L) {
            url = "http://seller.example/app/order/findOrderCountV2";
        }
        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String returnstr = responseInfo.result;
                            if (!StringUtils.isEmpty(returnstr)) {
                                JSONTokener jsonParser = new JSONTokener(
                                        returnstr);
                                JSONObject temp = (JSONObject) jsonParser
                                        .nextValue();
                                // A missing code throws here, and the generic catch below logs it;
                                // only code 0 updates the badges.
                                int code = temp.getInt("code");
                                if (code == 0) {// 请求成功
                                    // result is itself a JSON string and is parsed again. If it is
                                    // not an object, the cast fails and the generic catch handles
                                    // it.
                                    JSONTokener jt = new JSONTokener(
                                            temp.getString("result"));
                                    JSONObject data = (JSONObject) jt
                                            .nextValue();

                                    // 更新订单状态数目显示
                                    if (data.has("noPaymentCount")) {
                                        String noPaymentCount = data
                                                .getString("noPaymentCount");
                                        payIconTv.setText(noPaymentCount);
                                    }
                                    if (data.has("toBeShippedCount")) {
                                        String toBeShippedCount = data
                                                .getString("toBeShippedCount");
                                        // Both shipping badges get the same count because only one
                                        // of the two tiles is visible in each style.
                                        fahuoIconTv.setText(toBeShippedCount);
                                        fahuoO2OIconTv.setText(toBeShippedCount);
                                    }
                                    if (data.has("needToCancel")) {
                                        String needToCancel = data
                                                .getString("needToCancel");
                                        cancelIconTv.setText(needToCancel);
                                    }
                                    if (data.has("needToGrf")) {
                                        String needToGrf = data
                                                .getString("needToGrf");
                                        tuihuoIconTv.setText(needToGrf);
                                    }
                                    if (data.has("shippedCount")) {
                                        String shippedCount = data
                                                .getString("shippedCount");
                                        yifahuoIconTv.setText(shippedCount);
                                    }
                                    if (data.has("canceledCount")) {
                                        String canceledCount = data
                                                .getString("canceledCount");
                                        canceledIconTv.setText(canceledCount);
                                    }
                                    if (data.has("toBePreparedCount")) {// 待备货
                                        String beihuoCount = data
                                                .getString("toBePreparedCount");
                                        beihuoIconTv.setText(beihuoCount);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are only logged, so the badges keep their earlier text.
                        LogUtils.e(msg, error);
                    }
                });
    }

    /**
     * 设置DSR图标状态
     * 
     * @param dsrStatus
     * @param iv
     * @param tv
     */
    private void setDsrStatus(int dsrStatus, ImageView iv, TextView tv) {
        // Status 1 gives the up arrow in red, 2 the down arrow in green, and 3 the equal sign in
        // orange. Any other value leaves the icon and color unchanged.
        if (dsrStatus == 1) {
            iv.setBackgroundResource(R.drawable.dsr_up);
            tv.setTextColor(activity.getResources().getColor(R.color.dsr_red));
        }

        if (dsrStatus == 2) {
            iv.setBackgroundResource(R.drawable.dsr_down);
            tv.setTextColor(activity.getResources()
                    .getColor(R.color.dsr_green));
        }
        if (dsrStatus == 3) {
            iv.setBackgroundResource(R.drawable.dsr_eq);
            tv.setTextColor(activity.getResources()
                    .getColor(R.color.dsr_orange));
        }
    }
    
    /**
     * 验证权限，如果有权限，直接跳转到相应页面；否则显示提示信息
     * 
     * @param id 跳转到订单页面的条件
     * @param type 订单页面或者退换货页面；1：订单；2：退换货
     */
    private void validatePermission(final int id, final int type) {
        // With the stored flag already true, navigation is immediate. Otherwise the validator runs
        // for the user id and calls back.
        if (!spu.getMenuPermission()) {
            PermissionValidateUtil validateUtils = PermissionValidateUtil
                    .getInstance(getActivity());
            validateUtils.permissionValidate(getActivity(),
                    spu.getUserId(), new MainActivity.CheckPermission() {
                        @Override
                        public void checkPermission() {
                            // The callback reads the flag again after the validator has run. If it
                            // is still false, the user sees a dialog instead of the list.
                            if (!spu.getMenuPermission()) {
                                showAlertDialog("您的账号还没有订单交易的权限,请去商家后台开通!",
                                        "知道了");
                            } else {
                                changeFragment(id, type);
                            }
                        }
                    });
        } else {
            changeFragment(id, type);
        }
    }

    /**
     * 跳转到订单列表页面 或 退换货页面
     * 
     * @param id 跳转到订单页面的条件
     * @param type 订单页面或者退换货页面；1：订单；2：退换货
     */
    private void changeFragment(final int id, final int type) {
        // Uses the fragment manager this fragment belongs to, so the list replaces the home screen
        // in the host's content area.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        OrderGrfListFragment fr = new OrderGrfListFragment();
        Bundle bundle = new Bundle();
        // The list fragment reads the condition resource id under "condition" and the type (1 for
        // orders, 2 for returns) under "orderOrGrf".
        bundle.putInt("condition", id);
        bundle.putInt("orderOrGrf", type);
        fr.setArguments(bundle);
        transaction.replace(R.id.fl_content, fr);
        // Added to the back stack so that Back returns to the home screen.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the host has already saved its state, though
        // the transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
        setBuyBottomBar();
    }

    /**
     * 通用提示框，点击按钮后关闭
     * 
     * @param content
     * @param confirm
     */
    private void showAlertDialog(String content, String confirm) {

        myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();
        // The layout is set on the window only after show(), and the lookups below search that
        // custom layout; calling them before show() would leave them without these views.
        myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        TextView dialogContent = (TextView) myDialog.getWindow().findViewById(
                R.id.order_dialog_content);
        TextView confirmContent = (TextView) myDialog.getWindow().findViewById(
                R.id.order_dialog_confirm);
        dialogContent.setText(content);
        confirmContent.setText(confirm);
        myDialog.getWindow().findViewById(R.id.order_dialog_confirm)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses whichever dialog myDialog holds at the moment of the tap.
                        myDialog.dismiss();
                    }
                });
    }

    /**
     * 显示通用对话框
     * 
     * @param content
     */
    private void showDialog(String content) {

        // Builds the same layout as showAlertDialog, but the button text is fixed as "确定".
        myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        TextView dialogContent = (TextView) myDialog.getWindow().findViewById(
                R.id.order_dialog_content);
        TextView confirmContent = (TextView) myDialog.getWindow().findViewById(
                R.id.order_dialog_confirm);
        dialogContent.setText(content);
        confirmContent.setText("确定");
        myDialog.getWindow().findViewById(R.id.order_dialog_confirm)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {

        // Page tracking runs before the superclass resume.
        HomeTracker.trackHomePage();

        Log.w("百度统计", "HomeFragment.onResume()");

        super.onResume();
        // StatService.onResume pairs with StatService.onPause in onPause to measure the page
        // visit.
        StatService.onResume(this);

        // Live data is refetched on every resume, whereas the other home data loads once per view
        // creation.
        initCrystalData();
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "HomeFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Clears the support Fragment's private child fragment manager after detach, so a
        // re-attached fragment does not keep a manager tied to the previous host. If the library
        // lacks this field, detaching throws a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据url下载图片(公用方法)
     * 
     * @param url
     * @return
     */
    public Bitmap returnBitMap(String url) {
        // Downloads the bitmap directly with no cache; getBitmap adds caching on top.
        return ImageGetFromHttp.downloadBitmap(url);
    }

    /**
     * 读取图片(公用方法)
     * 
     * @param url
     * @return
     */
    public Bitmap getBitmap(String url) {
        // Checks the memory cache first. On a miss it downloads the image and caches the result
        // only when non-null, so a failed download returns null and is retried on the next call.
        Bitmap result = imageCache.getBitmapFromCache(url);
        if (result == null) {
            result = returnBitMap(url);
            if (result != null) {
                imageCache.addBitmapToCache(url, result);
            }
        } else {
            // Is already in the cache, not the first time to download the image
            // Re-added to soft references
            imageCache.addBitmapToCache(url, result);
        }
        return result;
    }

}
