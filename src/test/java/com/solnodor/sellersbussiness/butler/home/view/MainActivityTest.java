/*
 * Drives MainActivity under Robolectric with seeded local data and a signed-in session. The first
 * test stores a conversation with three unread messages and one order reminder before signing in.
 * It then checks that the chat and order badges show those counts, that the home fragment starts
 * selected with its button disabled, and that each tab button swaps the fragment in fl_content.
 * The second test stores the ad list with its home entry, waits for the tool-center data, and
 * checks that the home banner view is gone and its pager has no adapter.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.message.OrderMessageHandle;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.view.ChatFragment;
import com.solnodor.sellersbussiness.butler.notification.view.NotificationTopCateFragment;
import com.solnodor.sellersbussiness.butler.order.view.ToolFragment;
import com.solnodor.sellersbussiness.butler.setting.view.SettingFragment;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;
import com.solnodor.sellersbussiness.support.Screens;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The five tabs and their badges, with the menu-permission check; the home banner stays off. */
public class MainActivityTest extends AppTest {

    /** Taps a tab's button and waits until that tab's fragment (of class `shows`) is the one resumed. */
    private static void tab(MainActivity main, int button, Class<? extends Fragment> shows) {
        // Checking right after the click could still see the previous fragment, so the helper
        // polls until the fragment in fl_content is both of the expected class and resumed.
        main.findViewById(button).performClick();
        Screens.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
            return shows.isInstance(f) && f.isResumed();
        });
    }

    @Test
    public void tabsAndBadges() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // what the chat and order pushes leave behind: 3 unread chat messages, 1 unread order reminder
        TalkRecordsEntity talk = new TalkRecordsEntity();
        // The conversation is keyed by seller 10001 and buyer 30001 with noReadNum 3, and that
        // count is what the chat badge must show as "3".
        talk.setCsrId("10001");
        talk.setUserId("30001");
        talk.setNoReadNum(3);
        talk.setTime(new Date());
        DbKit.getDatabase().saveBindingId(talk);
        CommonMsgEntity remind = new CommonMsgEntity();
        remind.setUserId("10001");
        remind.setMsgType(MessageType.SYSTEM_PUSH_MSG.getMsgType());
        remind.setSubMsgType(CommonMsgEntity.PAY_REMIND);
        // The pay reminder goes through insertOrderNoti, the same handler the order push uses, so
        // after sign-in the order badge should read "1".
        new OrderMessageHandle(app).insertOrderNoti(remind, app);

        // Sign-in starts only once the app's ucKey is non-null.
        waitUntil(() -> app.getUcKey() != null);
        Screens.logIn("seller01", "seller01pass", false, false);
        MainActivity main = Screens.follow(MainActivity.class);
        SharePreferenceUtil spu = new SharePreferenceUtil(app, "userinfo");
        // The new-item mark on the tool tab and the stored menu permission both come from loading
        // after sign-in; the test waits on both before reading the badges.
        Screens.waitFor(() -> main.findViewById(R.id.tool_has_new).getVisibility() == View.VISIBLE && spu.getMenuPermission());
        assertEquals("3", ((TextView) main.findViewById(R.id.chat_totalnum)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.order_totalnum)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment);
        // The selected tab's button is disabled, so home starts disabled and becomes enabled once
        // another tab is chosen, as the next check shows.
        assertFalse(main.findViewById(R.id.bar_shouye).isEnabled());

        tab(main, R.id.bar_tool, ToolFragment.class);
        assertTrue(main.findViewById(R.id.bar_shouye).isEnabled());
        tab(main, R.id.bar_tongzhi, NotificationTopCateFragment.class);
        // The notification button in turn is disabled while its tab is selected.
        assertFalse(main.findViewById(R.id.bar_tongzhi).isEnabled());
        tab(main, R.id.bar_my, SettingFragment.class);
        tab(main, R.id.bar_chat, ChatFragment.class);
        // Returning to home last checks that HomeFragment is put back after the other four tabs.
        tab(main, R.id.bar_shouye, HomeFragment.class);
    }

    @Test
    public void homeBannerStaysOff() throws Exception {
        // Uses the plain sign-in from AppTest.
        signIn();
        // the ads StartActivity keeps, whose "home" list holds a banner shown until confirmed
        SharePreferenceUtil ads = new SharePreferenceUtil(MyApplication.getInstance(), "openad");
        // The ad list is fetched and kept in the openad preferences, and the assertion below makes
        // sure it holds a "home" entry, so the banner has data it could show.
        ads.setAdJson(com.solnodor.sellersbussiness.butler.h5.common.H5Pages.fetch("http://seller.shop.example/app/ad/sellerAppAD.json", null));
        assertTrue(ads.getAdJson().contains("\"home\""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tool-center data arriving marks the home screen's loading as done. Only after that
        // does the check show that the banner stayed off, rather than that it had not loaded yet.
        Screens.waitFor(() -> MyApplication.getInstance().getToolCenterVo() != null);
        assertEquals(View.GONE, main.findViewById(R.id.ad_show).getVisibility());
        // No adapter on the banner pager means no banner pages were ever built.
        assertNull(((ViewPager) main.findViewById(R.id.home_ad_vp)).getAdapter());
    }
}
