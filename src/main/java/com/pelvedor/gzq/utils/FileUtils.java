package com.pelvedor.gzq.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、选择文件的意图，以及从返回结果中取得文件路径
 */
public class FileUtils {

	/**
	 * 图片缓存目录
	 */
	public static String getCacheDirPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/gzq/cache/";
	}

	/**
	 * Capture intent whose photo is written to a new file in the cache directory.
	 */
	public static Intent getCameraIntent() {
		File file = new File(getCacheDirPath(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static Intent getChooseFileIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * The captured file for a capture intent, otherwise the file the result's Uri points to; null
	 * when neither is known.
	 */
	public static String getResultPath(Context context, Intent requestIntent, Intent result) {
		Uri uri = null;
		if (requestIntent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(requestIntent.getAction())) {
			uri = requestIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		} else if (result != null) {
			uri = result.getData();
		}
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			String path = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			return path;
		}
		return uri.getPath();
	}
}
