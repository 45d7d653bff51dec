/*
 * Resizes its own height when a bitmap is set, so the image keeps the bitmap's aspect ratio at the
 * view's current width.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ScaleScreenImageView extends ImageView{

	public ScaleScreenImageView(Context context) {
        super(context);
    }

    public ScaleScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleScreenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// Runs only once the view has a width, that is after layout; for example, width 1080 and a
		// 540x300 bitmap give 1080/540*300 = 600 pixels of height. Layout params must already be
		// set on the view.
		if(bm != null && this.getWidth() > 0){
			int showheight = (int)(((float)this.getWidth() / bm.getWidth()) * (float)bm.getHeight());
			//修改控件高度
			ViewGroup.LayoutParams lp =  this.getLayoutParams();
	        lp.height = showheight;
	        this.setLayoutParams(lp);
		}
	}
}
