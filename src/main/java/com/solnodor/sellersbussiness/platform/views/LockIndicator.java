/*
 * setPath stores the string and asks for a redraw; onDraw then tests each digit 1 to 9 with
 * indexOf, so only whether a digit occurs matters, not its order or how often it repeats.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small 3x3 preview of a gesture: the nodes (1 to 9, row by row) that occur in the path are
 * filled.
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Must not be null, since onDraw calls indexOf on it.
     */
    private String path = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2);
    }

    public void setPath(String path) {
        this.path = path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Square cells sized by the narrower side, anchored at the top-left corner: a 90x120 view
        // gives cell 30.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int node = 1; node <= 9; node++) {
            boolean on = path.indexOf((char) ('0' + node)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
            // Node 5 is column 1, row 1, so with cell 30 its centre is (45, 45) and its radius
            // 7.5.
            canvas.drawCircle(((node - 1) % 3 + 0.5f) * cell, ((node - 1) / 3 + 0.5f) * cell, cell / 4, paint);
        }
    }
}
