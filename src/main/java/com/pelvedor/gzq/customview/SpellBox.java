/*
 * Lays out children left to right and wraps them onto new rows, like a flow of tags, with fixed
 * 25-pixel gaps. onMeasure counts rows and stores one row height shared by every row. onLayout
 * repeats the same wrap test and advances by that stored height, so it relies on the preceding
 * measure pass.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SpellBox extends ViewGroup {

	private static final int HORIZONTAL_SPACING = 25;
	private static final int VERTICAL_SPACING = 25;

	public SpellBox(Context context) {
		super(context);
	}

	public SpellBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int lineHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom();

		int count = getChildCount();
		int lineWidth = getPaddingLeft();// 当前行的宽度

		int parentTop = getPaddingTop();
		int rows = 0;
		// The starting value equals an unspecified spec of size 0, so only an AT_MOST parent
		// bounds the children's height; EXACTLY and UNSPECIFIED both leave it free.
		int childHeightMeasureSpc = MeasureSpec.UNSPECIFIED;// 子控件的宽高的搜索规则
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			childHeightMeasureSpc = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.AT_MOST);// 指定子空间的高度
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			childHeightMeasureSpc = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		this.lineHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			child.measure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.AT_MOST), childHeightMeasureSpc);
			int childWidth = child.getMeasuredWidth();
			// The row height is the tallest child across all rows plus the vertical gap, not a
			// separate height per row.
			this.lineHeight = Math.max(this.lineHeight, child.getMeasuredHeight() + VERTICAL_SPACING);

			// Example with width 300, no padding and three 100-pixel children: 0+100 fits (next
			// start 125), 125+100 fits (next start 250), and 250+100 exceeds 300, so the third
			// child starts a second row.
			if (lineWidth + childWidth > width) {
				// 需要换行
				// 换行时重置参数
				lineWidth = getPaddingLeft();
				rows++;
			}
			lineWidth += childWidth + HORIZONTAL_SPACING;// 累加当前行的宽
		}

		// With 40-pixel-tall children, as in the example, the row height is 65, so one wrap adds
		// 65 here, and an unspecified height mode yields 65+65+5 = 135.
		parentTop += rows * this.lineHeight;

		// 计算wrap_content的高度
		int parentH = 0;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			parentH = parentTop + this.lineHeight;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// 如果高度超过剩余高度，则以剩余高度为准
			parentH = (parentTop + this.lineHeight) < height ? (parentTop + this.lineHeight)
					: height;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			parentH = height;
		}
		parentH += 5;

		// The measured width is the spec size with the padding removed.
		setMeasuredDimension(width, parentH);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int width = r - l;

		int left = getPaddingLeft();
		int top = getPaddingTop();

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			if (left + childWidth > width) {
				// 需要换行
				// 换行时重置参数
				left = getPaddingLeft();
				top += lineHeight;
			}
			
			child.layout(left, top, left + childWidth, top + childHeight);
			
			left += childWidth + HORIZONTAL_SPACING;// 累加当前行的宽
		}
	}

}
