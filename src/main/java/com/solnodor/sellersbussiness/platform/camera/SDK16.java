/*
 * Static postOnAnimation helper marked for Android API level 16.
 */
package com.solnodor.sellersbussiness.platform.camera;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable r) {
	}
}
