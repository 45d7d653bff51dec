/*
 * Activity base that gives each screen a fixed title bar, with a title and left and right image
 * buttons, above a content area. onCreate runs BaseActivity's setup, installs title_layout as the
 * whole content view and looks up the bar's views. Subclasses therefore place their own layout
 * with setContentLayout or setContent, not setContentView, which would replace the title bar. The
 * title setters form a chain: the AllIcons variants set the first pair of images, the Icons
 * variants set the second pair and then call the plain variants, which set the text and show or
 * hide each button according to whether it has a listener.
 */
package com.pelvedor.gzq.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;

/**
 * 带标题栏的Activity
 */
public abstract class TitleActivity extends BaseActivity {
    private RelativeLayout titleBar;
    private FrameLayout contentContainer;
    private LayoutInflater inflater;
    public ImageView leftButton;
    public ImageView rightButton;
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 基础布局，包括content，title和左右按钮
        setContentView(R.layout.title_layout);
        // Every view field is null until this runs, so subclasses must call super.onCreate before
        // any title or content setter.
        initViews();
    }

    /**
     * 初始化标题栏和内容区域的控件
     */
    private void initViews() {
        // 加载左侧按钮
        leftButton = (ImageView) findViewById(R.id.left_btn);
        // 加载右侧按钮
        rightButton = (ImageView) findViewById(R.id.right_btn);
        // 加载标题
        titleView = (TextView) findViewById(R.id.title);
        // 加载title布局
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        // 加载content布局容器
        contentContainer = (FrameLayout) findViewById(R.id.content);
        // 设置获取布局加载对象
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置标题点击监听器
     *
     * @param listener
     */
    public void setTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * 设置content（中间的内容区域）布局内容
     *
     * @param layoutId
     */
    public void setContentLayout(int layoutId) {
        // 清除之前保存的所有布局
        contentContainer.removeAllViews();
        // 从外部设置content内容
        inflater.inflate(layoutId, contentContainer);
    }

    /**
     * 填充content（中间的内容区域）布局内容
     *
     * @param view 需要填充的内容
     */
    public void setContent(View view) {
        // 清除之前保存的所有布局
        contentContainer.removeAllViews();
        // 从外部填充content内容
        contentContainer.addView(view);
    }

    /**
     * 设置标题内容
     *
     * @param title content
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * 设置标题内容
     *
     * @param title 文本的资源id
     */
    public void setTitleRes(int title) {
        // The int overload of TextView.setText treats the value as a string resource id, so a
        // number that is not a valid id fails at runtime.
        titleView.setText(title);
    }

    /**
     * 设置标题以及左侧按钮和右侧按钮的监听器
     *
     * @param title    文本资源id
     * @param leftBtn  左侧按钮监听器
     * @param rightBtn 右侧按钮监听器
     */
    public void setTitleAndButtons(int title, View.OnClickListener leftBtn, View.OnClickListener rightBtn) {
        // 设置标题文本
        titleView.setText(title);
        // 有监听器时显示按钮并设置监听器，否则隐藏按钮
        if (leftBtn != null) {
            // title is a string resource id. A listener shows the button; null makes it INVISIBLE,
            // which keeps its space in the bar and leaves any earlier listener attached.
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(leftBtn);
        } else {
            leftButton.setVisibility(View.INVISIBLE);
        }

        if (rightBtn != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(rightBtn);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重新设置Title和按钮布局样式
     *
     * @param title        文本资源id
     * @param leftBtnImg   左侧按钮图片
     * @param leftListener 左侧按钮点击事件
     * @param rightBtnImg  右侧按钮图片
     * @param rightlistner 右侧按钮点击事件
     */
    public void setTitleAndButtonIcons(int title, int leftBtnImg, View.OnClickListener leftListener, int rightBtnImg, View.OnClickListener rightlistner) {
        // A zero id keeps the button's current image, so 0 can be passed for a side that should
        // stay as it is.
        if (leftBtnImg != 0){
            leftButton.setImageResource(leftBtnImg);
        }

        if (rightBtnImg != 0){
            rightButton.setImageResource(rightBtnImg);
        }
        this.setTitleAndButtons(title, leftListener, rightlistner);
    }

    /**
     * 设置标题以及左右按钮
     *
     * @param title    content
     * @param leftBtn  左侧按钮监听器
     * @param rightBtn 右侧按钮监听器
     */
    public void setTextAndButtons(String title, View.OnClickListener leftBtn, View.OnClickListener rightBtn) {
        // 给titleView赋予文本
        titleView.setText(title);

        // Same visibility rules as setTitleAndButtons, but the title is a literal string, not a
        // resource id.
        if (leftBtn != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(leftBtn);
        } else {
            leftButton.setVisibility(View.INVISIBLE);
        }

        if (rightBtn != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(rightBtn);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置标题布局的图片
     *
     * @param title         文本
     * @param leftBtnIcon   左侧按钮图片
     * @param leftListener  左侧按钮点击事件
     * @param rightBtnIcon  右侧按钮图片
     * @param rightListener 右侧按钮点击事件
     */
    public void setTextAndButtonIcons(String title, int leftBtnIcon, View.OnClickListener leftListener, int rightBtnIcon, View.OnClickListener rightListener) {
        // 只设置不为0的图片资源
        if (leftBtnIcon != 0){
            // Zero icon ids leave the current image in place.
            leftButton.setImageResource(leftBtnIcon);
        }

        if (rightBtnIcon != 0){
            rightButton.setImageResource(rightBtnIcon);
        }
        this.setTextAndButtons(title, leftListener, rightListener);
    }

    /**
     * 设置标题和按钮的图标和监听器；图片资源为0时不设置，后设置的图片覆盖先设置的
     *
     * @param title         文本资源id
     * @param leftBtnImg    左侧按钮图片
     * @param leftBtnIcon   左侧按钮图片（后设置）
     * @param leftListener  左侧按钮点击事件
     * @param rightBtnImg   右侧按钮图片
     * @param rightBtnIcon  右侧按钮图片（后设置）
     * @param rightListener 右侧按钮点击事件
     */
    public void setTitleAndAllIcons(int title, int leftBtnImg, int leftBtnIcon, View.OnClickListener leftListener, int rightBtnImg, int rightBtnIcon, View.OnClickListener rightListener) {
        // Example: leftBtnImg A with leftBtnIcon B ends showing B, because setTitleAndButtonIcons
        // sets the icon afterwards; with leftBtnIcon 0 the button keeps A.
        if (leftBtnImg != 0){
            leftButton.setImageResource(leftBtnImg);
        }

        if (rightBtnImg != 0){
            rightButton.setImageResource(rightBtnImg);
        }
        this.setTitleAndButtonIcons(title, leftBtnIcon, leftListener, rightBtnIcon, rightListener);
    }

    /**
     * String-title version of setTitleAndAllIcons: the Img ids are applied first, and non-zero
     * Icon ids replace them through setTextAndButtonIcons.
     */
    public void setTextAndAllIcons(String title, int leftBtnImg, int leftBtnIcon, View.OnClickListener leftListener, int rightBtnImg, int rightBtnIcon, View.OnClickListener rightListener) {
        if (leftBtnImg != 0) {
            leftButton.setImageResource(leftBtnImg);
        }

        if (rightBtnImg != 0) {
            rightButton.setImageResource(rightBtnImg);
        }
        this.setTextAndButtonIcons(title, leftBtnIcon, leftListener, rightBtnIcon, rightListener);
    }

    /**
     * Exposes the bar itself for changes that these setters do not cover.
     */
    public RelativeLayout getTitleBar() {
        return titleBar;
    }
}
