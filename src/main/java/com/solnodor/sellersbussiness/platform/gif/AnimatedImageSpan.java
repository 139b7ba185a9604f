package com.solnodor.sellersbussiness.platform.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;

/**
 * Text span showing an {@link AnimatedGifDrawable}: it advances the frames on the main thread at
 * each frame's own delay and always draws the current frame, aligned to the line bottom.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

    private final AnimatedGifDrawable gif;

    /**
     * Anything other than an AnimatedGifDrawable throws ClassCastException here.
     */
    public AnimatedImageSpan(Drawable drawable) {
        this.gif = (AnimatedGifDrawable) drawable;
        // A single-frame image is never advanced.
        if (gif.getNumberOfFrames() > 1) {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Reposts itself with the delay of the frame just shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gif.nextFrame();
                    handler.postDelayed(this, gif.getFrameDuration());
                }
            }, gif.getFrameDuration());
        }
    }

    @Override
    public Drawable getDrawable() {
        return gif.getDrawable();
    }

    // DynamicDrawableSpan.draw would keep drawing the first frame it cached.
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable frame = getDrawable();
        canvas.save();
        // Shifts the frame so its bottom sits on the line bottom.
        canvas.translate(x, bottom - frame.getBounds().bottom);
        frame.draw(canvas);
        canvas.restore();
    }
}
