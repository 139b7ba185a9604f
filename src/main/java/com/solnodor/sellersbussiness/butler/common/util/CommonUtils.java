/*
 * Static helpers whose only shared state is the time of the last accepted tap. They sign request
 * parameters with MD5, guard against repeated taps, and renew keys or the login ticket, falling
 * back to an exit dialog or to auto login when that fails. The rest clean response text and swap
 * fragments in the fl_content container.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ThreadHandlerLoadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class CommonUtils {
	private static long lastClickTime;
	/**
	 * Returns true for a tap within 800 ms of the last accepted one, and records the time only
	 * when it returns false. With taps at 1000, 1500 and 1900 ms, the second is rejected and the
	 * third accepted, both measured from 1000. A zero or negative gap counts as accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	
	/**
	 * 转换参数并加密
	 *
	 * @param pairs
	 * @param salt
	 * @return
	 */
	public static String encryptURL(BasicNameValuePair[] pairs, String salt) {
		Map<String, String> valueByKey = new ArrayMap<String, String>();
		List<String> paramKeys = new ArrayList<String>();
		// Null or empty input yields null rather than a signature.
		if (pairs == null || pairs.length == 0) {
			return null;
		}
		for (BasicNameValuePair pair : pairs) {
			if (pair == null) {
				continue;
			}
			String paramKey = pair.getName();
			// Names are padded with backticks to five characters, so "id" is sorted as "id```";
			// all backticks are stripped again before output.
			while (paramKey.length() < 5) {
				paramKey += "`";
			}
			// A repeated name keeps its last value in the map but stays twice in the key list, so
			// it is written twice.
			valueByKey.put(paramKey, pair.getValue());
			paramKeys.add(paramKey);
		}
		// Keys are ordered by the MD5 string of each padded name, not alphabetically.
		Collections.sort(paramKeys, new Comparator<String>() {
			@Override
			public int compare(String b1, String b2) {
				return Encode.MD5(b1).compareTo(Encode.MD5(b2));
			}
		});
		StringBuffer result = new StringBuffer();
		for (String s : paramKeys) {
			String value = valueByKey.get(s);
			s =s.replaceAll("`","");
			if (result.toString().equals("")) {
				result.append(s).append("=").append(value);
			} else {
				result.append("&").append(s).append("=").append(value);
			}
		}

		// The salt is appended with no separator, so a=1&b=2 with salt s hashes "a=1&b=2s"; a null
		// value is written as the text null.
		result.append(salt);
		return Encode.MD5(result.toString());
	}

	public static void handleAccessCheckFaild( final Activity ac) {
		ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Boolean");
		threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
			@Override
			public Object handle() {
				Boolean isSuccess = true;
				// Keys are reloaded only when the salt, uc key or visitor salt is empty; otherwise
				// success is passed on without calling KeyUtils.loadKey.
				if(StringUtils.isEmpty( MyApplication.getInstance().getSalt()) ||
						StringUtils.isEmpty( MyApplication.getInstance().getUcKey()) ||
						StringUtils.isEmpty( MyApplication.getInstance().getVisitorServiceSalt()))
				{
				isSuccess = KeyUtils.loadKey();
				}
				return isSuccess;
			}
		}, new ThreadHandlerLoadUtils.OutputCallback() {
			@Override
			public void handle(Object obj) {
				try {
					Boolean isSuccess = (Boolean) obj;
					if (!isSuccess) {
						// Confirming closes this activity and broadcasts the exit action.
						DialogUtils.getCallbackConfirmDialog(ac, "获取信息失败，请稍后重试！", new DialogUtils.YesCallback() {
							@Override
							public void callback() {
								ac.finish();
								ac.sendBroadcast(new Intent("com.solnodor.sellersbussiness.exit"));
							}
						});
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			}
		});
	}
	/**
	 * 去除list集合中的重复元素
	 *
	 * @param list
	 *            集合
	 * @return 返回处理后的集合
	 */
	@SuppressWarnings("unchecked")
	public static List removeListDuplicate(List list) {
		// Keeps the first occurrence of each element by equals and hashCode, in order, so [a, b,
		// a, c] gives [a, b, c]; the input list is not changed.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))// set中没有 则可以执行
			{
				newList.add(element);
			}
		}
		return newList;
	}

	public static void activate(final Context context) {
		BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://seller.shop.example/app/common/validateTicket", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				// An empty body or "false" triggers auto login, as does a failed request; "true"
				// only logs, and any other text does nothing.
				if(StringUtils.isEmpty(resp.result))
				{
					LoginManager.getInstance(context).autoLogin(null);
				}
				if ("true".equals(resp.result)) {
					LogUtils.e("ticket续命成功");
				}
				if("false".equals(resp.result))
				{
					LoginManager.getInstance(context).autoLogin(null);
				}

			}

			@Override
			public void onFailure(HttpException exception, String message) {
				LoginManager.getInstance(context).autoLogin(null);
			}
		});
	}

	/**
	 * 格式化响应返回文本
	 * @param text
	 * @return
	 */
	public static String formatRespText(String text) {
		String result = text;
		if(!TextUtils.isEmpty(result)) {
			// Unwraps objects sent as quoted strings: {"data":"{\"a\":1}"} loses the quotes around
			// the braces and then every backslash, giving {"data":{"a":1}}. Backslashes in other
			// values are removed too.
			result = result.replaceAll("\"\\s*\\{", "{");
			result = result.replaceAll("\\}\\s*\"", "}");
			result = result.replaceAll("\\\\", "");
		}
		return result;
	}

	/**
	 * Fragment切换
	 * @param f
	 * @param fm
	 */
	public static void changeFragment(Fragment f, FragmentManager fm){
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fl_content, f);//将当前内容区域替换为指定Fragment
		// A swap made while the back stack is empty is not added to it, so back cannot undo that
		// swap.
		if(fm.getBackStackEntryCount()>0){
			transaction.addToBackStack(null);
		}
		// Allows the commit after the activity has saved its state, at the cost that the change
		// may be lost when state is restored.
		transaction.commitAllowingStateLoss();//提交Fragment替换事务
	}

	/**
	 * Fragment切换
	 * @param f
	 * @param args
	 * @param fm
     */
	public static void changeFragment(Fragment f, Bundle args, FragmentManager fm){
		// A null bundle leaves any arguments the fragment already has.
		if(args!=null) f.setArguments(args);
		changeFragment(f, fm);
	}
}
