/*
 * Glide bitmap transformation that keeps the image's size and repaints it through a bitmap shader
 * as a rounded rectangle. The corner radius is fixed when the transformation is constructed.
 */
package com.pelvedor.gzq.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of a bitmap; the radius is given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

	private final float radius;

	public GlideRoundTransform(Context context, int dp) {
		super(context);
		// Converted from dp with the system display density rather than the given context's; for
		// example, 5 dp at density 2 gives a radius of 10 pixels.
		this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		if (toTransform == null) {
			return null;
		}
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		// Reuses a pooled bitmap of the same size and config when there is one, and otherwise
		// allocates a new one.
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		// The rectangle covers the whole bitmap, so the image is drawn without offset and only the
		// corners are cut away.
		canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// Adding the rounded radius keeps cached results of different radii apart; a radius of
		// 10.0 gives the class name followed by 10.
		return getClass().getName() + Math.round(radius);
	}
}
