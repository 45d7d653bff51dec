/*
 * Builds a horizontal row of star images from XML attributes and lets callers repaint how many of
 * them are full. The constructor reads every attribute, recycles the array, and then adds one
 * ImageView child per star. setRating later walks those same children by index, so the stars must
 * stay the only children, in their original order.
 */
package com.pelvedor.gzq.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvedor.gzq.R;

@SuppressLint("NewApi")
public class MyRatingBar extends LinearLayout {

    private Context context = null;
    //定义自定义属性values
    private TypedArray attributes;
    //自定义属性
    private float starSize;//星形图片大小
    private float starHeight;//条状图片高度
    private int starCount;//星的数量
    private int rating;//显示星的下标 0 开始
    private int fullStarResId;//显示完全的星图
    private int emptyStarResId;//显示空的星图
    private int starMargin;//两颗星之间的距离
    private ImageView starImage;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Each index below is a position in the R.styleable.MyRatingBar array, read with its own
        // default; the array is recycled afterwards, so every value has to be copied out before
        // that.
        attributes = context.obtainStyledAttributes(
                attrs, R.styleable.MyRatingBar);
        starSize = attributes.getDimension(
                0, 40);
        starHeight = attributes.getDimension(
                1, 10);
        starMargin = (int) attributes.getDimension(2, 2);
        starCount = attributes.getInt(
                3, 0);
        rating = attributes.getInt(
                4, 0);
        fullStarResId = attributes.getResourceId(
                5, -1);
        emptyStarResId = attributes.getResourceId(
                6, -1);

        attributes.recycle();

        // With a star count of 0, the default, no children are created, and setRating then has
        // nothing to update.
        if (starCount > 0)
            addStars();

    }

    private void addStars() {
        for (int i=0; i<starCount; i++) {
            ImageView starImage = new ImageView(context,null);
            if (i < rating) {
                starImage.setImageResource(fullStarResId);
            } else {
                starImage.setImageResource(emptyStarResId);
            }
            // Every star gets the total star size divided by the star count as its width; for
            // example, a size of 40 with 5 stars gives each image 8 pixels, plus the margin on
            // both sides.
            LayoutParams lParams = new LayoutParams((int) (starSize/starCount), (int) starHeight);
            lParams.setMargins(starMargin, 0, starMargin, 0);
            this.addView(starImage, lParams);
        }
    }

    //动态设置星形的显示下标
    public void setRating(int rating) {
        // Values above the count are clamped, so 7 on a 5-star bar fills all five; a negative
        // value leaves every star empty.
        if (rating > starCount)
            rating = starCount;
        for(int i=0; i<starCount;i++){
            ImageView starImage = (ImageView) this.getChildAt(i);//返回一个视图层次中的某个视图。
            if (i < rating) {
                starImage.setImageResource(fullStarResId);
            } else {
                starImage.setImageResource(emptyStarResId);
            }
        }
        this.invalidate();
    }

    //获取星星的个数
    public int getStarCount() {
        return starCount;
    }

}
