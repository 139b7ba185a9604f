/*
 * Opens the page named by the launching intent, but only when its URL is http or https on the site
 * domain or one of its subdomains. It exposes phone, order, customer-contact and logo-URL calls to
 * that page.
 */
package com.solnodor.sellersbussiness.butler.h5.common;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class H5CommonToolActivity extends BaseH5Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A rejected or absent URL becomes null here, so the base onCreate throws
        // IllegalStateException.
        setTargetUrlWithHandlers(siteUrlOrNull(getIntent().getStringExtra("targetUrl")), buildHandlerList());
        super.onCreate(savedInstanceState);
    }

    // 只加载本站域名下的页面...
    private static String siteUrlOrNull(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        host = host.toLowerCase(Locale.US);
        if (host.equals("marketplace.example") || host.endsWith(".marketplace.example")) {
            return url;
        }
        return null;
    }

    // 返回你需要的handler列表...
    private List<HandlerType> buildHandlerList() {
        List<HandlerType> handlerList = new ArrayList<HandlerType>();
        handlerList.add(HandlerType.callPhoneNum);
        handlerList.add(HandlerType.showOrderInfoWithSoId);
        handlerList.add(HandlerType.contactCustomer);
        handlerList.add(HandlerType.getMerchantLogoUrl);
        return handlerList;
    }

}
