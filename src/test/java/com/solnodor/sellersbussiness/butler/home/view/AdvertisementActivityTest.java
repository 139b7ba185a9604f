/*
 * Exercises the opening ad screen: it is reached from StartActivity or built directly from ads
 * stored under the openad preferences. Each test checks the page count, the countdown text shown
 * as N followed by 跳过, the enter button and the move on to LoginActivity. Several checks assert
 * that the screen starts LoginActivity once and no second time, by reading the next started
 * activity after it has been taken.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import static com.solnodor.sellersbussiness.support.Screens.follow;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.open;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The opening-screen ads (countdown, skip, enter) and their once-a-day rule. */
public class AdvertisementActivityTest extends AppTest {

    /** Starts the app and opens the ad screen it goes to; waits until the ads are in the pager. */
    private static AdvertisementActivity ads() {
        // Setting up StartActivity makes it start the ad screen. nextStarted takes that intent and
        // open builds the screen from it.
        Robolectric.buildActivity(StartActivity.class).setup();
        AdvertisementActivity ad = open(nextStarted(AdvertisementActivity.class));
        // The pager's adapter is set once the ads have loaded, so callers start with the ads in
        // place.
        waitFor(() -> ((ViewPager) ad.findViewById(R.id.vp)).getAdapter() != null);
        return ad;
    }

    @Test
    public void countsDownAndEntersFromTheLastAd() {
        AdvertisementActivity ad = ads();
        ViewPager pager = ad.findViewById(R.id.vp);
        TextView timer = ad.findViewById(R.id.timer);
        // On the day's first start both ads are shown, and the enter button is hidden on the first
        // page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, ad.findViewById(R.id.experience).getVisibility());
        waitFor(() -> timer.getText().toString().equals("3 跳过"));

        pager.setCurrentItem(1);
        // Moving to the second page restarts the countdown at 5. Because that page is the last
        // one, the enter button becomes visible.
        assertEquals("5 跳过", timer.getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.experience).getVisibility());
        ad.findViewById(R.id.experience).performClick();
        follow(LoginActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void showsTheOnceADayAdOnlyAtTheFirstStartOfTheDay() {
        // The first call uses up the day's first start. The second start shows one ad, which is
        // also the last page, so the enter button shows at once.
        ads();
        AdvertisementActivity second = ads();
        assertEquals(1, ((ViewPager) second.findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.experience).getVisibility());
    }

    /**
     * The stored ads as the start screen saved them: an ad with blank fields still shows, one
     * without an end time doesn't; unreadable ones move on.
     */
    @Test
    public void adWithBlankFieldsShowsAndUnreadableAdsMoveOn() {
        SharePreferenceUtil openad = new SharePreferenceUtil(MyApplication.getInstance(), "openad");
        // The first ad has a blank adId but valid times and an image, so it is kept. The second
        // has an empty adEndTime and no image, so it is dropped, leaving one page.
        openad.setAdJson("{\"splash\":[{\"adId\":\"\",\"adStartTime\":\"20240101000000\",\"adEndTime\":\"20991231235959\","
                + "\"adImgUrl\":\"http://seller.shop.example/app/ad/img/splash-501.png\",\"adDisplayRule\":0},"
                + "{\"adId\":\"502\",\"adStartTime\":\"20240101000000\",\"adEndTime\":\"\",\"adDisplayRule\":0}]}");
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        waitFor(() -> ((ViewPager) ad.findViewById(R.id.vp)).getAdapter() != null);
        assertEquals(1, ((ViewPager) ad.findViewById(R.id.vp)).getAdapter().getCount());

        // JSON with no splash key gives no ads at all: the screen goes straight to LoginActivity
        // and finishes.
        openad.setAdJson("{}");
        AdvertisementActivity none = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        nextStarted(LoginActivity.class);
        assertTrue(none.isFinishing());
    }

    /** An empty ad list leaves once; a blank one leaves when the countdown runs out. */
    @Test
    public void withoutAdsTheScreenLeavesOnce() {
        SharePreferenceUtil openad = new SharePreferenceUtil(MyApplication.getInstance(), "openad");
        // For an empty splash array the adapter is still set. LoginActivity is started once, and
        // the assertNull after it shows there is no second start.
        openad.setAdJson("{\"splash\":[]}");
        AdvertisementActivity empty = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        waitFor(() -> ((ViewPager) empty.findViewById(R.id.vp)).getAdapter() != null);
        nextStarted(LoginActivity.class);
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedActivity());

        // Here splash is a string instead of an array. The screen still moves on to LoginActivity
        // and finishes.
        openad.setAdJson("{\"splash\":\"\"}");
        AdvertisementActivity blank = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        nextStarted(LoginActivity.class);
        assertTrue(blank.isFinishing());
    }

    /**
     * Leaving the screen for a moment pauses the countdown, which goes on at return; a drag past
     * the last ad leaves once.
     */
    @Test
    public void countdownGoesOnAfterReturnAndDragPastTheLastAdLeavesOnce() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // The screen is kept as a controller so the test can drive its lifecycle by hand.
        ActivityController<AdvertisementActivity> screen =
                Robolectric.buildActivity(AdvertisementActivity.class, nextStarted(AdvertisementActivity.class)).setup();
        AdvertisementActivity ad = screen.get();
        TextView timer = ad.findViewById(R.id.timer);
        waitFor(() -> timer.getText().toString().equals("4 跳过"));
        // The screen is paused and stopped once the timer shows 4, then started and resumed. The
        // test then waits for 3.
        screen.pause().stop();
        screen.start().resume();
        waitFor(() -> timer.getText().toString().equals("3 跳过"));

        ViewPager pager = ad.findViewById(R.id.vp);
        // The pager jumps to the last ad without animation. Four fake drags of 40 px each then
        // pull 160 px to the left, past the end.
        pager.setCurrentItem(1, false);
        pager.beginFakeDrag();
        for (int i = 0; i < 4; i++) pager.fakeDragBy(-40);
        pager.endFakeDrag();
        nextStarted(LoginActivity.class);
        // A drag past the end must start LoginActivity only once.
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedActivity());
    }
}
