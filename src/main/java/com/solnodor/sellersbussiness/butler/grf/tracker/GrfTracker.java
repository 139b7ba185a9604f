/*
 * Static page-tracking hooks for the return and exchange screens; each forwards a fixed event code
 * to Tracker.trackPage.
 */
package com.solnodor.sellersbussiness.butler.grf.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

/**
 * 退换货Tracker
 */

public class GrfTracker extends Tracker {

    /**
     * 点击退换货图标
     */
    public static void pointPageToReturn(){
        trackPage("5000002", "2017");
    }

    /**
     * 退换货页面浏览
     */
    public static void trackGrfPage(){
        trackPage("5000004");
    }

    /**
     * 退换货详情页面浏览
     */
    public static void trackGrfDetailPage(){
        trackPage("5000006");
    }

}
