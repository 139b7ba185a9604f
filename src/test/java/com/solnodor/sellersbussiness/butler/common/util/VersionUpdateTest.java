/*
 * Tests the update check by publishing a build list on the test server and starting a screen.
 * While build 1 is still offered, StartActivity shows an offer dialog; declining it goes on to
 * AdvertisementActivity. When build 1 is withdrawn, a forced dialog lists build 2's notes and
 * installs the downloaded file; MainActivity shows the forced dialog too. The server is reset
 * after each test so the published list does not carry over.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import static com.solnodor.sellersbussiness.support.Screens.nextStarted;
import static com.solnodor.sellersbussiness.support.Screens.standIn;
import static com.solnodor.sellersbussiness.support.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.home.view.AdvertisementActivity;
import com.solnodor.sellersbussiness.butler.home.view.MainActivity;
import com.solnodor.sellersbussiness.butler.home.view.StartActivity;
import com.solnodor.sellersbussiness.support.AppTest;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** At the start the app asks the stand-in for the newest build and offers or forces the update. */
public class VersionUpdateTest extends AppTest {
    /**
     * Build 2 always has status 1 and carries two lines of notes separated by \n.
     */
    private static final String BUILD_2 = "{\"BUILD_VER\":\"2\",\"APP_VER\":\"1.1\",\"IS_DELETE\":\"1\",\"APP_STATUS\":\"1\","
            + "\"DOWNLOAD_URL\":\"http://seller.shop.example/app/download/seller-butler.apk\",\"VER_INFO\":\"订单批量发货\\n新的首页\"}";

    /** Publishes builds on the stand-in (build 1 is the app's own). */
    private static void publish(String build1Status) throws Exception {
        // build1Status goes into both IS_DELETE and APP_STATUS; "1" keeps build 1 on offer and "0"
        // withdraws it, going by the tests below.
        String list = "[{\"BUILD_VER\":\"1\",\"APP_VER\":\"1.0\",\"IS_DELETE\":\"" + build1Status + "\",\"APP_STATUS\":\""
                + build1Status + "\"}," + BUILD_2 + "]";
        standIn("/standin/appVersion?list=" + URLEncoder.encode(list, "UTF-8"));
    }

    @After
    public void back() {
        resetServer();
    }

    @Test
    public void offersANewerBuildAndGoesOnWhenTheUserKeepsTheOldOne() throws Exception {
        publish("1");
        Robolectric.buildActivity(StartActivity.class).setup();
        Dialog offer = waitForDialog("发现新版本，是否立刻升级？");
        // The negative button keeps the running build, so start-up goes on to the ads screen.
        offer.findViewById(R.id.negativeButton).performClick(); // 继续旧
        nextStarted(AdvertisementActivity.class);
    }

    @Test
    public void forcesTheUpdateWhenTheRunningBuildIsWithdrawnAndInstallsTheDownload() throws Exception {
        publish("0");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The forced dialog is found by the first line of build 2's notes; its list has 2 rows,
        // one for each line.
        Dialog force = waitForDialog("订单批量发货");
        ListView contents = force.findViewById(R.id.forceUpdateContentList);
        assertEquals(2, contents.getAdapter().getCount());
        force.findViewById(R.id.forceUpdate_dialog_start_btn).performClick();

        // Passing null takes the next started activity of any class; it must be the
        // package-installer view of the downloaded file.
        Intent install = nextStarted(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("stand-in apk 1.1", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()),
                StandardCharsets.UTF_8));
        // After the forced update starts, StartActivity is finishing, so there is no way back to
        // the old build.
        assertTrue(start.isFinishing());
    }

    @Test
    public void theHomeScreenForcesTheUpdateTooWhenTheRunningBuildIsWithdrawn() throws Exception {
        signIn();
        publish("0");
        // MainActivity makes the same check, and with build 1 withdrawn it must show the forced
        // dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialog("订单批量发货");
    }
}
