/*
 * Tests the repeating alarm that MainActivity sets after a login. It checks the alarm's 26-minute
 * interval and action. It then expires tickets on the test server and fires the alarm by hand. The
 * poll must store a new ticket that the server accepts as valid.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import static com.solnodor.sellersbussiness.support.Screens.logIn;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.open;
import static com.solnodor.sellersbussiness.support.Screens.standIn;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The main screen keeps the session alive with a store-info poll every 26 minutes. */
public class UserOnlinePolingServiceTest extends AppTest {

    /** What the alarm does when it goes off: starts the polling service with the alarm's intent. */
    private static void poll(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent only records a service start in Robolectric, so the service is
        // then built from the recorded intent and run by hand.
        alarm.operation.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UserOnlinePolingService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void pollsTheStoreInfoAndLogsInAgainWhenTheSessionHasExpired() throws Exception {
        // Logs in as seller01 and opens the MainActivity that the login started, which is what
        // sets the alarm.
        open(nextStartedAfterLogin());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 1560 seconds times 1000 is 1,560,000 ms, which is 26 minutes.
        assertEquals(1560 * 1000L, alarm.interval);
        // The action is compared literally, exactly as the alarm's intent carries it.
        assertEquals("com.solnodor.sellersnussiness.service.KeepUserOnlineService", shadowOf(alarm.operation).getSavedIntent().getAction());

        SharePreferenceUtil userinfo = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "userinfo");
        String ticket = userinfo.getCommonticket();
        // Tickets are expired on the test server first, so the poll below finds the session gone.
        standIn("/standin/expireTickets");
        poll(alarm);
        waitFor(() -> !ticket.equals(userinfo.getCommonticket()));
        // The server must accept the newly stored ticket as valid.
        assertEquals("true", standIn("/app/common/validateTicket?ticketId=" + userinfo.getCommonticket()));
    }

    private static Intent nextStartedAfterLogin() {
        logIn("seller01", "seller01pass", true, false);
        return nextStarted(MainActivity.class);
    }
}
