/*
 * Builds Apache HttpClient GET and POST requests from name/value pairs and executes them, turning
 * the HTTP status into either a parsed BaseType or a CommException. The do* methods create a
 * request and pass it to executeHttpRequest. That method runs the request through NetworkProxy,
 * copies a UID from the PPU cookie into shared preferences on success, follows up to three
 * redirects by recursion, and hands the body to JSONUtils.consume2 with the caller's parser. One
 * optional HttpRequestLinstener, shared by every request on the instance, sees each request before
 * it runs and can observe 200 bodies or supply the result for 304 responses. A static setProxy
 * helper rewrites a cloned request so it goes through a fixed proxy address.
 */
package com.solnodor.sellersbussiness.platform.http.json;

import android.content.Context;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.parsers.json.JSONUtils;
import com.solnodor.sellersbussiness.platform.parsers.json.Parser;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;
import com.solnodor.sellersbussiness.platform.util.commons.CommException;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.SharePersistentUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.network.EntityUtils;
import com.solnodor.sellersbussiness.platform.util.network.NetworkProxy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Subclasses supply doHttpRequest from HttpApi; this class supplies request construction,
 * execution and status handling.
 */
public abstract class AbstractHttpApi implements HttpApi {

	private static final String TAG = LogUtils.makeLogTag(AbstractHttpApi.class);

	/**
	 * Shared by every request from this instance, so its cookie store keeps cookies across calls
	 * and is read after each successful response.
	 */
	protected DefaultHttpClient mHttpClient;
	/**
	 * Used only as the key store context when saving the USERID preference.
	 */
	private Context mContext;

	/**
	 * clientVersion is accepted but not stored by this constructor.
	 */
	public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion, Context mContext) {
		mHttpClient = httpClient;
		this.mContext = mContext;
	}

	/**
	 * Parameters travel in the query string; nulls are dropped by stripNulls before encoding.
	 */
	public BaseType doHttpGetRequest(String url, Parser<? extends BaseType> parser, NameValuePair... nameValuePairs)
			throws IOException, CommException {
		HttpGet httpRequest = createHttpGet(url, nameValuePairs);
		return executeHttpRequest(httpRequest, parser);
	}

	/**
	 * Parameters travel as a UTF-8 form-encoded body instead of the URL.
	 */
	public BaseType doHttpPostRequest(String url, Parser<? extends BaseType> parser, NameValuePair... nameValuePairs)
			throws IOException, CommException {
		HttpPost httpRequest = createHttpPost(url, nameValuePairs);
		return executeHttpRequest(httpRequest, parser);
	}

	/**
	 * Appends the encoded pairs to url as written, so url must not already carry a query string or
	 * the result holds two question marks.
	 */
	@Override
	public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
		LOGGER.d(TAG, "creating HttpGet for: " + url);

		// add (key, value) pairs to url
		String query = URLEncodedUtils.format(stripNulls(nameValuePairs), "UTF-8");
		// With no surviving pairs the query is empty and the URL stays unchanged; for example
		// pairs (a,1) and (b,null) give "?a=1".
		if (query != null && query.length() != 0) {
			query = '?' + query;
		}

		HttpGet httpGet = new HttpGet(url + query);
		// Asks the server to close the connection after this exchange rather than keep it alive in
		// the shared client.
		httpGet.setHeader("Connection", "close");
		LOGGER.d(TAG, "Created: " + httpGet.getURI());
		return httpGet;
	}

	@Override
	public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
		LOGGER.d(TAG, "creating HttpPost for: " + url);
		// The UrlEncodedFormEntity call declares UnsupportedEncodingException; it is rethrown as
		// an unchecked IllegalArgumentException so callers need not handle it.
		HttpPost httpPost = new HttpPost(url);
		try {
			// add parameters to post body
			httpPost.setEntity(new UrlEncodedFormEntity(stripNulls(nameValuePairs), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
		LOGGER.d(TAG, "Created: " + httpPost);

		return httpPost;
	}

	/**
	 *
	 * @param httpRequest
	 * @param parser
	 * @param forwardTime
	 *            最大允许的跳转次数
	 * @return
	 * @throws IOException
	 * @throws CommException
	 */
	private BaseType executeHttpRequest(HttpRequestBase httpRequest, Parser<? extends BaseType> parser, int forwardTime)
			throws IOException, CommException {

		// The listener's returned tag is kept and handed back to the 200 and 304 callbacks so they
		// can match responses to this request.
		String requestUrl = null;
		if (mHttpRequestLinstener != null) {
			requestUrl = mHttpRequestLinstener.beforeRequest(httpRequest);
		}

		// NetworkProxy returns a two-slot array of response and, possibly already read, body text;
		// a null body is read from the entity later.
		Object[] objs = NetworkProxy.loopExecuteHttpRequest(mHttpClient, httpRequest);
		HttpResponse response = (HttpResponse) objs[0];
		String content = (String) objs[1];

		// A null response means no usable reply came back at all, and it is reported before any
		// status inspection.
		if (response == null) {
			throw new CommException("\u4e0d\u80fd\u8fde\u63a5\u670d\u52a1\u5668, \u91cd\u8bd5...");
		}

		CommParseException pe = null;
		int statusCode = response.getStatusLine().getStatusCode();
		LOGGER.d(TAG, "statusCode " + statusCode);
		// Success returns from inside the case and every error case throws; only a parse failure
		// breaks out of the switch, to the code after it.
		switch (statusCode) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
			BaseType ret = null;
			try {
				// The body is read at most once: reuse what NetworkProxy already read, otherwise
				// consume the entity now.
				if (content == null) {
					content = EntityUtils.toString(response.getEntity());
				}

				// Cookie
				List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();
				// Looks for a cookie named PPU whose value is '&'-separated key=value pairs; for
				// example "UID=42&x=y" yields 42.
				if (cookies.isEmpty()) {
					LOGGER.d(TAG, "Cookie: Null");
				} else {
					for (int i = 0; i < cookies.size(); i++) {
						Cookie cookie = cookies.get(i);
						if ("PPU".equals(cookie.getName())) {
							LOGGER.d(TAG, "Cookie : " + cookie.getName());
							String[] ppus = cookie.getValue().split("\\&");
							for (int j = 0; j < ppus.length; j++) {

								LOGGER.d(TAG, "Cookie PPU : " + ppus[j]);

								String[] ppusChild = ppus[j].split("\\=");
								if ("UID".equals(ppusChild[0])) {
									LOGGER.d(TAG, "Cookie PPU UID : " + ppus[j]);
									String userid = SharePersistentUtils.getString(mContext, "USERID");
									// The first UID seen is saved and never overwritten by later
									// responses while USERID is non-empty.
									if (StringUtils.isEmpty(userid)) {
										SharePersistentUtils.saveString(mContext, "USERID", ppusChild[1]);
										LOGGER.d(TAG, "Cookie save UID : " + ppusChild[1]);
									}
								}
							}
						}
					}
				}

				try {
					// The body is already held as a string, so the connection is released before
					// parsing; a failure while aborting is ignored.
					httpRequest.abort();
				} catch (Exception e) {
				}

				LOGGER.d(TAG, "return str : " + content);
				// The listener sees the raw body before parsing, so it runs even when parsing
				// later fails.
				if (mHttpRequestLinstener != null) {
					mHttpRequestLinstener.onHttpResponse200(httpRequest, response, content, requestUrl);
				}
				ret = JSONUtils.consume2(parser, content);
			} catch (CommParseException e) {
				// Remembers the parse error and leaves the switch so the trailing code can abort
				// the request and rethrow it.
				pe = e;
				break;
			}
			return ret;
		case HttpStatus.SC_NOT_MODIFIED:
			// When a listener is set, its result is returned as is, possibly null; without one, a
			// 304 is handled by the redirect case below.
			if (mHttpRequestLinstener != null) {
				return mHttpRequestLinstener.onHttpResponse304(httpRequest, response, parser, requestUrl);
			}
		case HttpStatus.SC_MOVED_PERMANENTLY:
		case HttpStatus.SC_MOVED_TEMPORARILY:
		case HttpStatus.SC_TEMPORARY_REDIRECT:
			String fowardUrl = null;
			// fowardUrl stays null when there is no location header, which makes the URI
			// construction below fail and be reported as a CommException.
			if (response.containsHeader("location")) {
				Header redirectHeader = response.getFirstHeader("location");
				fowardUrl = redirectHeader.getValue();
			}
			// The public entry starts at 3 and each hop subtracts one, so 3, 2 and 1 follow
			// redirects and a fourth redirect arriving with 0 throws here with the body and all
			// headers logged.
			if (forwardTime <= 0) {
				String err = EntityUtils.toString(response.getEntity());
				StringBuilder strBuff = new StringBuilder();
				Header[] allHeader = response.getAllHeaders();
				if (allHeader != null && allHeader.length > 0) {
					for (int i = 0; i < allHeader.length; i++) {
						Header header = allHeader[i];
						strBuff.append("Header " + i + "=>" + header.getName() + "=" + header.getValue() + "\n");
					}
				}

				httpRequest.abort();
				throw new CommException(response.getStatusLine().toString(), err).sendLogToService(httpRequest
						.getURI().toString(),
						response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
								+ NetworkProxy.getApnName() + "; redirect url: " + fowardUrl + ";\n message: " + err
								+ ";\n " + strBuff.toString());
			}

			try {
				// The same request object is reused with its new target, keeping its method,
				// headers and entity for the next hop.
				httpRequest.setURI(new URI(fowardUrl));
				return executeHttpRequest(httpRequest, parser, forwardTime - 1);
			} catch (Exception e) {
				httpRequest.abort();
				throw new CommException(response.getStatusLine().toString())
						.sendLogToService(
								httpRequest.getURI().toString(),
								response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
										+ NetworkProxy.getApnName() + "; redirect url: " + fowardUrl + "; \n"
										+ e.toString());
			}
		// Each error case aborts the request before throwing so the shared client's connection is
		// not left holding an unread response.
		case HttpStatus.SC_BAD_REQUEST:
			String badRequestBody = EntityUtils.toString(response.getEntity());
			httpRequest.abort();
			throw new CommException(response.getStatusLine().toString(), badRequestBody)
					.sendLogToService(httpRequest.getURI().toString(),
							response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
									+ NetworkProxy.getApnName());
		case HttpStatus.SC_UNAUTHORIZED:
			String unauthorizedBody = EntityUtils.toString(response.getEntity());
			httpRequest.abort();
			throw new CommException(response.getStatusLine().toString(), unauthorizedBody)
					.sendLogToService(httpRequest.getURI().toString(),
							response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
									+ NetworkProxy.getApnName());
		// Bodies of these statuses are discarded rather than attached to the exception, unlike 400
		// and 401.
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			httpRequest.abort();
			throw new CommException(response.getStatusLine().toString()).sendLogToService(httpRequest.getURI()
					.toString(), response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
					+ NetworkProxy.getApnName());
		case HttpStatus.SC_REQUEST_TIMEOUT:
			response.getEntity().consumeContent();
			httpRequest.abort();
			throw new CommException("\u8bf7\u6c42\u8d85\u65f6:" + statusCode).sendLogToService(httpRequest.getURI().toString(),
					response.getStatusLine().toString() + "#" + NetworkProxy.getApn());
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			response.getEntity().consumeContent();
			httpRequest.abort();
			throw new CommException("\u670d\u52a1\u5668\u6b63\u5728\u7ef4\u62a4\uff1a" + statusCode + ", \u91cd\u8bd5...").sendLogToService(httpRequest.getURI()
					.toString(), response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
					+ NetworkProxy.getApnName());
		case HttpStatus.SC_GATEWAY_TIMEOUT:
			response.getEntity().consumeContent();
			httpRequest.abort();
			throw new CommException("\u7f51\u5173\u8bf7\u6c42\u8d85\u65f6\uff1a" + statusCode).sendLogToService(httpRequest.getURI().toString(),
					response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
							+ NetworkProxy.getApnName());
		// The content type is fetched only to enrich the logged message; a missing entity or
		// header is logged and leaves it null.
		default:
			String contentType = null;
			try {
				Header header = response.getEntity().getContentType();
				contentType = header.getValue();
			} catch (Exception ex) {
				LOGGER.e("AbstractHttpApi", "HTTP Code: " + statusCode, ex);
			}
			String errorBody = EntityUtils.toString(response.getEntity());
			httpRequest.abort();
			throw new CommException("\u4e0d\u80fd\u8fde\u63a5\u670d\u52a1\u5668: " + statusCode + ", \u91cd\u8bd5...", errorBody)
					.sendLogToService(httpRequest.getURI().toString(),
							response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + ","
									+ NetworkProxy.getApnName() + "; contentType = " + contentType);
		}

		// Reached only after a JSON parse failure on a 200 or 201 response; contentType is
		// computed but not used before the parse error is rethrown.
		String contentType = null;
		try {
			Header header = response.getEntity().getContentType();
			contentType = header.getValue();
		} catch (Exception ex) {
			LOGGER.e("AbstractHttpApi", "HTTP Code: " + statusCode, pe);
		}
		httpRequest.abort();
		throw pe;
	}

	protected BaseType executeHttpRequest(HttpRequestBase httpRequest, Parser<? extends BaseType> parser)
			throws IOException, CommException {
		// Fixes the redirect budget at three hops for all subclass and do* calls.
		return executeHttpRequest(httpRequest, parser, 3);
	}

	/**
	 * Unlike the parsing path, this one does not call the listener, follow redirects, or harvest
	 * cookies; a 3xx lands in the default case and throws.
	 */
	protected String executeHttpRequestWithoutParse(HttpRequestBase httpRequest) throws IOException, CommException {
		HttpResponse response = executeHttpRequest(httpRequest);
		int statusCode = response.getStatusLine().getStatusCode();

		String content = null;
		switch (statusCode) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
			// For 200 and 201 the raw body text is returned without any JSON parsing.
			content = EntityUtils.toString(response.getEntity());
			return content;

		case HttpStatus.SC_BAD_REQUEST:
			LOGGER.d(TAG, "HTTP Code: " + HttpStatus.SC_BAD_REQUEST);
			throw new CommException(response.getStatusLine().toString(), EntityUtils.toString(response.getEntity()));

		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			LOGGER.d(TAG, "HTTP Code: " + HttpStatus.SC_UNAUTHORIZED);
			throw new CommException(response.getStatusLine().toString());

		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			LOGGER.d(TAG, "HTTP Code: " + HttpStatus.SC_NOT_FOUND);
			throw new CommException(response.getStatusLine().toString());

		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			response.getEntity().consumeContent();
			LOGGER.e("AbstractHttpApi", "HTTP Code: " + HttpStatus.SC_INTERNAL_SERVER_ERROR);
			throw new CommException("server is down, try again later.");

		default:
			LOGGER.d(TAG, "Default case for status code reached: " + response.getStatusLine().toString());
			response.getEntity().consumeContent();
			throw new CommException("can't connect to server: " + statusCode + ", try again later..");
		}
	}

	/**
	 * bogon地址：0.x.y.z, 10.x.y.z, 127.x.y.z以及其他一些保留地址。
	 */
	private static final String CMWAP_BOGON_IP = "10.0.0.172";

	private static final int CMWAP_TCP_PORT = 80;

	/**
	 * setProxy 方法只能在 cmwap 接入方式下使用
	 *
	 * @param httpRequestOrigin
	 * @param useDefault
	 *            是否使用系统默认代理
	 */
	public static final HttpRequestBase setProxy(HttpRequestBase httpRequestOrigin, boolean useDefault) {
		HttpRequestBase httpRequest = null;
		// Works on a copy so the caller's request keeps its original URI and parameters.
		try {
			httpRequest = (HttpRequestBase) httpRequestOrigin.clone();
		} catch (Exception e) {
		}
		// The system proxy is used only when both host and port are set; otherwise it falls
		// through to the fixed address rewrite below.
		if (useDefault) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();
			LOGGER.d(TAG, "proxy: " + proxyHost + ":" + proxyPort);
			if (proxyHost != null && proxyPort != -1) {
				HttpHost httpHost = new HttpHost(proxyHost, proxyPort);
				HttpParams params = httpRequest.getParams();
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
				httpRequest.setParams(params);
				return httpRequest;
			}
		}

		// Extract the host name from url.
		String href = httpRequest.getURI().toString();
		if (href.startsWith("http://")) {
			href = href.substring(7);
		}
		// The first slash splits host from path; for example "example.com/a/b?q=1" gives host
		// "example.com" and path "/a/b?q=1", and a bare host gives an empty path.
		int index = href.indexOf('/');
		String host;
		String hrefNoHost;
		if (index != -1) {
			host = href.substring(0, index);
			hrefNoHost = href.substring(index);
		} else {
			host = href;
			hrefNoHost = "";
		}
		// The path is re-rooted at CMWAP_BOGON_IP on port 80 and the real host moves to
		// X-Online-Host; failures are ignored and leave the copy partly changed.
		try {
			// Create the bogon URL.
			httpRequest.setURI(new URI("http://" + CMWAP_BOGON_IP + ":" + CMWAP_TCP_PORT + hrefNoHost));
			// Set the Host header with the host name.
			httpRequest.setHeader("X-Online-Host", host);
		} catch (Exception e) {
		}
		return httpRequest;

	}

	HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException, CommException {
		try {
			// Drops pooled connections whose keep-alive has lapsed before reusing the shared
			// client.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			return mHttpClient.execute(httpRequest);
		} catch (UnknownHostException e) {
			// A host that cannot be resolved becomes a CommException so callers see it like other
			// server errors.
			throw new CommException("\u65e0\u6cd5\u8fde\u63a5\u81f3\u670d\u52a1\u5668");
		} catch (IOException e) {

			// Other I/O failures release the request's connection and are rethrown unchanged.
			httpRequest.abort();
			throw e;
		}
	}

	/**
	 * Remove all null pairs and pairs with a null value and return a list of
	 * the remaining NameValuePairs.
	 *
	 * @param nameValuePairs
	 *            to strip nulls from
	 * @return a list of non-null NameValuePairs
	 */
	protected List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
		// Returns a new list so the caller's array is left alone; pairs with an empty-string value
		// are kept, only null ones are removed.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i++) {
			NameValuePair param = nameValuePairs[i];
			if (param != null && param.getValue() != null) {
				LOGGER.d(TAG, "Param: " + param);
				params.add(param);
			}
		}
		return params;
	}

	/**
	 * One listener for the whole instance; setting a new one replaces it for every later request.
	 */
	private HttpRequestLinstener mHttpRequestLinstener;

	public HttpRequestLinstener getHttpRequestLinstener() {
		return mHttpRequestLinstener;
	}

	public void setHttpRequestLinstener(HttpRequestLinstener httpRequestLinstener) {
		mHttpRequestLinstener = httpRequestLinstener;
	}

	/**
	 * Every callback has a default that does nothing or returns null, so subclasses override only
	 * the hooks they need.
	 */
	public static abstract class HttpRequestLinstener {
		/**
		 * This method is invoked by HttpApi before the request is executed.
		 *
		 * @param httpRequest
		 * @return a String like a tag for the request
		 */
		public String beforeRequest(HttpRequestBase httpRequest) {
			return null;
		}

		public void onHttpResponse200(HttpRequestBase httpRequest, HttpResponse response, String content,
				String requestUrl) {
			// nothing to do here , maybe we can override this method to analyze
			// http body
		}

		public BaseType onHttpResponse304(HttpRequestBase httpRequest, HttpResponse response,
				Parser<? extends BaseType> parser, String requestUrl) {
			// nothing to do here , maybe we can override this method to analyze
			// http body
			return null;
		}
	}

}
