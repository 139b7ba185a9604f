/*
 * Asks the server whether a given end user may use the home menu and records the answer as the
 * menu permission flag in shared preferences. getInstance holds one shared object that takes its
 * preferences from MyApplication on first use. permissionValidate sends the request asynchronously
 * and reports back through the caller's CheckPermission callback.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PermissionValidateUtil{
	private static PermissionValidateUtil permissionValidateUtil = null;

	private static SharePreferenceUtil spu;
	
	private PermissionValidateUtil(){}
	
	public static PermissionValidateUtil getInstance(Context context){
		if(permissionValidateUtil == null){
			permissionValidateUtil = new PermissionValidateUtil();
			spu = MyApplication.getInstance().getSpu();
		}
		return permissionValidateUtil;
	}
	
	//验证用户权限
	public void permissionValidate(final Activity activity,String endUserId,final MainActivity.CheckPermission check) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("endUserId",endUserId);
		
		BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "http://seller.example/app/home/validateMenuByUserId", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if(!StringUtils.isEmpty(responseInfo.result)){
								JSONTokener jsonParser = new JSONTokener(responseInfo.result);
								int code = ((JSONObject) jsonParser.nextValue()).getInt("code");
								if(code ==  BulterResponseCode.EXCEPTION.code()){
									CommonUtils.handleAccessCheckFaild(activity);
								}else{
									// Any code other than SUCCESS clears the permission, not only
									// an explicit denial.
									if(code == BulterResponseCode.SUCCESS.code()){
										spu.setMenuPermission(true);
									}else{
										spu.setMenuPermission(false);
									}
									check.checkPermission();
								}
							}
						}catch(Exception e){
							LogUtils.e(e.getMessage(),e);
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}
	
}
