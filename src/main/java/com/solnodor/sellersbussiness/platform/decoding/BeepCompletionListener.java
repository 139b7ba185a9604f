package com.solnodor.sellersbussiness.platform.decoding;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Rewinds the scan beep when it has played, so the next scan can play it again.
 */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {

	BeepCompletionListener(Activity activity) {
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Rewinds to the start so the next start() plays the whole beep.
		mediaPlayer.seekTo(0);
	}
}
