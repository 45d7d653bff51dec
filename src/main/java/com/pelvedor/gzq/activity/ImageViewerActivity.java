/*
 * Full-screen viewer that lets the user swipe through the pictures passed in the intent. It offers
 * collect, comment and share actions, and a long press saves the picture. onCreate calls initViews
 * before loadExtras, because loadExtras sets the pager adapter and writes into the views initViews
 * looks up. currentIndex is kept in step with the visible page by the page listener and read by
 * the share action. The collected flag flips when a collect request succeeds and is returned to
 * the caller with RESULT_IMAGE_VIEWER on back press or photo tap. Saves run on a single background
 * thread and report through handler messages 1 and 2, which show toasts on the main thread.
 */
package com.pelvedor.gzq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.modified.CommentReplyActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.CameraUtil;
import com.pelvedor.gzq.utils.ShareDialog;

import retrofit2.Call;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this in onCreate; the back and tap handlers cast it to Activity to finish.
	 */
	public Context context;
	private ViewPager viewPager;
	private TextView contentText;
	private ArrayList<DetailPictureEntity> pictures = null;
	/**
	 * Zero-based index of the visible picture, shown one-based: index 2 of 5 pictures displays
	 * "3/5".
	 */
	private int currentIndex = 0;
	private String imageId, imageUrl;
	private View collectLayout;
	private View commentLayout;
	private View shareLayout;
	private ImageView collectIcon;
	private ImageView commentIcon;
	private ImageView shareIcon;
	private TextView progressText;
	private boolean collected;
	private String title;
	/**
	 * Kept between long presses, so a later press can find and dismiss a dialog that is still
	 * showing.
	 */
	private Dialog saveDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		context = this;
		initViews();
		loadExtras();
	}

	private void loadExtras() {
		// Without a "view_image_list" extra the activity finishes at once. The start index is used
		// unchecked, so it must be within the list.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		imageId = bundle.getString("id");
		imageUrl = bundle.getString("url");
		collected = bundle.getBoolean("is_collected");
		pictures = (ArrayList<DetailPictureEntity>) bundle.get("view_image_list");
		if (null == pictures) {
			finish();
			return;
		}
		for (int i = 0; i < pictures.size(); i++) {
			// Each bigpath is rewritten through CameraUtil before the adapter exists, so every
			// page loads the normalized path.
			pictures.get(i).bigpath = CameraUtil.normalizeFileUri(pictures.get(i).bigpath);
		}
		currentIndex = bundle.getInt("view_image_index");
		LogHelper.debug(className, "currentViewPosition=============>" + currentIndex);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(currentIndex);
		contentText.setText(pictures.get(currentIndex).content);
		progressText.setText((currentIndex + 1) + "/" + pictures.size());
		if (collected) {
			collectIcon.setImageResource(R.drawable.huo_jiao1);
		} else {
			collectIcon.setImageResource(R.drawable.huo_jiao0);
		}
		LogHelper.debug(className, "current view position:" + currentIndex);
	}

	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.image_view_vp);
		contentText = (TextView) findViewById(R.id.image_content_tv);
		collectLayout = findViewById(R.id.image_view_collect_layout);
		collectLayout.setOnClickListener(this);
		commentLayout = findViewById(R.id.image_view_comment_layout);
		commentLayout.setOnClickListener(this);
		shareLayout = findViewById(R.id.image_view_share_layout);
		shareLayout.setOnClickListener(this);
		progressText = (TextView) findViewById(R.id.image_view_progress_tv);
		collectIcon = (ImageView) findViewById(R.id.image_view_collect_iv);
		commentIcon = (ImageView) findViewById(R.id.image_view_comment_iv);
		shareIcon = (ImageView) findViewById(R.id.image_view_share_iv);
		// Keeps up to four pages on each side of the current one alive, so nearby pictures need
		// not reload when swiped back.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				LogHelper.debug(className, "currentViewPosition====>" + arg0);
				// Updating currentIndex here makes share use the picture that is actually on
				// screen.
				currentIndex = arg0;
				contentText.setText(pictures.get(currentIndex).content);
				progressText.setText((currentIndex + 1) + "/" + pictures.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				LogHelper.debug(className, "3====>" + arg0);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view_collect_layout:
			if (checkLogin()) {
				// Sends "2" when already collected and "1" otherwise. The flag and icon change
				// only when the response arrives.
				if (collected) {
					setCollect("2");
				} else {
					setCollect("1");
				}
			}
			break;
		case R.id.image_view_comment_layout:
			if (checkLogin()) {
				Intent intent = new Intent(ImageViewerActivity.this, CommentReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("reply_comment_case_id", imageId);
				intent.putExtras(bundle);
				// Request code 2000 identifies this launch when a result comes back.
				startActivityForResult(intent, 2000);
			}
			break;
		case R.id.image_view_share_layout:
			if (checkLogin()) {
				// The shared image is the current picture's bigpath, while title, site and link
				// all use the url extra.
				String imagePath = pictures.get(currentIndex).bigpath;
				ShareEntity shareInfo = new ShareEntity();
				shareInfo.setShareLocalImg(false);
				shareInfo.setTitle("分享改装圈app的《" + title + "》");
				shareInfo.setTitleUrl(imageUrl);
				shareInfo.setUrl(imageUrl);
				shareInfo.setImageUrl(imagePath);
				shareInfo.setSiteName("改装圈");
				shareInfo.setSiteUrl(imageUrl);
				shareInfo.setContent(title);
				new ShareDialog(this).showShareDialog(shareInfo);
			}
			break;
		}

	}

	private void setCollect(String operateType) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).collectContent(imageId, operateType)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object response, int responseCode, String responseMessage) {
						handleCollectResponse((BaseEntity) response, responseCode, responseMessage);
					}

					public void handleCollectResponse(BaseEntity data, int responseCode, String responseMessage) {
						// Flips the flag and icon from their value at response time and picks the
						// toast that matches the new state.
						if (collected) {
							collected = false;
							collectIcon.setImageResource(R.drawable.huo_jiao0);
							ToastUtil.showCentered("取消收藏");
						} else {
							collected = true;
							collectIcon.setImageResource(R.drawable.huo_jiao1);
							ToastUtil.showCentered("收藏成功");
						}
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {
					}
				});
	}

	private boolean checkLogin() {
		boolean result = false;
		// With no current user it opens LoginActivity and returns false, so the calling action
		// does nothing more on that click.
		if (null == MyApplication.getCurrentUser()) {
			openActivity(LoginActivity.class);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled; key repeats go to the default handling.
		// The launching intent is reused as result data carrying the current collected value.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = getIntent();
			intent.putExtra("is_collected", collected);
			setResult(AppConstants.RESULT_IMAGE_VIEWER, intent);
			((Activity) context).finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// Returns 0 while pictures is null, so the pager has no pages before the list is
			// loaded.
			return pictures == null ? 0 : pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are the
			// same instance.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		public View createPage(ViewGroup container, int position) {
			// Each call builds a new PhotoView, loads bigpath through Glide with a gray
			// placeholder and error image, and adds the view to the container at full size.
			final DetailPictureEntity image = pictures.get(position);
			PhotoView imageView = new PhotoView(container.getContext());
			LogHelper.debug(className, "picture getPath:" + image.path);
			LogHelper.debug(className, "picture getBigPath:" + image.bigpath);
			if(image.bigpath != null && !"".equals(image.bigpath)){
				Glide.with(ImageViewerActivity.this).load(image.bigpath).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageView);
			}else{
				Glide.with(ImageViewerActivity.this).load(image.bigpath).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageView);
			}
			imageView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					// A single tap does the same as back: it returns the collected state and
					// closes the viewer.
					Intent intent = getIntent();
					intent.putExtra("is_collected", collected);
					setResult(AppConstants.RESULT_IMAGE_VIEWER, intent);
					((Activity) context).finish();
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The full bitmap is fetched asynchronously; the save dialog opens only once
					// it is ready. The file name is the current time in milliseconds plus ".jpg".
					Glide.with(ImageViewerActivity.this).load(image.bigpath).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> arg1) {
							showSaveDialog(bitmap, new Date().getTime() + ".jpg");
						}
					});
					
					// Returning true consumes the long press so no other click handling runs for
					// it.
					return true;
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view created in createPage, so removing it undoes instantiateItem.
			container.removeView((View) object);
		}

		/**
		 * If the dialog is already showing, this call only dismisses it. Otherwise it builds a new
		 * dialog whose save button dismisses it first and then queues saveBitmap on saveExecutor.
		 */
		private void showSaveDialog(final Bitmap bitmap, final String fileName) {
			View choiceView = View.inflate(ImageViewerActivity.this, R.layout.dialog_save_img_choose, null);
			if (null != saveDialog && saveDialog.isShowing()) {
				saveDialog.dismiss();
			} else {
				saveDialog = new Dialog(ImageViewerActivity.this, R.style.Push_Dialog_Fullscreen);
				choiceView.findViewById(R.id.dialog_save_img_cacle_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissSaveDialog();
					}
				});
				choiceView.findViewById(R.id.dialog_save_img_tv).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissSaveDialog();
						saveExecutor.execute(new Runnable() {
							@Override
							public void run() {
								saveBitmap(bitmap, fileName);
							}
						});
					}
				});
				saveDialog.setCanceledOnTouchOutside(true);
				saveDialog.show();
				// Gravity and window animation are applied after show, and the content view is set
				// last.
				Window window = saveDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.mystyle);
				saveDialog.setContentView(choiceView);
			}
		}

		private void dismissSaveDialog() {
			if (null != saveDialog && saveDialog.isShowing()) {
				saveDialog.dismiss();
			}
		}
	}

	/**
	 * Single-thread executor, so saves run one at a time in the order they were queued, off the
	 * main thread.
	 */
	private ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Created during field initialization on the main thread, so its messages are handled there: 1
	 * reports success with the directory, 2 reports failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showCentered("图片成功保存至" + AppConstants.DOWNLOAD_DIRECTORY + "目录");
				break;
			case 2:
				ToastUtil.showCentered("图片保存失败");
				break;
			}
		};
	};

	/**
	 * Creates the download directory if needed. It does nothing, and posts no message, when a file
	 * with the same name exists or the bitmap is null. Otherwise it writes a JPEG at quality 100.
	 */
	private void saveBitmap(Bitmap bitmap, String fileName) {
		File path = new File(AppConstants.DOWNLOAD_DIRECTORY);
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(AppConstants.DOWNLOAD_DIRECTORY, fileName);
		if (file.exists()) {
		} else {
			if (bitmap != null) {
				try {
					file.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					BufferedOutputStream buffer = new BufferedOutputStream(fileOutputStream);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
					buffer.flush();
					buffer.close();
					// Media scanner broadcast so the new file shows up in gallery apps.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);// 图片路径
					intent.setData(uri);
					sendBroadcast(intent);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					// Any exception during create, write or broadcast posts message 2 instead of
					// 1.
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}
	}
}
