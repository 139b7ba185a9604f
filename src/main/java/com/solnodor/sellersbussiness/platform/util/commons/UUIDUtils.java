/*
 * Generates identifiers: a random UUID with its hyphens removed, a per-install id created once,
 * and a device id stored by callers. The last two are kept through SharePersistentUtils under
 * fixed keys.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.content.Context;

import com.solnodor.sellersbussiness.platform.util.LogUtils;

import java.util.UUID;

/**
 * UUID生成
 */
public class UUIDUtils {
	
	private static final String TAG = LogUtils.makeLogTag(UUIDUtils.class);
	
	/**
	 * 获得UUID
	 * @return
	 */
	public static String getUUID(int number) {
		String result = null;
		try {
			UUID myuuid = UUID.randomUUID();  
	        String uuidstr = myuuid.toString();  
	          
		    // Drops the four hyphens of the 36-character 8-4-4-4-12 form, leaving 32 hex
		    // characters; on an exception the result stays null.
		    result =  uuidstr.substring(0,8)+uuidstr.substring(9,13)+uuidstr.substring(14,18) + uuidstr.substring(19,23)+uuidstr.substring(24);
		} catch (Exception e) {
			LOGGER.e(TAG, "get uuid exception : " , e);
		}
		
		return result;
	}
	
	     
	/**
	 * 获得设备唯一标识
	 */
	public static String createUniqueId(Context context) {
		final String key = "dumpcatcher_client";
		String uid = SharePersistentUtils.getString(context, key);
		// The id is created only on the first call; later calls find the stored value and return
		// it, so it lasts as long as the stored data.
		if (uid == null) {
			uid = java.util.UUID.randomUUID().toString();
			SharePersistentUtils.saveString(context, key, uid);
		}
		return uid;
	}
	
	/**
	 * 获取设备唯一的设备ID
	 * @param context
	 * @return
	 */
	public static String getUniqueDid(Context context) {
		final String key = "devices_did";
		// Returns whatever createUniqueDid stored under the same key; nothing here generates a
		// value when none is stored.
		return SharePersistentUtils.getString(context, key);
	}
	
	/**
	 * 创建设备唯一的设备ID
	 * @param context
	 * @param unique_did
	 */
	public static void createUniqueDid(Context context, String unique_did) {
		final String key = "devices_did";
		SharePersistentUtils.saveString(context, key, unique_did);
	}

}
