/*
 * Holds process-wide static values set at app start: channel id, process name, a random log
 * session id, package name, data directory and app version. onCreate fills these in, with a
 * fallback for each lookup that can fail, and then copies version, device model, OS release, the
 * AF string and connection type into the shared log info. setupLibSettings fills UtilLibConstant
 * from string resources. Because initLogInfo reads UtilLibConstant.AF, setupLibSettings must run
 * before onCreate for the log info to get that value.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.solnodor.sellersbussiness.platform.R;
import com.solnodor.sellersbussiness.platform.util.deviceinfo.DeviceInfoUtils;
import com.solnodor.sellersbussiness.platform.util.network.NetUtils;

import java.util.UUID;

/**
 * app共用参数定义
 */
public class CommonApplication {

	private static final String TAG = CommonApplication.class.getSimpleName();

	/**
	 * 当前app版本
	 */
	public static String sVersion = "";
	/**
	 * 渠道id
	 */
	public static String sChannelId = "";

	public static String sProcessName;

	public static String sLogSession;
	public static String sPackageName;
	public static String sDatadir;

	public static SystemLogInfo sLogInfo = new SystemLogInfo();
	
	public static void onCreate(Context context) {
		try {
			String[] channels = context.getAssets().list("wuba_channel");
			sChannelId = channels[0];
		} catch (Exception e) {
			// Reached when the asset listing fails or is empty, since channels[0] throws on a
			// zero-length array; the channel id then becomes -2.
			sChannelId = "-2";
		}
		sProcessName = getCurProcessName(context);
		try {
			sLogSession = UUID.randomUUID().toString();
		} catch (Exception e) {
			sLogSession = "";
			LOGGER.e(TAG,e.getMessage(),e);
		}
		sPackageName = context.getPackageName();
		sDatadir = context.getApplicationInfo().dataDir;
		try{
			sVersion = DeviceInfoUtils.getVersionString(context);
		}catch (Exception e){
			// Falls back to the version string resource when the lookup through DeviceInfoUtils
			// throws.
			sVersion = context.getResources().getString(R.string.version);
		}
		initLogInfo(context);
	}
	
	private static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager
				.getRunningAppProcesses()) {
			if (process.pid == pid) {
				LOGGER.d("ml",process.processName);
				return process.processName;
			}
		}
		// Returns null when no running process has this pid, which leaves sProcessName null.
		return null;
	}
	
	public static void setupLibSettings(Resources resources) {
        UtilLibConstant.AF = resources.getString(R.string.AF);
        UtilLibConstant.IMAGE_DIRPATH = resources.getString(R.string.MP3_DIRPATH);
        UtilLibConstant.IMAGE_NAME = resources.getString(R.string.MP3_NAME);
        // Joins directory and file name with a slash, for example dir and name give dir/name.
        UtilLibConstant.IMAGE_STORAGE = UtilLibConstant.IMAGE_DIRPATH + "/" + UtilLibConstant.IMAGE_NAME;
    }

	private static void initLogInfo(Context context) {
		sLogInfo.setVersion(sVersion);
		sLogInfo.setAsm(Build.MODEL);
		sLogInfo.setAsv(Build.VERSION.RELEASE);
		sLogInfo.setAf(UtilLibConstant.AF);
		sLogInfo.setAbt(NetUtils.getConnectionType(context));
	}

}
