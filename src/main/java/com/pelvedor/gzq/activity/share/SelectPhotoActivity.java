/*
 * Lists the device's images from the media store in a three-column grid, with a camera tile in the
 * first cell, lets the user mark images, and returns the chosen paths to the caller. onCreate
 * reads the pre-selected count and share type from the intent, wires the views and calls initData,
 * which seeds selectedPaths from "view_image_list" and loads imagePaths. The adapter maps grid
 * position p to imagePaths index p-1 and keeps selectedFlags and the cover rings in step with
 * selectedPaths, capped at 18 together with existingCount and narrowed further by share type. A
 * photo taken through the camera tile is held in the static cameraImagePath, put at the top of the
 * list in onActivityResult, and may be appended to the selection by finishWithSelection.
 */
package com.pelvedor.gzq.activity.share;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.utils.CameraUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ScreenUtils;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:相册界面
 */
public class SelectPhotoActivity extends BaseActivity {
	/**
	 * Image paths newest first by date_added, each passed through CameraUtil.normalizeFileUri;
	 * grid position p shows element p-1.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private String shareType=null;
	/**
	 * Counts toward the 18-image cap on every tap and toward the minimum of six for type "6".
	 */
	private int existingCount;//表示发表帖子时，前页面已经选中的图片个数
	private ArrayList<String> selectedPaths = null; // 可能需要默认选择一部分图片
	/**
	 * Runs parallel to imagePaths, but each tap rebuilds its entry from selectedPaths, so
	 * selectedPaths is what decides selection.
	 */
	private boolean[] selectedFlags = null;
	private ImageGridAdapter adapter = null;
	private View backView = null;
	private static String cameraImagePath = null;
	private GridView  imageGrid=null;
	private View okLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh launch clears any leftover capture path; when the activity is recreated from
		// saved state the static value is kept, so a pending camera result can still find its
		// file.
		if (savedInstanceState == null) {
			cameraImagePath = null;
		}
		setContentView(R.layout.select_photo_activity);
		// Defaults to 0 when the caller passes no count.
		existingCount = getIntent().getIntExtra("num", 0);
		shareType=getIntent().getStringExtra("share_type");
		LogHelper.error("AA",shareType+"fromType++++++++++++");
		initViews();

		okLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "6" needs at least six including existingCount (the upper limit of 18 is
				// enforced on tap), "1000" rejects more than one, "2000" rejects any count other
				// than two, and any other type needs at least one.
				if ("6".equals(shareType)) {
					if (selectedPaths == null
							|| selectedPaths.size() + existingCount < 6) {
						ToastUtil.showCentered("请选择6到18张图片！");
						return;
					}
				} else if ("1000".equals(shareType)) {
					if (selectedPaths != null && selectedPaths.size() > 1) {
						ToastUtil.showCentered("只能选择一张图片");
						return;
					}
				}else if("2000".equals(shareType)){
					if(selectedPaths != null && selectedPaths.size() != 2){
						ToastUtil.showCentered("必须选择两张图哦");
						return;
					}
				} else {
					if (selectedPaths == null || selectedPaths.size() < 1) {
						ToastUtil.showCentered("请选择至少1张图片！");
						return;
					}
				}
				// Type "1000" returns RESULT_OK through finishWithSelection. All other types return
				// result code 10112 with the list under "share_image_list".
				if ("1000".equals(shareType)) {
					finishWithSelection();
				} else {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("share_image_list",
							selectedPaths);
					setResult(10112, intent);
				}
				finish();

			}
		});

		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
			}
		});
		// initData runs right after this whatever the answer, and runs again when request 123 is
		// granted.
		StringUtils.requestPermission(this, Manifest.permission.CAMERA);

		initData();
	}

	private void initViews() {
		imageGrid=(GridView) findViewById(R.id.select_photo_image_list_gv);
		adapter = new ImageGridAdapter();
		imageGrid.setAdapter(adapter);
	
		backView=findViewById(R.id.select_photo_back_iv);
		okLayout=findViewById(R.id.select_photo_ok_layout);
		
	}

	// -------------------------------------------
	// ----------------- 加载图片 --------------------
	// -------------------------------------------
	private void initData(){
		// Each call starts a new list seeded from the intent, so selections tapped before a later
		// call are dropped.
		selectedPaths = new ArrayList<String>();
		List<String> list =getIntent().getStringArrayListExtra("view_image_list");
		if(list!=null&&list.size()>0)
			selectedPaths.addAll(list);
		
		loadImages();

		// Sized from imagePaths after loading; Java already zero-fills the array, so the loop only
		// restates false.
		selectedFlags = new boolean[imagePaths.size()];
		for (int i = 0; i < imagePaths.size(); i++) {
			selectedFlags[i] = false;
		}
	}

	private void loadImages() {
		final String[] columns = { Media.DATA, Media._ID };

		imagePaths.clear();
		Cursor cursor = null;
		try {
			// If the query returns null, moveToNext throws, the catch logs it and imagePaths stays
			// empty.
			cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					columns, null, null, "date_added DESC");
			while (cursor.moveToNext()) {
				new HashMap<String, String>();
				String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
				cursor.getString(cursor.getColumnIndex(Media._ID));
				path = CameraUtil.normalizeFileUri(path);
				imagePaths.add(path);
			}
		} catch (Exception e) {
			LogHelper.errorWithException(className,  "read thumbnail database failed!", e);
		} finally {
			// The finally block closes the cursor on both the success and failure paths.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	// -------------------------------------------
	// ------------- 选择相片的gird view -------------
	// -------------------------------------------
	public class ImageGridAdapter extends BaseAdapter {

		private GridView gridView;
		/**
		 * The screen width, not the grid's own width, is the basis for tile size.
		 */
		int itemSize = ScreenUtils.getScreenWidth(SelectPhotoActivity.this);
		int columnCount = 3;

		/**
		 * 第一个位置是拍照按钮，后面的位置对应 imagePaths 的下标 position-1
		 */
		final int typeCamera = 0;
		final int typeImage = 1;

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 is the camera tile; every later position is an image.
			return position == 0 ? typeCamera : typeImage;
		}

		@Override
		public int getCount() {
			// One extra cell for the camera tile.
			return imagePaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The camera tile has no path, so the binding code below receives null for it.
			if (position < 1)
				return null;
			return imagePaths.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (gridView == null) {
				gridView = (GridView) parent;
			}

			int type = getItemViewType(position);
			ImageHolder holder = null;
			if (convertView == null) {
				// Tile side = (screen width − spacing × (columns + 1)) / columns; for a 1080px
				// screen with 10px spacing, (1080 − 40) / 3 = 346px square.
				int width = (int) (itemSize
						- getResources().getDimension(
								R.dimen.gridview_item_spacing)
						* (columnCount + 1))
						/ columnCount;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						width, width);
				switch (type) {
				case typeCamera: // 拍照按钮的ViewHolder
					RelativeLayout cameraView = (RelativeLayout) getLayoutInflater()
							.inflate(
									R.layout.select_photo_image_list_item_camera,
									parent, false);
					CameraHolder cameraHolder = new CameraHolder();
					cameraHolder.previewView = (ImageView) cameraView
							.findViewById(R.id.select_photo_image_list_item_camera_iv);
					cameraHolder.previewView.setLayoutParams(layoutParams);
					cameraHolder.previewView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (selectedPaths != null){
										// The camera is refused once the selection plus
										// existingCount reaches 18, the same cap the image tiles
										// use.
										if((selectedPaths.size() + existingCount)>= 18){
											ToastUtil.showCentered("最多选择18张");
										}else{
											 // Because this field is static, the path outlives
											 // this instance within the process and is read back
											 // in onActivityResult and finishWithSelection.
											 cameraImagePath = CameraUtil.newPhotoUri();
											 new CameraUtil(SelectPhotoActivity.this).takePhoto(cameraImagePath);
												LogHelper.debug(className, "从拍照返回的值："+cameraImagePath);
										}
									}
								}
							});
					cameraView.setTag(cameraHolder);
					convertView = cameraView;
					holder = null;
					break;

				case typeImage: // 相册的ViewHolder
					RelativeLayout imageView = (RelativeLayout) getLayoutInflater()
							.inflate(
									R.layout.select_photo_image_list_item_image,
									parent, false);
					holder = new ImageHolder();
					holder.thumbnail = (ImageView) imageView
							.findViewById(R.id.select_photo_image_list_item_image_iv);
					holder.coverView = (ImageView) imageView
							.findViewById(R.id.select_photo_image_list_item_cover_iv);
					holder.thumbnail.setLayoutParams(layoutParams);
					
					// The listener is attached once per inflated view, so it captures this view's
					// cover and reads the index from the tag set at bind time, which stays correct
					// when the view is recycled for another position.
					final ImageView cover=holder.coverView;
					holder.thumbnail
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int pos=(Integer) v.getTag(R.id.tag_first);
									// Refreshing the flag from selectedPaths keeps it right for
									// images preselected through the intent or shifted by a camera
									// insert.
									selectedFlags[pos] = selectedPaths.contains(imagePaths.get(pos));
									LogHelper.debug(className,"selected[position]=======>"+selectedFlags[pos]);
									// Below the cap a tap toggles; at the cap a tap can only
									// deselect.
									if (selectedPaths.size() + existingCount < 18) {
										if (!selectedFlags[pos]) {
											if ("1000".equals(shareType)) {
												// Type "1000" counts existingCount toward its single
												// image, while "2000" counts only this screen's
												// selection.
												if (selectedPaths.size()
														+ existingCount >= 1) {
													ToastUtil.showCentered("只能选择一张图片");
													return;
												}
											}else if("2000".equals(shareType)){
												if(selectedPaths.size()>=2){
													ToastUtil.showCentered("必须选择两张图哦");
													return;
												}
											}
											cover.setImageDrawable(getResources()
															.getDrawable(R.drawable.ring_pressed));
											selectedPaths.add(imagePaths.get(pos));
											selectedFlags[pos] = true;
										} else {
											// remove(Object) drops the first equal path from the
											// selection.
											selectedPaths.remove(imagePaths.get(pos));
											cover.setImageDrawable(getResources()
													.getDrawable(R.drawable.ring));
											selectedFlags[pos] = false;
										}
									} else {
										if (selectedFlags[pos]) {
											selectedPaths
													.remove(imagePaths.get(pos));
											cover.setImageDrawable(getResources()
													.getDrawable(R.drawable.ring));
											selectedFlags[pos] = false;
										} else {
											ToastUtil.showCentered("最多选择18张");

										}
									}
								}
							});
					imageView.setTag(holder);
					convertView = imageView;
					break;
					
				default:
					holder = null;
				}
			} else {
				switch (type) {
				case typeCamera: // 拍照按钮的ViewHolder
					CameraHolder cameraholder = (CameraHolder) convertView.getTag();
					break;
				case typeImage: // 相册的ViewHolder
					holder = (ImageHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			final String path = (String) getItem(position);
			switch (type) {
			case typeCamera: // 拍照按钮的ViewHolder
				break;
			case typeImage:
				// Stores the imagePaths index (position − 1), which the click listener reads back.
				holder.thumbnail.setTag(R.id.tag_first, position-1);
				holder.thumbnail.setImageResource(R.drawable.loading_small);
				// 显示图片
				Glide.with(SelectPhotoActivity.this).load(path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(holder.thumbnail);
				
				// The ring is chosen by membership in selectedPaths, not by selectedFlags.
				if (!selectedPaths.contains(path))
					holder.coverView.setImageDrawable(getResources().getDrawable(R.drawable.ring));
				else
					holder.coverView.setImageDrawable(getResources().getDrawable(R.drawable.ring_pressed));
				break;
			}
			return convertView;
		}

		class CameraHolder {
			ImageView previewView;
		}

		class ImageHolder {
			ImageView thumbnail;
			ImageView coverView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success is judged by the captured file existing rather than by resultCode.
		switch (requestCode) {
		case 1024:
			LogHelper.debug(className, "拍照结果=============>"+cameraImagePath);
			if (cameraImagePath != null) {
				// The stored path may carry a file scheme, which must be removed before it is
				// checked as a filesystem path.
				File file = new File(CameraUtil.stripFileScheme(cameraImagePath));
				if (file.exists()) {
					// 通知相册刷新
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					// Asks the media scanner to index the new file so it appears in the media
					// store.
					this.sendBroadcast(intent);
					// 放到列表第一个位置
					ArrayList<String> newImagePaths = new ArrayList<String>();
					// For imagePaths [a, b] this builds [photo, a, b]; the photo is shown but not
					// added to selectedPaths here.
					newImagePaths.add(CameraUtil.normalizeFileUri(cameraImagePath));
					newImagePaths.addAll(imagePaths);
					imagePaths = newImagePaths;
					// 选中标记随列表后移一位
					boolean[] newFlags = new boolean[imagePaths.size()];
					// Copies flags one slot right, so [f, t] becomes [false, f, t], matching the
					// shifted paths.
					System.arraycopy(selectedFlags, 0, newFlags, 1, selectedFlags.length);
					selectedFlags = newFlags;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}

	}

	public void finishWithSelection() {
		if (cameraImagePath != null
				&& new File(CameraUtil.stripFileScheme(cameraImagePath)).exists()
				&& (selectedPaths.isEmpty() || !"1000".equals(shareType))) {
			// Adds the captured photo if its file exists and, in single-image mode, nothing is
			// selected yet. The field is then cleared so a second call cannot add it again.
			selectedPaths.add(cameraImagePath);
			cameraImagePath = null;
			LogHelper.debug(className, "add camera image to imagelist!");
		}
		// Type "1000" returns the list under "share_image_list"; every other type returns it under
		// "view_image_list", both with RESULT_OK.
		if("1000".equals(shareType)){
			Intent intent=new Intent();
			intent.putStringArrayListExtra("share_image_list", selectedPaths);
			setResult(RESULT_OK, intent);
		}else{
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("view_image_list", selectedPaths);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
	}

	@Override
	public void finish() {
		// Every close of this screen, including back and the ok button, plays the push-down
		// animation.
		super.finish();
		overridePendingTransition(R.anim.push_down_in,
				R.anim.push_down_out);
	}

	// 请求权限结果
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 123:
				// Android delivers empty results when the permission request is interrupted, so
				// nothing is done then.
				if (grantResults.length == 0) {
					break;
				}
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
					initData();
				}else {
					// A denial asks again and shows a toast saying camera permission is required.
					StringUtils.requestPermission(this, Manifest.permission.CAMERA);
					ToastUtil.showCentered("您需要允许摄像机权限");
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

}
