/*
 * Holds app-wide constants (toast and splash durations, server paths, preference keys, third-party
 * keys) and three mutable static paths and IDs that stay empty until init runs. init picks a
 * storage root, derives the app directory from it, and stores a device ID built by initUUid. Code
 * reading SDPATH, APPPATH or deviceUUid must run after init.
 */
package com.solnodor.sellersbussiness.butler.common.sys;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.solnodor.sellersbussiness.platform.util.LogUtils;

import java.io.File;
import java.util.UUID;

/**
 * 系统的一些配置项
 */
public class APPConfig {

	public static final String OPEN_AD = "openad";

	public static final String LAST_ACOUNT = "lastacount";

	/** 错误提示toast显示时长 */
	public static final int TOASTSHOWLENGTH = 1000;

	/** GPS搜索错误提示toast显示时长 */
	public static final int TOASTSHOWGPSLENGTH = 2000;

	public static final int SPLASH_LENGTH = 2000;

	/**
	 * WebHost ends with a slash, so the paths appended to it start without one.
	 */
	public static final String WebHost = "http://api.test.example/"; // 测试环境域名

	public static final String PRICETABLE_URL = WebHost + "api/guest/price"; // 价格表地址
	public static final String AGREEMENT_URL = WebHost + "api/guest/agreement"; // 协议地址

	public static final String APPNAME = "yhdsellers.apk";

	/** 版本检查接口路径 */
	public static final String DOWNLOADPATH = "api/guest/version/check";

	/** 默认的应用程序版本号 */
	public static final String appVersion = "1.0.0.0";

	/** md5签名版本 */
	public static final String MD5Version = "1";

	public static final int MSGREVIEWTIME = 60;

	public static final String MD5KEY = "YOUR_MD5_KEY";

	public static String SDPATH = "";

	public static String APPPATH = "";

	public static String deviceUUid = "";

	public static final String SHARE_USERINFO = "userinfo";

	// SESSIONMAP倒入SP的key值
	public static final String SHARE_SESSIONMAP = "sessionmap";

	public static final String QQ_API_KEY = "YOUR_QQ_API_KEY";

	public static final String CONSUMER_KEY_SINA = "YOUR_SINA_CONSUMER_KEY";

	public static final String CONSUMER_KEY_WEIXIN = "YOUR_WEIXIN_APP_ID";

	public static final String REDIRECT_URL_SINA = "http://redirect.example";

	// 初始化存储路径和设备id
	public static final void init(Context context) {
		String state;
		// Any exception is treated as unmounted storage, which sends the code to the internal
		// files directory.
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			state = "removed";
		}
		if (Environment.MEDIA_MOUNTED.equals(state)) {// 检测SD卡是否可用
			SDPATH = Environment.getExternalStorageDirectory().toString()
					+ File.separator;
		} else {
			SDPATH = context.getFilesDir().toString();
		}

		// The external root already ends with a separator and one more is added here, so that
		// branch gives a doubled separator; the internal root has none, so it gets a single one.
		APPPATH = SDPATH + File.separator + "yhdsellers" + File.separator;
		deviceUUid = initUUid(context);
	}

	// 生成设备唯一id
	public static String initUUid(Context context) {
		String deviceUUid = "";
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Prefixing "" turns a null result into the text "null", so hashCode cannot fail on
			// null; an exception from the calls, such as a missing permission, returns "".
			tmDevice = "" + tm.getDeviceId();// 获取设备DevicdId
			tmSerial = "" + tm.getSimSerialNumber();// 获取SIM序列号
			androidId = ""
					+ android.provider.Settings.Secure.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);// 获取设备adroId

			// The Android ID hash fills the high 64 bits. The low 64 bits take the device hash
			// shifted up 32 bits, ORed with the serial hash. A negative serial hash is
			// sign-extended and sets all upper 32 bits to 1, hiding the device hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceUUid = deviceUuid.toString();
			return deviceUUid;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return deviceUUid;
	}
}
