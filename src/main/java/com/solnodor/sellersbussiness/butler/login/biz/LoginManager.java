/*
 * Logs a seller in and keeps the session. It sends RSA-encrypted credentials to a login endpoint
 * and handles the numeric error codes in the reply, including an SMS verification step. A second
 * request then checks the merchant's status before the user row and preferences are saved and the
 * next screen opens. Auto-login reads a stored User row from the local database and reuses the
 * same path. One shared instance holds the current context, the preference wrappers, the loading
 * dialog and the last parsed JSON reply, so each getInstance call points it at a new caller.
 * Success ends in gotoMainPage, and most failures end in showFailedCallbackConfirmDialog; both
 * dismiss the loading dialog and pick the next screen from the context's type.
 */
package com.solnodor.sellersbussiness.butler.login.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.service.GetMsgService;
import com.solnodor.sellersbussiness.butler.common.service.NetworkStateListenService;
import com.solnodor.sellersbussiness.butler.common.service.UserOnlinePolingService;
import com.solnodor.sellersbussiness.butler.common.sys.APPConfig;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.bean.vo.AdToWhichActivity;
import com.solnodor.sellersbussiness.butler.home.view.AdvertisementActivity;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.home.view.StartActivity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.biz.ChatRunnable;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.util.network.NetUtils;
import com.solnodor.sellersbussiness.platform.util.security.RSAUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登陆管理
 */
public class LoginManager {
    /**
     * Single shared instance, created lazily by getInstance. All instance fields below are reused
     * across login attempts, and each getInstance call overwrites some of them.
     */
    private static LoginManager loginManager;
    /**
     * Wraps the "userinfo" preference file. It holds the login name, userId, merchantId, common
     * ticket, saut, the encrypted sign values and the auto-login flag that the requests in this
     * class read and write.
     */
    private SharePreferenceUtil spu;
    /**
     * Wraps the "sessionmap" preference file. It is wiped when auto-login fails, and
     * chkMerchantStatus clears the same file through its own instance.
     */
    private SharePreferenceUtil spuSessionMap;
    /**
     * One Intent shared by goLoginActivity and the StartActivity branch of gotoMainPage. Extras,
     * flags and the target class set on it stay in place between uses, so a later start reuses
     * earlier flags such as FLAG_ACTIVITY_NEW_TASK.
     */
    private Intent intent = new Intent();
    /**
     * Context from the most recent getInstance call. gotoMainPage reads this field rather than a
     * parameter, so the screen it opens depends on the latest caller.
     */
    private Context context;
    /**
     * SMS code dialog shown for login error code 24. It is dismissed when the check succeeds or
     * throws, and kept open after codes 27 and 29 so the user can retry.
     */
    private AlertDialog veriCodeDialog;
    /**
     * Last parsed JSON reply. The auto-login, login and SMS-check callbacks each overwrite it.
     */
    private JSONObject jsonObj;
    private ChatManager cm;
    /**
     * Loading dialog, created only when login runs from LoginActivity. gotoMainPage and the
     * failure dialog dismiss it when it is not null.
     */
    private ProgressDialog pd;
    /**
     * saut copied from the login reply when that key is present. Without the key, the value from
     * an earlier attempt stays and is passed on to be stored.
     */
    private String saut;

    private LoginManager() {
    }

    /**
     * Creates the instance on the first call only, where it also sets the xUtils log tag prefix
     * once. Every call then rebinds the context and rebuilds both preference wrappers and the
     * ChatManager, so the returned object always acts for the latest caller.
     */
    public static LoginManager getInstance(Context context) {
        if(loginManager == null) {
            loginManager = new LoginManager();
            com.lidroid.xutils.util.LogUtils.customTagPrefix = "LoginManager";
        }

        loginManager.context = context;
        loginManager.spu = new SharePreferenceUtil(context, "userinfo");
        loginManager.spuSessionMap = new SharePreferenceUtil(context, "sessionmap");
        loginManager.cm = ChatManager.getInstance(context);

        return loginManager;
    }

    /**
     * 自动登录
     * @param autoLoginCallBack
     */
    public void autoLogin(final AutoLoginCallBack autoLoginCallBack) {
        DbUtils db = DbKit.getDatabase();

        try {
            // Takes the first User row whose autoLoginFlg is 1. chkMerchantStatus writes that flag
            // from the autoLoginFlg given to login, and a failed password auto-login resets it to
            // 0.
            User user = db.findFirst(Selector.from(User.class).where("autoLoginFlg", "=", 1));

            // With no such row, or an empty stored password, the login screen opens and
            // autoLoginCallBack is never called.
            if(user == null || TextUtils.isEmpty(user.getPassword())) {
                goLoginActivity(context);
            } else {
                // Otherwise the stored credentials go through the normal login flow.
                autoLoginWithPwd(user, autoLoginCallBack);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            // Database errors also fall back to the login screen without calling the callback.
            goLoginActivity(context);
        }
    }

    /**
     * Signs in with the stored saut instead of a password, and turns the LoginCallBack result into
     * AutoLoginCallBack fail or success.
     */
    private void autoLoginWithSaut(User user, final AutoLoginCallBack autoLoginCallBack) {
        try {
            checkAutoLoginWithSaut(context, new LoginCallBack() {
                @Override
                public void loginFailedCallback() {
                    if(autoLoginCallBack != null) {
                        autoLoginCallBack.fail();
                    }
                }

                @Override
                public void loginSuccessCallback() {
                    if(autoLoginCallBack != null) {
                        autoLoginCallBack.success();
                    }
                }
            });
        } catch(Exception e) {
            // An exception thrown while the request is being built is only logged, and neither
            // callback method runs.
            LogUtils.e("saut自动登录异常", e);
        }
    }

    /**
     * Passes autoLoginFlg 1, so the request sets needAutoLogin to true and a successful login
     * keeps the row flagged for the next start.
     */
    private void autoLoginWithPwd(User user, final AutoLoginCallBack autoLoginCallBack) {
        try {
            // The login name and the password both come from the User row found above. The
            // password is AES-decrypted with the same salt used to encrypt it in
            // chkMerchantStatus, so the salt must match between the two.
            login(user.getLoginName(), AESUtils.getInstance(KeyUtils.getSalt()).decrypt(user.getPassword()),
                    1, user.getAutoLoginImFlg(), context, new LoginCallBack() {
                        @Override
                        public void loginFailedCallback() {
                            // With a network connection, a failed auto-login is treated as final:
                            // the stored flag is turned off and the session is torn down. Without
                            // a network, only the start screen is closed, and the stored
                            // credentials stay for a later attempt.
                            if (NetUtils.isNetworkConnection(context)) {
                                try {
                                    DbUtils db = DbKit.getDatabase();
                                    if (db.tableIsExist(User.class)) {
                                        // The row is looked up by the userId in preferences. If
                                        // that value no longer matches any row, nothing is updated
                                        // and the cleanup still runs.
                                        User uerTemp = db.findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));
                                        if (uerTemp != null) {
                                            // Setting the flag to 0 stops autoLogin from retrying
                                            // these credentials on the next start.
                                            uerTemp.setAutoLoginFlg(0);
                                            db.saveOrUpdate(uerTemp);
                                        }
                                    }

                                    //清除本地登录信息
                                    spu.clear();
                                    spuSessionMap.clear();

                                    ChatManager chatManager = ChatManager.getInstance(context);
                                    // Logs out of chat and stops the online-polling and
                                    // network-listener services. The exit broadcast is then sent
                                    // before the login screen opens.
                                    chatManager.logout();
                                    UserOnlinePolingService.stopService(context,
                                            UserOnlinePolingService.class,
                                            "com.solnodor.sellersnussiness.service.KeepUserOnlineService");
                                    NetworkStateListenService.stopService(context);
                                    context.sendBroadcast(new Intent("com.solnodor.sellersbussiness.exit"));
                                    goLoginActivity(context);
                                } catch (Exception e) {
                                    LogUtils.e(e.getMessage(), e);
                                }
                            } else {
                                // Offline failure only closes StartActivity. No login screen is
                                // opened here.
                                if (context instanceof StartActivity) {
                                    ((StartActivity) context).finish();
                                }
                            }

                            // fail is reported after either branch's cleanup, whether or not a
                            // network was present.
                            if(autoLoginCallBack != null) {
                                autoLoginCallBack.fail();
                            }
                        }

                        @Override
                        public void loginSuccessCallback() {
                            if(autoLoginCallBack != null) {
                                autoLoginCallBack.success();
                            }
                        }
                    });
        } catch(Exception e) {
            // Failures while starting the login, such as a stored password that cannot be
            // decrypted, are only logged, and autoLoginCallBack is not called.
            LogUtils.e("登录异常", e);
        }
    }

    private void goLoginActivity(Context context) {
        // Does nothing while the app is in the background, so a failure found then leaves the
        // current screen as it is.
        if (!AppUtils.isAppBackground(context)) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context. Both the
            // flag and the extra stay on the shared intent afterwards.
            intent.putExtra("ad_towhichactivity", AdToWhichActivity.LOGINACTIVITY.getType());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);

            if (context instanceof StartActivity) {
                ((StartActivity) context).finish();
            }
        }
    }

    /**
     * Waits 2000 ms on a Handler bound to the calling thread's Looper, so the caller's thread must
     * have one. Then it dismisses the loading dialog and reports the failure.
     */
    private void showFailedCallbackConfirmDialog(final Context context, final String msg, final LoginCallBack loginCallBack) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pd != null) {
                    pd.dismiss();
                }
                // A live Activity gets a confirm dialog, and loginFailedCallback runs only after
                // the user confirms. Any other context, including a finishing Activity, gets a
                // toast and an immediate callback.
                if(context instanceof Activity && !((Activity)context).isFinishing()) {
                    DialogUtils.getCallbackConfirmDialog(context, msg, new DialogUtils.YesCallback() {
                        @Override
                        public void callback() {
                            loginCallBack.loginFailedCallback();
                        }
                    });
                } else {
                    ToastUtils.showToast(context, msg);
                    loginCallBack.loginFailedCallback();
                }
            }
        }, 2000);
    }

    /**
     * 使用saut自动登录
     * @param context
     */
    private void checkAutoLoginWithSaut(final Context context, final LoginCallBack loginCallBack) {
        // Builds a saut-based auto-login request from values already stored in preferences. On
        // success it stores the new saut and ticket and opens the main page.
        RequestParams params = new RequestParams();
        // One millisecond timestamp goes into both the encrypted signCode and the MD5 signMsg, so
        // both carry the same time.
        long appTime = new Date().getTime();

        try {
            params.addQueryStringParameter("businessUserDto.userName", RSAUtils.encryptWithPublicKey(spu.getLoginName(), KeyUtils.getUcKey()));
            params.addQueryStringParameter("signCode", RSAUtils.encryptWithPublicKey(appTime + "", KeyUtils.getUcKey()));
        } catch (Exception e1) {
            // If encryption with the current key fails, the key is reloaded and both parameters
            // are retried once. If the retry also fails, the request is still sent without them.
            KeyUtils.loadKey();

            try {
                params.addQueryStringParameter("businessUserDto.userName", RSAUtils.encryptWithPublicKey(spu.getLoginName(), KeyUtils.getUcKey()));
                params.addQueryStringParameter("signCode", RSAUtils.encryptWithPublicKey(appTime + "", KeyUtils.getUcKey()));
            } catch (Exception e2) {
                LogUtils.e(e2.getMessage(), e2);
            }
        }

        params.addQueryStringParameter("saut", spu.getSaut());
        // needAutoLogin is "true" only when the stored flag is exactly 1.
        params.addQueryStringParameter("needAutoLogin", (spu.getAutoLoginFlg() == 1) ? "true" : "false");
        params.addQueryStringParameter("deviceCode", APPConfig.deviceUUid);
        params.addQueryStringParameter("loginIp", NetUtils.getLocalHostIp());
        params.addQueryStringParameter("appVersion", MyApplication.appVersionName);
        params.addQueryStringParameter("mobileSystem", "android" + android.os.Build.VERSION.RELEASE);
        // signMsg is the MD5 of the login name, the timestamp and the salt joined as strings. For
        // name "seller1" and time 1500000000000 the input starts "seller11500000000000" and ends
        // with the salt.
        params.addQueryStringParameter("signMsg", Encode.MD5(spu.getLoginName() + appTime + KeyUtils.getSalt()));

        CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "https://member.shop.example/mobile/autoLoginV3.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure opens the login screen and does not call loginCallBack.
                goLoginActivity(context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (responseInfo == null) {
                        showFailedCallbackConfirmDialog(context, "登录出现问题,请检查网络!", loginCallBack);
                    } else {
                        String returnstr = responseInfo.result;
                        DbUtils db = DbKit.getDatabase();
                        if (returnstr == null) {
                            showFailedCallbackConfirmDialog(context, "登录出现问题,请检查网络!", loginCallBack);
                        } else {
                            JSONTokener jsonParser = new JSONTokener(returnstr);
                            jsonObj = (JSONObject) jsonParser.nextValue();

                            // 获取信息后的逻辑代码
                            int errorCode = Integer.valueOf(jsonObj.getString("errorCode"));

                            // For any of these five codes the stored saut is blanked in both
                            // preferences and the User row, so a later attempt does not send it
                            // again.
                            if (errorCode == 14 || errorCode == 21 || errorCode == 6 || errorCode == 33 || errorCode == 34) {
                                showFailedCallbackConfirmDialog(context, "登录出现问题,请检查网络!", loginCallBack);
                                spu.setSaut("");

                                if (db.tableIsExist(User.class)) {
                                    User userTemp = db.findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));
                                    if (userTemp != null) {
                                        userTemp.setSaut("");
                                        db.saveOrUpdate(userTemp);
                                    }
                                }
                            } else {
                                // getString throws when saut or ticketId is absent. That case ends
                                // in the catch below with only a log entry.
                                String saut = jsonObj.getString("saut");
                                String ticket = jsonObj.getString("ticketId");

                                if(StringUtils.isEmpty(saut)) {
                                    // A reply without a usable saut sends the user to the login
                                    // screen without a callback.
                                    goLoginActivity(context);
                                } else {
                                    if (db.tableIsExist(User.class)) {
                                        User userTemp = db.findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));

                                        if (userTemp != null) {
                                            userTemp.setCommonticket(ticket);
                                            userTemp.setSaut(saut);
                                            db.saveOrUpdate(userTemp);
                                        }
                                    }

                                    // Preferences are updated after the database row, and only
                                    // then does the main page open.
                                    spu.setCommonticket(ticket);
                                    spu.setSaut(saut);
                                    gotoMainPage(loginCallBack);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 登陆逻辑
     *
     * @param loginName     登录名
     * @param pwd           密码
     * @param autoLoginFlg  是否自动登陆标志位
     * @param context       Context
     * @param loginCallBack 登陆成功回调
     */
    public void login(String loginName, String pwd, int autoLoginFlg, int isAutoLoginImFlg,
                      final Context context, final LoginCallBack loginCallBack) {
        // When isExit() is true the method returns at once: no request is sent and neither
        // callback runs.
        if (!spu.isExit()) {
            if (context instanceof LoginActivity) {
                // Only LoginActivity gets a loading dialog. Other callers leave pd as it was.
                pd = DialogUtils.getSimpleLoading(context, "加载中，请稍候……");
            }

            //设置请求的参数
            RequestParams params = new RequestParams();
            long appTime = new Date().getTime();

            // Name, password and timestamp are each RSA-encrypted with the same public key. As in
            // the saut path, a failure reloads the key and retries the whole group once.
            try {
                params.addQueryStringParameter("businessUserDto.userName", RSAUtils.encryptWithPublicKey(loginName, KeyUtils.getUcKey()));
                params.addQueryStringParameter("password", RSAUtils.encryptWithPublicKey(pwd, KeyUtils.getUcKey()));
                params.addQueryStringParameter("signCode", RSAUtils.encryptWithPublicKey(appTime + "", KeyUtils.getUcKey()));
            } catch (Exception e1) {
                KeyUtils.loadKey();

                try {
                    params.addQueryStringParameter("businessUserDto.userName", RSAUtils.encryptWithPublicKey(loginName, KeyUtils.getUcKey()));
                    params.addQueryStringParameter("password", RSAUtils.encryptWithPublicKey(pwd, KeyUtils.getUcKey()));
                    params.addQueryStringParameter("signCode", RSAUtils.encryptWithPublicKey(appTime + "", KeyUtils.getUcKey()));
                } catch (Exception e2) {
                    LogUtils.e(e2.getMessage(), e2);
                }
            }

            // The request asks for auto-login only when autoLoginFlg is 1. The flag itself is
            // saved later, in chkMerchantStatus.
            params.addQueryStringParameter("needAutoLogin", (autoLoginFlg == 1) ? "true" : "false");
            params.addQueryStringParameter("deviceCode", APPConfig.deviceUUid);  //设备编号
            params.addQueryStringParameter("loginIp", NetUtils.getLocalHostIp());  //登录ip
            params.addQueryStringParameter("appVersion", MyApplication.appVersionName);
            params.addQueryStringParameter("mobileSystem", "android" + Build.VERSION.RELEASE);
            // Same signMsg scheme as the saut request: MD5 of name, timestamp and salt joined as
            // strings.
            params.addQueryStringParameter("signMsg", Encode.MD5(loginName + appTime + KeyUtils.getSalt()));

            //执行请求
            CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "https://member.shop.example/mobile/loginV3.do", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e(msg, error);
                    // A transport failure is reported through the delayed failure dialog with a
                    // network message.
                    showFailedCallbackConfirmDialog(context, "登录出现问题,请检查网络!", loginCallBack);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo == null) {
                            showFailedCallbackConfirmDialog(context, "登录出现问题,请检查网络!", loginCallBack);
                        } else {
                            String returnstr = responseInfo.result;

                            if (returnstr == null) {
                                showFailedCallbackConfirmDialog(context, "登录出现问题,请检查网络!", loginCallBack);
                            } else {
                                JSONTokener jsonParser = new JSONTokener(returnstr);
                                jsonObj = (JSONObject) jsonParser.nextValue();

                                // 获取信息后的逻辑代码
                                int code = jsonObj.getInt("errorCode");
                                String msg = jsonObj.getString("errorMsg");

                                // saut is optional in the reply. Without it, the field keeps the
                                // value from an earlier attempt.
                                if (jsonObj.has("saut")) {
                                    saut = jsonObj.getString("saut");
                                }

                                if (code != 0) {
                                    // Any non-zero code first records a failed login state in
                                    // LoginActivity, then chooses a message by code.
                                    LoginActivity.getLogin(0, spu);
                                    // Code 15 reports that the account is locked for a short time
                                    // after repeated wrong passwords.
                                    if (code == 15) {
                                        showFailedCallbackConfirmDialog(context, "很抱歉，您已连续6次输入密码错误 ，您的账号将暂时冻结，请1分钟后重试", loginCallBack);
                                    } else if (code == 18 || code == 19) {
                                        showFailedCallbackConfirmDialog(context, "用户名和密码不匹配", loginCallBack);
                                    } else if (code == 24) {
                                        if (context instanceof StartActivity || context instanceof LoginActivity) {
                                            String mobile = jsonObj.getString("mobile");
                                            // random from the login reply is sent back unchanged
                                            // with the SMS code so the check request carries it.
                                            final String random = jsonObj.getString("random");

                                            veriCodeDialog = DialogUtils.getVeriCodeDialog(context, mobile, new DialogUtils.Callback() {
                                                @Override
                                                public void callback(String operType, DialogUtils.Params param) {
                                                    // "nextStep" submits the entered code. "cancel"
                                                    // closes the calling Activity without reporting a
                                                    // failure.
                                                    if ("nextStep".equals(operType)) {
                                                        RequestParams params = new RequestParams();
                                                        params.addQueryStringParameter("validatePhoneCode", param.getVeriCode());
                                                        params.addQueryStringParameter("random", random);
                                                        // r gets a fresh Math.random() value on each
                                                        // submission.
                                                        params.addQueryStringParameter("r", String.valueOf(Math.random()));
                                                        CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "https://member.shop.example/mobile/checkMobileValidate.do", params, new RequestCallBack<String>() {
                                                            @Override
                                                            public void onStart() {
                                                            }

                                                            @Override
                                                            public void onLoading(long total, long current, boolean isUploading) {
                                                            }

                                                            @Override
                                                            public void onFailure(HttpException error, String msg) {
                                                                LogUtils.e(msg, error);
                                                                ToastUtils.showToast(context, "验证码校验失败，请检查网络或稍后重试!");
                                                            }

                                                            @Override
                                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                try {
                                                                    if (responseInfo == null) {
                                                                        ToastUtils.showToast(context, "验证码校验失败，请检查网络!");
                                                                    } else {
                                                                        String returnstr = responseInfo.result;

                                                                        if (returnstr == null) {
                                                                            ToastUtils.showToast(context, "验证码校验失败，请检查网络!");
                                                                        } else {
                                                                            JSONTokener jsonParser = new JSONTokener(returnstr);
                                                                            jsonObj = (JSONObject) jsonParser.nextValue();
                                                                            int code = jsonObj.getInt("errorCode");

                                                                            // Codes 27 and 29 show a toast and leave the dialog
                                                                            // open. Code 30 closes the Activity. Other non-zero
                                                                            // codes do nothing visible.
                                                                            if (code != 0) {
                                                                                if (code == 27) {
                                                                                    ToastUtils.showToast(context, "短信验证码校验失败");
                                                                                } else if (code == 29) {
                                                                                    ToastUtils.showToast(context, "短信验证码校验失败，还可尝试一次");
                                                                                } else if (code == 30) {
                                                                                    ((Activity) context).finish();
                                                                                }
                                                                            } else {
                                                                                if (veriCodeDialog != null) {
                                                                                    veriCodeDialog.dismiss();
                                                                                }
                                                                                // A passed SMS check continues the login with the
                                                                                // check's response, which holds the new ticket.
                                                                                updateTicketOnLogon(jsonObj);
                                                                                // Continues with the name, password and flags
                                                                                // captured from the enclosing login call.
                                                                                chkLoginAndChkMerchantStatus(context, jsonObj, loginName, pwd,
                                                                                        autoLoginFlg, isAutoLoginImFlg, saut, loginCallBack);
                                                                            }
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    // Any exception while parsing or storing the check
                                                                    // reply closes the dialog and reports a generic
                                                                    // verification failure.
                                                                    LogUtils.e(e.getMessage(), e);
                                                                    if (veriCodeDialog != null) {
                                                                        veriCodeDialog.dismiss();
                                                                    }
                                                                    showFailedCallbackConfirmDialog(context, "验证码校验失败，请稍后重试!", loginCallBack);
                                                                }
                                                            }
                                                        });
                                                    } else if ("cancel".equals(operType)) {
                                                        LogUtils.e("cancel");
                                                        ((Activity) context).finish();
                                                    }
                                                }
                                            });
                                        } else {
                                            showFailedCallbackConfirmDialog(context, "用户过期，请重新登陆！", loginCallBack);
                                        }
                                    } else if (code == 26) {
                                        // Code 26 asks for a valid phone number and code 28
                                        // reports that the SMS could not be sent. Any other code
                                        // shows the server's errorMsg.
                                        showFailedCallbackConfirmDialog(context, "您的账户存在隐患，请设置正确的手机号码，以便对您进行短信验证码校验", loginCallBack);
                                    } else if (code == 28) {
                                        showFailedCallbackConfirmDialog(context, "您的账户存在隐患，短信验证码发送失败，请稍后重试", loginCallBack);
                                    } else {
                                        showFailedCallbackConfirmDialog(context, msg, loginCallBack);
                                    }
                                } else {
                                    // Preferences are written before validation so that
                                    // chkMerchantStatus can read merchantId, ticket and userId
                                    // from them. If "ticketId", "signDif", "saut" or "user" is
                                    // missing, the call throws and the catch below reports a login failure.
                                    updateTicketOnLogon(jsonObj);
                                    chkLoginAndChkMerchantStatus(context, jsonObj, loginName, pwd,
                                            autoLoginFlg, isAutoLoginImFlg, saut, loginCallBack);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                        // Parse errors, and exceptions from updateTicketOnLogon or the code-24
                        // setup, end here as a generic failure.
                        showFailedCallbackConfirmDialog(context, "登录出现问题,请稍后再试!", loginCallBack);
                    }
                }
            });
        }
    }

    /**
     * Copies the session from a login reply into "userinfo": userId, merchantId, common ticket,
     * saut and login name. cid and ticket are blanked, and signDif is stored AES-encrypted with
     * the salt. Any missing key throws a JSONException to the caller.
     */
    private void updateTicketOnLogon(JSONObject loginRetObj) throws Exception {
        String ticketId = loginRetObj.getString("ticketId");
        String signDif = loginRetObj.getString("signDif");
        String saut = loginRetObj.getString("saut");
        String userStr = loginRetObj.getString("user");
        JSONObject userJsonObject = new JSONObject(userStr);
        JSONTokener userWrap = new JSONTokener(loginRetObj.getString("user"));
        JSONObject user = (JSONObject) userWrap.nextValue();
        // getLong throws when id or merchantId is JSON null. That happens before preferences are
        // touched, so such a reply fails here rather than in chkLoginAndChkMerchantStatus.
        Long userId = user.getLong("id");
        Long merchantId = user.getLong("merchantId");
        spu.setUserId(String.valueOf(userId));
        spu.setMerchantId(merchantId);
        spu.setCommonticket(ticketId);
        spu.setSaut(saut);
        spu.setCid("");
        spu.setTicket("");
        spu.setSignDif(AESUtils.getInstance(KeyUtils.getSalt()).encrypt(signDif));
        spu.setLoginName(userJsonObject.getString("userName"));
        // Records a successful login state in LoginActivity once the preferences have been
        // written.
        LoginActivity.getLogin(1, spu);
    }

    /**
     * Checks the login reply in a fixed order: ticketId, signDif, user, then merchantId and id
     * inside user. The first missing value ends the attempt with its own message. isNull is true
     * both for an absent key and for JSON null.
     */
    private void chkLoginAndChkMerchantStatus(final Context context, JSONObject jsonObj,
                                              String loginName, String pwd, int autoLoginFlg, int isAutoLoginImFlg, String saut, LoginCallBack loginCallBack) {
        try {
            if (jsonObj.isNull("ticketId")) {
                showFailedCallbackConfirmDialog(context, "ticket为空，登陆失败！", loginCallBack);
            }
            else if (jsonObj.isNull("signDif")) {
                showFailedCallbackConfirmDialog(context, "signDif为空，登陆失败！", loginCallBack);
            }
            else if (StringUtils.isEmpty(jsonObj.getString("user"))) {
                showFailedCallbackConfirmDialog(context, "获取用户信息失败!", loginCallBack);
            }
            else {
                JSONTokener userParser = new JSONTokener(jsonObj.getString("user"));
                JSONObject userJson = (JSONObject) userParser.nextValue();

                if (userJson.isNull("merchantId")) {
                    showFailedCallbackConfirmDialog(context, "请先注册成为1号店商家并完成商家入驻流程！", loginCallBack);
                } else if (userJson.isNull("id")) {
                    showFailedCallbackConfirmDialog(context, "用户ID为空！", loginCallBack);
                } else {
                    // isMainMerchant is read with getString, so an absent key throws. The catch
                    // below only logs it, and no callback runs.
                    chkMerchantStatus(context, userJson.getLong("id"), userJson.getLong("merchantId"),
                            userJson.getString("isMainMerchant"), jsonObj.getString("ticketId"), loginName,
                            pwd, autoLoginFlg, isAutoLoginImFlg, jsonObj.getString("signDif"), saut, loginCallBack);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 保存商家ID 操作接口用
     *
     * @param context
     */
    private void chkMerchantStatus(final Context context, final Long userId,
                                   final Long merchantId, final String isMainMerchant, final String ticketId,
                                   final String loginName, final String pwd, final int autoLoginFlg, final int isAutoLoginImFlg, final String signDif, final String saut, final LoginCallBack loginCallBack) {
        // The session map is wiped before every merchant check, so values from an earlier session
        // do not survive a new login.
        new SharePreferenceUtil(context, "sessionmap").clear();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("isReqDif", "1");
        params.addQueryStringParameter("isMainMerchant", isMainMerchant);
        // merchantId and ticketId come from preferences rather than from the arguments. This works
        // because updateTicketOnLogon always runs first.
        params.addQueryStringParameter("merchantId", String.valueOf(spu.getMerchantId()));
        params.addQueryStringParameter("ticketId", spu.getCommonticket());

        // userId is sent only when preferences hold one.
        if (spu.getUserId() != null) {
            params.addQueryStringParameter("userId", spu.getUserId());
        }

        params.addQueryStringParameter("appTime", String.valueOf(new Date().getTime()));

        BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "https://seller.shop.example/app/home/getMerchantInfo.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String returnstr = responseInfo.result;
                    JSONTokener jsonParser = new JSONTokener(returnstr);
                    JSONObject temp = (JSONObject) jsonParser.nextValue();
                    int code = temp.getInt("code");
                    // tdif is read before the code is checked. A reply without it throws and ends
                    // as the generic failure in the catch below.
                    long tdif = temp.getLong("tdif");

                    // A non-success code shows the server's codeMsg when it is non-empty, and a
                    // default message otherwise.
                    if (code != BulterResponseCode.SUCCESS.code()) {
                        String codeMsg = temp.getString("codeMsg");
                        String showMsg = "登陆失败，请稍后再试!";
                        if (!TextUtils.isEmpty(codeMsg)) {
                            showMsg = codeMsg;
                        }
                        showFailedCallbackConfirmDialog(context, showMsg, loginCallBack);
                    } else {
                        JSONTokener jt = new JSONTokener(temp.getString("data"));
                        JSONObject data = (JSONObject) jt.nextValue();
                        // data without merchantStatus is rejected before anything is saved.
                        if (!data.has("merchantStatus")) {
                            showFailedCallbackConfirmDialog(context, "您的商家状态存在问题,不能登陆系统!", loginCallBack);
                        } else {
                            String merchantStatus = data.getString("merchantStatus");

                            // Group level and business mode are stored only when both keys exist.
                            // regionIdList is needed only for a non-zero group level. For example,
                            // [11, 12, 11] becomes the set {"11", "12"}.
                            if(data.has("groupLevel") && data.has("businessMode")) {
                                /*保存用户分组级别*/
                                Long groupLevel = data.getLong("groupLevel");
                                //保存商家经营方式
                                Long businessMode = data.getLong("businessMode");
                                if (groupLevel != 0) {
                                    Set<Long> regionIdSet = convertJsonArrayToSet(data.getJSONArray("regionIdList"));
                                    spu.setRegionIdList(convertLongToString(regionIdSet));
                                }

                                spu.setGroupLevel(groupLevel);
                                spu.setBusinessMode(businessMode);
                            }

                            // Only merchantStatus "0" continues the login. Any other value shows
                            // the not-open message and nothing is saved.
                            if ("0".equals(merchantStatus)) {
                                // This local spu hides the field but wraps the same "userinfo"
                                // file, so writes through either reach the same preferences.
                                final SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
                                User user = new User();
                                user.setLoginName(loginName);
                                // The password is stored AES-encrypted with the salt.
                                // autoLoginWithPwd decrypts it with the same salt on the next
                                // start.
                                user.setPassword(AESUtils.getInstance(KeyUtils.getSalt()).encrypt(pwd));
                                user.setUserId(String.valueOf(userId));
                                user.setAutoLoginFlg(autoLoginFlg);
                                user.setAutoLoginImFlg(isAutoLoginImFlg);
                                DbUtils db = DbKit.getDatabase();

                                if (db.tableIsExist(User.class)) {
                                    // Reusing the existing row's id makes saveOrUpdate update that
                                    // row instead of adding one. The gesture settings, which this
                                    // login does not supply, are carried over.
                                    User uerTemp = db.findFirst(Selector.from(User.class).where("userId", "=", userId));

                                    if (uerTemp != null) {
                                        user.setId(uerTemp.getId());
                                        user.setSettingGesture(uerTemp.getSettingGesture());
                                        user.setGesture(uerTemp.getGesture());
                                    }
                                }

                                user.setCommonticket(ticketId);
                                user.setMerchantId(merchantId);
                                user.setUserId(String.valueOf(userId));
                                user.setIsMainMerchant(isMainMerchant);
                                user.setSaut(saut);
                                try {
                                    db.saveOrUpdate(user);
                                } catch (DbException e1) {
                                    // If the save fails, the whole User table is dropped and the
                                    // save is retried once. This removes every other stored user.
                                    // A second failure reaches the outer catch and is reported as
                                    // a generic failure.
                                    db.dropTable(User.class);
                                    db.saveOrUpdate(user);
                                }
                                spu.setUserId(String.valueOf(userId));
                                spu.setMerchantId(merchantId);
                                spu.setCommonticket(ticketId);
                                spu.setAutoLoginFlg(user.getAutoLoginFlg());
                                spu.setLoginName(loginName);
                                spu.setIsMainMerchant(isMainMerchant);
                                // signDif and tdif are both stored AES-encrypted with the salt,
                                // and tdif is converted to its decimal string first.
                                spu.setSignDif(AESUtils.getInstance(KeyUtils.getSalt()).encrypt(signDif));
                                spu.setTdif(AESUtils.getInstance(KeyUtils.getSalt()).encrypt(String.valueOf(tdif)));
                                spu.setCid("");
                                spu.setTicket("");
                                // Clearing cid and ticket means the message service below starts
                                // only if they are filled again by the time the chat login
                                // returns.
                                spu.setDialogShow(false);
                                spu.setSaut(saut);

                                // For a non-zero group level the main page opens here, and the
                                // paths below then skip gotoMainPage.
                                final boolean mainPageOpened = spu.getGroupLevel() != 0;
                                if (mainPageOpened) {
                                    gotoMainPage(loginCallBack);
                                }
                                // The successful login state is recorded here whether or not the
                                // main page has opened yet.
                                LoginActivity.getLogin(1, spu);

                                // 当用户没被关闭IM的权限的时候 登录IM
                                if (isAutoLoginImFlg == 0) {
                                    cm.isOpenIm(new ChatManager.ChatManagerCallBack() {
                                        @SuppressWarnings("rawtypes")
                                        @Override
                                        public void handle(List list) {
                                        }

                                        @Override
                                        public void handle(Object... obj) {
                                            // A null or empty result from isOpenIm skips the chat
                                            // login and opens the main page.
                                            if (obj == null) {
                                                if (!mainPageOpened) {
                                                    gotoMainPage(loginCallBack);
                                                }
                                            } else {
                                                if (obj.length <= 0) {
                                                    if (!mainPageOpened) {
                                                        gotoMainPage(loginCallBack);
                                                    }
                                                } else {
                                                    String result = (String) obj[0];
                                                    // Only the result "2" starts a chat login. Any other
                                                    // first element goes to the main page without it.
                                                    if ("2".equals(result)) {
                                                        // IM登陆
                                                        cm.chatLogin(new ChatManager.ChatManagerCallBack() {
                                                            @SuppressWarnings("rawtypes")
                                                            @Override
                                                            public void handle(List list) {
                                                            }

                                                            @Override
                                                            public void handle(Object... obj) {
                                                                DbUtils db = DbKit.getDatabase();
                                                                SharePreferenceUtil spu = new SharePreferenceUtil(context, "userinfo");
                                                                try {
                                                                    User uerTemp = db.findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));
                                                                    Constants.CHAT_STATUS = UserStatus.online.getUserStatus();

                                                                    // 有Ticket和CId且开启推送时启动消息服务
                                                                    if (!TextUtils.isEmpty(spu.getTicket()) && !TextUtils.isEmpty(spu.getCid())
                                                                            && uerTemp.getPushFlag() == 0) {
                                                                        Intent intentService = new Intent(context, GetMsgService.class);
                                                                        context.startService(intentService);
                                                                    } else {
                                                                        ChatRunnable.isStop = true;
                                                                    }
                                                                } catch (DbException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // The main page opens after the chat login callback
                                                                // even when the database lookup threw.
                                                                if (!mainPageOpened) {
                                                                    gotoMainPage(loginCallBack);
                                                                }
                                                            }
                                                        });
                                                    } else if (!mainPageOpened) {
                                                        gotoMainPage(loginCallBack);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Constants.CHAT_STATUS = UserStatus.offline.getUserStatus();
                                    spu.setUserStatus(UserStatus.offline.getUserStatus());
                                    if (!mainPageOpened) {
                                        gotoMainPage(loginCallBack);
                                    }
                                }
                            } else {
                                showFailedCallbackConfirmDialog(context, "您的商家状态是非开通状态，不能登陆系统!", loginCallBack);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                    showFailedCallbackConfirmDialog(context, "登录出现问题,请稍后再试!", loginCallBack);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure records a failed login state and reports it through the
                // delayed failure dialog.
                LoginActivity.getLogin(0, spu);
                LogUtils.e(msg, error);
                showFailedCallbackConfirmDialog(context, "登陆失败，请稍后再试!", loginCallBack);
            }
        });
    }

    /**
     * Converts the region ids into a set, so duplicates collapse. An entry that getLong cannot
     * read is logged and skipped, and the rest are still kept.
     */
    private Set<Long> convertJsonArrayToSet(JSONArray jsonArray) {
        Set<Long> regionIdSet = new HashSet<>();
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                regionIdSet.add(jsonArray.getLong(i));
            } catch (JSONException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

        return regionIdSet;
    }

    /**
     * Turns each id into its decimal string. For example, 11L becomes "11". Iteration order
     * follows the HashSet.
     */
    private Set<String> convertLongToString(Set<Long> regionIds) {
        Set<String> regionSet = new HashSet<>();
        for(Long regionId : regionIds) {
            regionSet.add(regionId.toString());
        }

        return regionSet;
    }

    /**
     * Dismisses the loading dialog and reports success before any screen change. Screen choice
     * uses the context field, so a context that is neither StartActivity nor LoginActivity gets
     * only the callback.
     */
    private void gotoMainPage(LoginCallBack loginCallBack) {
        if(pd != null) {
            pd.dismiss();
        }

        loginCallBack.loginSuccessCallback();

        if (context instanceof StartActivity) {//启动欢迎页
            // From StartActivity, the shared intent opens AdvertisementActivity with an extra
            // naming MainActivity as the next screen. Any flags left on the intent from
            // goLoginActivity still apply.
            intent.putExtra("ad_towhichactivity", AdToWhichActivity.MAINACTIVITY.getType());
            intent.setClass(context, AdvertisementActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        } else if (context instanceof LoginActivity) {//从登录页进入主页
            // From LoginActivity a new Intent is used, so nothing left on the shared intent
            // carries over into MainActivity's start.
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * Receives the outcome of login. A failure can arrive 2 s late, and only after the user
     * confirms a dialog. Some error paths call neither method.
     */
    public interface LoginCallBack {
        void loginFailedCallback();

        void loginSuccessCallback();
    }

    /**
     * Result of autoLogin or the saut login. autoLogin itself calls neither method when no stored
     * row is found or the database fails.
     */
    public interface AutoLoginCallBack {
        void fail();
        void success();
    }
}
