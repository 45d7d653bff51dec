/*
 * Hosts a single WebView that shows the URL and title passed as intent extras and exposes two
 * JavaScript objects to the page. Links open inside the same WebView, and its clients record the
 * latest page URL and title into activity fields. When the page calls the share bridge, the call
 * is posted to a main-looper handler. The title and content are stored, the server is asked for
 * share data for the current page, and the reply is shared. The address bridge instead returns the
 * chosen province, city and district as the activity result and closes the screen. On destroy,
 * cookies and the WebView's on-disk caches are removed.
 */
package com.pelvedor.gzq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.service.ApiClient;
import com.pelvedor.gzq.service.ResponseParser;
import com.pelvedor.gzq.exception.ServerException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelvedor.gzq.utils.Logger;
import com.pelvedor.gzq.utils.ShareHelper;
import com.pelvedor.gzq.utils.StringUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	WebView webView;
	/**
	 * Last finished page URL and last received title, written by the WebView clients and sent with
	 * the share-data request; both stay empty until the first page reports in.
	 */
	String pageUrl = "";
	String pageTitle = "";
	/**
	 * Share fields: the title and content come from the page's bridge call, and the image URL
	 * comes from the share-data reply; ShareDataCallback reads all three when it builds the
	 * entity.
	 */
	String shareImageUrl = "";
	String shareContent = "";
	String shareTitle = "";
	private WebSettings webSettings;
	private ImageView shareButton;
	private TextView titleView;
	private ImageView backButton;
	/**
	 * Suffix appended to the app's files directory; the same path is given to the WebView as its
	 * app-cache path and deleted again in clearWebCache.
	 */
	private static final String CACHE_DIR = "/webcache";
	InfoJsBridge infoBridge = new InfoJsBridge();
	AddressJsBridge addressBridge = new AddressJsBridge();
	/**
	 * Tasks posted here run on the main thread, which is where bridge calls are moved before they
	 * touch fields, the result or finish().
	 */
	Handler handler = new WebActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		initViews();
		initWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.all_wb);
		shareButton = (ImageView) findViewById(R.id.web_share_detail_iv);
		titleView = (TextView) findViewById(R.id.web_title_tv);
		backButton = (ImageView) findViewById(R.id.web_back_iv);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@JavascriptInterface
	private void initWebView() {
		// The URL is loaded only when the extra exists and is non-empty; otherwise the WebView
		// stays blank. The title extra is handled the same way.
		if (getIntent().hasExtra("url")) {
			if (!StringUtils.isEmpty(getIntent().getStringExtra("url"))) {
				webView.loadUrl(getIntent().getStringExtra("url"));
			}
		}
		if (getIntent().hasExtra("title")) {
			if (!StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
				titleView.setText(getIntent().getStringExtra("title"));
			}
		}
		webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// JavaScript must be on for page scripts to reach the tlsj and address objects registered
		// below.
		webSettings.setJavaScriptEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + CACHE_DIR;
		webSettings.setAppCachePath(cacheDirPath);
		// LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The second argument is the global name page scripts use, e.g. tlsj.getInfo(title,
		// content) or address.getAddress(province, city, district).
		webView.addJavascriptInterface(infoBridge, "tlsj");
		webView.addJavascriptInterface(addressBridge, "address");
		webView.setWebViewClient(new WebPageClient(this));
		webView.setWebChromeClient(new WebChromeClientImpl(this));
	}

	/**
	 * Consumes every key by returning true. Back walks WebView history, or blanks the page and
	 * closes the screen when no history is left. Volume keys change the music stream with the
	 * system slider and a feedback sound. All other keys are swallowed with no effect.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// Replacing the page with about:blank stops its scripts and media before the
				// activity closes.
				webView.loadUrl("about:blank");
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		return true;
	}

	/**
	 * Removes the two WebView databases named here, then the webviewCache folder under the cache
	 * directory and the app-cache folder set up in initWebView. A failed database delete is only
	 * logged, so the folder cleanup still runs.
	 */
	public void clearWebCache() {
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File appCacheDir = new File(getFilesDir().getAbsolutePath() + CACHE_DIR);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
		if (webviewCacheDir.exists()) {
			deleteRecursively(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			deleteRecursively(appCacheDir);
		}
	}

	/**
	 * Deletes files directly and directories depth-first, removing children before the directory
	 * itself, because a directory can only be deleted once it is empty; a missing path is ignored.
	 */
	public void deleteRecursively(File child) {
		if (child.exists()) {
			if (child.isFile()) {
				child.delete();
			} else if (child.isDirectory()) {
				File[] listFiles = child.listFiles();
				for (int i = 0; i < listFiles.length; i++) {
					// 递归删除目录中的子目录下
					deleteRecursively(listFiles[i]);
				}
			}
			// For a directory this runs after every child has been handled, so it succeeds only if
			// all of them were deleted.
			child.delete();
		}
	}

	/**
	 * Clears all cookies and the WebView caches when the screen is destroyed, so the next visit
	 * starts without this session's stored state.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// createInstance must run before getInstance, which otherwise fails.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
		clearWebCache();
	}

	/**
	 * Exposed to page scripts as tlsj. Bridge methods are called off the main thread, so the work
	 * is handed to the handler.
	 */
	public class InfoJsBridge {
		@JavascriptInterface
		public void getInfo(String title, String content) {
			handler.post(new InfoPostTask(this, title, content));
		}
	}

	/**
	 * Exposed to page scripts as address; the selected location is posted to the main thread and
	 * returned to the caller.
	 */
	public class AddressJsBridge {
		@JavascriptInterface
		public void getAddress(String province, String city, String district) {
			handler.post(new AddressPostTask(this, province, city, district));
		}
	}

	/**
	 * Requests share data for the current page title and URL; the reply goes to ShareDataCallback,
	 * which builds and shares the entity.
	 */
	final void fetchShareData() {
		ApiClient.getShareData(new ShareDataCallback(this), pageTitle, pageUrl);
	}

	/**
	 * The back button walks WebView history or closes the screen. The share button builds its
	 * entity from the intent extras (title, imgUrl, url, content), not from the page currently
	 * shown, and prefixes a fixed site name to the title.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back_iv:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.web_share_detail_iv:
			ShareEntity entity = new ShareEntity();
			entity.setTitle("改装圈-" + getIntent().getStringExtra("title"));
			String url = getIntent().getStringExtra("imgUrl");
			entity.setTitleUrl(getIntent().getStringExtra("url"));
			entity.setUrl(getIntent().getStringExtra("url"));
			entity.setImageUrl(url);
			entity.setSiteName("改装圈");
			entity.setSiteUrl(getIntent().getStringExtra("url"));
			entity.setContent(getIntent().getStringExtra("content"));
			Logger.debug("aa", getIntent().getStringExtra("content"));
			new ShareHelper(this).share(entity);
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the main looper no matter which thread creates it, so every posted Runnable runs on
	 * the UI thread.
	 */
	static class WebActivityHandler extends Handler {
		WebActivityHandler(WebActivity activity) {
			super(android.os.Looper.getMainLooper());
		}
	}

	static class WebPageClient extends WebViewClient {
		private WebActivity activity;

		WebPageClient(WebActivity activity) {
			this.activity = activity;
		}

		/**
		 * Loads every requested link in this WebView and returns true, so navigation stays in the
		 * app and builds the history that Back walks.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		/**
		 * Records the URL of each page that finishes loading; that URL is later sent for share
		 * data and used as every share link.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			activity.pageUrl = url;
		}
	}

	static class WebChromeClientImpl extends WebChromeClient {
		private WebActivity activity;

		WebChromeClientImpl(WebActivity activity) {
			this.activity = activity;
		}

		/**
		 * Keeps the latest title the page reports; fetchShareData sends it with the URL.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			activity.pageTitle = title;
		}
	}

	/**
	 * 网页给出分享的标题和内容，取分享信息后分享
	 */
	class InfoPostTask implements Runnable {
		private String title;
		private String content;

		InfoPostTask(InfoJsBridge bridge, String title, String content) {
			this.title = title;
			this.content = content;
		}

		/**
		 * Runs on the main thread: it stores the page-supplied title and content, then starts the
		 * share-data request that will use them.
		 */
		@Override
		public void run() {
			shareTitle = title;
			shareContent = content;
			fetchShareData();
		}
	}

	/**
	 * 网页选好的地址交回给调用的界面
	 */
	class AddressPostTask implements Runnable {
		private String province;
		private String city;
		private String district;

		AddressPostTask(AddressJsBridge bridge, String province, String city, String district) {
			this.province = province;
			this.city = city;
			this.district = district;
		}

		/**
		 * Returns the three strings to the calling screen as the extras province, city and
		 * district with RESULT_OK, then closes this screen.
		 */
		@Override
		public void run() {
			Intent data = new Intent();
			data.putExtra("province", province);
			data.putExtra("city", city);
			data.putExtra("district", district);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	static class ShareDataCallback extends TextHttpResponseHandler {
		private WebActivity activity;

		ShareDataCallback(WebActivity activity) {
			this.activity = activity;
		}

		/**
		 * checkResult parses the reply, and on a JSON or server error the failure is only logged
		 * and nothing is shared. On success, the returned imgUrl (an empty string when absent, as
		 * optString gives) is combined with the bridge-supplied title and content and the last
		 * finished page URL.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			try {
				JSONObject json = ResponseParser.checkResult(response);
				activity.shareImageUrl = json.optString("imgUrl");
				ShareEntity entity = new ShareEntity();
				entity.setTitle(activity.shareTitle);
				entity.setTitleUrl(activity.pageUrl);
				entity.setUrl(activity.pageUrl);
				entity.setImageUrl(activity.shareImageUrl);
				entity.setSiteUrl(activity.pageUrl);
				entity.setContent(activity.shareContent);
				new ShareHelper(activity).share(entity);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ServerException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A failed request is only logged, and no share dialog appears.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
			error.printStackTrace();
		}
	}
}
