/*
 * Lazy-loading TitleFragment: loadData runs when the fragment becomes visible, and the call waits
 * for onViewCreated when the visible hint arrives before the view exists.
 */
package com.pelvedor.gzq.activity.common;

import android.os.Bundle;
import android.view.View;

/**
 * 延迟加载Fragment
 */
public abstract class LazyTitleFragment extends TitleFragment {

    protected boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each true hint calls onVisible once the view exists, so loadData may run
        // repeatedly.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            if (getView() != null) {
                onVisible();
            }
        } else {
            this.isVisibleToUser = false;
            onHidden();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Example: a hint of true that arrives before the view only stores the flag; this call
        // then runs loadData once the view is ready.
        if (isVisibleToUser) {
            onVisible();
        }
    }

    /**
     * 当前Fragment可见时调用，默认加载数据
     */
    protected void onVisible() {
        loadData();
    }

    /**
     * loadData方法会在onVisible中被调用,子类应实现本方法
     */
    protected abstract void loadData();

    /**
     * 当前Fragment已经不可见，子类可重写本方法。
     */
    protected void onHidden() {

    }
}
