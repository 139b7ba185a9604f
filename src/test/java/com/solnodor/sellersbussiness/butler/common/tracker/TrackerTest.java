/*
 * Tests the page-view tracker. CrystalActivity is opened and then paused and resumed, and each
 * view must add one hit to the server's trackerHits. Hits are filtered to this page's w_pt and
 * w_tpa values. The second hit must name the same page as the page seen before, with the fixed
 * s_ct and b_pyi values.
 */
package com.solnodor.sellersbussiness.butler.common.tracker;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.crystal.view.CrystalActivity;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Each view of a tracked page reaches the stand-in's tracker, naming the page seen before. */
public class TrackerTest extends AppTest {

    private static JSONArray hits() {
        // A missing trackerHits array is treated as empty, so the helper returns an empty list
        // before any hit.
        JSONArray all = serverData().getJSONArray("trackerHits");
        JSONArray mine = new JSONArray();
        for (Object o : all == null ? new JSONArray() : all) {
            if ("5000002".equals(((JSONObject) o).getString("w_pt")) && "2018".equals(((JSONObject) o).getString("w_tpa"))) mine.add(o);
        }
        return mine;
    }

    @Test
    public void reportViewsAreTracked() {
        // The server is reset first, so hits from earlier tests do not count towards the sizes of
        // 1 and 2.
        resetServer();
        signIn();
        ActivityController<CrystalActivity> report = Robolectric.buildActivity(CrystalActivity.class).setup();
        waitUntil(() -> hits().size() == 1);
        // A pause and resume counts as a second view; its hit, at index 1, names the page itself
        // as the one seen before.
        report.pause().resume();
        waitUntil(() -> hits().size() == 2);
        JSONObject hit = hits().getJSONObject(1);
        assertEquals("5000002", hit.getString("w_rpt"));
        assertEquals("sellerapp", hit.getString("s_ct"));
        assertEquals("1", hit.getString("b_pyi"));
    }
}
