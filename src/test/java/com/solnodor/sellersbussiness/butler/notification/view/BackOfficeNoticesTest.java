/*
 * Tests the back-office notice list, opened as category 1 of the notices tab. The list loads a
 * page of notices and the next one on demand. The type picker shows unread counts and filters the
 * list. The detail screen marks a notice read, steps through older and newer notices, and deletes
 * one. Other cases cover pictures that load on tap, links that open in a web view, a stale ticket
 * that shows an error view with a retry, and a notice deleted through the back office's own
 * endpoint. Assertions compare screen state with the server's notice items, found by
 * inshopNoticeMerchantId.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVo;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.support.Screens;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The shop back office's notices, by type, with unread counts; reading one. */
public class BackOfficeNoticesTest extends NoticeTest {

    /**
     * Waits until the first page is in mData before returning, so callers can read titles and tap
     * rows straight away.
     */
    static NotificationListFragment openNotices(MainActivity main) {
        NotificationListFragment list = (NotificationListFragment) openCategory(main, 1);
        Screens.waitFor(() -> !list.mData.isEmpty());
        return list;
    }

    static List<String> titles(NotificationListFragment list) {
        List<String> t = new ArrayList<>();
        // Each row of mData keeps its NotificationListItemVo under the "info" key; the titles come
        // back in list order.
        for (Map<String, Object> row : list.mData) t.add(((NotificationListItemVo) row.get("info")).getTitle());
        return t;
    }

    /** The picker's rows as "name count" (count only where its badge shows). */
    static String types(NotificationCustomSpinner picker) {
        // mListView is the picker's drop-down list; each row is built through the adapter with no
        // view to reuse.
        ListView l = picker.mListView;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            // Screens.shown joins a row's visible texts with " | ". Replacing that separator turns
            // "重要通知 | 1" into "重要通知 1", and a row whose badge is hidden yields just its name.
            sb.append(i > 0 ? ", " : "").append(Screens.shown(row).replace(" | ", " "));
        }
        return sb.toString();
    }

    /** A page of notices and the next one; the type picker with unread counts filters the list. */
    @Test
    public void noticesByTypeWithUnreadCounts() {
        MainActivity main = signedInMain();
        NotificationListFragment list = openNotices(main);
        list.onLoadMore(); // what the list's "查看更多" footer calls
        // Eight rows means the first page plus the next page loaded by onLoadMore.
        Screens.waitFor(() -> list.mData.size() == 8);
        assertEquals("[618大促商家报名开启, 关于虚假发货处罚规则调整的通知, 商家后台新版订单管理上线, 母婴类目资质要求更新, "
                + "店铺年审开启告知, 商家反馈答复, 五一活动结算说明, 商家助手新版本上线]", titles(list).toString());

        NotificationCustomSpinner picker = list.getView().findViewById(R.id.notification_type_snipper);
        assertEquals("所有通知", picker.getText().toString());
        // The counts arrive after the list, so the test waits for the first row's count before
        // comparing the whole string.
        Screens.waitFor(() -> types(picker).startsWith("所有通知 4"));
        assertEquals("所有通知 4, 重要通知 1, 上线通知, 类目通知 1, 活动通知 2, 规则通知 1, 其它", types(picker));

        picker.performClick();
        // Position 5 in the picker is 规则通知: 0 is 所有通知, 1 重要通知, 2 上线通知, 3 类目通知 and 4 活动通知. The
        // filtered list then holds the two rule notices.
        tapRow(picker.mListView, 5);
        Screens.waitFor(() -> titles(list).size() == 2);
        assertEquals("规则通知", picker.getText().toString());
        assertEquals("[关于虚假发货处罚规则调整的通知, 店铺年审开启告知]", titles(list).toString());
    }

    /**
     * Scans the server's notice items for the id. It returns null once the notice is gone, which
     * the delete checks rely on.
     */
    static JSONObject serverNotice(long inshopNoticeMerchantId) {
        for (Object o : serverData().getJSONObject("notices").getJSONArray("items")) {
            if (((JSONObject) o).getLongValue("inshopNoticeMerchantId") == inshopNoticeMerchantId) return (JSONObject) o;
        }
        return null;
    }

    static NotificationDetailActivity openDetail(NotificationListFragment list, int index) {
        XListView rows = list.getView().findViewById(R.id.notification_listview);
        // List positions run one ahead of mData indexes: index 1, the second title, is tapped at
        // position 2.
        tapRow(rows, index + 1);
        return Screens.follow(NotificationDetailActivity.class);
    }

    /** Reading a notice marks it read; previous (older) and next (newer) walk the list; delete. */
    @Test
    public void readNoticeWithPreviousAndNext() {
        NotificationListFragment list = openNotices(signedInMain());
        NotificationDetailActivity detail = openDetail(list, 1);
        TextView subject = detail.findViewById(R.id.notification_detail_subject);
        TextView content = detail.findViewById(R.id.notification_detail);
        Screens.waitFor(() -> content.getText().length() > 0);
        assertTrue(subject.getText().toString().startsWith("关于虚假发货处罚规则调整的通知\n2024-05-25 09:30:00"));
        assertEquals("附件:处罚规则.pdf 自6月1日起，虚假发货每次扣6分。", content.getText().toString().trim().replaceAll("\\s+", " "));
        // The second notice is 9007; opening it alone sets hasRead on the server.
        assertEquals(1, serverNotice(9007).getIntValue("hasRead"));

        // "Previous" goes to the older notice, the third title. "Next" then walks back through
        // 9007 to the first title, 9008. One more "next" stays put and shows the newest-notice
        // toast.
        detail.findViewById(R.id.notification_detail_previous_btn).performClick();
        Screens.waitFor(() -> content.getText().toString().contains("http://merchant.example/inshop_portal/notice/page/new-orders.html"));
        assertTrue(subject.getText().toString().startsWith("商家后台新版订单管理上线"));
        detail.findViewById(R.id.notification_detail_next_btn).performClick();
        Screens.waitFor(() -> content.getText().toString().contains("虚假发货"));
        detail.findViewById(R.id.notification_detail_next_btn).performClick();
        Screens.waitFor(() -> content.getText().toString().contains("618大促报名已开启"));
        detail.findViewById(R.id.notification_detail_next_btn).performClick();
        assertEquals("已经是最新的一条通知", ShadowToast.getTextOfLatestToast());

        // Deletes the notice on show, 9008, which then closes the screen and is gone from the
        // server.
        detail.findViewById(R.id.notification_detail_delete_btn).performClick();
        Screens.waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(serverNotice(9008));
    }

    /** Pictures load when tapped; links open in the notice web view. */
    @Test
    public void picturesOnDemandAndLinks() {
        NotificationDetailActivity detail = openDetail(openNotices(signedInMain()), 0);
        TextView content = detail.findViewById(R.id.notification_detail);
        Screens.waitFor(() -> content.getText().toString().contains("618大促报名已开启"));
        // A picture appears as a tappable placeholder until it is asked for.
        assertTrue(content.getText().toString().contains("活动主图：\n\n[点击查看图片]"));
        Spanned text = (Spanned) content.getText();
        // Two links: the first opens a page, the second is the picture placeholder.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);

        links[1].onClick(content);
        assertEquals("正在下载图片…", ShadowToast.getTextOfLatestToast());
        // Tapping the placeholder downloads the picture and swaps in a single ImageSpan whose
        // source is the picture's address.
        Screens.waitFor(() -> ((Spanned) content.getText()).getSpans(0, content.getText().length(), ImageSpan.class).length == 1);
        ImageSpan picture = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ImageSpan.class)[0];
        assertEquals("http://merchant.example/inshop_portal/notice/img/promo618.bmp", picture.getSource());

        links[0].onClick(content);
        NotificationDetailWebViewActivity web = Screens.follow(NotificationDetailWebViewActivity.class);
        assertEquals("http://merchant.example/inshop_portal/notice/page/promo618.html",
                shadowOf((WebView) web.findViewById(R.id.notification_webview)).getLastLoadedUrl());
    }

    /** A stale ticket: the back office sends the app to its sign-in page; the list offers "again". */
    @Test
    public void staleTicketShowsSessionExpiredAndAgainReloads() {
        MainActivity main = signedInMain();
        SharePreferenceUtil userinfo = new SharePreferenceUtil(main, "userinfo");
        String ticket = userinfo.getCommonticket();
        // The real ticket is kept, so the same session can be restored later for the retry.
        userinfo.setCommonticket("stale-ticket");
        NotificationListFragment list = (NotificationListFragment) openCategory(main, 1);
        View again = list.getView().findViewById(R.id.RequestError);
        // With the stale ticket the list stays empty, and the RequestError view is shown along
        // with the expired-login toast.
        Screens.waitFor(() -> again.isShown());
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
        assertTrue(list.mData.isEmpty());

        userinfo.setCommonticket(ticket);
        // Tapping the error view after the ticket is restored reloads the list and hides the view.
        again.performClick();
        Screens.waitFor(() -> !list.mData.isEmpty());
        assertFalse(again.isShown());
    }

    /**
     * A notice deleted meanwhile (on the back office's web pages): opening it shows the server's
     * refusal, and so does deleting it on the selection screen, which stays open.
     */
    @Test
    public void noticeDeletedElsewhereIsRefused() throws Exception {
        MainActivity main = signedInMain();
        NotificationListFragment list = openNotices(main);
        // 9005 is the fourth notice, opened below at index 3 and long-pressed at position 4.
        deleteOnTheBackOffice(main, "9005");

        NotificationDetailActivity detail = openDetail(list, 3);
        Screens.waitFor(() -> detail.findViewById(R.id.RequestError).isShown());
        assertEquals("请求失败：该通知不存在或已被删除", ShadowToast.getTextOfLatestToast());
        // After the refusal the detail screen turns its delete button off.
        assertFalse(detail.findViewById(R.id.notification_detail_delete_btn).isEnabled());

        XListView rows = list.getView().findViewById(R.id.notification_listview);
        // Long press at position 4, index 3 plus the one-row offset, opens the selection screen
        // with the deleted notice chosen.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
        NotificationListSelectionActivity screen = Screens.follow(NotificationListSelectionActivity.class);
        screen.findViewById(R.id.notification_list_delete_btn).performClick();
        Screens.waitFor(() -> "删除失败：该通知不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    /**
     * Posts the notice ids as a form with the app's ticket in the sut cookie. The server must
     * answer with code 0.
     */
    private static void deleteOnTheBackOffice(MainActivity main, String noticeIds) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://merchant.example/inshop_portal/notice/deleteNoticeWithJsonResult.action").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "sut=" + new SharePreferenceUtil(main, "userinfo").getCommonticket());
        c.getOutputStream().write(("noticeIds=" + noticeIds).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
    }
}
