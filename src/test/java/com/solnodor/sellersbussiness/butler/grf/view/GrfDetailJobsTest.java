/*
 * Drives the return and exchange detail screen end to end under Robolectric: each test opens one
 * return by its grfId, acts through the screen's buttons, text fields and dialogs, then checks the
 * toast or result notice and the record the server now holds for that id. The setup loads the
 * province and city tables and signs in before any test opens a screen. The helpers read whatever
 * dialog is latest, so each test confirms dialogs in the order the screen opens them. Waits poll
 * for a condition instead of assuming that loading, dialogs and requests finish at once.
 */
package com.solnodor.sellersbussiness.butler.grf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.grf.bean.entity.City;
import com.solnodor.sellersbussiness.butler.grf.bean.entity.Province;
import com.solnodor.sellersbussiness.butler.order.biz.DataInitManager;
import com.solnodor.sellersbussiness.butler.order.view.CustomSpinner;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Handle a return/exchange request from its detail screen. */
public class GrfDetailJobsTest extends AppTest {

    /** The province and city tables filled as StartActivity fills them (before any sign-in), then signed in. */
    @Before
    public void areasThenSignIn() throws Exception {
        // The server is reset before anything else is built, and the area tables are filled before
        // signIn, which is the order the comment above describes.
        resetServer();
        // A plain FragmentActivity is enough here: it only serves as the activity that the two
        // init calls are given.
        FragmentActivity start = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DataInitManager.initProvinceData(start);
        DataInitManager.initCityData(start);
        // The test does not assume the init calls fill the tables before they return. It polls
        // until each table holds at least one row.
        waitUntil(() -> count(Province.class) > 0 && count(City.class) > 0);
        signIn();
    }

    /**
     * Any failure of the query is rethrown unchecked. That fails the test instead of reading as
     * zero rows, and callers such as the waitUntil condition need not handle checked exceptions.
     */
    private static long count(Class<?> table) {
        try {
            return DbKit.getDatabase().count(Selector.from(table));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The detail screen a tap in the return list opens (extras grfId, remindStr), once loaded. */
    private static GrfDetailActivity open(long grfId) {
        // The null is cast to String so that the putExtra(String, String) overload is chosen. A
        // bare null would match several putExtra overloads and not compile.
        GrfDetailActivity a = Robolectric.buildActivity(GrfDetailActivity.class,
                new Intent().putExtra("grfId", grfId).putExtra("remindStr", (String) null)).setup().get();
        // Posted main-thread work gets 200 ms of looper time first. The test then treats the
        // detail layout becoming visible as the sign that the return has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(() -> a.findViewById(R.id.grf_detail_lo).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Confirms the dialog on top: types into its text field (if any) and taps its positive button. */
    private static void confirmDialog(int field, String s, int positive) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A field id of 0 means the dialog has no text to fill. The refund and exchange
        // confirmations call it that way, with null as the text.
        if (field != 0) ((TextView) d.findViewById(field)).setText(s);
        d.findViewById(positive).performClick();
    }

    /** Waits for the result notice (order_simple_dialog) and returns its text. */
    private static String resultNotice() {
        // A one-element array lets the lambda hand back the text it read. A local variable cannot
        // be assigned from inside a lambda.
        String[] shown = new String[1];
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The wait goes on while there is no dialog, the latest one is dismissed, or it has no
            // order_dialog_content view. It also goes on while that view's text is still empty.
            View content = d == null || !d.isShowing() ? null : d.findViewById(R.id.order_dialog_content);
            return content != null && (shown[0] = ((TextView) content).getText().toString()).length() > 0;
        });
        return shown[0];
    }

    private static void closeNotice() {
        // This only works when the notice is still the latest dialog, so call it right after
        // resultNotice.
        ShadowDialog.getLatestDialog().findViewById(R.id.order_dialog_confirm).performClick();
    }

    private static JSONObject grf(long id) {
        // findFirst().get() throws when no return has that id, which fails the test at once.
        return serverData().getJSONArray("returns").stream().map(o -> (JSONObject) o)
                .filter(g -> g.getLongValue("grfId") == id).findFirst().get();
    }

    private static void pickCourier(GrfDetailActivity a, String name) throws Exception {
        CustomSpinner spinner = (CustomSpinner) a.findViewById(R.id.select_express_spinner);
        // CustomSpinner keeps its drop-down list in a private field named listView, so it is read
        // by reflection.
        java.lang.reflect.Field f = CustomSpinner.class.getDeclaredField("listView");
        f.setAccessible(true);
        ListView list = (ListView) f.get(spinner);
        // The adapter is set only once the courier list has loaded. The spinner is opened only
        // after that.
        waitUntil(() -> list.getAdapter() != null);
        spinner.performClick();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView instead of being read from the list's
            // children, so rows that are not on screen are checked too. The loop does not stop at
            // a match: duplicate names are each clicked, and a missing name clicks nothing.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.deliveryCmp_name)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
    }

    @Test
    public void approvingAReturnSendsTheReturnAddress() throws Exception {
        GrfDetailActivity a = open(70001);
        assertEquals("待审核", text(a, R.id.grf_status));
        assertEquals("SO202405180003", text(a, R.id.grf_order_code));
        assertEquals("上海市", text(a, R.id.chose_province_spinner));
        assertEquals("上海市", text(a, R.id.chose_city_spinner));
        assertEquals("浦东新区", text(a, R.id.chose_district_spinner));
        assertEquals("158.0", text(a, R.id.product_return_amount));

        // The first tap comes before any receiver name is typed, so it must stop at the toast
        // without sending anything.
        a.findViewById(R.id.grf_audit_pass).performClick();
        assertEquals("收货人姓名不可为空!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.grf_back_receiver_name, "张店长");
        type(a, R.id.grf_contact_phone, "021-50001234");
        // the session has lapsed: the first attempt is refused (-999), and the seller, signed in
        // again, approves once more from the same screen
        try (java.io.InputStream in = new java.net.URL("http://seller.example/standin/expireTickets").openStream()) {
            // The whole response is read before the next tap, so that request has finished before
            // the approval is sent.
            in.readAllBytes();
        }
        a.findViewById(R.id.grf_audit_pass).performClick();
        confirmDialog(R.id.grf_approve_message, "同意退货", R.id.approve_positiveButton);
        // The test waits until the refused approval has reached the server. Only then does it
        // clear the stored tdif value and sign in again.
        waitUntil(() -> lastRequest("/app/grf/approveAduit") != null);
        new SharePreferenceUtil(MyApplication.getInstance(), "userinfo").setTdif("");
        signIn();
        a.findViewById(R.id.grf_audit_pass).performClick();
        confirmDialog(R.id.grf_approve_message, "同意退货", R.id.approve_positiveButton);
        assertEquals("退换货审核通过!", resultNotice());
        // lastRequest now returns the second, accepted approval, which carries receiveNum 1.
        assertEquals(1, lastRequest("/app/grf/approveAduit").getIntValue("receiveNum"));
        closeNotice();
        // Closing the success notice finishes the screen and sets the application's grfRefresh
        // flag.
        assertTrue(a.isFinishing());
        assertTrue(MyApplication.getInstance().isGrfRefresh());

        JSONObject g = grf(70001);
        assertEquals(12, g.getIntValue("grfStatus"));
        assertEquals("张店长", g.getString("contactName"));
        // The expected address is the spinners' province 上海市, city 上海市 and district 浦东新区 joined
        // with no separators, then the street and the warehouse name.
        assertEquals("上海市上海市浦东新区张江路500号 退货仓", g.getString("sendBackAddress"));
        // The refund stored is the 158.0 the screen showed in product_return_amount before any
        // edit.
        assertEquals(158.0, g.getDoubleValue("orderAmount"), 0.001);
    }

    @Test
    public void rejectingNeedsAReason() {
        GrfDetailActivity a = open(70001);
        a.findViewById(R.id.grf_audit_no).performClick();
        // An empty reason only gives a toast and leaves the refuse dialog open. The second
        // confirmDialog call therefore finds that same dialog on top.
        confirmDialog(R.id.grf_refuse_message, "", R.id.audit_refuse_positiveButton);
        assertEquals("请输入拒绝原因!", ShadowToast.getTextOfLatestToast());
        confirmDialog(R.id.grf_refuse_message, "商品已穿着，不影响二次销售", R.id.audit_refuse_positiveButton);
        assertEquals("拒绝退换货成功!", resultNotice());
        assertEquals(4, grf(70001).getIntValue("grfStatus"));
        assertEquals("商品已穿着，不影响二次销售", grf(70001).getString("merchantRemark"));
    }

    @Test
    public void refundingAReturnedOrder() {
        GrfDetailActivity a = open(70002);
        assertEquals("待确认退款", text(a, R.id.grf_status));
        // At the refund stage the approval buttons' layout is hidden, and only the refund action
        // remains.
        assertEquals(View.GONE, a.findViewById(R.id.grf_audit_pass_lo).getVisibility());
        a.findViewById(R.id.confirm_refund_pass).performClick();
        // The refund dialog shows the amount it is about to confirm (64.0) before the test
        // confirms it.
        assertEquals("64.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_refund_amount)).getText().toString());
        confirmDialog(0, null, R.id.refuse_positiveButton);
        assertEquals("确认退款成功!", resultNotice());
        assertEquals(27, grf(70002).getIntValue("grfStatus"));
    }

    @Test
    public void shippingTheReplacementAndFinishingTheExchange() throws Exception {
        GrfDetailActivity a = open(70003);
        assertEquals("待确认换货", text(a, R.id.grf_status));
        a.findViewById(R.id.confirm_change_pass).performClick();
        // Tapping confirm with no courier chosen stops at a toast, before any dialog opens.
        assertEquals("请选择快递公司!", ShadowToast.getTextOfLatestToast());
        pickCourier(a, "顺丰速运");
        type(a, R.id.grf_delivery_express_nbr, "SF600700800");
        a.findViewById(R.id.confirm_change_pass).performClick();
        confirmDialog(0, null, R.id.confirm_change_positiveButton);
        assertEquals("确认换货成功!", resultNotice());
        assertEquals("SF600700800", grf(70003).getString("shipExpressNbr"));

        // A second screen is built for the same id, so the new state (status text and courier
        // name) comes from the reloaded record.
        GrfDetailActivity again = open(70003);
        assertEquals("待顾客完成换货", text(again, R.id.grf_status));
        assertEquals("顺丰速运", text(again, R.id.select_express_spinner));
        // Finishing the exchange opens no confirmation dialog: the result notice follows the tap
        // directly.
        again.findViewById(R.id.change_completed).performClick();
        assertEquals("退换货已完成!", resultNotice());
        assertEquals(33, grf(70003).getIntValue("grfStatus"));
    }

    @Test
    public void remarkAndRefundAmountAreSaved() {
        GrfDetailActivity a = open(70006);
        assertEquals("待顾客寄回", text(a, R.id.grf_status));
        a.findViewById(R.id.grf_edit_remark).performClick();
        type(a, R.id.grf_remark_et, "等待买家寄回");
        a.findViewById(R.id.grf_confirm_remark).performClick();
        // A remark update reports success as a toast, not as a notice dialog, so the test waits on
        // the toast text.
        waitUntil(() -> "更新备注成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("等待买家寄回", grf(70006).getString("merchantRemark"));

        a.findViewById(R.id.real_refund_amount_edit).performClick();
        // Setting the text alone triggers the check, with no tap. 500 is more than the buyer paid,
        // so a notice appears and saving stays disabled.
        type(a, R.id.product_return_amount, "500");
        assertEquals("商品金额不可大于顾客实付金额", resultNotice());
        closeNotice();
        assertFalse(a.findViewById(R.id.real_refund_amount_save).isEnabled());
        type(a, R.id.product_return_amount, "100");
        // The real refund follows the typed amount: typing 100 shows 100.0.
        assertEquals("100.0", text(a, R.id.return_real_amount));
        // the delivery fee (10) is refunded too
        a.findViewById(R.id.need_refund_yes).performClick();
        // Choosing to refund the delivery fee adds its 10: 100 + 10 shows 110.0.
        assertEquals("110.0", text(a, R.id.return_real_amount));
        a.findViewById(R.id.real_refund_amount_save).performClick();
        assertEquals("修改退货数量以及费用成功!", resultNotice());
        // The saved refund is that 110, delivery fee included.
        assertEquals(110.0, grf(70006).getDoubleValue("orderAmount"), 0.001);
    }
}
