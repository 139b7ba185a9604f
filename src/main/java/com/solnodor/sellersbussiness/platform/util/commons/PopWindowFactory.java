/*
 * Builds a PopupWindow from a layout resource, as wide as the current display in pixels and 70
 * pixels tall.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

public class PopWindowFactory {
    /**
     * 构造一个与屏幕同宽的popWindow
     * 
     * @param activity
     * @param layout
     *            要加载的layout的id
     * @param height
     *            未使用，高度固定为70
     * @return
     */
    public static PopupWindow createPopWindow(final Activity activity, int layout, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取手机正在使用的分辨率，当前窗口的信息

        View view = activity.getLayoutInflater().inflate(layout, null);
        // The view is inflated without a parent, so inflate does not apply the root layout's size
        // attributes. The window size comes only from these arguments.
        return new PopupWindow(view, dm.widthPixels, 70);
    }
}
