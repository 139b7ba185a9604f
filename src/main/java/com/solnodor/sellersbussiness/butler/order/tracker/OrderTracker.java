package com.solnodor.sellersbussiness.butler.order.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

/**
 * 订单Tracker: taps on the home page's order counters (home page 5000002, like GrfTracker's
 * return counter 2017).
 */
public class OrderTracker extends Tracker {

    /**
     * 点击待付款
     */
    public static void pointPageToPay() {
        // All three taps share page "5000002". Only the second value tells which counter was
        // tapped.
        trackPage("5000002", "2014");
    }

    /**
     * 点击待发货
     */
    public static void pointPageToDelivery() {
        trackPage("5000002", "2015");
    }

    /**
     * 点击取消申请
     */
    public static void pointPageToCancel() {
        trackPage("5000002", "2016");
    }
}
