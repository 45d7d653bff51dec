/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (Android-PullToRefresh): the
 * labels of a pull-to-refresh header or footer. Only the setters the app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
