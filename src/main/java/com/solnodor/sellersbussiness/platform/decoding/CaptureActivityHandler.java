package com.solnodor.sellersbussiness.platform.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan loop of MipcaActivityCapture on the main thread: asks the camera for a frame,
 * lets DecodeHandler decode it on its own thread, and asks again until a code is found, which
 * goes to handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

	private final MipcaActivityCapture activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	/**
	 * True from a frame request until its result comes back. This keeps only one frame in flight.
	 */
	private boolean decoding;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		// Decoding runs on its own thread so the main thread stays free for the preview and the
		// UI.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
		// The preview has to run before requestDecode, because requestPreviewFrame ignores a
		// camera that is not previewing.
		CameraManager.getInstance().startPreview();
		requestDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			decoding = false;
			activity.handleDecode((Result) message.obj, message.getData().<Bitmap>getParcelable("barcode_bitmap"));
		} else if (message.what == R.id.decode_failed) {
			decoding = false;
			// No code was found in this frame, so ask for the next one.
			requestDecode();
		} else if (message.what == R.id.restart_preview) {
			// Sends no new request while a frame is still being decoded.
			requestDecode();
		}
	}

	/**
	 * Stops the preview and the decoding thread; no message comes after this.
	 */
	public void quit() {
		// Stop the preview first so no new frame is sent. Then wait for the decode thread to end,
		// and only then drop the results it may already have posted.
		CameraManager.getInstance().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}

	private void requestDecode() {
		if (!decoding) {
			decoding = true;
			CameraManager.getInstance().requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}
}
