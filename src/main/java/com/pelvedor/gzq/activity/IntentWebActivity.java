/*
 * Shows a web page named by the launching intent's "url" extra, adds display and user parameters
 * to it, and turns marked links from the page into native screens, music service commands or a
 * share screen. onCreate calls initViews and then initData, because initData writes to the web
 * view, title and share views that initViews looks up. initData reads the extras, configures
 * WebSettings, and installs WebChromeHandler and an anonymous WebViewClient. WebChromeHandler
 * swaps the page for a full-screen video view through the shared customView and customViewCallback
 * fields, which onPause checks to leave video mode. It also shows native dialogs for script
 * alerts, confirms and prompts, and closes the wait dialog once loading reaches 100.
 */
package com.pelvedor.gzq.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.service.MusicService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;

import java.io.File;
import java.util.List;

public class IntentWebActivity extends BaseActivity implements OnClickListener{
	private WebView webView;
	private FrameLayout videoContainer;
	/**
	 * Non-null exactly while a full-screen video from onShowCustomView is on screen;
	 * isCustomViewShowing and onHideCustomView both key off it.
	 */
	private View customView;
	private WebChromeHandler chromeHandler;
	private WebSettings webSettings;
	/**
	 * Kept from onShowCustomView so onHideCustomView can tell the WebView the video view was
	 * dismissed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private String pendingUrl = "";
	private String webType="";
	/**
	 * Appended to getFilesDir() both for the app cache path in initData and for the directory
	 * clearWebCache deletes, so both refer to the same folder.
	 */
	private static final String WEB_CACHE_DIR = "/webcache";
	private ImageView shareView,backView;
	private TextView titleView;
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		initViews();
		initData();
		// The wait dialog stays up until WebChromeHandler.onProgressChanged reports 100, or until
		// back or onDestroy dismisses it.
		showWaitDialog();
	}
	@Override
	public void onPause(){		
		try {
			// Leaving video mode first restores portrait orientation and the page view, and
			// releases the video callback before the WebView is paused.
			if(isCustomViewShowing()){
				hideCustomView();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(webView != null){
			webView.onResume();
		}
	}
	
    public boolean isCustomViewShowing(){
		// True between onShowCustomView storing a view and onHideCustomView clearing it.
		final boolean full = customView == null ? false : true;
		return full;		
	}
	
	public void hideCustomView(){
		// Runs the same teardown the WebView triggers itself; chromeHandler is only created in
		// initData, so a call before onCreate finishes would hit a null handler.
		chromeHandler.onHideCustomView();		
	}
	
	private void initViews(){
		webView = (WebView) findViewById(R.id.all_wb);
		videoContainer = (FrameLayout) findViewById(R.id.video_view);
		shareView=(ImageView)findViewById(R.id.web_share_detail_iv);
		titleView=(TextView)findViewById(R.id.web_title_tv);
		backView=(ImageView)findViewById(R.id.web_back_iv);
		shareView.setOnClickListener(this);
		backView.setOnClickListener(this);
		
	}
	
	@JavascriptInterface
	@SuppressLint("SetJavaScriptEnabled")
	private void initData(){
		if (getIntent().hasExtra("url")&&!StringUtils.isEmpty(getIntent().getStringExtra("url"))) {
			if (getIntent().getStringExtra("url").contains("?")) {
				//最后一位是？
				if (getIntent().getStringExtra("url").substring(getIntent().getStringExtra("url").length()-1,getIntent().getStringExtra("url").length()).equals("?")) {
					if (MyApplication.getCurrentUser()!=null) {
						// The "comment" extra adds a "#comment" fragment. Only its presence is
						// checked, not its value.
						if (getIntent().hasExtra("comment")) {
							webView.loadUrl(getIntent().getStringExtra("url")+"isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid()+"#comment");						    
							LogHelper.error("AA", getIntent().getStringExtra("url")+"isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid()+"#comment");
						}else {
							webView.loadUrl(getIntent().getStringExtra("url")+"isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid());
							LogHelper.error("AA", getIntent().getStringExtra("url")+"isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid());
						}						
					}else {
						if (getIntent().hasExtra("comment")) {
							webView.loadUrl(getIntent().getStringExtra("url")+"isshow="+"1"+"#comment");
							LogHelper.error("AA", getIntent().getStringExtra("url")+"isshow="+"1"+"#comment");
						}else {
							webView.loadUrl(getIntent().getStringExtra("url")+"isshow="+"1");
							LogHelper.error("AA", getIntent().getStringExtra("url")+"isshow="+"1");
						}
						
						
					}
				}else {
					if (MyApplication.getCurrentUser()!=null) {
						if (getIntent().hasExtra("comment")) {
							webView.loadUrl(getIntent().getStringExtra("url")+"&isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid()+"#comment");
							LogHelper.error("AA", getIntent().getStringExtra("url")+"&isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid()+"#comment");
						}else {
							webView.loadUrl(getIntent().getStringExtra("url")+"&isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid());
							LogHelper.error("AA", getIntent().getStringExtra("url")+"&isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid());
						}
						
					}else {
						if (getIntent().hasExtra("comment")) {
							webView.loadUrl(getIntent().getStringExtra("url")+"&isshow="+"1"+"#comment");
							LogHelper.error("AA", getIntent().getStringExtra("url")+"&isshow="+"1"+"#comment");
						}else {
							webView.loadUrl(getIntent().getStringExtra("url")+"&isshow="+"1");
							LogHelper.error("AA", getIntent().getStringExtra("url")+"&isshow="+"1");
						}
					}
				}
			}else {
				// No query string yet, so one is started with "?". In this branch the "comment"
				// extra is not honoured and no fragment is added.
				if (MyApplication.getCurrentUser()!=null) {
					webView.loadUrl(getIntent().getStringExtra("url")+"?isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid());
					LogHelper.error("AA", getIntent().getStringExtra("url")+"?isshow="+"1"+"&uid="+MyApplication.getCurrentUser().getUid());
				}else {
					webView.loadUrl(getIntent().getStringExtra("url")+"?isshow="+"1");
					LogHelper.error("AA", getIntent().getStringExtra("url")+"?isshow="+"1");
				}
			}
		}
		if (getIntent().hasExtra("sharetitle")&&!StringUtils.isEmpty(getIntent().getStringExtra("sharetitle"))) {
			titleView.setText(getIntent().getStringExtra("sharetitle"));
		}
		// Applied after "sharetitle", so when both extras are present "title" wins. A non-empty
		// page title from onReceivedTitle later overwrites either.
		if (getIntent().hasExtra("title")&&!StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
			titleView.setText(getIntent().getStringExtra("title"));
		}
		if (getIntent().hasExtra("type")&&!StringUtils.isEmpty(getIntent().getStringExtra("type"))) {
			webType = getIntent().getStringExtra("type");
		} 
		// The share button appears only when the boolean extra isShow is true. Missing or false
		// hides it entirely (GONE).
		if (getIntent().getBooleanExtra("isShow", false)) {
			shareView.setVisibility(View.VISIBLE);
		}else {
			shareView.setVisibility(View.GONE);
		}
		// 设置WebView属性，能够执行Javascript脚本
		if (Build.VERSION.SDK_INT >= 19) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		
		webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
		webSettings.setDomStorageEnabled(true);//将数据持久缓存    
		webSettings.setDatabaseEnabled(true);//将数据持久缓存
		webSettings.setJavaScriptEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + WEB_CACHE_DIR;
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Pages are always fetched from the network rather than the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//加载不缓存
		webSettings.setBuiltInZoomControls(true);		
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);		
		webSettings.setLoadWithOverviewMode(true);
		chromeHandler = new WebChromeHandler();
		webView.setWebChromeClient(chromeHandler);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
				// Any certificate error cancels the request, so the page that caused it is not
				// loaded.
				handler.cancel();
			}
			
			@Override
			@JavascriptInterface
			public void onPageFinished(WebView view,String url){
				super.onPageFinished(view, url);
            }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogHelper.error("AA", "app:"+url);
				if (url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// geo: and tel: links go to whichever app handles ACTION_VIEW. If none exists,
					// the exception is only printed.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
		        }
				else if(url.contains("h5type=1001")){
					String type = StringUtils.getUrlParams(url).get("type");
					String caseid = StringUtils.getUrlParams(url).get("caseid");
					Intent i=new Intent(IntentWebActivity.this, CaseDetailActivity.class);
					i.putExtra("id", caseid);
					i.putExtra("share_type", type);
					startActivity(i);
				}
				//开始播放
				else if(url.contains("h5type=2001")){
					// The flag is set only when playback starts; the pause branch below leaves it
					// unchanged.
					AppConstants.isMusicBarShown = true;
					Intent intent = new Intent(IntentWebActivity.this, MusicService.class);
					intent.setAction("com.pelvedor.gzq.service.MusicService");
					// The service receives the command through the "CMD" extra: "replay" for
					// h5type=2001 and "pause" for h5type=2003.
					intent.putExtra("CMD", "replay");
					startService(intent);
				}
				//暂停播放
				else if(url.contains("h5type=2003")){
					Intent intent = new Intent(IntentWebActivity.this, MusicService.class);
					intent.setAction("com.pelvedor.gzq.service.MusicService");
					intent.putExtra("CMD", "pause");
					startService(intent);
				}
				//按showType打开详情
				else if (url.contains("h5type=3001")) {
					String showType = StringUtils.getUrlParams(url).get("showType");
					String titleid = StringUtils.getUrlParams(url).get("id");
					// A missing showType is mapped to "" because switching on a null String throws
					// NullPointerException. "" and any unknown value fall to default and do
					// nothing. Cases 1 and 2 open photo details with share_type matching showType;
					// 5, 6, 7 and 8 open activity, case, used and product details.
					switch (showType == null ? "" : showType) {
					case "1":
						Intent intent1=new Intent(IntentWebActivity.this, PhotoDetailActivity.class);
						intent1.putExtra("share_type", "1");
						intent1.putExtra("id", titleid);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent1);
						break;
					case "2":
						Intent intent2=new Intent(IntentWebActivity.this, PhotoDetailActivity.class);
						intent2.putExtra("share_type", "2");
						intent2.putExtra("id", titleid);
						startActivity(intent2);
						break;
					case "5":{
						Intent intent=new Intent(IntentWebActivity.this,ActivityDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", titleid);
						startActivity(intent);
					}
						break;
					case "6":{
						Intent intent=new Intent(IntentWebActivity.this,CaseDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("share_type", "6");
						intent.putExtra("id", titleid);
						startActivity(intent);
					}
						break;
					case "7":{
						Intent intent=new Intent(IntentWebActivity.this,UsedDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", titleid);
						startActivity(intent);
					}
						break;
					case "8":{
						Intent intent=new Intent(IntentWebActivity.this, ProductDetailActivity.class);
						intent.putExtra("id", titleid);
						startActivity(intent);
					}
						break;

					default:
						break;
					}
				}
				/**
				 * 分享页面
				 */
				else if (url.contains("h5type=3002")) {
					// When no user is logged in, checkLogin opens the login screen and the share
					// link is dropped rather than retried.
					if (checkLogin()) {
						Intent shareIntent=new Intent(IntentWebActivity.this, ShareActivity.class);
						String showType = StringUtils.getUrlParams(url).get("showType");
						String topic = StringUtils.getUrlParams(url).get("topic");
						String brand = StringUtils.getUrlParams(url).get("brand");
						String subBrand = StringUtils.getUrlParams(url).get("subBrand");
						String topicID = StringUtils.getUrlParams(url).get("topicID");
						String brandName = StringUtils.getUrlParams(url).get("brandName");
						shareIntent.putExtra("share_type", showType);
						// Only topic and brandName are URL-decoded; the other parameters are
						// passed on exactly as they appear in the link.
						shareIntent.putExtra("topic", Uri.decode(topic));
						shareIntent.putExtra("brand", brand);
						shareIntent.putExtra("subBrand", subBrand);
						shareIntent.putExtra("topicID", topicID);
						shareIntent.putExtra("brandName", Uri.decode(brandName));
						startActivity(shareIntent);
					}
				}else if (url.startsWith("http:") || url.startsWith("https:")){
					webView.loadUrl(url);
					LogHelper.error("AA", "app:"+url);
				}
				return true;
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AudioManager am;
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int streamType = AudioManager.STREAM_MUSIC;
		// Back first walks the WebView history. At the first page, it loads about:blank, shows the
		// wait dialog, strips the window's views and finishes; onDestroy dismisses that dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.loadUrl("about:blank");	
				showWaitDialog();
				((ViewGroup) getWindow().getDecorView()).removeAllViews();
				IntentWebActivity.this.finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			am.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, 5);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			am.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, 5);
		}
		// Consuming these three keys stops the system from also handling them; otherwise the
		// volume keys would be applied twice or back would finish the activity early.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Deletes the WebView database files and two cache directories, one of them the WEB_CACHE_DIR
	 * folder configured in initData. Failures deleting the databases are only printed.
	 */
	public void clearWebCache() {
		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		File dataDir = new File(getFilesDir().getAbsolutePath() + WEB_CACHE_DIR);
		File appCacheDir = new File(
				getCacheDir().getAbsolutePath() + "/webviewCache");
		if (appCacheDir.exists()) {
			deleteRecursively(appCacheDir); // 删除WebView的缓存目录
		}
		if (dataDir.exists()) {
			deleteRecursively(dataDir);// 删除WebView的缓存目录
		}
	}
	
	/**
	 * Depth-first: the children are removed before their directory, because File.delete cannot
	 * remove a directory that still has entries.
	 */
	public void deleteRecursively(File file) // 递归删除文件夹
	{
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
			// For a directory this removes it once its contents are gone. A missing path is
			// skipped by the exists() check.
			file.delete();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The wait dialog may still be showing after back or the back button finished the
		// activity, so it is closed here.
		dismissWaitDialog();
		if (webView != null)
		{
			// Child views are removed before destroy() frees the WebView's resources; webView must
			// not be used after this.
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * WebChromeClient shared with the activity through the chromeHandler field, so hideCustomView
	 * can drive the same teardown as the WebView.
	 */
	public class WebChromeHandler extends WebChromeClient{
		
		
		@Override
		public void onReceivedTitle(WebView arg0, String title) {
			super.onReceivedTitle(arg0, title);
			if (!StringUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			LogHelper.error("AA", "================================11111");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				webView.setVisibility(View.GONE);
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				videoContainer.addView(view);
				customView = view;
				customViewCallback = callback;
				videoContainer.setVisibility(View.VISIBLE);
				titleView.setText("视频");
		}

		@Override
		public void onHideCustomView() {
			LogHelper.error("AA", "================================11111");
			if (customView == null) {
				return;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				customView.setVisibility(View.GONE);
				videoContainer.removeView(customView);
				customView = null;
				videoContainer.setVisibility(View.GONE);
				customViewCallback.onCustomViewHidden();
				webView.setVisibility(View.VISIBLE);
				titleView.setText(webView.getTitle());
			}
		}
		
		@Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(IntentWebActivity.this);
            b.setMessage(message);
            b.setTitle("提示");
            b.setCancelable(false);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
            b.create();
            b.show();
            return true;
        }
		
		@Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(IntentWebActivity.this);
            b.setMessage(message);
            b.setTitle("提示");
            b.setCancelable(true);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                });
            b.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        result.cancel();
                    }
                });
            b.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // Back returns false so the dialog still handles it and closes; other keys
                        // return true and are swallowed.
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            result.cancel();
                            return false;
                        }
                        else
                            return true;
                    }
                });

            b.create();
            b.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
        {
            final EditText input = new EditText(IntentWebActivity.this);
            input.setText(defaultValue);
            AlertDialog.Builder b = new AlertDialog.Builder(IntentWebActivity.this);
            b.setView(input);
            b.setMessage(message);
            b.setCancelable(false);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm(input.getText().toString());
                    }
                });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                });
            b.create();
            b.show();
            return true;
        }
		
		@SuppressLint("NewApi")
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				dismissWaitDialog();
			} 
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_share_detail_iv:
			ShareEntity entity = new ShareEntity();
			
			entity.setTitle("改装圈-"+getIntent().getStringExtra("sharetitle"));
			String sharimg=getIntent().getStringExtra("shareimg");
			entity.setTitleUrl(getIntent().getStringExtra("shareurl"));
			entity.setUrl(getIntent().getStringExtra("shareurl"));
			entity.setImageUrl(sharimg);
			entity.setSiteName("改装圈");
			entity.setSiteUrl(getIntent().getStringExtra("shareurl"));
			entity.setContent(getIntent().getStringExtra("sharetitle"));
			LogHelper.error("aa", getIntent().getStringExtra("sharetitle"));
			if (getIntent().hasExtra("sharetype")) {
				ShareDialog dialogs = new ShareDialog(this);
				dialogs.showShareDialogWithPlatforms(entity, (List)getIntent().getSerializableExtra("sharetype"));
			}else {
				ShareDialog dialog = new ShareDialog(this);
				dialog.showShareDialog(entity);
			}
			break;
		case R.id.web_back_iv:
			if (webView.canGoBack()) {
				webView.goBack();
			}else {
				showWaitDialog();
		        ((ViewGroup)getWindow().getDecorView()).removeAllViews();	
		        IntentWebActivity.this.finish();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns false and opens LoginActivity when no user is logged in, so callers just skip their
	 * action.
	 */
	private boolean checkLogin() {
		if (MyApplication.getCurrentUser() == null) {
			openActivity(LoginActivity.class);			
			return false;
		}
		return true;
	}
}
