/*
 * Builds a titleless dialog around a new CrystalChartView filled with the given labels and values
 * on a white background; tapping the chart dismisses the dialog.
 */
package com.solnodor.sellersbussiness.butler.crystal.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows one chart of the report enlarged; a tap closes it.
 */
public class CrystalChartDialogView extends Dialog {

	public CrystalChartDialogView(Activity activity, String[] xLabels, String[] values) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CrystalChartView chartView = new CrystalChartView(activity);
		chartView.SetInfo(xLabels, values);
		chartView.setBackgroundColor(0xFFFFFFFF);
		chartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// The chart takes 95% of the screen width and 60% of its height, e.g. 1026 by 1152 px on a
		// 1080 by 1920 screen.
		setContentView(chartView, new ViewGroup.LayoutParams((int) (screen.widthPixels * 0.95),
				(int) (screen.heightPixels * 0.6)));
	}
}
