/*
 * Shows a splash screen that fades the root view and, 2 seconds later, opens TabHostActivity
 * through a delayed handler message and finishes. When a current user exists, it requests an
 * advertisement list. If the first entry is marked to be shown, the handler loads its image with
 * Glide and swaps the logo layout for the ad layout once the image is ready. Tapping the ad
 * cancels the timed jump and opens TabHostActivity, with a detail screen on top chosen by the ad's
 * type and casetype. The close button cancels the jump and opens TabHostActivity alone. The
 * advertisement field links the network callback, the handler and the click handler.
 */
package com.pelvedor.gzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.AdvertisementEntity;
import com.pelvedor.gzq.entity.AdvertisementList;
import com.pelvedor.gzq.utils.StringUtils;

import java.io.Serializable;
import retrofit2.Call;

/**
 * 闪屏页
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity implements OnClickListener
{
	private RelativeLayout advertisementLayout,logoLayout;
	private LinearLayout splashRoot;
	private ImageView logo,advertisementBg;
	private TextView versionText;
	private Button advertisementCloseButton;
	
	/**
	 * Set only by the advertisement response callback. It stays null when no user is stored or the
	 * response does not qualify, and while it is null a tap on the ad image does nothing.
	 */
	private AdvertisementEntity advertisement = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.splash_activity);
		
		super.onCreate(savedInstanceState);
		
		splashRoot = (LinearLayout)findViewById(R.id.splash_root);
		advertisementBg = (ImageView)findViewById(R.id.advertisement_bg);
		versionText = (TextView)findViewById(R.id.splach_version);
		versionText.setText("V"+StringUtils.getAppVersionName(this));
		logo = (ImageView)findViewById(R.id.logo);
		advertisementCloseButton = (Button)findViewById(R.id.advertisement_cacle_btn);
		advertisementLayout = (RelativeLayout)findViewById(R.id.splash_advertisement_rl);
		logoLayout = (RelativeLayout)findViewById(R.id.splash_logo_rl);
		
		advertisementBg.setOnClickListener(this);
		advertisementCloseButton.setOnClickListener(this);
		// Without a stored user no request is made, so advertisement stays null and the logo
		// screen stays until the timed message fires.
		if (MyApplication.getCurrentUser() != null)
			loadAdvertisement();
		
		//初始动画(透明度渐变)
		AlphaAnimation mAnimation=new AlphaAnimation(0.3f, 0.8f);
		//动画持续时间
		mAnimation.setDuration(2000);
		
		// The fade runs from 0.3 to 0.8 alpha over 2000 ms, matching the delay of message 3, so it
		// normally ends just as the splash hands over.
		splashRoot.startAnimation(mAnimation);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Message 3 opens TabHostActivity after 2 s. It is queued on every onStart, and removed
		// in onStop or by a tap on the ad or the close button.
		handler.sendEmptyMessageDelayed(3, 2000);
	}
	
	@Override
	protected void onStop()
	{
		// Dropping message 3 keeps the jump from firing while the activity is stopped. onStart
		// queues it again, so coming back restarts the full 2-second wait.
		handler.removeMessages(3);
		super.onStop();
	}
	
	
	 /**
     * 获取版本号
     */
    private String getVersionName()
    {
        // Reads versionName for this package from PackageManager. On NameNotFoundException it
        // returns a fixed error text, so the result is never the exception.
        PackageManager pm = getPackageManager();
        String version;
        try
        {
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (NameNotFoundException e)
        {
            e.printStackTrace();
            version = "版本号错误";
        }
        return version;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed, so the splash can only be left through the timer, the ad or the close
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            //不执行父类点击事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    /**
	 * 请求推广信息
	 */
	private void loadAdvertisement()
	{
		// The version sent with the request comes from the application object, not from
		// getVersionName in this class.
		String version = MyApplication.getInstance().getVersionName();

		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getAdverList(version)
				.enqueue(new JsonCallback<AdvertisementList>() {
					@Override
					public void onResponse(AdvertisementList obj, int responseCode, String msg) {
						// Only state "1" with a non-empty list counts, and only the first entry is
						// examined, and only if its trimmed isshow equals "1". Any other response
						// leaves advertisement null, and the timer still leads on.
						if (!StringUtils.isEmpty(obj.getState()) && obj.getState().equals("1"))
						{
							if (obj.list != null && obj.list.size() > 0)
							{
								if (!StringUtils.isEmpty(obj.list.get(0).isshow) && obj.list.get(0).isshow.trim().equals("1"))
								{
									advertisement = obj.list.get(0);
									// The field is assigned before message 1 is sent, so the
									// handler finds it non-null when it runs.
									handler.sendEmptyMessage(1);
								}
							}
						}
					}

					// A failed request is ignored; message 3 still opens TabHostActivity on time.
					@Override
					public void onResponseFail(Call<AdvertisementList> call, Throwable t)
					{
					}
				});
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.advertisement_bg:
			//如果advertisement为空，不响应事件
			if (advertisement != null)
			{
				//移除handler
				handler.removeMessages(3);
				
				//移除动画
				splashRoot.clearAnimation();
				
				// The same flag is set on all three exit paths: this tap, the close button and
				// message 3.
				MyApplication.getInstance().hxLoggedIn = true;
				
				//如果有更多
				if (advertisement.type.trim().equals("1"))
				{
					// Type "1" opens a web page, passing the link and the share fields taken from
					// the ad.
					intent = new Intent(this, IntentWebActivity.class);
					
					intent.putExtra("isShow", true);
					
					//跳转链接
					intent.putExtra("url", advertisement.link);
					
					//分享连接
					intent.putExtra("shareurl", advertisement.shareurl);
					
					//分享标题
					intent.putExtra("sharetitle", advertisement.sharetitle);
					
					//分享图片
					intent.putExtra("shareimg", advertisement.shareimg);
					
					//是否支持分享
					intent.putExtra("sharetype", (Serializable) advertisement.sharetype);
				}
				else if (advertisement.type.trim().equals("2"))//有案例
				{
					// Casetype picks the detail screen. "1" and "2" both open PhotoDetailActivity
					// and differ only in share_type. "5" opens ActivityDetailActivity without a
					// share_type, and "6", "7" and "8" open case, used and product detail. Any
					// other value, or an empty casetype, leaves intent null.
					if (!StringUtils.isEmpty(advertisement.casetype))
					{
						//案例图片
						if (advertisement.casetype.trim().equals("1")) {
							intent = new Intent(this, PhotoDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "1");
							intent.putExtra("id", advertisement.caseid);
							
						} else if (advertisement.casetype.trim().equals("2")) {
							//商文圈
							intent = new Intent(this, PhotoDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "2");
							intent.putExtra("id", advertisement.caseid);
						} 
						//活动
						else if (advertisement.casetype.trim().equals("5")) {
							intent = new Intent(this, ActivityDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("id", advertisement.caseid);
						} 
						//资讯
						else if (advertisement.casetype.trim().equals("6")) {
							intent = new Intent(this, CaseDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "6");
							intent.putExtra("id", advertisement.caseid);
						} 
						//文章
						else if (advertisement.casetype.trim().equals("7")) {
							intent = new Intent(this, UsedDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "7");
							intent.putExtra("id", advertisement.caseid);
						}
						//产品
						else if (advertisement.casetype.trim().equals("8")) {
							intent = new Intent(this, ProductDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "8");
							intent.putExtra("id", advertisement.caseid);
						}
						
					}	
				}
				//店铺
				else if (advertisement.type.trim().equals("3"))
				{
					
				}
				//特卖
				else if (advertisement.type.trim().equals("4"))
				{
					// Types "3" and "5", and any unmatched type, leave intent null, so only
					// TabHostActivity is opened.
					intent = new Intent(this, SaleDetailActivity.class);
					intent.putExtra("id", advertisement.caseid);
				}
				//聚会
				else if (advertisement.type.trim().equals("5"))
				{
					
				}
		
				Intent phIntent = new Intent(this, TabHostActivity.class);  
				phIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
		        if (intent != null) {  
		        	// startActivities stacks TabHostActivity beneath the detail screen, so Back
		        	// from the detail returns to the main tabs.
		        	startActivities(new Intent[]{phIntent,intent});  
		        } else {  
		              startActivity(phIntent);  
		        }  
		        
				// Finishing removes the splash from the back stack.
				finish();
			}
			
			break;
		case R.id.advertisement_cacle_btn://取消操作
			
			//移除handler
			handler.removeMessages(3);
			
			//移除动画
			splashRoot.clearAnimation();
			
			MyApplication.getInstance().hxLoggedIn = true;
			
			// The close path opens only TabHostActivity, whatever the advertisement holds.
			intent = new Intent(this, TabHostActivity.class);
			startActivity(intent);
			
			finish();
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created on the main thread with no explicit Looper, so both messages are handled on the UI
	 * thread. Message 1 shows the ad and message 3 leaves normally.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://加载tghome
				
				if (advertisement != null)
				{
					// Loading with the application context ties the request to the application,
					// not this activity. The image is requested at 720x1280, and every cached
					// variant is kept on disk.
					Glide.with(MyApplication.getInstance())
					.load(advertisement.imageurl)
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
					.dontAnimate()
					.override(720,1280)
					.into(new GlideDrawableImageViewTarget(advertisementBg) {
					    // The layouts switch only once the image is ready, so a failed load leaves
					    // the logo screen in place until the timer fires.
					    @Override
	                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
					    	
					    	super.onResourceReady(drawable, glideAnimation);
	                        
	                        //移除动画
	        				splashRoot.clearAnimation();
	        				
	        				//将logo界面隐藏
	        				logoLayout.setVisibility(View.GONE);
	        				
	        				//将advertisementView显示
	        				advertisementLayout.setVisibility(View.VISIBLE);
	        				
	                    }
	                });
					
					
				}
				break;
			// Reached only if no tap or onStop removed the message within 2 s of onStart.
			case 3://正常进入app
				//移除动画
				splashRoot.clearAnimation();
				
				MyApplication.getInstance().hxLoggedIn = true;
				
				startActivity(new Intent(SplashActivity.this, TabHostActivity.class));
				finish();
				break;
			}
		}
	};
}
