package com.pelvedor.gzq.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs a bitmap, for the backgrounds of the detail headers: the image is
 * scaled down by SAMPLING, then box-blurred three times with RADIUS (close to a Gaussian blur).
 */
public class BlurTransformation extends BitmapTransformation {

	private static final int RADIUS = 10;
	private static final int SAMPLING = 4;

	public BlurTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int width = Math.max(1, toTransform.getWidth() / SAMPLING);
		int height = Math.max(1, toTransform.getHeight() / SAMPLING);
		Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
		int[] pixels = new int[width * height];
		scaled.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, width, height, 1, width);
			boxBlur(buffer, pixels, height, width, width, 1);
		}
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/** One box-blur pass along lines of length len; step moves along a line, lineStep to the next. */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	@Override
	public String getId() {
		return getClass().getName() + "(radius=" + RADIUS + ", sampling=" + SAMPLING + ")";
	}
}
