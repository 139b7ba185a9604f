/*
 * Shows a fixed web page through BaseH5Activity with the needFeedBack bridge handler enabled.
 */
package com.solnodor.sellersbussiness.butler.h5.faq;

import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5Activity;
import com.solnodor.sellersbussiness.butler.h5.common.HandlerType;

import java.util.ArrayList;
import java.util.List;

public class H5FAQ extends BaseH5Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // URL and handler list are both handed over before super.onCreate so the base setup sees
        // them.
        setTargetUrlWithHandlers("http://shangjia.shop.example/inshop_portal/app/commonQA.html", buildHandlerList());
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a new list on each call, holding only needFeedBack.
     */
    private List<HandlerType> buildHandlerList() {
        List<HandlerType> handlerList = new ArrayList<>();
        handlerList.add(HandlerType.needFeedBack);
        return handlerList;
    }
}
