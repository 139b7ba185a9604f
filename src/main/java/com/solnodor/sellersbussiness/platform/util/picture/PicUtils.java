package com.solnodor.sellersbussiness.platform.util.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Bitmap decoding and effects.
 */
public class PicUtils {

    /**
     * Decodes the file at path, sampled down by a power of two: as far as the shorter side stays
     * at least minSideLength (-1: no such shrinking), then further until at most maxNumOfPixels
     * pixels remain (-1: no limit). Null if the file cannot be decoded.
     */
    public static Bitmap makeNormalBitmap(String path, int minSideLength, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth, h = options.outHeight;
        int sample = 1;
        if (minSideLength > 0) {
            // Example: a 4000x3000 photo with minSideLength 720 stops at 4, since 3000/8 = 375 <
            // 720.
            while (Math.min(w, h) / (sample * 2) >= minSideLength) {
                sample *= 2;
            }
        }
        if (maxNumOfPixels > 0) {
            // With maxNumOfPixels 480000: 1000*750 = 750000 is too many, so sample becomes 8,
            // giving 500*375. The long cast keeps the product from overflowing int.
            while ((long) (w / sample) * (h / sample) > maxNumOfPixels) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        // Only powers of two are used, which the decoder applies exactly.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * As makeNormalBitmap, then cut to the centred square.
     */
    public static Bitmap makeRectangleBitmap(String path, int minSideLength, int maxNumOfPixels) {
        Bitmap bitmap = makeNormalBitmap(path, minSideLength, maxNumOfPixels);
        if (bitmap == null || bitmap.getWidth() == bitmap.getHeight()) {
            return bitmap;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: 1000x750 gives a 750 square starting at x 125, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The source is recycled only when a new bitmap was made, so the returned one is never
        // recycled.
        if (square != bitmap) {
            bitmap.recycle();
        }
        return square;
    }

    /**
     * Decodes the file at path sampled down by a power of two until it fits in width x height.
     */
    public static Bitmap getBigPic(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // width and height must be positive, or this loop never ends. Example: 4000x3000 into
        // 1080x1920 gives sample 4, i.e. 1000x750.
        while (options.outWidth / sample > width || options.outHeight / sample > height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy of bitmap with corners rounded by radius roundPx.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The rounded rectangle must be drawn first. SRC_IN then keeps the bitmap's pixels only
        // where it was drawn.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The input bitmap is left as is. The caller still owns it.
        return output;
    }

    /**
     * A grey-scale copy of bitmap (e.g. the avatar of an offline contact).
     */
    public static Bitmap getGrayBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every colour to its grey level and keeps alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
