/*
 * Runs the launch screen: it shows the version and downloads the open-screen ad configuration on a
 * background thread, and only after that does it start the version check. Once the update
 * component calls back, it loads keys and, if that works, looks up the stored User by the saved
 * userId. That lookup picks the destination: the ad screen bound for login, the ad screen bound
 * for gesture check, or automatic login through LoginManager. The destination travels as the
 * "ad_towhichactivity" extra on the shared intent field. Alongside this, onCreate schedules
 * province and city data loading and resets the daily ad-display flags.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.common.util.VersionUpdateComp;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.bean.vo.AdToWhichActivity;
import com.solnodor.sellersbussiness.butler.home.dto.AdAttrVo;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.butler.order.biz.DataInitManager;
import com.solnodor.sellersbussiness.butler.setting.view.GestureVerifyActivity;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ThreadHandlerLoadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity {

    private List<AdAttrVo> adAttrVoList;
    @ViewInject(R.id.appVersion)
    private TextView appVersion;
    private Context ctx;
    private DbUtils db;
    /**
     * A value of 1 means the stored user has set a gesture; it is 0 when no userId is saved.
     */
    private int gestureSetting;
    private String gestureStr;
    private LoginManager loginManager;
    private SharePreferenceUtil spu;
    /**
     * Stays null when the User table is missing, no userId is saved, or no row matches, and null
     * sends the user to login.
     */
    private User userInfo;

    /**
     * Created as the activity is constructed, so runnables posted through it run on the main
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Shared by all navigation branches: each one puts the destination extra here, and
     * goAdvertisementActivity then sets the class and starts it.
     */
    private Intent intent = new Intent();

    // for check Update
    Handler versionCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isJson;
            isJson = msg.getData().getBoolean("jsonFile");

            versionCheck();
        }
    };

    /**
     * Runs on the thread started in onCreate, which keeps the blocking HTTP download in
     * getAdJsonFile off the main thread.
     */
    Runnable netWork = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("jsonFile", getAdJsonFile());
            msg.setData(data);
            versionCheckHandler.sendMessage(msg);
        }
    };

    /**
     * The rest of startup lives in the callback passed to checkUpdate, so this class goes no
     * further unless VersionUpdateComp invokes it.
     */
    private void versionCheck() {
        VersionUpdateComp versionUpdateComp = VersionUpdateComp.getInstance(this, "http://seller.shop.example/app/home/versionInfo",
                MyApplication.appVersionCode);
        versionUpdateComp.checkUpdate(this, new VersionUpdateComp.ForceUpdateCallBack() {
            @Override
            public void callback() {
                try {
                    // Waits two seconds on whatever thread the update component calls back on; an
                    // interrupt is only logged and startup continues.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.e(e.getMessage(), e);
                }
                loginManager = LoginManager.getInstance(StartActivity.this);

                // The value returned by the input callback, here the result of KeyUtils.loadKey,
                // is passed to the output callback as arg0.
                ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Boolean");
                threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
                    @Override
                    public Object handle() {
                        // 耗时操作
                        Boolean isSuccess = KeyUtils.loadKey();

                        return isSuccess;
                    }
                }, new ThreadHandlerLoadUtils.OutputCallback() {

                    @Override
                    public void handle(Object arg0) {
                        try {
                            // 处理内容
                            Boolean isSuccess = (Boolean) arg0;

                            // When key loading fails, a dialog asks the user to check the network
                            // and closes the app on confirm, and no user lookup happens.
                            if (!isSuccess) {// 初始化失败
                                DialogUtils.getCallbackConfirmDialog(StartActivity.this, "获取信息失败，请检查网络！",
                                        new DialogUtils.YesCallback() {

                                            @Override
                                            public void callback() {
                                                finish();
                                            }
                                        });
                            } else {// 初始化公钥--成功
                                db = DbKit.getDatabase();
                                spu = new SharePreferenceUtil(StartActivity.this, "userinfo");// 存储登陆的信息
                                // Without the User table, userInfo stays null and the flow falls
                                // through to the login branch below.
                                if (db.tableIsExist(User.class)) {
                                    if (!StringUtils.isEmpty(spu.getUserId())) {// 根据userId来判断之前是否登陆过
                                        userInfo = db.findFirst(Selector.from(User.class).where("userId",
                                                "=", spu.getUserId()));// 获取用户信息

                                        if (userInfo != null) {
                                            gestureSetting = userInfo.getSettingGesture();// 是否设置了手势
                                            gestureStr = userInfo.getGesture();
                                        }

                                    } else {// 之前没有登陆过,没有设置手势
                                        gestureSetting = 0;
                                    }
                                }
                                // The order of checks matters: a null user goes to login first, a
                                // set gesture wins over saved credentials, a user with neither
                                // password nor saut goes to login, and only the rest log in
                                // automatically.
                                if (userInfo == null) {
                                        intent.putExtra("ad_towhichactivity", AdToWhichActivity.LOGINACTIVITY.getType());
                                        StartActivity.this.goAdvertisementActivity();
                                } else if ((gestureSetting == 1) && !StringUtils.isEmpty(gestureStr)) {
                                    // 仅由数字1-9组成的手势为明文，需转为MD5保存
                                    boolean result = gestureStr.matches("[1-9]+");
                                    // A gesture made only of digits 1-9, for example "1235",
                                    // counts as plain text and is replaced by its MD5 and saved; a
                                    // stored MD5 hex string normally contains letters or 0 and is
                                    // left as it is.
                                    if (result) {
                                        userInfo.setGesture(Encode.MD5(gestureStr));
                                        db.saveOrUpdate(userInfo);
                                    }
                                    
                                    intent.putExtra("ad_towhichactivity", AdToWhichActivity.GESTUREVERIFYACTIVITY.getType());
                                    StartActivity.this.goAdvertisementActivity();
                                } else if (TextUtils.isEmpty(userInfo.getPassword())
                                        && TextUtils.isEmpty(userInfo.getSaut())) {// saut 后台用于cookie 登陆
                                            intent.putExtra("ad_towhichactivity", AdToWhichActivity.LOGINACTIVITY.getType());
                                            StartActivity.this.goAdvertisementActivity();
                                } else {// 自动登陆
                                    // LoginManager handles the rest of automatic login; this
                                    // branch neither navigates nor finishes the activity itself.
                                    loginManager.autoLogin(null);
                                }
                            }
                        } catch (DbException e) {
                            // A database error is only logged, and the user stays on the launch
                            // screen.
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                });
            }
        });
    }

    // 下载开屏广告配置并保存
    private boolean getAdJsonFile() {
        boolean isSuccess = false;

        SharePreferenceUtil spuAd = new SharePreferenceUtil(this, "openad");
        String adAttrGetUrl = "http://seller.shop.example/app/ad/sellerAppAD.json";
        try {
            // A random query value makes each request URL different, so no cached copy is
            // returned.
            URL url = new URL(adAttrGetUrl + "?r=" + Math.random());

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            StringBuilder sb = new StringBuilder();

            String str;

            // Only the connect timeout of four seconds is set here.
            conn.setConnectTimeout(4000);

            conn.setRequestMethod("GET");

            // The body is stored only on HTTP 200, and its lines are joined without line breaks.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream is = conn.getInputStream();

                InputStreamReader isr = new InputStreamReader(is, "UTF-8");

                BufferedReader br = new BufferedReader(isr);

                while ((str = br.readLine()) != null) {

                    sb = sb.append(str);

                }

                str = sb.toString();
                spuAd.setAdJson(str);
                br.close();
                isr.close();
                is.close();

            }

            // This line is reached whenever no exception was thrown, including when the status was
            // not 200 and nothing was stored.
            isSuccess = true;
        } catch (MalformedURLException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (ProtocolException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (IOException e) {
            LogUtils.e(e.getMessage(), e);
        }

        return isSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        ViewUtils.inject(this);
        appVersion.setText("V" + MyApplication.appVersionName);
        // 获取广告json文件，完成后检查版本
        new Thread(netWork).start();
        initAddressData();// 获取地址数据
        
        // This local variable shadows the spu field, which is only assigned later in the key-load
        // callback.
        SharePreferenceUtil spu = new SharePreferenceUtil(this, "userinfo");
        spu.setExit(false);//标示没有点击退出
        setEveryDayValue();

    }

    // 每天首次进入app时重置开屏广告的显示状态
    private void setEveryDayValue() {
        SharePreferenceUtil spuAd = new SharePreferenceUtil(this, "openad");
        // On the first run, or on a new day, isTodayShow becomes true; a repeat launch on the same
        // day sets it false.
        if (spuAd.getFirstDate() != null) {

            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
            Date date = new Date();

            String currentDate = sdf.format(date);
            if (!spuAd.getFirstDate().equals(currentDate)) {
                spuAd.setIsTodayShow(true);// 每天进入app显示一次ad
                spuAd.setFirstDate(currentDate);
                // 每天清空adIdSet----每天只显示一次开屏广告
                Set<String> adIdSet = new HashSet<String>();
                // Emptying the set on a new day lets each open-screen ad be shown again that day.
                spuAd.setAdIdSet(adIdSet);
            } else {
                spuAd.setIsTodayShow(false);// 每天进入app显示一次ad
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
            Date date = new Date();
            String dateSpu = sdf.format(date);
            spuAd.setFirstDate(dateSpu);
            spuAd.setIsTodayShow(true);// 每天进入app显示一次ad
        }
    }

    @Override
    public void getMessage(TranObject result) {

    }

    private void toLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    private void goGestureVerifyActivty() {
        Intent intent = new Intent();
        intent.setClass(this, GestureVerifyActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Uses the shared intent so the destination extra set by the caller is carried along, and
     * finishing removes the launch screen from the back stack.
     */
    private void goAdvertisementActivity() {
        intent.setClass(this, AdvertisementActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onResume() {
        Log.w("百度统计", "StartActivity.onResume()");
        super.onResume();
        // The statistics calls are paired: onResume here must match the onPause call below for
        // page tracking.
        StatService.onResume(this);
    }

    private void initAddressData() {
        // Province and city loading starts one second later on the main-thread handler; any
        // exception is printed and startup goes on.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    DataInitManager.initProvinceData(StartActivity.this);
                    DataInitManager.initCityData(StartActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "StartActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * get AppVersionName
     */
    public String getVersionName(Context context) {
        // Stays empty if the package cannot be found, so callers get "" and not null.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return versionName;
    }

}
