/*
 * Stand-in for com.mining.app.zxing.QrScanActivity (the camera QR scanner the app bundled). There
 * is no camera here: the screen "scans" the text of the system property gzq.qrscan (default: empty
 * text) and returns it at once, as the scanner does after a read: RESULT_OK with the text in the
 * extra "result".
 */
package com.mining.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class QrScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = System.getProperty("gzq.qrscan", "");
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}
}
