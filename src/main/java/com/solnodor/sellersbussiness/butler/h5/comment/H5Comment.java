/*
 * Opens the comment viewing page and lets its script dial a number, open an order by its ID and
 * contact a customer.
 */
package com.solnodor.sellersbussiness.butler.h5.comment;

import android.os.Bundle;

import com.solnodor.sellersbussiness.butler.h5.common.BaseH5Activity;
import com.solnodor.sellersbussiness.butler.h5.common.HandlerType;

import java.util.ArrayList;
import java.util.List;

public class H5Comment extends BaseH5Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The URL and list are stored before super.onCreate, because that call checks the URL,
        // loads the page and registers the listed calls.
        setTargetUrlWithHandlers("http://shangjia.marketplace.example/commentH5/viewComment.do", buildHandlerList());
        super.onCreate(savedInstanceState);
    }

    // 返回你需要的handler列表...
    private List<HandlerType> buildHandlerList() {
        List<HandlerType> handlerList = new ArrayList<HandlerType>();
        handlerList.add(HandlerType.callPhoneNum);
        handlerList.add(HandlerType.showOrderInfoWithSoId);
        handlerList.add(HandlerType.contactCustomer);
        return handlerList;
    }

}
