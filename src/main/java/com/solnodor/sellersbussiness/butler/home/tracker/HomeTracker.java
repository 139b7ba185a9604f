/*
 * Records a view of the home page by passing a fixed page code to the inherited trackPage.
 */
package com.solnodor.sellersbussiness.butler.home.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

public class HomeTracker extends Tracker {
    public static void trackHomePage() {
        trackPage("5000002");
    }
}
