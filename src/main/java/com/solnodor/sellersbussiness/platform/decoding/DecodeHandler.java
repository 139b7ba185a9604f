/*
 * Runs on the decoding thread's Looper, so frames are decoded one at a time and off the main
 * thread. Each decode call ends in exactly one message to the capture handler, either
 * decode_failed or decode_succeeded. That answer is what keeps the scan loop going or ends it.
 */
package com.solnodor.sellersbussiness.platform.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes preview frames with zxing on the decoding thread and reports decode_succeeded (the
 * Result, and a thumbnail in "barcode_bitmap") or decode_failed to the capture handler.
 */
final class DecodeHandler extends Handler {

	private final Handler captureHandler;
	/**
	 * One reader is reused for every frame: its hints are set once here, and its state is reset
	 * after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(looper);
		this.captureHandler = captureHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list adds no format hint, so zxing tries every format it
		// supports.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	private void decode(byte[] data, int width, int height) {
		if (CameraManager.getInstance().isPortrait()) {
			// The frame comes in the camera's landscape orientation: turn its Y plane a quarter
			// clockwise to match what the user sees.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Source pixel (x, y) lands in row x, column height - y - 1 of the rotated
					// image. E.g. in a 4 by 2 frame, (0, 0) goes to index 1, the top right, and
					// (3, 1) goes to index 6, the bottom left.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int swap = width;
			width = height;
			height = swap;
		}
		// The crop is the whole frame, with no left-right flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		if (result == null) {
			captureHandler.sendEmptyMessage(R.id.decode_failed);
			return;
		}
		Message message = captureHandler.obtainMessage(R.id.decode_succeeded, result);
		Bundle bundle = new Bundle();
		bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
				source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		message.setData(bundle);
		message.sendToTarget();
	}
}
