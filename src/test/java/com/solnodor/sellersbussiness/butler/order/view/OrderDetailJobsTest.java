/*
 * Tests OrderDetailActivity against the sample server data: the detail fields and remark saving,
 * agreeing to a buyer's cancel request, and the ratings and delivery-tracking screens the detail
 * opens. openOrder builds the activity with an orderId extra, runs the main looper and polls until
 * the order code is filled. order() looks the order up in the server JSON that the screens'
 * requests change, so the tests check both the views and the stored order. Each test first calls
 * resetServer and signIn so the data starts from the sample set.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.support.AppTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** One order's detail and what it opens (remark, cancel, ratings, delivery tracking). */
public class OrderDetailJobsTest extends AppTest {

    /** The detail screen a tap in the order list opens (extra orderId), once loaded. */
    static OrderDetailActivity openOrder(long orderId) {
        // orderId is put as a long extra, the way the reminder list passes it; setup() runs the
        // activity through resume.
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        // Advancing the paused main looper by 200 ms lets posted and delayed loading work run
        // before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The order code field is filled only after the detail has loaded, so its non-empty text
        // marks the end of loading.
        waitUntil(() -> text(a, R.id.txt_order_code).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scans the server's orders array for a matching orderId; it returns null when none matches,
     * so chaining a getter on the result would throw.
     */
    static JSONObject order(long orderId) {
        for (Object o : serverData().getJSONArray("orders")) {
            if (((JSONObject) o).getLongValue("orderId") == orderId) return (JSONObject) o;
        }
        return null;
    }

    /** The last child of a panel: its action link. */
    private static void clickAction(Activity a, int panel) {
        // Takes the panel's last child as its action link; a change in the layout's child order
        // would click a different view.
        ViewGroup p = (ViewGroup) a.findViewById(panel);
        p.getChildAt(p.getChildCount() - 1).performClick();
    }

    @Test
    public void detailShowsTheOrderAndSavesTheRemark() {
        resetServer();
        signIn();
        // Order 60002 awaits shipment and carries a buyer cancel request with a reason, which the
        // next test acts on.
        OrderDetailActivity a = openOrder(60002);
        assertEquals("SO202405200002", text(a, R.id.txt_order_code));
        assertEquals("待发货", text(a, R.id.txt_status_desc));
        assertEquals("buyer_wang", text(a, R.id.txt_customer_name));
        assertEquals("177.0", text(a, R.id.txt_amount));
        assertEquals("不想要了", text(a, R.id.txt_cancel_reason));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_status).getVisibility());
        assertEquals(2, ((ListView) a.findViewById(R.id.lst_products)).getAdapter().getCount());

        EditText remark = (EditText) a.findViewById(R.id.panel_remark_off);
        remark.setText("今天下午发出");
        // The remark is saved on the editor's done action rather than through a button, and the
        // wait polls the server's copy of the order.
        remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> "今天下午发出".equals(order(60002).getString("merchantRemark")));
    }

    @Test
    public void agreeingToTheBuyersCancelRequestCancelsTheOrder() {
        resetServer();
        signIn();
        OrderDetailActivity a = openOrder(60002);
        assertEquals(View.VISIBLE, a.findViewById(R.id.panel_cancel_time).getVisibility());
        clickAction(a, R.id.panel_cancel_time);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm text is compared with a string resource fetched by its numeric id, so the
        // message follows the app's resources.
        assertEquals(a.getString(2131427440),
                ((TextView) confirm.findViewById(com.solnodor.sellersbussiness.platform.R.id.message)).getText().toString());
        confirm.findViewById(com.solnodor.sellersbussiness.platform.R.id.positiveButton).performClick();
        // Agreeing to the request finishes the detail screen; the server order is checked after
        // that.
        waitUntil(a::isFinishing);
        assertEquals(34, order(60002).getIntValue("orderStatus"));
        assertEquals("已取消", order(60002).getString("orderStatusStr"));

        // An order the buyer did not ask to cancel has no such request to agree to.
        assertEquals(View.GONE, openOrder(60001).findViewById(R.id.panel_cancel_time).getVisibility());
    }

    @Test
    public void ratingsAndTrackingOfAReceivedOrder() {
        resetServer();
        signIn();
        OrderDetailActivity a = openOrder(60005);
        // The signed panel's action starts the ratings screen; the started intent is only
        // recorded, so it is built into OrderViewCommentsActivity by hand.
        clickAction(a, R.id.panel_signed);
        Intent comments = shadowOf(a).getNextStartedActivity();
        OrderViewCommentsActivity c = Robolectric.buildActivity(OrderViewCommentsActivity.class, comments).setup().get();
        ListView products = (ListView) c.findViewById(R.id.product_comments_list);
        // Shop scores and product comments load separately, so the wait requires both the score
        // text and exactly one comment in the first product row.
        waitUntil(() -> text(c, R.id.product_match_dsr_score).length() > 0
                && ((ViewGroup) products.getAdapter().getView(0, null, products).findViewById(R.id.comments_list)).getChildCount() == 1);
        assertEquals("5.0", text(c, R.id.logistics_speed_dsr_score));
        View row = products.getAdapter().getView(0, null, products);
        assertEquals("鞋子很轻，就是尺码偏小",
                ((TextView) ((ViewGroup) row.findViewById(R.id.comments_list)).getChildAt(0).findViewById(R.id.comments_data)).getText().toString());

        // The tracking action on the same detail screen is followed the same way, by building the
        // next started intent.
        clickAction(a, R.id.panel_logistics);
        OrderDeliveryInfoActivity d = Robolectric.buildActivity(OrderDeliveryInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(d, R.id.fragment_custom_service_details_status_text).length() > 0);
        assertEquals("用户已收到货", text(d, R.id.fragment_custom_service_details_status_text));
        assertEquals("北京", text(d, R.id.fragment_custom_service_details_location_value));
        assertEquals(3, ((ListView) d.findViewById(R.id.fragment_order_delivery_info_list)).getAdapter().getCount());
    }

    @Test
    public void anUnratedUnshippedOrderHasNoRatingsAndNoTracking() {
        resetServer();
        signIn();
        OrderDetailActivity a = openOrder(60004);
        // Order 60004 has no ratings: the screen shows the no-rating message and leaves the score
        // empty.
        clickAction(a, R.id.panel_signed);
        OrderViewCommentsActivity c = Robolectric.buildActivity(OrderViewCommentsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(c, R.id.comments_info_text).length() > 0);
        assertEquals("该订单暂无评价", text(c, R.id.comments_info_text));
        assertEquals("", text(c, R.id.product_match_dsr_score));

        clickAction(a, R.id.panel_logistics);
        OrderDeliveryInfoActivity d = Robolectric.buildActivity(OrderDeliveryInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The tracking query fails for this order, and the activity shows messageDialog instead of
        // a list; the wait covers both its creation and its showing.
        waitUntil(() -> d.messageDialog != null && d.messageDialog.isShowing());
        assertEquals("物流信息查询失败，请稍后再试！",
                ((TextView) d.messageDialog.findViewById(R.id.widget_selected_dialog_message)).getText().toString());
    }
}
