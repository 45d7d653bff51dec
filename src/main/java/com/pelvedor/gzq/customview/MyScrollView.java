/*
 * Reports the vertical scroll offset to one listener while a finger is down, and keeps reporting
 * after release until the content stops moving. Touch events report directly. On release, a
 * delayed message starts a handler loop that polls getScrollY and re-posts itself while the value
 * keeps changing.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private OnScrollListener scrollListener;

	private int lastScrollY;

	public MyScrollView(Context context) {
		super(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Polls every 5 ms; once two reads match, no new message is sent, but that final
			// position is still reported once.
			int scrollY = MyScrollView.this.getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
						5);
			}
			if (scrollListener != null) {
				scrollListener.onScroll(scrollY);
			}
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (scrollListener != null) {
			lastScrollY = this.getScrollY();
			scrollListener.onScroll(lastScrollY);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// lastScrollY was set on this same event, so the first poll, 20 ms later, compares
			// against the position at release.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			break;
		}

		return super.onTouchEvent(ev);
	}

}
