/*
 * Runs StartActivity with no stored user and follows the screens it starts. The splash shows the
 * version label, stores the ads JSON, starts AdvertisementActivity with the login screen as its
 * destination and finishes itself. The ad pager then shows two pages, and tapping the timer leads
 * to LoginActivity.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import static com.solnodor.sellersbussiness.support.Screens.follow;
import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.home.bean.vo.AdToWhichActivity;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;
import com.solnodor.sellersbussiness.support.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash fetches the ads, checks the version and picks the next screen. */
public class StartActivityTest extends AppTest {

    @Test
    public void withNoStoredUserGoesThroughTheAdsToTheLoginScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The splash shows the app version in the appVersion label.
        assertEquals("V1.0", ((TextView) start.findViewById(R.id.appVersion)).getText().toString());

        Intent ads = nextStarted(AdvertisementActivity.class);
        // Defaulting to -1 means a missing extra fails the comparison instead of matching a real
        // type.
        assertEquals(AdToWhichActivity.LOGINACTIVITY.getType(), ads.getIntExtra("ad_towhichactivity", -1));
        assertTrue(start.isFinishing());
        // The splash has already stored the ad list, splash entry included, before it finishes.
        assertTrue(new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "openad").getAdJson().contains("\"splash\""));

        AdvertisementActivity ad = Screens.open(ads);
        // The pager gets its adapter only once the ads are loaded, so it is polled before the
        // pages are counted.
        waitFor(() -> ((ViewPager) ad.findViewById(R.id.vp)).getAdapter() != null);
        assertEquals(2, ((ViewPager) ad.findViewById(R.id.vp)).getAdapter().getCount());
        // Tapping the timer skips the remaining ads and goes to the destination carried in the
        // intent.
        ad.findViewById(R.id.timer).performClick();

        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.findViewById(R.id.name_edit_text).isShown());
    }
}
