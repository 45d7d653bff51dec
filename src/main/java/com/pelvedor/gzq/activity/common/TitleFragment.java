/*
 * Provides a fragment base that inflates a shared title layout (left button, title text, right
 * button, content frame) and lets subclasses fill the frame and configure the bar. onCreateView
 * inflates the layout, and initViews caches the child views and an inflater in fields. Every
 * setter reads those fields, so each one must run only after onCreateView. The button setters form
 * a chain: setButtonsWithImage sets icons and hands off to setButtonsWithBackground for
 * backgrounds, which hands off to setButtons for the title text and button visibility. In this
 * chain a resource id of 0 means leave that attribute as it is.
 */
package com.pelvedor.gzq.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.utils.LogHelper;

public abstract class TitleFragment extends BaseFragment {

	//自定义内容
	private FrameLayout contentLayout;

	/**
	 * Public so subclasses and callers can style the buttons directly; both stay null until
	 * initViews runs in onCreateView.
	 */
	public ImageView leftButton, rightButton;

	public TextView titleView;

	private View rootView;

	private Context appContext;

	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appContext is set here. onCreate comes before onCreateView, so it is ready by then.
		appContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; container only supplies layout parameters.
		rootView = inflater.inflate(R.layout.title_layout, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks up the same ids in the same rootView again, so the fields end up pointing at the
		// views already cached in onCreateView.
		initViews();
	}

	/**
	 * Needs rootView to be set; both callers run after onCreateView has inflated it.
	 */
	private void initViews() {
		leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
		rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
		titleView = (TextView) rootView.findViewById(R.id.title);
		contentLayout = (FrameLayout) rootView
				.findViewById(R.id.content);
		// Content inflated through setContentLayout is built on the root view's context, so it
		// keeps the hosting activity's theme.
		inflater = (LayoutInflater) rootView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Logs the content frame reference, which prints as null if this runs before onCreateView.
		LogHelper.debug(className, "[ " + contentLayout + " ]");

		// Old children are cleared first, so repeated calls replace the content instead of
		// stacking layouts in the frame.
		contentLayout.removeAllViews();
		// With a non-null root, the two-argument inflate attaches the result to contentLayout, so
		// no addView is needed.
		inflater.inflate(resource, contentLayout);

	}

	public void setContentView(View contentView) {
		contentLayout.removeAllViews();
		// contentView must not already have a parent; Android throws IllegalStateException when
		// adding a view that does.
		contentLayout.addView(contentView);
	}

	/**
	 * 设置默认标题
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		titleView.setText(text);
	}

	/**
	 * 设置默认标题
	 * 
	 */
	public void setTitle(int resid) {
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

		// Title and both buttons are set in one call, so every call overwrites all three.
		titleView.setText(title);

		if (clickListenerA != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(clickListenerA);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout; a listener set
			// earlier stays attached but cannot be clicked while the button is hidden.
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

		// 0 means keep the current background, since no resource id is 0; backgrounds are applied
		// even to a button that setButtons then hides.
		if (backgroundA != 0) {
			leftButton.setBackgroundResource(backgroundA);
		}
		if (backgroundB != 0) {
			rightButton.setBackgroundResource(backgroundB);
		}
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
		// Image and background are set independently: e.g. an icon id with backgroundResA = 0
		// changes only the left icon and keeps its background.
		if (imageResA != 0) {
			leftButton.setImageResource(imageResA);
		}
		if (imageResB != 0) {
			rightButton.setImageResource(imageResB);
		}
		// Visibility is decided last, in setButtons, so an icon set here stays hidden when its
		// listener is null.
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
		setButtonsWithBackground(title, backgroundResA, clickListenerA,
				backgroundResB, clickListenerB);
	}

	public View getRootView() {
		// Null until onCreateView has run.
		return rootView;
	}

}
