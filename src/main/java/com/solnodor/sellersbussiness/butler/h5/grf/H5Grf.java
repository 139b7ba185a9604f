/*
 * Opens a detail web page for the grfId passed in the launching intent, with the
 * transferToSafeParams and getUserName bridge handlers enabled; URL and handlers are set before
 * super.onCreate runs the base setup.
 */
package com.solnodor.sellersbussiness.butler.h5.grf;

import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5Activity;
import com.solnodor.sellersbussiness.butler.h5.common.HandlerType;

import java.util.ArrayList;
import java.util.List;

public class H5Grf  extends BaseH5Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTargetUrlWithHandlers(buildItemUrl(), buildHandlerList());
        super.onCreate(savedInstanceState);
    }

    private String buildItemUrl() {
        // A missing extra gives 0, and that 0 is still placed into the URL.
        long grfId=getIntent().getLongExtra("grfId",0);

        String targetUrl="https://seller.shop.example/grf/grfDetail.html?grfId=@grfId@&deal=grf&orderBy=0&searchType=1&&scrollTop=0&limit=10&backToNative=1";
        // Example: grfId 42 replaces the @grfId@ placeholder, so the query starts with grfId=42.
        targetUrl=targetUrl.replace("@grfId@",""+grfId);

        return targetUrl;
    }

    private List<HandlerType> buildHandlerList() {
        List<HandlerType> handlerList = new ArrayList<>();
        handlerList.add(HandlerType.transferToSafeParams);
        handlerList.add(HandlerType.getUserName);
        return handlerList;
    }
}
