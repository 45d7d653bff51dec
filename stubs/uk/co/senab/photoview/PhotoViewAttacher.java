/*
 * Stand-in for uk.co.senab.photoview.PhotoViewAttacher (PhotoView library): reads the gestures on
 * an ImageView. A single tap goes to the OnPhotoTapListener, with the tap point as a fraction of
 * the view's width and height; a long press goes to the view's own long-click listener. No zoom.
 */
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					View v = PhotoViewAttacher.this.imageView;
					photoTapListener.onPhotoTap(v, e.getX() / Math.max(1, v.getWidth()), e.getY() / Math.max(1, v.getHeight()));
					return true;
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				PhotoViewAttacher.this.imageView.performLongClick();
			}
		});
		imageView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}
}
