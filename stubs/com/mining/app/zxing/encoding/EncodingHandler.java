/*
 * Stand-in for com.mining.app.zxing.encoding.EncodingHandler (the QR scanner module the app
 * bundled): makes a square QR-code bitmap with zxing core.
 */
package com.mining.app.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

public final class EncodingHandler {

	private EncodingHandler() {
	}

	public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
		return QrCodeEncoder.createQrCode(content, widthAndHeight);
	}
}
