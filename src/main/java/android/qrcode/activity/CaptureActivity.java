package android.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.solnodor.sellersbussiness.platform.decoding.MipcaActivityCapture;

/**
 * Scans the web back office's login QR code for HomeFragment. A login code ("p=...") goes back
 * to the caller as the scanner's result; any other code is shown in ErrorCodeActivity.
 */
public class CaptureActivity extends MipcaActivityCapture {

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Only a login code ("p=" prefix, case-sensitive) goes to the parent's handling, which
		// returns it to the caller.
		if (rawResult.getText().startsWith("p=")) {
			super.handleDecode(rawResult, barcode);
		} else {
			// Any other text is shown on the error screen instead of being returned.
			Intent intent = new Intent(this, ErrorCodeActivity.class);
			intent.putExtra("result", rawResult.getText());
			startActivity(intent);
			// Finishing the scanner means Back from the error screen returns to the caller, not to
			// the scanner.
			finish();
		}
	}
}
