/*
 * Shows a banner carousel. The constructor fires a network request for the banner list; only when
 * it answers are the layout inflated, one ImageView and one dot built per item, and the ViewPager
 * given its adapter. A single-thread scheduler advances currentIndex every four seconds and hands
 * the page change to a Handler, while the page-change listener writes the same index back when the
 * user swipes; both sides lock on the pager. Tapping a page opens a detail screen chosen by the
 * item's type, and the scheduler is shut down on detach and restarted on attach.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.Shuffling;
import com.pelvedor.gzq.entity.ShufflingInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {

	private static final boolean AUTO_PLAY = true;

	private List<View> dotViews = null;

	private ViewPager viewPager;

	private List<ImageView> pageImages;

	private int currentIndex = 0;

	private ScheduledExecutorService scheduler;

	private Context context;
	
	/**
	 * 轮播数据
	 */
	ArrayList<Shuffling> shufflings = null;

	private static final int DEFAULT_PADDING = 5;
	private static final int DEFAULT_MARGIN = 5;

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLists();

		if (AUTO_PLAY) {
			// Started here and checked again on attach; the attach check starts a second scheduler
			// only if this one has been shut down.
			startAutoScroll();
		}
	}

	private void startAutoScroll() {
		// The first switch comes 1 second after start, then one every 4 seconds, on a background
		// thread.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	private void stopAutoScroll() {
		// shutdown stops further runs from starting, and isShutdown then lets onAttachedToWindow
		// create a fresh scheduler.
		scheduler.shutdown();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (AUTO_PLAY && (scheduler == null || scheduler.isShutdown())) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scheduler != null) {
			stopAutoScroll();
		}
	}

	private void initLists() {
		pageImages = new ArrayList<ImageView>();
		dotViews = new ArrayList<View>();

		loadData();
	}

	private void buildViews(Context context) {
		// Nothing is built for a null or empty list, so viewPager stays null and the scroll task
		// keeps returning early.
		if (shufflings != null && shufflings.size() > 0) {
			LayoutInflater.from(context).inflate(
					R.layout.case_recommend_slide_show, this, true);

			LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
			// Clears any dots already in the inflated layout, so the dot count matches the item
			// count.
			dotLayout.removeAllViews();

			for (int i = 0; i < shufflings.size(); i++) {
				ImageView pageImage = new ImageView(context);
				// Each page carries its Shuffling as a tag, which both the click listener and the
				// adapter read back instead of indexing the list.
				pageImage.setTag(R.id.slideshowtag, shufflings.get(i));
				pageImage.setScaleType(ImageView.ScaleType.FIT_XY);
				pageImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Shuffling shuffling = (Shuffling) v
								.getTag(R.id.slideshowtag);
						openDetail(shuffling);
					}
				});
				pageImages.add(pageImage);

				ImageView dotView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = 4;
				params.rightMargin = 4;
				dotLayout.addView(dotView, params);
				dotViews.add(dotView);
			}

			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.setFocusable(true);
			viewPager.setAdapter(new SlideAdapter());
			viewPager.setOnPageChangeListener(new PageChangeListener());
		}
	}

	private void openDetail(Shuffling shuffling) {
		// The type is a numeric string: 1 and 2 both open the photo screen and differ only in
		// share_type, 4 and 8 share the product screen, 10 opens the web screen with the share
		// fields, and any other number does nothing. A non-numeric type throws
		// NumberFormatException.
		switch (Integer.parseInt(shuffling.getType())) {
		case 1:
			Intent intent1 = new Intent(context, PhotoDetailActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.putExtra("share_type", "1");
			intent1.putExtra("id", shuffling.getId() + "");
			context.startActivity(intent1);
			break;
		case 2:
			Intent intent2 = new Intent(context, PhotoDetailActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.putExtra("share_type", "2");
			intent2.putExtra("id", shuffling.getId() + "");
			context.startActivity(intent2);
			break;
		case 4:
		case 8:
			Intent intent4 = new Intent(context, ProductDetailActivity.class);
			intent4.putExtra("id", shuffling.getId() + "");
			context.startActivity(intent4);
			break;
		case 5:
			Intent intent5 = new Intent(context, ActivityDetailActivity.class);
			intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent5.putExtra("id", shuffling.getId() + "");
			context.startActivity(intent5);
			break;
		case 6:
			Intent intent6 = new Intent(context, CaseDetailActivity.class);
			intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent6.putExtra("share_type", "6");
			intent6.putExtra("id", shuffling.getId() + "");
			context.startActivity(intent6);
			break;
		case 7:
			Intent intent7 = new Intent(context, UsedDetailActivity.class);
			intent7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent7.putExtra("id", shuffling.getId() + "");
			context.startActivity(intent7);
			break;
		case 10:
			Intent intent10 = new Intent(context, IntentWebActivity.class);
			intent10.putExtra("isShow", true);
			intent10.putExtra("url", shuffling.getWeburl() + "");
			intent10.putExtra("shareurl", shuffling.getShareurl());
			intent10.putExtra("sharetitle", shuffling.getSharetitle());
			intent10.putExtra("shareimg", shuffling.getShareimg());
			intent10.putExtra("sharetype",
					(Serializable) shuffling.getSharetype());
			context.startActivity(intent10);
			break;
		}
	}

	private void loadData() {
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class)
				.getShufflingList(MyApplication.getInstance().getVersionName())
				.enqueue(new JsonCallback<ShufflingInfo>() {

					@Override
					public void onResponse(ShufflingInfo data, int code,
							String msg) {
						// The list is cast to ArrayList, so data.getList() must return one.
						shufflings = (ArrayList<Shuffling>) data.getList();
						buildViews(context);
					}

					// A failed request is ignored, which leaves the carousel empty.
					@Override
					public void onResponseFail(Call<ShufflingInfo> call, Throwable t) {

					}

				});
	}

	/**
	 * 切换当前显示的图片
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			// Reads the field once and returns while the data has not arrived, because the pages
			// exist only after buildViews.
			ViewPager pager = viewPager;
			if (pager == null) {
				return;
			}
			synchronized (pager) {
				// Wraps past the last page, so with 3 pages index 2 becomes 0; this runs under the
				// same pager lock that onPageSelected takes.
				currentIndex = (currentIndex + 1) % pageImages.size();
				// This runs on the scheduler thread, so the page change is posted to the Handler
				// instead of touching the pager here.
				pageHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	/**
	 * Created when the view is constructed, so its messages run on the constructing thread's
	 * Looper; it reads currentIndex when the message is delivered, not when it was sent.
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentIndex);
		};
	};

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * Cleared when a drag starts and set once the pager settles.
		 */
		boolean dragging = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// At idle, the pager jumps from the last page to the first, or from the first to
				// the last, only when no settling phase has followed the latest drag.
				if ((viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) && !dragging) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !dragging) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING: // 当前页正在被用户划动
				dragging = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING: // 取消或者要定居（settiling）最新的页面（动画）
				dragging = true;
				break;
			default:
				break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the auto-advance counting from the page the user swiped to.
			synchronized (viewPager) {
				currentIndex = arg0;
			}
			// Marks only the selected dot red and every other dot white.
			for (int i = 0; i < dotViews.size(); i++) {
				if (i == arg0) {
					dotViews.get(arg0)
							.setBackgroundResource(R.drawable.dot_red);
				} else {
					dotViews.get(i)
							.setBackgroundResource(R.drawable.dot_white);
				}
			}
		}

	}

	private class SlideAdapter extends PagerAdapter {

		/**
		 * Pages are prebuilt and kept in pageImages; destroying a page only detaches the view, so
		 * instantiateItem can add it again later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageImages.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Each time a page is instantiated, its picture is requested again through Glide, with
			// a gray drawable shown while loading or on error.
			ImageView imageView = pageImages.get(arg1);
			Shuffling shuffling = (Shuffling) imageView
					.getTag(R.id.slideshowtag);

			// 加载 glide style
			Glide.with(context).load(shuffling.getPic()).placeholder(R.drawable.gray).dontAnimate()
					.error( R.drawable.gray).into(imageView);

			((ViewPager) arg0).addView(pageImages.get(arg1));

			return pageImages.get(arg1);
		}

		@Override
		public int getCount() {
			return pageImages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object is the ImageView itself, so identity is the match test.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}
}
