/*
 * Tests recommending a product: the "+" panel opens the product picker in recommend mode, one
 * product is chosen and sent, and the picker finishes. The test then waits for a chat message
 * containing that product's item link to reach the server data, and checks its customer and
 * sendType.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.ProductForApp;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Recommending a product to the buyer, from the chat's "+" panel. */
public class ProductRecommendActivityTest extends ChatTestBase {

    @Test
    public void sendsTheChosenProductsLink() {
        chatSignIn();
        ChatActivity chat = ChatActivityTest.open("30001", "buyer_lily").get();
        CsrListActivityTest.plusItem(chat, 1);
        ProductRecommendActivity pick = Robolectric.buildActivity(ProductRecommendActivity.class,
                CsrListActivityTest.started(ProductRecommendActivity.class)).setup().get();
        assertEquals("推荐商品", ((TextView) pick.findViewById(R.id.my_products)).getText().toString());
        // In recommend mode the picker hides its search icon.
        assertEquals(View.GONE, pick.findViewById(R.id.product_search_img).getVisibility());
        ListView products = (ListView) pick.findViewById(R.id.product_list);
        // Row 2 is the product picked below; the wait ensures it is laid out with its radio
        // button.
        waitShown(() -> products.getChildCount() > 2 && products.getChildAt(2).findViewById(R.id.rb_product_recommend) != null);

        products.getChildAt(2).findViewById(R.id.rb_product_recommend).performClick();
        // getAdapter() returns the list's own adapter, so position 2 lines up with child view 2
        // clicked above.
        ProductForApp chosen = (ProductForApp) products.getAdapter().getItem(2);
        pick.findViewById(R.id.btn_product_recommend).performClick();
        assertTrue(pick.isFinishing());

        // The sent message is found by the link built from the product's pmInfoId.
        String link = "http://item.shop.example/item/" + chosen.getPmInfoId();
        waitShown(() -> ChatActivityTest.serverMessage(link) != null);
        JSONObject m = ChatActivityTest.serverMessage(link);
        assertEquals("30001", m.getString("customerId"));
        assertEquals(2, m.getIntValue("sendType"));
    }
}
