/*
 * Covers chat login in two ways. The first goes through the login screen with the chat checkbox
 * ticked. It expects a ticket, a chat id, the quick words, online status 103 for agent 10001, and
 * the message service started. The second calls ChatManager.chatLogin directly with a ticket the
 * server does not know. It expects the callback to be answered, the ticket to be cleared and the
 * status to stay at 100.
 */
package com.solnodor.sellersbussiness.butler.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.service.GetMsgService;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Chat access check and chat login. */
public class ChatLoginTest extends ChatTestBase {

    @Test
    public void loginWithChatBoxLogsInToTheChat() {
        MyApplication app = MyApplication.getInstance();
        // The button is clicked only once the application holds a UC key, so the login does not
        // race the startup work that sets it.
        waitUntil(() -> app.getUcKey() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name_edit_text)).setText("seller01");
        ((EditText) login.findViewById(R.id.pwd_edit_text)).setText("seller01pass");
        ((CheckBox) login.findViewById(R.id.auto_login_im_chk)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();

        SharePreferenceUtil spu = userinfo();
        waitUntil(() -> !TextUtils.isEmpty(spu.getTicket()));
        assertFalse(TextUtils.isEmpty(spu.getCid()));
        assertTrue(spu.getQuickWords().contains("今天下单明天发货"));
        // Status 103 here, against 100 in the refused case below, shows that this login is what
        // changed the server's online status for the agent.
        assertEquals(103, agent("10001").getIntValue("onlineStatus"));
        // the receiving service is started, then the main screen
        waitUntil(() -> {
            // peekNextStartedService reads the queued service start without removing it, so
            // polling it again and again does not lose it.
            Intent i = shadowOf(app).peekNextStartedService();
            return i != null && GetMsgService.class.getName().equals(i.getComponent().getClassName());
        });
    }

    @Test
    public void staleTicketIsRefusedWithoutRetry() {
        signIn();
        SharePreferenceUtil spu = userinfo();
        spu.setCommonticket("stale-ticket");
        // A one-element array lets the anonymous callback set a flag that the waiting lambda
        // reads, because captured locals must be effectively final.
        boolean[] answered = new boolean[1];
        ChatManager.getInstance(MyApplication.getInstance()).chatLogin(new ChatManager.ChatManagerCallBack() {
            @Override
            public void handle(Object... obj) {
                answered[0] = true;
            }

            @Override
            public void handle(java.util.List list) {
            }
        });
        waitUntil(() -> answered[0]);
        // The refusal empties the stored ticket rather than retrying, and the agent's status is
        // left at its offline value.
        assertTrue(TextUtils.isEmpty(spu.getTicket()));
        assertEquals(100, agent("10001").getIntValue("onlineStatus"));
    }
}
