/*
 * Provides an activity base with the same title layout: onCreate sets title_layout as the content
 * view, then initViews caches the two buttons, the title text, the content frame and an inflater.
 * Subclasses place their own screen inside the content frame with setContentLayout rather than
 * calling setContentView again. They configure the bar through the button setters, which chain
 * from image to background to visibility, with a resource id of 0 meaning leave that attribute
 * unchanged.
 */
package com.pelvedor.gzq.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;

public abstract class TitleFragmentActivity extends BaseFragmentActivity {

	private FrameLayout contentLayout;

	/**
	 * Public and filled in onCreate, so subclasses can use them once super.onCreate has returned.
	 */
	public ImageView leftButton, rightButton;

	public TextView titleView;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before initViews. Before setContentView, findViewById returns null for
		// every id.
		setContentView(R.layout.title_layout);
		initViews();
	}

	private void initViews() {
		leftButton = (ImageView) findViewById(R.id.left_btn);
		rightButton = (ImageView) findViewById(R.id.right_btn);
		titleView = (TextView) findViewById(R.id.title);
		contentLayout = (FrameLayout) findViewById(R.id.content);
		// Taken from the activity rather than the application, so inflated content gets the
		// activity's theme.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 给标题标签设置监听器
	 */
	public void setTitleClickListener(View.OnClickListener onClickListener) {
		titleView.setOnClickListener(onClickListener);
	}

	/**
	 * 设置ContentLayout(父容器为FrameLayout)
	 * 
	 */
	public void setContentLayout(int resource) {
		// Clears the frame so each call replaces the previous content; the title bar outside the
		// frame is untouched.
		contentLayout.removeAllViews();
		// The two-argument inflate attaches the inflated layout to contentLayout.
		inflater.inflate(resource, contentLayout);
	}

	/**
	 * 设置默认标题
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		// A String argument picks this overload over Activity.setTitle(CharSequence), so it
		// changes titleView instead of the window title.
		titleView.setText(text);
	}

	/**
	 * 设置默认标题
	 * 
	 */
	public void setTitleText(int resid) {
		// Calling setTitle(int) instead reaches Activity's own method, which sets the window title
		// and leaves titleView alone.
		titleView.setText(resid);
	}

	/**
	 * 设置标题栏的按钮
	 * 
	 * @param clickListenerA
	 *            左侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 * @param clickListenerB
	 *            右侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 */
	public void setButtons(int title, View.OnClickListener clickListenerA,
			View.OnClickListener clickListenerB) {

		titleView.setText(title);

		if (clickListenerA != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(clickListenerA);
		} else {
			// INVISIBLE keeps the button's space and blocks clicks while hidden; a listener set
			// earlier stays attached.
			leftButton.setVisibility(View.INVISIBLE);
		}
		if (clickListenerB != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(clickListenerB);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置标题栏的按钮
	 * 
	 * @param backgroundA
	 *            左侧按钮背景
	 * @param clickListenerA
	 *            左侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 * @param backgroundB
	 *            右侧按钮背景
	 * @param clickListenerB
	 *            右侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 */
	public void setButtonsWithBackground(int title, int backgroundA,
			View.OnClickListener clickListenerA, int backgroundB,
			View.OnClickListener clickListenerB) {

		// A 0 id skips the background change because no resource id is 0.
		if (backgroundA != 0) {
			leftButton.setBackgroundResource(backgroundA);
		}
		if (backgroundB != 0) {
			rightButton.setBackgroundResource(backgroundB);
		}
		// Title and visibility are applied after the backgrounds, so a button with a new
		// background is still hidden when its listener is null.
		setButtons(title, clickListenerA, clickListenerB);
	}

	/**
	 * 设置标题栏的按钮
	 * 
	 * @param clickListenerA
	 *            左侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 * @param clickListenerB
	 *            右侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 */
	public void setButtons(String title, View.OnClickListener clickListenerA,
			View.OnClickListener clickListenerB) {

		// Same steps as the int overload with literal text; e.g. setButtons("A", l, null) shows
		// only the left button.
		titleView.setText(title);

		if (clickListenerA != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(clickListenerA);
		} else {
			leftButton.setVisibility(View.INVISIBLE);
		}
		if (clickListenerB != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(clickListenerB);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置标题栏的按钮
	 * 
	 * @param backgroundA
	 *            左侧按钮背景
	 * @param clickListenerA
	 *            左侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 * @param backgroundB
	 *            右侧按钮背景
	 * @param clickListenerB
	 *            右侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 */
	public void setButtonsWithBackground(String title, int backgroundA,
			View.OnClickListener clickListenerA, int backgroundB,
			View.OnClickListener clickListenerB) {

		if (backgroundA != 0) {
			leftButton.setBackgroundResource(backgroundA);
		}
		if (backgroundB != 0) {
			rightButton.setBackgroundResource(backgroundB);
		}
		setButtons(title, clickListenerA, clickListenerB);
	}

	/**
	 * 设置标题栏按钮的图案、背景、监听器
	 * 
	 * @param imageResA
	 *            左侧图案
	 * @param backgroundResA
	 *            左侧按钮背景
	 * @param clickListenerA
	 *            左侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 * @param imageResB
	 *            右侧图案
	 * @param backgroundResB
	 *            右侧按钮背景
	 * @param clickListenerB
	 *            右侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 */
	public void setButtonsWithImage(int title, int imageResA,
			int backgroundResA, View.OnClickListener clickListenerA,
			int imageResB, int backgroundResB,
			View.OnClickListener clickListenerB) {
		// An image id of 0 leaves the current icon; e.g. passing 0 for both images changes only
		// backgrounds, title and visibility.
		if (imageResA != 0) {
			leftButton.setImageResource(imageResA);
		}
		if (imageResB != 0) {
			rightButton.setImageResource(imageResB);
		}
		setButtonsWithBackground(title, backgroundResA, clickListenerA,
				backgroundResB, clickListenerB);
	}

	/**
	 * 设置标题栏按钮的图案、背景、监听器
	 * 
	 * @param imageResA
	 *            左侧图案
	 * @param backgroundResA
	 *            左侧按钮背景
	 * @param clickListenerA
	 *            左侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 * @param imageResB
	 *            右侧图案
	 * @param backgroundResB
	 *            右侧按钮背景
	 * @param clickListenerB
	 *            右侧按钮点击监听器(当监听器为Null时，默认隐藏)
	 */
	public void setButtonsWithImage(String title, int imageResA,
			int backgroundResA, View.OnClickListener clickListenerA,
			int imageResB, int backgroundResB,
			View.OnClickListener clickListenerB) {
		if (imageResA != 0) {
			leftButton.setImageResource(imageResA);
		}
		if (imageResB != 0) {
			rightButton.setImageResource(imageResB);
		}
		// Delegates down the chain, so the null-listener hiding rule is applied in one place,
		// setButtons.
		setButtonsWithBackground(title, backgroundResA, clickListenerA,
				backgroundResB, clickListenerB);
	}

}
