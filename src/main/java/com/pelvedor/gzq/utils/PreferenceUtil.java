/*
 * Saves and reads string, boolean, int and long values in one private SharedPreferences file,
 * reached through a single shared instance. Each put method opens the file by name, writes one key
 * through an editor and commits it. Each get method reads one key with the caller's default. A
 * null Context makes puts do nothing and makes gets return a fixed fallback ("", false or 0)
 * instead of the caller's default.
 */
package com.pelvedor.gzq.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {
	/**
	 * Every method uses this one file name, so all callers' keys share one namespace.
	 */
	final private String prefsName = "gtuu";

	/**
	 * Created when the class loads, so getInstance normally returns this object without building
	 * another.
	 */
	private static PreferenceUtil INSTANCE = new PreferenceUtil();

	private PreferenceUtil() {

	}

	public static PreferenceUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PreferenceUtil();
		}
		return INSTANCE;
	}

	public void putString(Context context, String key, String value) {
		if (context == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes to storage synchronously on the calling thread; its boolean success result
		// is ignored.
		editor.commit();
	}

	public void putBoolean(Context context, String key, boolean yesorno) {
		if (context == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, yesorno);
		editor.commit();
	}

	public void putInt(Context context, String key, int value) {
		if (context == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(Context context, String key, long value) {
		if (context == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public String getString(Context context, String key, String defValue) {
		// A null context yields an empty string even when defValue is something else.
		if (context == null)
			return "";
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		if (context == null)
			return false;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(Context context, String key, int defValue) {
		if (context == null)
			return 0;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}

	public long getLong(Context context, String key, long defValue) {
		if (context == null)
			return 0;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				context.MODE_PRIVATE);
		return prefs.getLong(key, defValue);
	}
}
