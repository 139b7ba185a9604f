/*
 * Decides, from a stored APN name, whether HTTP requests go through the system default proxy, and
 * runs requests in a short retry loop. setApn maps the name to one of the wap codes held in static
 * state. setHttpProxy reads that state before every attempt, and either sets or removes the
 * request's DEFAULT_PROXY route parameter. loopExecuteHttpRequest repeats an attempt only when the
 * request carries HAS_RETRY and retryRequest agrees, which allows at most two attempts.
 * judgeNetworkIsConnected separately records whether the active network is connected, and
 * isConnected reports that value.
 */
package com.solnodor.sellersbussiness.platform.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.solnodor.sellersbussiness.platform.util.commons.CommException;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * 代理处理类
 */
public class NetworkProxy {
	private static final String TAG = "NetworkProxy";
	/**
	 * 是否允许重试的请求参数名
	 */
	public static final String HAS_RETRY = "com.wuba.has-retry";

	/**
	 * 网络类型
	 */
	public static final int APN_NOTSET = 0;

	/**
	 * Codes 1 to 7 name APN types; setApn yields only the four wap codes or 0, and setHttpProxy
	 * sends every non-wap code direct.
	 */
	public static final int APN_CMWAP = 1;

	public static final int APN_CMNET = 2;

	public static final int APN_UNIWAP = 3;

	public static final int APN_UNINET = 4;

	public static final int APN_CTWAP = 5;

	public static final int APN_CTNET = 6;

	public static final int APN_3GWAP = 7;

	/**
	 * APN code last set by setApn, 0 until then, and shared by all requests in the process.
	 */
	private static int mApn;

	/**
	 * Name kept as passed, before lower-casing, so getApnName returns its original case.
	 */
	private static String mApnName;

	private static boolean mIsConnected = false;

	public static void setApn(String apnName) {
		mApnName = apnName;
		int tempApn = 0;
		// Null, empty and unknown names all leave the code at 0; matching ignores case, so "CMWAP"
		// gives APN_CMWAP.
		if (apnName != null && apnName.length() != 0) {
			apnName = apnName.toLowerCase();
			if ("cmwap".equals(apnName)) {
				tempApn = APN_CMWAP;
			} else if ("uniwap".equals(apnName)) {
				tempApn = APN_UNIWAP;
			} else if ("ctwap".equals(apnName)) {
				tempApn = APN_CTWAP;
			} else if ("3gwap".equals(apnName)) {
				tempApn = APN_3GWAP;
			}
		} else {
			tempApn = 0;
		}
		if (mApn != tempApn) {
			mApn = tempApn;
		}
	}

	/**
	 * 设置httpget或者post请求配置
	 * 
	 * @param httpRequest
	 */
	public static void setHttpProxy(HttpRequestBase httpRequest) {
		// Wap codes route through the system proxy; any other value strips a proxy that an earlier
		// attempt may have left on the same request.
		switch (mApn) {
		case APN_CMWAP:
		case APN_UNIWAP:
		case APN_CTWAP:
		case APN_3GWAP:
			LOGGER.d(TAG, "apn------------" + mApn);
			setupNetwork(httpRequest);
			break;
		default:
			removeProxy(httpRequest);
			break;
		}
	}

	/**
	 * retryRequest allows a retry only while the attempt number is below this, so with 2 only the
	 * first attempt can be repeated.
	 */
	private static final int RETRY_COUNT = 2;

	/**
	 * 执行http
	 * 
	 * @param httpClient
	 * @param httpRequest
	 * @return
	 * @throws CommException
	 * @throws IOException
	 */
	public static Object[] loopExecuteHttpRequest(HttpClient httpClient,
			HttpRequestBase httpRequest) throws CommException, IOException {
		return loopExecuteHttpRequest(httpClient, httpRequest, false);
	}

	/**
	 * 执行http请求
	 * 
	 * @param httpClient
	 * @param httpRequest
	 * @param isHtml
	 * @return
	 * @throws IOException
	 */
	public static Object[] loopExecuteHttpRequest(HttpClient httpClient,
			HttpRequestBase httpRequest, boolean isHtml) throws IOException {
		HttpResponse response = null;
		int _redoCount = 0; // 记录重试次数
		boolean isRetry = false;
		// Read once; without this parameter the loop exits after the first attempt, whatever
		// retryRequest returns.
		boolean has = httpRequest.getParams().getBooleanParameter(HAS_RETRY,
				false);
		Exception ex = null;
		while (true) {
			// Cleared each pass so a failure from the previous attempt does not drive the next
			// retry decision or the final rethrow.
			ex = null;
			try {
				setHttpProxy(httpRequest);
				response = executeHttpRequest(httpClient, httpRequest);
			} catch (Exception e) {
				ex = e;
			}
			// Preset so that a NullPointerException from retryRequest, such as one from a response
			// with no entity, still retries; the attempt counter limits this to one extra try.
			isRetry = true;
			try {
				isRetry = retryRequest(ex, ++_redoCount, response, isHtml);
			} catch (NullPointerException e) {
				ex = e;
			}

			LOGGER.d("58_" + TAG, "url=" + httpRequest.getURI() + ";count="
					+ _redoCount + "; exception=" + ex);
			if (has) {
				if (isRetry) {
					// Consuming the body releases the connection to the client's manager before
					// the next attempt.
					if (response != null && response.getEntity() != null) {
						try {
							response.getEntity().consumeContent();
						} catch (Exception e) {
						}
					}
					// 等待200ms后重试
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
		// Only I/O failures propagate, after abort frees the connection; other exceptions are
		// dropped, and the caller gets whatever response the last attempt left, possibly null.
		if (ex instanceof IOException) {
			httpRequest.abort();
			throw (IOException) ex;
		}
		// The second slot is always null.
		return new Object[] { response, null };
	}

	/**
	 * 是否重试
	 * 
	 * @param ex
	 * @param currentRetryTime
	 * @param response
	 * @param is58
	 * @return
	 */
	private static boolean retryRequest(Exception ex, int currentRetryTime,
			HttpResponse response, boolean is58) {
		boolean isRetry = false;
		// Attempt 1 can qualify; attempt 2 returns false at once, so its outcome is final.
		if (currentRetryTime < RETRY_COUNT) {
			if (ex instanceof NullPointerException) {
				isRetry = true;
			} else if (ex instanceof NoHttpResponseException) {
				isRetry = true;
			} else if (ex instanceof ConnectTimeoutException) {
				isRetry = true;
			} else if (ex instanceof SocketException) {
				isRetry = true;
			} else if (ex == null) {
				// Reached when the attempt returned a response; an entity is needed here.
				Header contenttypeHeader = response.getEntity()
						.getContentType();
				if (contenttypeHeader != null) {
					String contentType = contenttypeHeader.getValue();
					if (contentType != null) {
						// indexOf must be above 0, so a type such as "text/vnd.wap.wml" (index 5)
						// retries at once, before the status code is checked.
						if (contentType.indexOf("vnd.wap.wml") > 0) {
							return true;
						}
					}
				}
				int statuesCode = response.getStatusLine().getStatusCode();
				// Only 307 and 502 retry; a 500 on attempt 1, for example, is returned as is.
				switch (statuesCode) {
				case 307:
					isRetry = true;
					break;
				case 502:
					isRetry = true;
					break;
				default:
					break;
				}
			}
		}
		return isRetry;
	}

	/**
	 * 执行http请求
	 * 
	 * @param httpClient
	 * @param httpRequest
	 * @return
	 * @throws IOException
	 */
	private static HttpResponse executeHttpRequest(HttpClient httpClient,
			HttpRequestBase httpRequest) throws IOException {
		// Drops pooled connections whose keep-alive time has passed, so the attempt does not start
		// on one of them.
		httpClient.getConnectionManager().closeExpiredConnections();
		return httpClient.execute(httpRequest);
	}

	/**
	 * 设置HTTPRequest请求配置
	 * 
	 * @param httpRequestOrigin
	 */
	private static void setupNetwork(HttpRequestBase httpRequestOrigin) {
		HttpHost proxy = null;
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		// The platform reports no host or port -1 when no proxy is configured; the request params
		// then stay as they were.
		if (!TextUtils.isEmpty(proxyHost) && proxyPort != -1) {
			proxy = new HttpHost(proxyHost, proxyPort);
		} else {
			return;
		}
		httpRequestOrigin.getParams().setParameter(
				ConnRoutePNames.DEFAULT_PROXY, proxy);
	}

	/**
	 * 取消wap代理
	 * 
	 * @param httpRequestOrigin
	 */
	private static void removeProxy(HttpRequestBase httpRequestOrigin) {
		httpRequestOrigin.getParams().removeParameter(
				ConnRoutePNames.DEFAULT_PROXY);
	}

	public static int getApn() {
		return mApn;
	}

	public static String getApnName() {
		return mApnName;
	}

	public static boolean isConnected() {
		return mIsConnected;
	}

	/**
	 * Refreshes the flag that isConnected returns, which stays false until this runs; no active
	 * network and an unconnected one both give false.
	 */
	public static boolean judgeNetworkIsConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			LOGGER.d("58_" + TAG, "Network Type  = "
					+ activeNetInfo.getTypeName());
			LOGGER.d("58_" + TAG, "Network State = "
					+ activeNetInfo.getState());
			if (activeNetInfo.isConnected()) {
				LOGGER.i("58_" + TAG, "Network connected");
				mIsConnected = true;
			} else {
				mIsConnected = false;
			}
		} else {
			LOGGER.e("58_" + TAG, "Network unavailable"); // 网络不可用
			mIsConnected = false;
		}
		return mIsConnected;
	}
}
