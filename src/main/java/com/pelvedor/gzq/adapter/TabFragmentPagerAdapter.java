/*
 * Hands a ViewPager the fragment at each position from the list given by the caller. The page
 * count is the size of that list.
 */
package com.pelvedor.gzq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 页面适配器，每页一个 Fragment。
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing. getItem still needs a non-null list.
		return fragments == null ? 0 : fragments.size();
	}
}
