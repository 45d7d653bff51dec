package com.pelvedor.gzq.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 字符串、输入法、资源文件和上传参数的常用方法
 */
public class StringUtils {

	/**
	 * null or "" is empty. The text is not trimmed; callers trim first where they need to.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	public static boolean matches(String input, String regex) {
		return input != null && input.matches(regex);
	}

	/**
	 * Counts a character above U+00FF as two bytes and any other as one.
	 */
	public static boolean isTooLong(String input, int maxBytes) {
		int length = 0;
		for (int i = 0; i < input.length(); i++) {
			length += input.charAt(i) > 0xFF ? 2 : 1;
		}
		return length > maxBytes;
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNumber(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 中文逗号换成英文逗号，便于按 "," 拆分
	 */
	public static String normalizeSeparators(String input) {
		return input.replace("，", ",");
	}

	/**
	 * Rounds half up to the given number of decimals, e.g. 6 and 1 give "6.0".
	 */
	public static String formatDecimal(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Compares two times written as "yyyy年MM月dd日 HH:mm": 1 when the first is later, -1 when it
	 * is earlier, 0 when they are equal or one cannot be read.
	 */
	public static int compareDate(String first, String second) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		try {
			Date date1 = format.parse(first);
			Date date2 = format.parse(second);
			if (date1.getTime() > date2.getTime()) {
				return 1;
			} else if (date1.getTime() < date2.getTime()) {
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static String getCurrentYear() {
		return "" + Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 解析URL中的参数，如 "a.php?id=1&type=2" 得到 {id=1, type=2}
	 */
	public static Map<String, String> getUrlParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start == -1) {
			return params;
		}
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash != -1) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq == -1) {
				params.put(Uri.decode(pair), "");
			} else {
				params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Asks for the permission with request code 123 when it is not granted yet.
	 */
	public static void requestPermission(Activity activity, String permission) {
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{permission}, 123);
		}
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int pxToDp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Sets the view's margins (left, top, right, bottom) in pixels.
	 */
	public static void applyDimensions(View view, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
			view.setLayoutParams(params);
		}
	}

	/**
	 * Blurs by shrinking the bitmap by the radius and scaling it back up with filtering.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
		int width = Math.max(1, bitmap.getWidth() / radius);
		int height = Math.max(1, bitmap.getHeight() / radius);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/**
	 * 读取assets目录下的文本文件，失败时返回null
	 */
	public static String readAssetFile(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Multipart parts with the file under the given part name; the caller adds the text parts.
	 * path is a file path or a file:// URI, as the photo picker returns them.
	 */
	public static Map<String, RequestBody> buildImagePart(String path, String key) {
		File file = new File(CameraUtil.stripFileScheme(path));
		Map<String, RequestBody> params = new HashMap<String, RequestBody>();
		params.put(key + "\"; filename=\"" + file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
		return params;
	}
}
