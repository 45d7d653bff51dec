/*
 * Draws a faint full ring as the track and a white arc over it whose sweep follows the value
 * passed to setProgress. setProgress also requests the redraw.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，进度取值 0 到 1，从顶部顺时针画出。
 */
public class CircularProgressBar extends View {
	private float progress = 0f;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircularProgressBar(Context context) {
		super(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		// Out-of-range input is clamped, so 1.5 draws a full ring and -0.2 draws nothing.
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the shorter side but at least 2px, so a 120px view gets a
		// 10px ring.
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
		// Insetting by half the stroke keeps the outer edge of the stroke inside the view.
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0x33FFFFFF);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		// -90 degrees is twelve o'clock, and progress 0.25 sweeps 90 degrees clockwise to three
		// o'clock.
		canvas.drawArc(oval, -90, 360 * progress, false, paint);
	}
}
