package com.solnodor.sellersbussiness.platform.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;

/**
 * Text span showing an {@link AnimatedGifDrawable}: it advances the frames on the main thread at
 * each frame's own delay while the span is drawn, and always draws the current frame, aligned to
 * the line bottom. A tick with no draw since the last one stops the frames (the view is gone or
 * hidden); the next draw starts them again.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

    private final AnimatedGifDrawable gif;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean drawn;
    private boolean running;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            running = drawn;
            if (running) {
                drawn = false;
                gif.nextFrame();
                handler.postDelayed(this, gif.getFrameDuration());
            }
        }
    };

    public AnimatedImageSpan(Drawable drawable) {
        this.gif = (AnimatedGifDrawable) drawable;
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
        canvas.translate(x, bottom - frame.getBounds().bottom);
        frame.draw(canvas);
        canvas.restore();
        drawn = true;
        if (!running && gif.getNumberOfFrames() > 1) {
            running = true;
            handler.postDelayed(nextFrame, gif.getFrameDuration());
        }
    }
}
