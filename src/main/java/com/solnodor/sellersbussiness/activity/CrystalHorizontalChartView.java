/*
 * Draws a line chart turned on its side: category labels run down the vertical axis, and values
 * are plotted along the horizontal axis against a computed scale. setData swaps the roles of its
 * inputs, storing the generated scale in xLabels and the categories in yLabels. onMeasure reads
 * both arrays, so setData must be called before layout. Tapping a row band selects that point and
 * draws a value bubble. Tapping past the bottom-right corner calls the link listener.
 */
package com.solnodor.sellersbussiness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnodor.sellersbussiness.R;

public class CrystalHorizontalChartView extends View implements View.OnTouchListener {
	public String[] xLabels;
	public String[] yLabels;
	public String values[];
	public float stepX;
	public float stepY;
	public float pointX[];
	public float pointY[];
	public int selectedIndex;

	Context context;

	public CrystalHorizontalChartView(Context c) {
		super(c);
		context = c;
	}

	public CrystalHorizontalChartView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
	}

	/**
	 * 将数值转换成坐标值
	 */
	private float valueToX(String s) {
		// -999 flags a value that could not be placed; onDraw skips line segments touching it.
		float r = -999;
		try {
			r = Float.parseFloat(s);
			// One scale unit, xLabels[1], spans stepX. With unit "4", stepX 50 and value "6", the
			// result is 40 + 50 * 6 / 4 = 115.
			r = originX + stepX * r / Float.parseFloat(xLabels[1]);
		} catch (Exception ex) {
		}
		return r;
	}

	public float originX = 40;
	public float originY = 40;

	private boolean selected = false;
	/** 表格宽度 */
	public float chartWidth;
	/** 表格高度 */
	public float chartHeight;

	/**
	 * Takes the largest parseable value, adds 20 percent headroom and splits it into five whole
	 * units, at least 1. For a max of 42: 50.4 / 5 gives 10.08, rounded up to 11, so the labels
	 * are "", 11, 22, 33, 44, 55. Null or empty input yields one blank label.
	 */
	private String[] buildYLabels(String[] values) {
		String[] labels = new String[] { "" };
		if (values != null && values.length > 0) {
			labels = new String[6];

			float yMax = 0;
			for (String v : values) {
				try {
					if (Float.parseFloat(v) > yMax) {
						yMax = Float.parseFloat(v);
					} else {
						continue;
					}
				} catch (NumberFormatException ex) {
				}
			}
			int yUnit = Math.max(1, (int) (Math.ceil((float) (yMax * 1.2) / 5)));
			for (int j = 0; j < 6; j++) {
				labels[j] = "" + yUnit * j;
			}
			labels[0] = "";
		} else {
			labels = new String[] { "" };
		}
		return labels;
	}

	float measureTextWidth(String text, Paint p) {
		return p.measureText(text);
	}

	/**
	 * Rotates about the anchor and back again so later drawing is unaffected.
	 */
	void drawRotatedText(Canvas canvas, String text, float x, float y,
			Paint paint, float angle) {
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

	/**
	 * 设置坐标数据
	 */
	public void setData(String[] xLabels, String[] values) {
		// The numeric scale becomes xLabels and the passed categories become yLabels.
		this.xLabels = buildYLabels(values);
		this.yLabels = xLabels;
		this.values = values;

		// Point arrays are only reallocated for non-empty values; otherwise the previous arrays
		// stay.
		if (values != null && values.length > 0) {
			pointX = new float[this.values.length];
			pointY = new float[this.values.length];
		}

		setOnTouchListener(this);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);

		Paint p = new Paint();
		Paint pLine = new Paint();
		Paint pCicle = new Paint();
		Paint pText = new Paint();

		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		p.setColor(Color.parseColor("#999999"));
		p.setTextSize(12);
		// Width of a sample date, used as an offset for labels drawn rotated 90 degrees.
		float textHeight = p.measureText("2014-10-10");

		pLine.setStyle(Paint.Style.STROKE);
		pLine.setAntiAlias(true);
		pLine.setColor(Color.parseColor("#ff9800"));
		pLine.setTextSize(12);

		pCicle.setStyle(Paint.Style.FILL);
		pCicle.setAntiAlias(true);
		pCicle.setColor(Color.parseColor("#ff9800"));

		pText.setStyle(Paint.Style.STROKE);
		pText.setAntiAlias(true);
		pText.setColor(Color.parseColor("#ffffff"));
		pText.setTextSize(12);

		// Y轴
		canvas.drawLine(originX, originY + chartHeight, originX, originY, p);
		for (int i = 0; i < yLabels.length; i++) {

			// Each row is centred at originY + stepY * i + stepY / 2.
			if (values != null && i < values.length) {
				// pointX and pointY are sized by values, so rows beyond the values get no point.
				pointY[i] = originY + stepY * i + stepY / 2;
			}
			// Exceptions from missing or short values are swallowed, so a row can show its label
			// with no point.
			try {
				drawRotatedText(canvas, yLabels[i], originX - 20, originY + i
						* stepY + stepY / 2 - textHeight / 2, p, 90);
				if (i > 0) {
					if (valueToX(values[i - 1]) != -999
							&& valueToX(values[i]) != -999)
						canvas.drawLine(valueToX(values[i - 1]), originY
								+ (i - 1) * stepY + stepY / 2,
								valueToX(values[i]), originY + i * stepY
										+ stepY / 2, pLine);
				}
				canvas.drawCircle(valueToX(values[i]), originY + i * stepY
						+ stepY / 2, 3, pLine);

				pointX[i] = valueToX(values[i]);
			} catch (Exception ex) {
			}

		}

		// Y轴尖头
		canvas.drawLine(originX, originY + chartHeight, originX - 3, originY
				+ chartHeight - 6, p);
		canvas.drawLine(originX, originY + chartHeight, originX + 3, originY
				+ chartHeight - 6, p);

		// X轴
		canvas.drawLine(originX, originY, originX + chartWidth, originY, p);
		for (int i = 0; i < xLabels.length; i++) {
			canvas.drawLine(originX + i * stepX, originY, originX + i * stepX,
					originY + chartHeight, p);
			try {
				drawRotatedText(canvas, xLabels[i], originX + i * stepX - 12,
						originY + 2, p, 90);
			} catch (Exception ex) {
			}
		}

		// X轴尖头
		canvas.drawLine(originX + chartWidth, originY, originX + chartWidth - 6,
				originY - 3, p);
		canvas.drawLine(originX + chartWidth, originY, originX + chartWidth - 6,
				originY + 3, p);

		// Link icon, 35 px square, just past the bottom-right corner; onTouch tests the same
		// region.
		canvas.drawBitmap(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.crystal_link), null, new RectF(originX
						+ chartWidth, originY + chartHeight, originX
						+ chartWidth + 35, originY + chartHeight + 35), null);

		if (selected) {
			canvas.drawRect(pointX[selectedIndex] + 10, pointY[selectedIndex]
					- 35, pointX[selectedIndex] + 35, pointY[selectedIndex]
					+ 35, pCicle);
			Path path = new Path();
			path.moveTo(pointX[selectedIndex] + 5, pointY[selectedIndex]);
			path.lineTo(pointX[selectedIndex] + 10, pointY[selectedIndex] + 5);
			path.lineTo(pointX[selectedIndex] + 10, pointY[selectedIndex] - 5);
			path.close();
			canvas.drawPath(path, pCicle);
			drawRotatedText(
					canvas,
					values[selectedIndex],
					pointX[selectedIndex] + 17,
					pointY[selectedIndex]
							- measureTextWidth(values[selectedIndex], pText) / 2,
					pText, 90);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the parent's specs. For a 1080 px wide screen: width 918, chartWidth 734.4, and
		// with six scale labels stepX is 122.4.
		int width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.85);
		int height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.85);
		chartWidth = (float) (width * 0.8);
		chartHeight = (float) (height * 0.9);
		stepX = chartWidth / xLabels.length;
		stepY = chartHeight / yLabels.length;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	float touchX;
	float touchY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			if (pointY != null && pointY.length > 0) {
				for (int i = 0; i < pointY.length; i++) {
					// Bands are 40 px tall; if they overlap, the last matching row wins. A tap
					// elsewhere keeps the old selection.
					if (touchY < pointY[i] + 20 && touchY > pointY[i] - 20) {

						selectedIndex = i;
						selected = true;

					}
				}
			}

			// 点击右下角图标
			if (touchY > originY + chartHeight
					&& touchX > originX + chartWidth) {
				// Needs a listener set through setOnItemClickListener.
				listener.onLinkClick();
			}

			invalidate();
			break;

		default:
			break;
		}
		// Returns true for every event, so the view consumes all touches.
		return true;
	}

	private OnChartLinkClickListener listener;

	public void setOnItemClickListener(OnChartLinkClickListener listener) {
		this.listener = listener;
	}
}
