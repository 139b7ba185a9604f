/*
 * Reports a view of the crystal report through the inherited trackPage call, using two fixed
 * string identifiers.
 */
package com.solnodor.sellersbussiness.butler.crystal.tracker;

import com.solnodor.sellersbussiness.butler.common.tracker.Tracker;

/**
 * 水晶球埋点类
 */
public class CrystalTracker extends Tracker {

    /**
     * 浏览水晶球报表
     */
    public static void trackCrystalReport() {
        trackPage("5000002", "2018");
    }
}
