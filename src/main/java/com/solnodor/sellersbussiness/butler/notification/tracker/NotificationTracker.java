/*
 * Static helpers report page views through the inherited trackPage: the main notice page with one
 * id, and the order and system notice pages with that same id plus a distinct second code each.
 */
package com.solnodor.sellersbussiness.butler.notification.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

//统计
public class NotificationTracker extends Tracker {

    /**
     * 通知主界面
     */
    public static void trackNoticePage() {
        trackPage("5000008");
    }
    /**
     * 订单通知界面
     */
    public static void trackOrderNoticePage() {
        trackPage("5000008", "2022");
    }

    /**
     * 系统通知界面
     */
    public static void trackBackendNoticePage() {
        trackPage("5000008", "2021");
    }

}
