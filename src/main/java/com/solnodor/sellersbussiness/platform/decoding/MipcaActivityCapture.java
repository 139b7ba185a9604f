/*
 * Runs a camera scanning screen. Once the preview surface exists, it opens the shared
 * CameraManager driver and creates a CaptureActivityHandler, which later calls handleDecode.
 * handleDecode beeps and vibrates, puts the text and bitmap into the result intent under "result"
 * and "bitmap", then finishes. The hasSurface flag records whether the surface outlived a pause,
 * so onResume either opens the camera at once or waits for surfaceCreated. onPause quits the
 * handler and closes the driver, so every resume rebuilds both.
 */
package com.solnodor.sellersbussiness.platform.decoding;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.camera.CameraManager;
import com.solnodor.sellersbussiness.platform.views.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Scans a code with the camera and returns the decoded text.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	/**
	 * Passed as the second handler constructor argument; onResume sets it to null, so the handler
	 * always receives null here.
	 */
	private Vector<BarcodeFormat> resultPoints;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private String characterSet;

	/**
	 * Listener for the end of the beep sound.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sell_camera);
		// Must run before any CameraManager.getInstance() call in initCamera or onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		this.inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing the handler lets initCamera build a fresh one on the next resume, because it
		// only creates one when the field is null.
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		// The camera is released on every pause, so another app can use it while this one is in
		// the background.
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The surface still exists, so surfaceCreated() won't be called;
			// init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		resultPoints = null;
		characterSet = null;

		// Ringer volume mode
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		playBeep = true;
		// In silent or vibrate ringer mode playBeep becomes false, and initBeepSound then creates
		// no player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// Vibration is enabled on every resume, whatever the ringer mode is.
		vibrate = true;

	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// On either failure a toast is shown and the method returns before any handler exists, so
		// no decoding starts.
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(MipcaActivityCapture.this, "Camera unavailable!", Toast.LENGTH_SHORT).show();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(MipcaActivityCapture.this, "Camera unavailable!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, resultPoints, characterSet);
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Prevents a second driver open if the callback fires again while a surface is already
		// active.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then registers the callback and waits, because the surface is gone.
		hasSurface = false;

	}


	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = rawResult.getText();
		// For empty text no result is set, so the caller gets Android's default canceled result;
		// the activity finishes either way.
		if (resultString.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		}else{
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			bundle.putParcelable("bitmap", barcode);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
		MipcaActivityCapture.this.finish();
		
	}

	private void initBeepSound() {
		// The player is built at most once per activity instance and is reused across resumes.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// With a null player, playBeepAndVibrate skips the sound but can still vibrate.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200L);
		}
	}

}
