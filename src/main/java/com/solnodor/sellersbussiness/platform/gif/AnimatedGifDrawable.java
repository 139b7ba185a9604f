/*
 * Reads the whole GIF into memory, decodes every frame up front into full-size bitmaps, then drops
 * the raw bytes, so later calls only pick frames. Decoding walks the block stream once with the
 * pos cursor. A graphic control block sets delay, transparency and disposal for the next image
 * only. Each image is LZW-decoded, painted onto a running canvas and copied out as one frame.
 */
package com.solnodor.sellersbussiness.platform.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The frames of a GIF (decoded here) as an AnimationDrawable. An {@link AnimatedImageSpan} steps
 * through them with {@link #nextFrame()}, which calls the UpdateListener so the owner can redraw.
 */
public class AnimatedGifDrawable extends AnimationDrawable {

    public interface UpdateListener {
        void update();
    }

    private final UpdateListener listener;
    private int currentIndex;

    // decoder state
    private byte[] data;
    private int pos;

    public AnimatedGifDrawable(InputStream source, UpdateListener listener) throws IOException {
        this.listener = listener;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = source.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        data = bytes.toByteArray();
        decode();
        data = null;
        setOneShot(false);
    }

    /** Moves to the next frame (wrapping around) and tells the listener. */
    public void nextFrame() {
        // Wraps to 0 past the last frame, e.g. with 3 frames the index runs 0, 1, 2, 0.
        currentIndex = (currentIndex + 1) % getNumberOfFrames();
        if (listener != null) {
            listener.update();
        }
    }

    /** How long the current frame stays, in milliseconds. */
    public int getFrameDuration() {
        return getDuration(currentIndex);
    }

    /** The current frame. */
    public BitmapDrawable getDrawable() {
        return (BitmapDrawable) getFrame(currentIndex);
    }

    private void decode() throws IOException {
        // Needs at least the 6-byte signature plus the 7-byte screen descriptor, 13 bytes, before
        // anything is read.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF image");
        }
        pos = 6;
        int width = readShort();
        int height = readShort();
        int packed = readByte();
        pos += 2; // background colour index, aspect ratio
        // Bit 7 flags a global colour table of 2 << (packed & 7) entries, e.g. low bits 7 give 256
        // entries and 0 gives 2.
        int[] globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;

        // Images draw into this screen-sized canvas, so a frame covering only part of the screen
        // keeps what earlier frames left.
        int[] canvas = new int[width * height];
        int delay = 0, dispose = 0, transparent = -1;
        while (pos < data.length) {
            int block = readByte();
            if (block == 0x21) { // extension
                int label = readByte();
                if (label == 0xF9) { // graphic control
                    pos++; // block size
                    int flags = readByte();
                    delay = readShort() * 10;
                    int index = readByte();
                    transparent = (flags & 1) != 0 ? index : -1;
                    dispose = (flags >> 2) & 7;
                }
                skipSubBlocks();
            } else if (block == 0x2C) { // image
                int left = readShort(), top = readShort(), w = readShort(), h = readShort();
                int flags = readByte();
                int[] colors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : globalColors;
                int minCodeSize = readByte();
                byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, w * h);
                // Disposal 3 needs the canvas as it was before this image, so it is copied now and
                // swapped back after the frame is taken.
                int[] previous = dispose == 3 ? canvas.clone() : null;
                boolean interlaced = (flags & 0x40) != 0;
                for (int i = 0; i < h; i++) {
                    // Interlaced images store rows out of order, so stored row i is mapped to its
                    // real row; pixels past the screen edges are clipped.
                    int y = top + (interlaced ? interlacedRow(i, h) : i);
                    for (int x = 0; x < w && y < height; x++) {
                        int index = pixels[i * w + x] & 0xFF;
                        if (left + x < width && index != transparent) {
                            canvas[y * width + left + x] = colors[index];
                        }
                    }
                }
                // Each frame is a copy of the canvas, so later drawing into canvas leaves frames
                // already added unchanged.
                Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
                BitmapDrawable frame = new BitmapDrawable(null, bitmap);
                frame.setBounds(0, 0, width, height);
                // Delays of 10 ms or less, including no control block at all, fall back to 100 ms.
                addFrame(frame, delay > 10 ? delay : 100);
                if (dispose == 2) { // restore to background: clear the frame's area
                    for (int y = top; y < Math.min(top + h, height); y++) {
                        for (int x = left; x < Math.min(left + w, width); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (dispose == 3) { // restore to previous
                    canvas = previous;
                }
                delay = 0;
                dispose = 0;
                transparent = -1;
            } else { // 0x3B trailer, or anything unknown
                break;
            }
        }
        if (getNumberOfFrames() == 0) {
            throw new IOException("GIF has no image");
        }
        setBounds(0, 0, width, height);
    }

    /** Row of the image that the i-th stored row of an interlaced image belongs to. */
    private static int interlacedRow(int i, int h) {
        // The passes hold every 8th row from 0, every 8th from 4, every 4th from 2, then every 2nd
        // from 1. E.g. h = 10 gives passes of 2, 1, 2 and 5 rows, so stored row 3 is the first of
        // pass three, real row 2.
        int pass1 = (h + 7) / 8, pass2 = (h + 3) / 8, pass3 = (h + 1) / 4;
        if (i < pass1) return i * 8;
        i -= pass1;
        if (i < pass2) return 4 + i * 8;
        i -= pass2;
        if (i < pass3) return 2 + i * 4;
        return 1 + (i - pass3) * 2;
    }

    private static byte[] decodeLzw(byte[] in, int minCodeSize, int pixelCount) {
        byte[] out = new byte[pixelCount];
        // Codes below clear are literal colour indices; clear resets the table and end stops
        // decoding. E.g. minCodeSize 2 gives clear 4, end 5, and first new entry 6.
        int clear = 1 << minCodeSize, end = clear + 1;
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
        int bits = 0, datum = 0, inPos = 0, n = 0;
        while (n < pixelCount) {
            // Codes are packed least significant bit first. Running out of data returns the pixels
            // decoded so far, and the rest stay 0.
            while (bits < codeSize) {
                if (inPos >= in.length) {
                    return out;
                }
                datum |= (in[inPos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                out[n++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, top = 0;
            // A code equal to next is used before it is defined; its string is old's string plus
            // old's first byte, pushed first so it comes out last.
            if (code >= next) { // the code being defined: old's string plus its first byte
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            if (next < 4096) {
                prefix[next] = old;
                suffix[next] = (byte) first;
                next++;
                // The code width grows by one bit once the next free code no longer fits, up to 12
                // bits. A full table adds no entries until a clear code.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            while (top > 0 && n < pixelCount) {
                out[n++] = stack[--top];
            }
            old = current;
        }
        return out;
    }

    private int readByte() {
        // Past the end of data this returns 0, so a truncated file ends the sub-block loops
        // instead of throwing.
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }

    private int[] readColors(int count) {
        int[] colors = new int[256];
        for (int i = 0; i < count; i++) {
            colors[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return colors;
    }

    private byte[] readSubBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int size; (size = readByte()) > 0; pos += size) {
            out.write(data, pos, Math.min(size, data.length - pos));
        }
        return out.toByteArray();
    }

    private void skipSubBlocks() {
        for (int size; (size = readByte()) > 0; ) {
            pos += size;
        }
    }
}
