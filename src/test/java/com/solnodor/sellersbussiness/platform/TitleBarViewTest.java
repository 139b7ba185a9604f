/*
 * Builds a TitleBarView from the application context and checks that each getter returns the view
 * found under its R id. It then checks that a string resource set as the left title reaches that
 * view's text.
 */
package com.solnodor.sellersbussiness.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solnodor.sellersbussiness.platform.views.TitleBarView;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: the app's title bar inflates its layout and finds its views by R ids. */
public class TitleBarViewTest extends AppTest {

    @Test
    public void titleBarFindsItsViewsByTheIdsOfR() {
        TitleBarView bar = new TitleBarView(RuntimeEnvironment.getApplication());
        assertSame(bar.findViewById(R.id.constact_group), bar.getTitleLeft());
        assertSame(bar.findViewById(R.id.constact_all), bar.getTitleRight());
        assertSame(bar.findViewById(R.id.settingIcon), bar.getSettingIcon());
        bar.setTitleLeft(R.string.app_name);
        // The expected text must equal the app_name string as Robolectric resolves it.
        assertEquals("Seller Butler", bar.getTitleLeft().getText().toString());
    }
}
