/*
 * Tests shipping an order, starting from its detail screen. openShipping clicks the detail's
 * shipping link, confirms first if the buyer asked to cancel, then builds ShippingGoodsActivity
 * from the started intent and waits for its courier list. Tests pick a courier through the
 * spinner's private list, type or scan a waybill number, and check toasts, the result dialog and
 * the server order via OrderDetailJobsTest.order. The scan test runs MipcaActivityCapture itself
 * and hands its result back with receiveResult.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.decoding.MipcaActivityCapture;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Ship an order from its detail screen, with the courier and a typed or scanned waybill number. */
public class ShippingJobsTest extends AppTest {

    /** The shipping screen the detail screen's "发货" link opens, with its couriers loaded. */
    private static ShippingGoodsActivity openShipping(long orderId) {
        // openOrder has already waited for the detail to load, so the shipping link acts on a
        // filled screen.
        OrderDetailActivity detail = OrderDetailJobsTest.openOrder(orderId);
        detail.findViewById(R.id.link_shipping_type).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The latest dialog may be missing or belong to an earlier step; only one that is still
        // showing is taken as the cancel-request question.
        if (ask != null && ask.isShowing()) {
            // The buyer asked to cancel this order: the screen asks before shipping it.
            assertEquals(detail.getString(2131427439),
                    ((TextView) ask.findViewById(com.solnodor.sellersbussiness.platform.R.id.message)).getText().toString());
            ask.findViewById(com.solnodor.sellersbussiness.platform.R.id.positiveButton).performClick();
        }
        // With or without that question, the detail must have started ShippingGoodsActivity, which
        // is checked before building it.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShippingGoodsActivity.class.getName(), intent.getComponent().getClassName());
        ShippingGoodsActivity a = Robolectric.buildActivity(ShippingGoodsActivity.class, intent).setup().get();
        // Couriers load after setup; the spinner's list gets an adapter only then.
        waitUntil(() -> couriers(a).getAdapter() != null);
        return a;
    }

    /** The drop-down list of the courier spinner. */
    private static ListView couriers(ShippingGoodsActivity a) {
        // Reads CustomSpinner's private listView field by reflection; if that field is renamed or
        // removed, the error is rethrown unchecked and the test fails.
        try {
            java.lang.reflect.Field f = CustomSpinner.class.getDeclaredField("listView");
            f.setAccessible(true);
            return (ListView) f.get(a.findViewById(R.id.custom_sinnper));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pickCourier(ShippingGoodsActivity a, int position) {
        // The spinner is clicked first, as a user opens it, before an item of its list is clicked.
        a.findViewById(R.id.custom_sinnper).performClick();
        ListView list = couriers(a);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when no dialog is showing or the dialog lacks order_dialog_content, so the
        // same helper can wait for a result and assert that none came.
        TextView content = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.order_dialog_content);
        return content == null ? null : content.getText().toString();
    }

    @Test
    public void shipsAnOrderWithCourierAndWaybillNumber() {
        resetServer();
        signIn();
        ShippingGoodsActivity a = openShipping(60001);
        assertEquals("SO202405200001", ((TextView) a.findViewById(R.id.delivery_order_code)).getText().toString());
        assertEquals("李丽,上海市浦东新区世纪大道100号200120,13800000001",
                ((TextView) a.findViewById(R.id.deliveryInfo)).getText().toString());
        // Position 1 picks the second courier; the spinner's own text then shows that courier's
        // name.
        pickCourier(a, 1);
        assertEquals("中通快递", ((TextView) a.findViewById(R.id.custom_sinnper)).getText().toString());
        ((TextView) a.findViewById(R.id.delivery_express_nbr)).setText("ZT100200300");
        a.findViewById(R.id.shipping_button).performClick();
        waitUntil(() -> "保存并发货成功!".equals(dialogText()));
        // The server order now has a new status, the courier name and the typed waybill number.
        assertEquals(20, OrderDetailJobsTest.order(60001).getIntValue("orderStatus"));
        assertEquals("中通快递", OrderDetailJobsTest.order(60001).getString("deliveryCompanyName"));
        assertEquals("ZT100200300", OrderDetailJobsTest.order(60001).getString("merchantExpressNbr"));
        ShadowDialog.getLatestDialog().findViewById(R.id.order_dialog_confirm).performClick();
        // Confirming the result dialog sets RESULT_OK for the detail screen that started shipping.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The order has left "to be shipped": shipping it again is refused and the screen stays.
        ShippingGoodsActivity again = openShipping(60001);
        pickCourier(again, 0);
        ((TextView) again.findViewById(R.id.delivery_express_nbr)).setText("SF1");
        again.findViewById(R.id.shipping_button).performClick();
        // The repeat is refused by the server, and only a failure dialog appears.
        waitUntil(() -> "发货失败,请稍候重试!".equals(dialogText()));
    }

    @Test
    public void theScannedCodeBecomesTheWaybillNumber() {
        resetServer();
        signIn();
        ShippingGoodsActivity a = openShipping(60002);
        // The intent the scan button starts is kept, so the capture result can be returned against
        // it.
        a.findViewById(R.id.scan_bar_code).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        // the scanner loads its beep (Robolectric's media player plays what it is told it can)
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // handleDecode is called directly with a CODE_128 result, skipping the camera, and the
        // capture screen sets RESULT_OK with the code.
        capture.handleDecode(new Result("SF880011223344", null, null, BarcodeFormat.CODE_128), null);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Returning the result to the shipping screen puts the scanned code into the waybill
        // field.
        shadowOf(a).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("SF880011223344", ((TextView) a.findViewById(R.id.delivery_express_nbr)).getText().toString());
    }

    @Test
    public void courierAndWaybillNumberAreRequired() {
        resetServer();
        signIn();
        ShippingGoodsActivity a = openShipping(60002);
        ((TextView) a.findViewById(R.id.delivery_express_nbr)).setText("SF1");
        // Checks run in order: the courier is checked first, so a typed number alone gives the
        // courier toast.
        a.findViewById(R.id.shipping_button).performClick();
        assertEquals("请选择快递公司!", ShadowToast.getTextOfLatestToast());
        // With a courier picked and the number cleared, the number check fails next.
        pickCourier(a, 0);
        ((TextView) a.findViewById(R.id.delivery_express_nbr)).setText("");
        a.findViewById(R.id.shipping_button).performClick();
        assertEquals("请填写快递单号!", ShadowToast.getTextOfLatestToast());
        // Both failures are toasts only; no result dialog appears and no request is sent.
        assertNull(dialogText());
    }
}
