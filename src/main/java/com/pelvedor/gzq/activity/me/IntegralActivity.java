/*
 * Shows a title bar whose back icon finishes the activity, and fills the content area with a
 * WebView that loads a fixed web page with JavaScript enabled.
 */
package com.pelvedor.gzq.activity.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.utils.LogHelper;

public class IntegralActivity extends TitleActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTextAndAllIcons("积分规则", R.drawable.title_back_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogHelper.debug(className, "返回");
				finish();
			}
		}, 0, 0, null);
		this.setContent(LayoutInflater.from(this).inflate(R.layout.integral_activity, null, false));
		initViews();
	}

	private void initViews() {

		WebView webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// Wide viewport plus overview mode together scale the page to the screen width when it
		// first loads.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		String url = "http://www.carclub.example/web/integral/indexs.html";
		LogHelper.debug(className , "url: " + url);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each requested link in this same WebView and returning true keeps
				// navigation inside the activity instead of handing links to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
}
