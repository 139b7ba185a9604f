/*
 * Shows a horizontal row of indicator dots, one of them highlighted, inside a container from an
 * inflated layout. Callers set the count, then choose the highlighted index with setSelected,
 * which also clears the old dots, and then call draw. Calling draw again without setSelected
 * appends a second set of dots.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnodor.sellersbussiness.platform.R;

public class DotsView extends LinearLayout {
	private Context context;
	private int sum = 0;
	private int selected = 0;
	private LinearLayout container;

	public DotsView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public DotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	private void init(Context mContext) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.image_navigation_indicaor_layout, this);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		container = (LinearLayout) findViewById(R.id.indicator);
	}

	/**
	 * Only stores the count; nothing is redrawn until draw runs.
	 */
	public void setLenght(int sum) {
		this.sum = sum;
	}

	/**
	 * Clearing here is what keeps a following draw from duplicating dots.
	 */
	public void setSelected(int selected) {
		container.removeAllViews();
		this.selected = selected;
	}

	public int getSum() {
		return sum;
	}

	public void draw() {
		for (int i = 0; i < sum; i++) {
			ImageView iv = new ImageView(context);
			// The size is in pixels. An index outside 0 to sum-1, such as 5 with sum 3, leaves
			// every dot unfocused.
			LayoutParams params = new LinearLayout.LayoutParams(40, 40);
			iv.setLayoutParams(params);
			iv.setPadding(0, 0, 18, 18);
			if (i == selected) {
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.dot_focused));
			} else {
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.dot_normal));
			}
			container.addView(iv);
		}
	}

}
