package com.solnodor.sellersbussiness.platform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solnodor.sellersbussiness.platform.util.Encode;

/**
 * 3x3 gesture pad. Nodes are numbered 1 to 9 row by row, so a drawn pattern is a string such as
 * "1235". In verify mode the pattern is checked against password, the MD5 that is stored for the
 * user's gesture; otherwise each finished pattern is handed to the callback.
 */
public class PatternLockView extends View {

    public interface Callback {
        /** Edit mode: a pattern was drawn. */
        void onPatternEntered(String pattern);

        /** Verify mode: whether the drawn pattern is the stored one. */
        void onVerified(boolean matched);
    }

    private final boolean verify;
    private final String password;
    private final Callback callback;
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Nodes in the order they were reached, each at most once.
     */
    private final StringBuilder pattern = new StringBuilder();
    private float touchX, touchY;
    private boolean wrong;

    public PatternLockView(Context context, boolean verify, String password, Callback callback) {
        super(context);
        this.verify = verify;
        this.password = password;
        this.callback = callback;
        nodePaint.setStrokeWidth(4);
        linePaint.setStrokeWidth(8);
    }

    /** Fills the given container with the pad. */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Empties the pad. */
    public void clearPattern() {
        pattern.setLength(0);
        wrong = false;
        invalidate();
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int node) {
        // The grid is centred along the longer side. A 1080 x 1500 view gets 360 px cells and a
        // (1500 - 1080) / 2 = 210 px top offset.
        return (getWidth() - 3 * cell()) / 2 + ((node - 1) % 3 + 0.5f) * cell();
    }

    private float centerY(int node) {
        return (getHeight() - 3 * cell()) / 2 + ((node - 1) / 3 + 0.5f) * cell();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch drops the old pattern and the red error state.
            clearPattern();
            // fall through: the node under the finger counts at once
        case MotionEvent.ACTION_MOVE:
            for (int node = 1; node <= 9; node++) {
                float dx = touchX - centerX(node), dy = touchY - centerY(node);
                char c = (char) ('0' + node);
                // A hit means within cell / 3 of a node's centre, compared as squared distances. A
                // node lying between two hits is not added unless the finger itself comes within
                // that range.
                if (dx * dx + dy * dy < cell() * cell() / 9 && pattern.indexOf(String.valueOf(c)) < 0) {
                    pattern.append(c);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // A lift without touching any node reports nothing.
            if (pattern.length() > 0) {
                String drawn = pattern.toString();
                if (verify) {
                    // password must be in the same form Encode.MD5 returns, since plain string
                    // equality decides the match.
                    wrong = !Encode.MD5(drawn).equals(password);
                    // wrong stays set, keeping the pattern red, until the next touch down.
                    callback.onVerified(!wrong);
                } else {
                    callback.onPatternEntered(drawn);
                }
            }
            // -1 stops onDraw from drawing the trailing line to the finger.
            touchX = -1;
            break;
        }
        invalidate();
        // Returning true keeps MOVE and UP events coming after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
        linePaint.setColor(color);
        for (int i = 1; i < pattern.length(); i++) {
            int a = pattern.charAt(i - 1) - '0', b = pattern.charAt(i) - '0';
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        if (pattern.length() > 0 && touchX >= 0) {
            int last = pattern.charAt(pattern.length() - 1) - '0';
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int node = 1; node <= 9; node++) {
            boolean on = pattern.indexOf(String.valueOf((char) ('0' + node))) >= 0;
            nodePaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            nodePaint.setColor(on ? color : Color.GRAY);
            canvas.drawCircle(centerX(node), centerY(node), cell() / 6, nodePaint);
        }
    }
}
