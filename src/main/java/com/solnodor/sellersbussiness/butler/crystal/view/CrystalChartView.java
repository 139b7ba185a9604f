/*
 * Draws a line chart from parallel arrays of day labels and numeric strings set through SetInfo,
 * setData or setXLabel. Refresh only invalidates, so new arrays show on the next onDraw. Each draw
 * lays out the axes inside fixed dp margins and scales points against the largest value. It writes
 * five value steps and thinned day labels, then joins consecutive non-null points with segments.
 */
package com.solnodor.sellersbussiness.butler.crystal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Line chart of one report metric per day: the days along the bottom, the values scaled to 120%
 * of the largest one, with five value steps up the left. A day without a value breaks the line.
 */
public class CrystalChartView extends View {

	/**
	 * Starts as an empty array so onDraw can bounds-check labels before any are set; values stays
	 * null until set, which draws the no-data text.
	 */
	private String[] xLabels = new String[0];
	private String[] values;

	public CrystalChartView(Context context) {
		super(context);
	}

	public void SetInfo(String[] xLabels, String[] values) {
		this.xLabels = xLabels;
		this.values = values;
	}

	public void setData(String[] values) {
		this.values = values;
	}

	public void setXLabel(String[] xLabels) {
		this.xLabels = xLabels;
	}

	public void Refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float dp = getResources().getDisplayMetrics().density;
		Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(0xFF999999);
		axisPaint.setTextSize(10 * dp);
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFFFF9800);
		linePaint.setStrokeWidth(2 * dp);

		float left = 45 * dp, top = 15 * dp, right = getWidth() - 20 * dp, bottom = getHeight() - 25 * dp;
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		canvas.drawLine(left, top, left, bottom, axisPaint);
		if (values == null || values.length == 0) {
			canvas.drawText("暂无数据", (left + right) / 2 - axisPaint.measureText("暂无数据") / 2, (top + bottom) / 2, axisPaint);
			return;
		}

		float max = 0;
		for (String value : values) {
			if (value != null) {
				max = Math.max(max, Float.parseFloat(value));
			}
		}
		// Adds 20% headroom above the largest value, e.g. 50 gives a scale top of 60 with steps
		// 12, 24, 36, 48, 60; with no positive value the scale falls back to 1.
		max = max > 0 ? max * 1.2f : 1;
		DecimalFormat format = new DecimalFormat("#,##0.##");
		for (int i = 0; i <= 5; i++) {
			float y = bottom - (bottom - top) * i / 5;
			String label = format.format(max * i / 5);
			canvas.drawText(label, left - 4 * dp - axisPaint.measureText(label), y, axisPaint);
		}

		// Points are spread evenly from the left to the right edge; a single value has no spacing
		// and is drawn centred.
		float stepX = values.length > 1 ? (right - left) / (values.length - 1) : 0;
		// Labels are written every labelStep days so that they do not overlap.
		int labelStep = stepX > 0 ? (int) Math.ceil(axisPaint.measureText("0000-00-00") * 1.2f / stepX) : 1;
		float lastX = 0, lastY = 0;
		boolean hasLast = false;
		for (int i = 0; i < values.length; i++) {
			float x = values.length > 1 ? left + stepX * i : (left + right) / 2;
			if (i < xLabels.length && xLabels[i] != null && i % labelStep == 0) {
				canvas.drawText(xLabels[i], x - axisPaint.measureText(xLabels[i]) / 2, bottom + 15 * dp, axisPaint);
			}
			// A null value breaks the line, so the next point starts a new segment instead of
			// joining the previous one.
			if (values[i] == null) {
				hasLast = false;
				continue;
			}
			float y = bottom - (bottom - top) * Float.parseFloat(values[i]) / max;
			canvas.drawCircle(x, y, 3 * dp, linePaint);
			if (hasLast) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			lastX = x;
			lastY = y;
			hasLast = true;
		}
	}
}
