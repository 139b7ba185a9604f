/*
 * Checks that the notices tab shows a top-category fragment with two entries, and that opening
 * category 1 or category 0 shows the back-office list or the order-reminder categories.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.Screens;

import org.junit.Test;

public class NoticeCategoriesTest extends NoticeTest {

    /** The notices tab lists the two categories; each opens its own screen. */
    @Test
    public void noticesTabOpensEitherCategory() {
        MainActivity main = signedInMain();
        main.findViewById(R.id.bar_tongzhi).performClick();
        // The tab's fragment is swapped in asynchronously, so the test waits until it is shown and
        // has a view.
        Screens.waitFor(() -> shownIn(main) instanceof NotificationTopCateFragment && shownIn(main).getView() != null);
        assertEquals("所有通知 | 订单提醒 | 后台通知", Screens.shown(shownIn(main).getView()));

        assertTrue(openCategory(main, 1) instanceof NotificationListFragment);
        // Opening a category records its fragment's simple class name as the current fragment in
        // "userinfo"; the second open overwrites the first.
        assertEquals("NotificationListFragment", new SharePreferenceUtil(main, "userinfo").getCurrentFragment());
        assertTrue(openCategory(main, 0) instanceof NotificationOrderCateFragment);
        assertEquals("NotificationOrderCateFragment", new SharePreferenceUtil(main, "userinfo").getCurrentFragment());
        assertTrue(Screens.shown(shownIn(main).getView()).contains("订单提醒 | 下单提醒 | 取消订单提醒 | 付款提醒"));
    }
}
