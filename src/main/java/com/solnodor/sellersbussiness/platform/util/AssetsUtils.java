/*
 * Loads Typeface objects from font files in the app's assets, with one shortcut that uses a fixed
 * path.
 */
package com.solnodor.sellersbussiness.platform.util;

import android.content.Context;
import android.graphics.Typeface;

public class AssetsUtils {

	public static Typeface getFuturabtMediumTypeface(Context context) {
		return getTypeFaceByfontFile(context, "font/futurabt-medium.otf");
	}
	
	/**
	 * fontFilePath is relative to the assets root, and every call builds a new Typeface.
	 */
	public static Typeface getTypeFaceByfontFile(Context context,String fontFilePath) {
		return Typeface.createFromAsset(context.getAssets(),
				fontFilePath);
	}
}
