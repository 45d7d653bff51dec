package com.pelvedor.gzq.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in a private SharedPreferences file, such as the reminder switch ("flag")
 * and whether a reminder is armed ("isSet").
 */
public class AppSettings {
	private SharedPreferences prefs;

	private AppSettings(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}

	// Each call wraps the same preferences file, so every instance sees the same values.
	public static AppSettings getInstance(Context context) {
		return new AppSettings(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
