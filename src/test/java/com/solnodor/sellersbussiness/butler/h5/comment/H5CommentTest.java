/*
 * Loads the review page in H5Comment and fetches it with the marketplace cookie to check the
 * reviews it lists. It then sends three bridge calls as the page's buttons would and reads the
 * intent each one starts: order detail, a phone call and a chat. Intents are taken in order from
 * getNextStartedActivity, so each check must take its intent before the next call.
 */
package com.solnodor.sellersbussiness.butler.h5.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.h5.common.H5Pages;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The review page lists the buyers' reviews of the seller's orders; its buttons open the order, call the buyer and chat with the buyer. */
public class H5CommentTest extends AppTest {

    @Test
    public void reviewPageOpensOrderAndCallsBuyer() {
        signIn();
        H5Comment comment = Robolectric.buildActivity(H5Comment.class).setup().get();
        WebView web = comment.findViewById(R.id.base_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String page = H5Pages.fetch(url, CookieManager.getInstance().getCookie(".marketplace.example"));
        assertTrue(page.contains("buyer_wang") && page.contains("鞋子很轻，就是尺码偏小"));
        // The order id written into the page is the one the showOrderInfoWithSoId call below
        // sends.
        assertTrue(page.contains("orderId: \"60005\""));

        H5Pages.callHandler(web, "showOrderInfoWithSoId", "{\"orderId\":\"60005\"}");
        Intent order = shadowOf(comment).getNextStartedActivity();
        assertEquals("com.solnodor.sellersbussiness.butler.order.view.OrderDetailActivity", order.getComponent().getClassName());
        // The handler turns the string id "60005" into a long extra.
        assertEquals(60005L, order.getLongExtra("orderId", 0));

        H5Pages.callHandler(web, "callPhoneNum", "{\"phone\":\"13800000002\"}");
        Intent call = shadowOf(comment).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The intent is ACTION_CALL, with the number as a tel: URI.
        assertEquals("tel:13800000002", call.getDataString());

        H5Pages.callHandler(web, "contactCustomer", "{\"endUserId\":\"30002\"}");
        Intent[] chat = new Intent[1];
        // The chat intent can start after the call returns, so it is polled. The one-element array
        // lets the lambda keep what it read.
        waitUntil(() -> (chat[0] = shadowOf(comment).getNextStartedActivity()) != null);
        assertEquals("com.solnodor.sellersbussiness.butler.im.view.ChatActivity", chat[0].getComponent().getClassName());
        // The buyer reaches ChatActivity as a serialized RecentContractsEntity whose user id is
        // the endUserId sent.
        assertEquals("30002", ((RecentContractsEntity) chat[0].getSerializableExtra("cusinfo")).getUserId());

        // A ticket the server does not know gets the 登录已失效 page.
        assertTrue(H5Pages.fetch(url, "sut=stale").contains("登录已失效"));
    }
}
