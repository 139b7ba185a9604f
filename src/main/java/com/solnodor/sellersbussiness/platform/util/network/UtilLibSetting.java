package com.solnodor.sellersbussiness.platform.util.network;

/**
 * UtilLib 配置文件类
 */
public class UtilLibSetting {

	/**
	 * 是否开启log调试
	 */
	public static final boolean DEBUG = false;

	/**
	 * 百度地图 KEY
	 */
	public static final String BAIDU_KEY = "YOUR_BAIDU_KEY";

	/**
	 * 是否上传定位日志
	 */
	public static boolean DEBUG_UPlOAD_LOCATION_LOG = true;

	/**
	 * 是否在Debug模式下上传的是本地化 假位置
	 */
	public static final boolean DEBUG_LOCATION = false;
}
