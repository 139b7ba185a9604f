/*
 * Decides whether the signed-in user must redraw their unlock gesture and, if so, opens the
 * gesture verification screen in place of the current one. getInstance keeps one shared object
 * whose preferences are bound to the first context passed in, while the stored context is replaced
 * on every call. gestureValiate then reads the user row from the local database, replaces a
 * plain-digit gesture with its hash, and checks how long the app has been away.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.setting.view.GestureVerifyActivity;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.Date;

public class GestureValidateUtil{
	private static GestureValidateUtil gestureValidateUtil = null;
	
	private static Context context;
	private static SharePreferenceUtil spu;
	
	private DbUtils db;
	private User userInfo;
	private int gestureSetting;
	private String gestureStr;
	
	private GestureValidateUtil(){}
	
	/**
	 * The preferences handle is created only on the first call, but the context is swapped each
	 * time, so a later redirect uses the most recent caller's context.
	 */
	public static GestureValidateUtil getInstance(Context context){
		if(gestureValidateUtil == null){
			gestureValidateUtil = new GestureValidateUtil();
			spu = new SharePreferenceUtil(context,"userinfo");
			LogUtils.customTagPrefix = "GestureValidateUtil";
		}
		GestureValidateUtil.context = context;
		return gestureValidateUtil;
	}
	
	/**
	 * The latest context passed to getInstance must be an Activity, because the redirect casts it
	 * and finishes it.
	 */
	public void gestureValiate(){
		db =  DbKit.getDatabase();
		try{
			if(db.tableIsExist(User.class)){
				if(!StringUtils.isEmpty(spu.getUserId())){
					userInfo = db.findFirst(Selector.from(User.class).where("userId","=",spu.getUserId()));
					if(userInfo != null){
						gestureSetting = userInfo.getSettingGesture();
						gestureStr =  userInfo.getGesture();
					}else{
						gestureSetting = 0;
					}
				}else{
					gestureSetting = 0;
				}
			}
		}catch (DbException e1) {
			e1.printStackTrace();
		}
		// Only an enabled setting (value 1) with a non-empty stored gesture goes further; a
		// missing user or empty user id sets the setting to 0.
		if(gestureSetting == 1 && !StringUtils.isEmpty(gestureStr)) {
			// a gesture still stored as plain digits is replaced by its MD5
			boolean result = gestureStr.matches("[1-9]+");
			if(result){
				userInfo.setGesture(Encode.MD5(gestureStr));
				try {
					db.saveOrUpdate(userInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			
			if(moreThanMinute()){
				goGestureVerifyActivty(context);
			}
		}
	}
	
	/**
	 * Compares now with the exit time kept in the "openad" preferences: an exit 90 s ago gives
	 * 90000 ms, which is above the 60000 ms limit, so the result is true; exactly 60000 ms gives
	 * false.
	 */
	private boolean moreThanMinute() {
		SharePreferenceUtil spuAd = new SharePreferenceUtil(context,"openad");
		long differtime = new Date().getTime() - spuAd.getExitSystemDate();
		return differtime > 60*1000;
	}
	
	private static void goGestureVerifyActivty(Context ac){
		Intent intent = new Intent();
		intent.setClass(ac,GestureVerifyActivity.class);
		ac.startActivity(intent);
		((Activity)ac).finish();
	}
}
