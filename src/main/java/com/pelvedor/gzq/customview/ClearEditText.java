/*
 * The right compound drawable is captured once in the constructor. After that, showing or hiding
 * the clear icon means putting that drawable into the right slot or taking it out. Focus changes
 * and text changes both recompute visibility as focused and non-empty. A tap released over the
 * icon area clears the text, which fires onTextChanged and so hides the icon.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时在右侧显示清除图标（android:drawableRight），点击图标清空内容。
 * 没有设置右侧图标时就是普通输入框。
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of the compound drawables array is the right-hand one.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable != null) {
			// setCompoundDrawables uses the drawable's own bounds, so they are set here from its
			// intrinsic size.
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking the right slot as well means a tap where a hidden icon would be does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null && getCompoundDrawables()[2] != null) {
			// The icon lies between the inner edge of the total right padding and the plain right
			// padding. With width 600, right padding 10 and total right padding 50, x must fall
			// between 550 and 590.
			boolean touchedIcon = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchedIcon) {
				setText("");
			}
		}
		// The event still goes to EditText so its focus and cursor handling keep working.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		if (clearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also runs while EditText is being constructed, before clearDrawable is read.
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}
}
