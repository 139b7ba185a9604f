/*
 * Starts a native watcher process that, per its method docs, opens a given url in a browser once
 * the app is uninstalled. startObserve resolves a browser activity for the url, builds file paths
 * under the app's files directory, reads the current user's serial number and passes all of them
 * to the native init. It records the returned pid so only one watcher runs at a time, and
 * stopObserve kills that pid. The native library loads once, when the class is first initialized.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressLint({
		"DefaultLocale", "UseSparseArrays"
})
public class UninstallObserverUtil {

	private static final String TAG = "UninstallObserverUtil";

	private static final String DEFAULT_OBSERVED_FILE = "observedFile";
	private static final String DEFAULT_LOCK_FILE     = "lockFile";

	// Pid of the running watcher; -1 means none, and a returned 0 (no matching browser) also
	// counts as none, so a later start can try again.
	private static int mObserverProcessPid = -1;

	static {
		try {
			// If the library is not on the normal search path, it is loaded from a fixed absolute
			// path instead.
			System.loadLibrary("UninstallObserverUtil");
		} catch (Error e) {
			System.load("/data/data/com.wuba/files/lib/libUninstallObserverUtil.so");
		}
	}

	/**
	 * 开启一个监听卸载的进程. Attention!!! Only need one observe. 用法： Activity.onCreate 中启动监听
	 *
	 * @param context
	 * @param url     关联该url的浏览器被卸载后，该url将被打开
	 */
	public synchronized static void startObserve(Context context, String url) {
		// Below API 14 nothing starts and the pid stays -1.
		if (Build.VERSION.SDK_INT >= 14) {
			// The method is synchronized on the class, so two callers cannot both see no watcher
			// and start two.
			if (mObserverProcessPid > 0) {
				LOGGER.d(TAG, "duplicate observation!!!");
				return;
			}

			// getUserSerial may return null, below API 17 or after a reflection error, and that
			// null is passed on to native code as is.
			mObserverProcessPid = init(context, getUserSerial(context), url);
			LOGGER.d(TAG, "mObserverProcessPid = " + mObserverProcessPid);
		}
	}

	/**
	 * 停止监听卸载进程 用法： Activity.onDestroy 中停止监听 Preconditions: 已调用
	 * startObserve
	 */
	@Deprecated
	public synchronized static void stopObserve() {
		if (mObserverProcessPid > 0) {
			android.os.Process.killProcess(mObserverProcessPid);
			// Resetting to -1 after the kill lets startObserve start a new watcher.
			mObserverProcessPid = -1;
		}
	}

	/**
	 * @param context
	 * @param userSerial   用户serial号
	 * @param url          关联该url的浏览器被卸载后，该url将被打开
	 * @param observedFile 观测文件，如果为null或空，则使用默认值
	 * @param lockFile     锁文件，如果为null或空，则使用默认值
	 * @return
	 */
	private static int init(Context context, String userSerial, String url, String observedFile, String lockFile) {
		String component = getComponent(context, url);
		LOGGER.d(TAG, "compenent = " + component);
		// No activity can view the url, so no watcher starts and 0 is returned, which startObserve
		// treats as not running.
		if (component == null) {
			return 0;
		}

		String filesDirPath = context.getFilesDir().getAbsolutePath();
		// The package directory is the parent of the files directory.
		String packageDirPath = context.getFilesDir().getParent();

		if (TextUtils.isEmpty(observedFile)) {
			// Names are joined under the files directory, and a null or empty name uses the
			// default; for example, a null lockFile becomes filesDir + "/lockFile".
			observedFile = filesDirPath + "/" + DEFAULT_OBSERVED_FILE;
		} else {
			observedFile = filesDirPath + "/" + observedFile;
		}

		if (TextUtils.isEmpty(lockFile)) {
			lockFile = filesDirPath + "/" + DEFAULT_LOCK_FILE;
		} else {
			lockFile = filesDirPath + "/" + lockFile;
		}

		LOGGER.d(TAG, "userSerial = " + userSerial + ", url = " + url + ", packageDir = " + packageDirPath +
				", filesDir = " + filesDirPath + ", observedFile = " + observedFile);

		return init(userSerial, url, packageDirPath, filesDirPath, observedFile, lockFile, component);
	}

	/**
	 * @param context
	 * @param url     关联该url的浏览器被卸载后，该url将被打开
	 * @return
	 */
	private static String getComponent(Context context, String url) {
		String component = null;

		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Lists the activities that can open the url as a browsable link.
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

		String sysComponent = null;
		String insComponent = null;
		for (ResolveInfo info : infos) {
			LOGGER.d(TAG, "activity name = " + info.activityInfo.name);
			// System apps are preferred: the first system match wins, then the first non-system
			// match, and null is returned if there is neither.
			boolean sysFlag = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
			if (sysFlag) {
				if (sysComponent == null) {
					// The component is written as package/activity, the form of a flattened
					// component name.
					sysComponent = info.activityInfo.packageName + "/" + info.activityInfo.name;
				}
			} else {
				if (insComponent == null) {
					insComponent = info.activityInfo.packageName + "/" + info.activityInfo.name;
				}
			}
		}

		if (sysComponent != null) {
			component = sysComponent;
		} else {
			component = insComponent;
		}

		return component;
	}

	private static int init(Context context, String userSerial, String url) {
		return init(context, userSerial, url, null, null);
	}

	private static String getUserSerial(Context context) {
		String userSerial = null;

		if (Build.VERSION.SDK_INT >= 17) {
			// "user" is the UserManager service name; reflection looks up myUserHandle and
			// getSerialNumberForUser at run time.
			Object userManager = context.getSystemService("user");
			if (userManager == null) {
				LOGGER.e(TAG, "userManager not exsit !!!");
				return null;
			}

			try {
				Method myUserHandleMethod = android.os.Process.class.getMethod(
						"myUserHandle", new Class<?>[]{});
				Object myUserHandle = myUserHandleMethod.invoke(
						android.os.Process.class, new Object[]{});

				Method getSerialNumberForUser = userManager.getClass()
						.getMethod("getSerialNumberForUser",
								new Class<?>[]{myUserHandle.getClass()});
				// The calling user's serial is turned into decimal text; for example, a serial of
				// 10 becomes "10".
				long userSerialL = (Long)getSerialNumberForUser.invoke(
						userManager, new Object[]{myUserHandle});

				userSerial = String.valueOf(userSerialL);
			} catch (NoSuchMethodException e) {
				LOGGER.e(TAG, "", e);
			} catch (IllegalArgumentException e) {
				LOGGER.e(TAG, "", e);
			} catch (IllegalAccessException e) {
				LOGGER.e(TAG, "", e);
			} catch (InvocationTargetException e) {
				LOGGER.e(TAG, "", e);
			}
		}
		return userSerial;
	}

	/**
	 * @param userSerial
	 * @param url
	 * @param packageDirPath
	 * @param filesDirPath
	 * @param observedFile
	 * @param lockFile
	 * @param component
	 * @return
	 */
	private static native int init(String userSerial, String url, String packageDirPath, String filesDirPath, String observedFile, String lockFile, String component);

}
