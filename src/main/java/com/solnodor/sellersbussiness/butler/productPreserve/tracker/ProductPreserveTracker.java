/*
 * Reports product list and product detail page views through the inherited trackPage, each under
 * its own fixed page code.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

public class ProductPreserveTracker extends Tracker {

    public static void trackProductPage() {
        trackPage("5000009");
    }

    public static void trackProductDetailPage() {
        trackPage("50000011");
    }
}
