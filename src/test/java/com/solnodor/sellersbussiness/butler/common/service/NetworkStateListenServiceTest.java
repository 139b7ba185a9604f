/*
 * Tests NetworkStateListenService's handling of a connectivity broadcast, which it sees only after
 * create has run. With a valid ticket, the user status goes from 100 to 103, a status broadcast
 * carries the new value, GetMsgService is started, and the ticket is kept. With auto-login set and
 * a ticket that is no longer valid, a new non-empty ticket replaces it. A further test checks that
 * destroying the listener does not start it again.
 */
package com.solnodor.sellersbussiness.butler.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lidroid.xutils.db.sqlite.Selector;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** When the network comes back the seller is set online, and a stale login is renewed. */
public class NetworkStateListenServiceTest extends AppTest {

    /**
     * found is overwritten on each match, so the latest broadcast with the action is returned, or
     * null if there is none.
     */
    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(MyApplication.getInstance()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void networkBackSetsOnlineAndRestartsMessages() {
        signIn();
        MyApplication app = MyApplication.getInstance();
        SharePreferenceUtil spu = new SharePreferenceUtil(app, "userinfo");
        // The status starts at 100, so the change to 103 can only come from the connectivity
        // broadcast.
        spu.setUserStatus(100);
        Robolectric.buildService(NetworkStateListenService.class).create();
        // The ticket is captured first; it must be unchanged at the end, since a valid ticket is
        // not renewed.
        String ticket = spu.getCommonticket();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> lastBroadcast("com.solnodor.sellersbussiness.status") != null);
        assertEquals(103, spu.getUserStatus());
        // The status broadcast carries the new value under userstatus; 0 is only the default used
        // when the extra is missing.
        assertEquals(103, lastBroadcast("com.solnodor.sellersbussiness.status").getIntExtra("userstatus", 0));
        assertEquals(GetMsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ticket, spu.getCommonticket());
    }

    @Test
    public void stoppedListenerDoesNotStartAgain() {
        signIn();
        MyApplication app = MyApplication.getInstance();
        Robolectric.buildService(NetworkStateListenService.class).create().destroy();
        Intent started = shadowOf(app).getNextStartedService();
        // started is null when no service start was recorded; the comparison is then against null
        // and passes.
        assertNotEquals(NetworkStateListenService.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    @Test
    public void staleTicketLogsInAgain() throws Exception {
        signIn();
        MyApplication app = MyApplication.getInstance();
        SharePreferenceUtil spu = new SharePreferenceUtil(app, "userinfo");
        // the seller had ticked auto-login, so the app keeps the password to log in again
        User user = DbKit.getDatabase().findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));
        // autoLoginFlg is set to 1 and only that column is written, because the renewal below is
        // expected only for a user with auto-login.
        user.setAutoLoginFlg(1);
        DbKit.getDatabase().update(user, "autoLoginFlg");
        spu.setCommonticket("stale-ticket");
        Robolectric.buildService(NetworkStateListenService.class).create();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The test waits until the stored ticket is present and different from the one set above;
        // the next line rejects an empty replacement.
        waitUntil(() -> spu.getCommonticket() != null && !"stale-ticket".equals(spu.getCommonticket()));
        assertNotEquals("", spu.getCommonticket());
    }
}
