/*
 * Apache HttpClient response interceptor that spots an expired single-sign-on ticket. It only
 * checks responses whose target host matches a fixed base URL. For those, it reads the
 * bulter_error_code header. If the header equals the invalid-ticket code, it starts an automatic
 * re-login and rewrites the response status to 403. The inner callback shows a toast with the
 * outcome; on success it also posts a home-refresh event.
 */
package com.solnodor.sellersbussiness.butler.common.interceptor;

import android.content.Context;
import android.util.Log;

import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

/**
 * Session失效拦截器
 */
public class InvalidSSOTicketResponseInterceptor implements HttpResponseInterceptor {
	/**
	 * Captured once, when the interceptor is built, so MyApplication must already be initialised
	 * by then.
	 */
	private Context ctx = MyApplication.getInstance().getBaseContext();
	private ReLoginCallBack reLoginCallBack = new ReLoginCallBack();
	private static final String TAG = InvalidSSOTicketResponseInterceptor.class.getSimpleName();

	@Override
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		if (matachLocation(context)) {
			try {
				Header header = response.getFirstHeader("bulter_error_code");  //判读账户情况
				// A non-numeric header makes Integer.valueOf throw. The catch below logs it and
				// leaves the response unchanged.
				if ((header != null) && (BulterResponseCode.INVALID_SSO_TICKET.code() == Integer.valueOf(header.getValue()))) {
					LoginManager.getInstance(ctx).autoLogin(reLoginCallBack);
					// The status is forced to 403 right after re-login starts, so the current
					// request reads as failed whatever the re-login outcome.
					response.setStatusCode(HttpStatus.SC_FORBIDDEN);

				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	private boolean matachLocation(HttpContext context) {
		return "http://seller.example/app".startsWith(((HttpHost) context.getAttribute("http.target_host")).toString());
	}

	class ReLoginCallBack implements LoginManager.AutoLoginCallBack {  //重新登录回调类

		@Override
		public void success() {
			ToastUtils.showShortToast(ctx, "尝试重新登录成功！");
			// Subscribers to RefreshHomeEvent reload the home screen now that the session is valid
			// again.
			EventBus.getDefault().post(new MainActivity.RefreshHomeEvent());
		}

		@Override
		public void fail() {
			ToastUtils.showShortToast(ctx, "认证失败，请重新打开应用！");
		}
	}
}
