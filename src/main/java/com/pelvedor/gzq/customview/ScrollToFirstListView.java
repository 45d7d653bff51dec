/*
 * Adds a rubber-band effect to a ListView: dragging past the top or bottom shifts the content by
 * half the drag distance, and on release a Runnable posted to the view eases it back to zero. The
 * touch handler and run() share offset and touchStartY, and a new drag is refused until run() has
 * cleared both.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollToFirstListView extends ListView implements Runnable{

	public ScrollToFirstListView(Context context) {
		super(context);
	}

	public ScrollToFirstListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollToFirstListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	
	private float touchStartY = 0;
    private int offset = 0;
    private int scrollSpeed = 10;
    private boolean scrollUp = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new drag starts only when no bounce is pending. The down event still goes to the
            // list's own handling, which keeps the following events coming here.
            if (touchStartY == 0 && offset == 0) {
                touchStartY = event.getY();
                return super.onTouchEvent(event);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (touchStartY != 0) {
                // A positive offset means the finger moved up; only a downward pull at the very
                // top, or an upward push with the last item visible, counts as overscroll.
                offset = (int) (touchStartY - event.getY());
                if ((offset < 0
                        && this.getFirstVisiblePosition() == 0 && (this.getChildCount() == 0 || this
                        .getChildAt(0).getTop() == 0))
                        || (offset > 0 && this.getLastVisiblePosition() == this
                                .getCount() - 1)) {
                	
                	
                    // Halving gives the drag its resistance; the halved value is what run() later
                    // brings back to zero.
                    offset /= 2;
                    this.scrollTo(0, offset);
                    return true;
                }
            }
            // Any move that is not overscroll clears the offset, so a later release does not start
            // a bounce.
            offset = 0;
            break;

        case MotionEvent.ACTION_UP:
            if (offset != 0) {
                scrollSpeed = 1;
                // scrollUp records which side of zero the bounce starts on, so run() knows when it
                // has crossed zero.
                scrollUp = offset < 0 ? false : true;
                this.post(this);
                return true;
            }
            touchStartY = 0;
            offset = 0;
            break;
        }

        return super.onTouchEvent(event);
    
    }

	@Override
	public void run() {
		// Each step moves offset toward zero by a speed that grows by one per 10 ms frame; from
		// -30 it goes -29, -27, -24, -20, -15, -9, -2 and then 6, which crosses zero and snaps
		// back to 0 after eight steps.
		offset += offset > 0 ? -scrollSpeed : scrollSpeed;
		this.scrollTo(0, offset);
		if ((scrollUp && offset <= 0) || (!scrollUp && offset >= 0)) {
			this.scrollTo(0, 0);
			offset = 0;
			touchStartY = 0;
		} else {
			scrollSpeed += 1;
			this.postDelayed(this, 10);
		}
	}
	
}
