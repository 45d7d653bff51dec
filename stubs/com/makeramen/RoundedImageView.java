/*
 * Stand-in for com.makeramen.RoundedImageView (RoundedImageView library): an ImageView drawn with
 * rounded corners. The radius comes from the layout attribute corner_radius when the app declares
 * that attribute, else the view is drawn square.
 */
package com.makeramen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	private final Path clip = new Path();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int attr = context.getResources().getIdentifier("corner_radius", "attr", context.getPackageName());
		if (attrs != null && attr != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
			cornerRadius = a.getDimension(0, 0f);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0f) {
			clip.reset();
			clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
