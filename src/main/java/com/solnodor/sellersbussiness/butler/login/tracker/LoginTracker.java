/*
 * Records the login page view by passing a fixed page id to Tracker.trackPage.
 */
package com.solnodor.sellersbussiness.butler.login.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

/**
 * 登陆专用
 */
public class LoginTracker extends Tracker {

    /**
     * 登陆页
     */
    public static void trackLoginPage() {
        trackPage("5000001");
    }
}
