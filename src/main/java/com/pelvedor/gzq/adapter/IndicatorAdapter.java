/*
 * Serves prepared page views to a ViewPager, adding a page's view to the container when it is
 * shown and removing it when it is dropped. The page count follows the views list, and titles are
 * read by the same position.
 */
package com.pelvedor.gzq.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面适配器：每页一个 View，标题由 getPageTitle 提供给 TabPageIndicator。
 * 两个列表按引用保存，调用方改动后调用 notifyDataSetChanged。
 */
public class IndicatorAdapter extends PagerAdapter {
	private List<View> views;
	private List<String> titles;

	public IndicatorAdapter(List<View> views, List<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view here is needed because a view still attached to the container cannot
		// be added again when its page returns.
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must hold at least as many entries as views, or this throws for the last pages.
		return titles.get(position);
	}
}
