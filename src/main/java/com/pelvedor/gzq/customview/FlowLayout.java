/*
 * Measuring and layout share one wrap rule, held in two static methods that FlowRadioGroup also
 * calls. A child goes on the current row unless that row already holds something and the child's
 * margin box would pass the usable width. measureFlow sums the row heights and finds the widest
 * row. layoutFlow then places children at the same break points using their measured sizes, so
 * measuring must run first. GONE children take no space in either pass.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，放不下时换行。子控件的 margin 计入间距。
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = measureFlow(this, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutFlow(this, l, t, r, b);
	}

	/**
	 * Measures the children of group (their layout params must be MarginLayoutParams) and returns
	 * the group's width and height; FlowRadioGroup measures with it too.
	 */
	static int[] measureFlow(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit nothing wraps, and every child lies on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - group.getPaddingLeft() - group.getPaddingRight();

		int lineWidth = 0, lineHeight = 0, usedWidth = 0, totalHeight = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// The cast holds because the layout-params overrides below give every child
			// MarginLayoutParams.
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// as ViewGroup.measureChildWithMargins
			child.measure(getChildMeasureSpec(widthMeasureSpec, group.getPaddingLeft() + group.getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(heightMeasureSpec, group.getPaddingTop() + group.getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The first child on a row never wraps, even if it is wider than the limit. With 300px
			// usable and children 120, 120 and 100 wide, the third would make 340, so it starts
			// row two and usedWidth is 240.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		// EXACTLY takes the given width. Otherwise the width is the widest row plus padding,
		// capped at the limit under AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + group.getPaddingLeft() + group.getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// resolveSize applies the same exact, capped or free rule to the summed row heights.
		int height = resolveSize(totalHeight + group.getPaddingTop() + group.getPaddingBottom(), heightMeasureSpec);
		return new int[] { width, height };
	}

	static void layoutFlow(ViewGroup group, int l, int t, int r, int b) {
		// Coordinates are relative to this view, so the right edge is its width minus the right
		// padding.
		int maxRight = r - l - group.getPaddingRight();
		int left = group.getPaddingLeft();
		int top = group.getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// left starts at the left padding, so this is the same test as the one in measureFlow.
			if (left > group.getPaddingLeft() && left + childWidth > maxRight) {
				left = group.getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			// The whole margin box moves the cursor, while the child itself is placed inside its
			// margins.
			int childLeft = left + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Inflated children get MarginLayoutParams so their layout_margin attributes are read.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
