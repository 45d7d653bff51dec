/*
 * Shows the user's coupons as a paged list with pull-to-refresh at both ends. pageIndex holds the
 * next page to request. Pulling down clears the list and restarts at page 1, while pulling up
 * requests the next page. If the request fails, or the first page is empty, the list is hidden and
 * a WebView showing a coupon page takes its place.
 */
package com.pelvedor.gzq.activity.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.CouponAdapter;
import com.pelvedor.gzq.entity.CouponEntity;
import com.pelvedor.gzq.entity.CouponListEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends TitleActivity {
	private List<CouponEntity> coupons = new ArrayList<CouponEntity>();
	private PullToRefreshListView couponList;
	private CouponAdapter couponAdapter;
	/**
	 * 1-based. It is advanced only after a non-empty page arrives, so a failed or empty load
	 * repeats the same page on the next pull up.
	 */
	private int pageIndex = 1;
	private WebView webView;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTextAndAllIcons("我的优惠券", R.drawable.title_back_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(className, "返回");
				finish();
			}
		}, 0, 0, null);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.coupon_activity, null, false);

		setContent(view);

		initViews();

		loadCoupons();
	}

	private void initViews() {
		couponList = (PullToRefreshListView) findViewById(R.id.coupon_lv);
		couponList.setMode(PullToRefreshBase.Mode.BOTH);
		couponAdapter = new CouponAdapter(this, coupons);
		couponList.setAdapter(couponAdapter);

		webView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);

		// Links opened inside the page load in this same WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		couponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before loading, so the refreshed first page replaces the old rows instead
				// of being appended to them.
				pageIndex = 1;
				coupons.clear();
				couponAdapter.notifyDataSetChanged();
				loadCoupons();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCoupons();
			}
		});
	}

	public void loadCoupons() {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestCouponList(pageIndex + "").enqueue(new JsonCallback(this, true, true) {
			@Override
			public void onResponse(Object result, int code, String msg) {
				onCouponsLoaded((CouponListEntity) result, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable e) {
				// The refresh indicator is stopped before the list is swapped for the web page, on
				// failure of any page.
				couponList.onRefreshComplete();
				//跳转
				couponList.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl("http://coupons.example/app/?a=my");
			}

			public void onCouponsLoaded(CouponListEntity couponListEntity, int code, String msg) {
				if (couponListEntity.list != null && couponListEntity.list.size() > 0) {
					coupons.addAll(couponListEntity.list);
					couponAdapter.notifyDataSetChanged();
					pageIndex++;
				} else {
					//跳转
					if (pageIndex == 1) {
						couponList.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						webView.loadUrl("http://coupons.example/app/?a=my");
					}
				}

				couponList.onRefreshComplete();
			}
		});
	}
}
