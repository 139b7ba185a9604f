/*
 * Tests OrderStatusService's alarm-driven watch of an order. startService schedules a repeating
 * alarm, and each alarmFires call builds the service from that alarm's saved intent. Once the
 * order has been shipped through the server, each firing posts an OrderStatusEvent, counted by
 * onEvent. This holds even after the static orderCode has been cleared. stopService must leave no
 * alarm scheduled. The test registers itself with EventBus and unregisters after each run.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.support.AppTest;

import java.io.InputStream;
import java.net.URL;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm-driven watch of an O2O order that is waiting to be shipped. */
public class OrderStatusServiceTest extends AppTest {

    /**
     * Raised by onEvent, which EventBus finds by name once this object is registered; waitUntil
     * polls it.
     */
    private int events;

    public void onEvent(OrderStatusService.OrderStatusEvent e) {
        events++;
    }

    @After
    public void unregister() {
        // Unregistering after each test stops the default EventBus from delivering to an object
        // whose test has finished.
        EventBus.getDefault().unregister(this);
    }

    /** What the alarm does: start the service with its intent. */
    private static void alarmFires(ShadowAlarmManager alarms) {
        // peekNextScheduledAlarm does not remove the alarm, so the same alarm can be fired twice
        // below.
        Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(OrderStatusService.ACTION, intent.getAction());
        Robolectric.buildService(OrderStatusService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void postsAnEventWhenTheWatchedOrderHasBeenShipped() throws Exception {
        resetServer();
        signIn();
        EventBus.getDefault().register(this);
        MyApplication app = MyApplication.getInstance();
        // The 60 passed here shows up as an alarm interval of 60000 ms, which is 60 times 1000.
        OrderStatusService.startService(app, 60002L, 60, OrderStatusService.class, OrderStatusService.ACTION);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(60000L, alarms.peekNextScheduledAlarm().interval);

        // The O2O order is shipped (ShippingGoodsActivity's shippingV2 request); the next alarm sees it.
        try (InputStream in = new URL("http://merchant.example/app/order/shippingV2?merchantId=20001&orderId=60002"
                + "&expressNbr=SF1&supplierId=1").openStream()) {
            // The shipping request must answer with code 0 before the alarm fires; otherwise no
            // event would be expected.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":0"));
        }
        alarmFires(alarms);
        waitUntil(() -> events == 1);

        // the process was ended meanwhile: the next alarm starts the service with nothing in memory
        java.lang.reflect.Field orderCode = OrderStatusService.class.getDeclaredField("orderCode");
        orderCode.setAccessible(true);
        orderCode.set(null, null);
        alarmFires(alarms);
        waitUntil(() -> events == 2);

        OrderStatusService.stopService(app, OrderStatusService.class, OrderStatusService.ACTION);
        // After stopService, no alarm may be left scheduled.
        assertFalse(alarms.peekNextScheduledAlarm() != null);
    }
}
