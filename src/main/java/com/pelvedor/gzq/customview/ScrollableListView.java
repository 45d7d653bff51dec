/*
 * Makes a ListView report the full height of all its rows, so it can sit inside another scrolling
 * container without scrolling on its own.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ScrollableListView extends ListView {

	public ScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableListView(Context context) {
		super(context);
	}

	public ScrollableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its size in the low 30 bits, so shifting MAX_VALUE right by 2 gives
		// the largest size that fits, and AT_MOST lets the list measure every row up to that size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
