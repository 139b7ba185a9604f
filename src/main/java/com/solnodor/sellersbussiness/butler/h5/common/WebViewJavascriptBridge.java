package com.solnodor.sellersbussiness.butler.h5.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge between the JavaScript of an H5 page and native handlers. Each page loaded in the
 * WebView from the scheme, host and port of the bridge's url gets the object
 * window.WebViewJavascriptBridge (and the event "WebViewJavascriptBridgeReady" on document);
 * messages sent while another page is shown are ignored:
 * <pre>
 * WebViewJavascriptBridge.callHandler("getUserName", data, function(response) { ... });
 * WebViewJavascriptBridge.send(data, function(response) { ... }); // to the default handler
 * </pre>
 * data that is not a string is sent as its JSON text. The handler registered under that name
 * runs on the UI thread with the data; what it passes to its WVJBResponseCallback comes back to
 * the page's function.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebViewJavascriptBridge {

	private static final String INTERFACE_NAME = "_WebViewJavascriptBridge";

	// This script is injected after every finished allowed page and can run more than once on the
	// same document. The guard keeps the callbacks already waiting and stops a second ready event.
	private static final String BRIDGE_JS = "(function() {"
			+ "if (window.WebViewJavascriptBridge) { return; }"
			+ "var callbacks = {}, uniqueId = 1;"
			+ "function doSend(handlerName, data, responseCallback) {"
			+ "  var message = { handlerName: handlerName,"
			+ "    data: (data == null || typeof data == 'string') ? data : JSON.stringify(data) };"
			+ "  if (responseCallback) {"
			+ "    var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();"
			+ "    callbacks[callbackId] = responseCallback; message.callbackId = callbackId; }"
			+ "  " + INTERFACE_NAME + ".send(JSON.stringify(message)); }"
			+ "window.WebViewJavascriptBridge = {"
			+ "  send: function(data, responseCallback) { doSend(null, data, responseCallback); },"
			+ "  callHandler: function(handlerName, data, responseCallback) { doSend(handlerName, data, responseCallback); },"
			+ "  _handleResponse: function(callbackId, responseData) {"
			+ "    var callback = callbacks[callbackId]; delete callbacks[callbackId];"
			+ "    if (callback) { callback(responseData); } } };"
			+ "var readyEvent = document.createEvent('Events');"
			+ "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
			+ "readyEvent.bridge = window.WebViewJavascriptBridge;"
			+ "document.dispatchEvent(readyEvent);"
			+ "})();";

	private Activity activity;
	private WebView webView;
	private String url;
	private WVJBHandler defaultHandler;
	private Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();

	/**
	 * A native handler JavaScript can call.
	 */
	public interface WVJBHandler {
		void handle(String data, WVJBResponseCallback jsCallback);
	}

	/**
	 * Sends a handler's answer back to the page.
	 */
	public interface WVJBResponseCallback {
		/** answers with a string */
		void callback(String data);

		/** answers with an object (as JSON), e.g. ACTION_RETURN_CODE and ACTION_INFO */
		void callbackhaserrorcode(Map<String, Object> data);
	}

	/**
	 * @param url the page the bridge is made for (loaded by the caller)
	 * @param handler gets what the page sends without a handler name
	 */
	public WebViewJavascriptBridge(Activity activity, WebView webView, String url, WVJBHandler handler) {
		this.activity = activity;
		this.webView = webView;
		this.url = url;
		this.defaultHandler = handler;
		webView.getSettings().setJavaScriptEnabled(true);
		// The page calls this object under INTERFACE_NAME; BRIDGE_JS refers to it by that same
		// name.
		webView.addJavascriptInterface(this, INTERFACE_NAME);
		// This replaces any WebViewClient set before, including ProgressWebView's own client, so
		// its link handling no longer applies.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isAllowedPage(url)) {
					view.evaluateJavascript(BRIDGE_JS, null);
				}
			}
		});
	}

	private boolean isAllowedPage(String pageUrl) {
		if (pageUrl == null || url == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri allowed = Uri.parse(url);
		String scheme = allowed.getScheme();
		return scheme != null && scheme.equalsIgnoreCase(page.getScheme())
				&& String.valueOf(allowed.getHost()).equalsIgnoreCase(String.valueOf(page.getHost()))
				&& allowed.getPort() == page.getPort();
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		// Registering a name again replaces its handler. The map is read on the UI thread in send.
		handlers.put(handlerName, handler);
	}

	/**
	 * Registers the handler of that type under its name.
	 */
	public void registerHandler(HandlerType handlerType) {
		registerHandler(handlerType.name(), handlerType.create(activity));
	}

	/**
	 * Called by the page's JavaScript (on the WebView's bridge thread) with a message
	 * {handlerName, data, callbackId}.
	 */
	@JavascriptInterface
	public void send(String message) {
		try {
			// The message is parsed on the bridge thread; a message that fails to parse is only
			// logged and gets no reply.
			JSONObject json = new JSONObject(message);
			final String handlerName = json.isNull("handlerName") ? null : json.getString("handlerName");
			final String data = json.isNull("data") ? null : json.getString("data");
			final String callbackId = json.isNull("callbackId") ? null : json.getString("callbackId");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The check is made on the UI thread, where WebView methods must be called. It
					// uses the page shown at handling time, so a message from a page already left
					// behind is dropped.
					if (!isAllowedPage(webView.getUrl())) {
						LogUtils.e("WebViewJavascriptBridge: message from another page ignored");
						return;
					}
					// A message with no handlerName goes to the default handler, which may be
					// null.
					WVJBHandler handler = handlerName == null ? defaultHandler : handlers.get(handlerName);
					if (handler == null) {
						LogUtils.e("WebViewJavascriptBridge: no handler " + handlerName);
						return;
					}
					// Without a callbackId the page expects no answer, so the handler gets a null
					// callback.
					handler.handle(data, callbackId == null ? null : new ResponseCallback(callbackId));
				}
			});
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private class ResponseCallback implements WVJBResponseCallback {
		private final String callbackId;

		ResponseCallback(String callbackId) {
			this.callbackId = callbackId;
		}

		@Override
		public void callback(String data) {
			// quote turns the text into a JavaScript string literal, with quotes and escapes; null
			// arrives on the page as null.
			respond(data == null ? "null" : JSONObject.quote(data));
		}

		@Override
		public void callbackhaserrorcode(Map<String, Object> data) {
			respond(JSON.toJSONString(data));
		}

		private void respond(final String json) {
			// The id is quoted too, so it is passed in as a string literal.
			final String script = "WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
					+ "," + json + ");";
			// Handlers may answer from any thread; the script always runs on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.evaluateJavascript(script, null);
				}
			});
		}
	}
}
