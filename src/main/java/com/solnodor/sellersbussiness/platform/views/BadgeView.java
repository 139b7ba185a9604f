package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small red bubble with a white count, placed in a layout over the view it marks (for example the
 * unread number beside a notification type).
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp scaled by density. At density 2 the corners get a 16 px radius and the
        // badge is at least 32 px wide.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        // This size is in sp.
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
    }
}
