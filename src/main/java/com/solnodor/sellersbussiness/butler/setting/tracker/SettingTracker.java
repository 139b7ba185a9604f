/*
 * Reports page views of the settings screen and of the message-reminder settings screen through
 * the inherited trackPage, each with its own fixed page code.
 */
package com.solnodor.sellersbussiness.butler.setting.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

/**
 * 设置Tracker
 */
public class SettingTracker extends Tracker {

    /**
     * 设置页面浏览
     */
    public static void trackSettingPage() {
        trackPage("5000015");
    }

    /**
     * 消息提醒设置页面浏览
     */
    public static void trackPushPage() {
        trackPage("5000016");
    }
}
