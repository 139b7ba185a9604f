/*
 * Reports a view of one of three promotion pages by its page id alone, with no action id, through
 * the inherited trackPage.
 */
package com.solnodor.sellersbussiness.butler.promotion.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

/**
 * 促销Tracker
 */
public class PromotionTracker extends Tracker {

    /**
     * 正在打折页面浏览
     */
    public static void trackDiscountPage() {
        trackPage("5000012");
    }

    /**
     * 满立减页面浏览
     */
    public static void trackMljPage() {
        trackPage("5000013");
    }

    /**
     * 满立减/满赠详情页面浏览
     */
    public static void trackMljDetailPage() {
        trackPage("5000014");
    }
}
