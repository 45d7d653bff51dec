/*
 * Turns setUserVisibleHint calls, such as those a ViewPager makes, into onVisible and onHidden,
 * running loadData every time the hint becomes true.
 */
package com.pelvedor.gzq.activity.common;

public abstract class LazyBaseFragment extends BaseFragment {

    protected boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // There is no view check here, so loadData can run before onCreateView and must cope
        // without views.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onHidden();
        }
    }

    /**
     * 当前Fragment准备可见,此方法会在setUserVisibleHint(boolean isVisibleToUser)
     * 方法中调用，默认加载当前Fragment上面的数据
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
