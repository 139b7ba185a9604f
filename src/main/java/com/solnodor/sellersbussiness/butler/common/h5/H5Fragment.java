/*
 * Hosts a ProgressWebView that lives in the parent activity's layout and loads a page into it. It
 * can first replace the WebView cookie store with one given cookie string. Subclasses call one of
 * the initWebview overloads once the activity layout holds the web_view widget. The cookie
 * overload clears cookies asynchronously on Lollipop and later, synchronously through
 * CookieSyncManager before that, and loads the page only once the cookie is in place. Back-key
 * presses reach onKeyDown only if the activity forwards them, and the fragment supplies no view of
 * its own.
 */
package com.solnodor.sellersbussiness.butler.common.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import java.lang.reflect.Field;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class H5Fragment extends Fragment {
    private Context context;
    // Null until an initWebview overload finds the widget; onKeyDown dereferences it, so the
    // activity must not forward keys before that.
    protected ProgressWebView mWebView;

    /**
     * 当activity与fragment建立关联时调用
     *
     * @param activity 相关联的activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On pre-Lollipop devices onCreateView must run before the cookie overload of initWebview,
        // because CookieSyncManager.getInstance in synCookies needs the instance created below.
        context = getActivity();
        // 创建同步管理对象，使webviiew.cookiemanager和cookieSyncmanager同步
        CookieSyncManager.createInstance(context);

        // Returning null leaves the fragment without a view of its own, which is why the WebView
        // is looked up in the activity layout instead.
        return null;
    }

    protected void initWebview(String url) {
        // Skipped entirely when the fragment is detached or the activity is finishing, and
        // mWebView then keeps its previous value.
        if(getActivity()!=null && !getActivity().isFinishing()) {
            mWebView = (ProgressWebView)getActivity().findViewById(R.id.web_view);
            mWebView.setActivity(getActivity());
            // 加载网页
            mWebView.loadUrl(url);
        }
    }

    protected void initWebview(final String url, final String cookie) {
        // On Lollipop and later removeAllCookies is asynchronous, so the cookie is set, flushed
        // and the page loaded only inside its callback; the return keeps the legacy path from also
        // running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    // 一级域名下有效
                    cookieManager.setCookie(".shopapp.example", cookie);
                    cookieManager.flush();
                    initWebview(url);
                }
            });
            return;
        }
        // 同步cookie
        synCookies(url,cookie);
        if(getActivity()!=null && !getActivity().isFinishing()) {
            mWebView = (ProgressWebView)getActivity().findViewById(R.id.web_view);
            mWebView.setActivity(getActivity());
            // 加载网页
            mWebView.loadUrl(url);
        }
    }

    // Not a framework callback: the hosting activity must forward key events here. Back first
    // walks the web history; any other key, or Back with no history left, goes to the activity's
    // own onKeyDown, and its result is returned.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rt = false;
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            rt = true;
        } else {
            rt = getActivity().onKeyDown(keyCode, event);
        }
        return rt;
    }

    private static void synCookies(String url, String cookie) {
        // cookie设置
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        // 一级域名下有效
        cookieManager.setCookie(".shopapp.example", cookie);

        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection; any
            // reflective failure is only logged, so detach still completes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (IllegalArgumentException e) {
            LogUtils.e(e.getMessage(),e);
        } catch (NoSuchFieldException e) {
            LogUtils.e(e.getMessage(),e);
        } catch (IllegalAccessException e) {
            LogUtils.e(e.getMessage(),e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
