/*
 * Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK): a location device
 * with no radio. startLocation() reports, on the main thread, the position that the system
 * property gzq.location gives:
 *   "lat,lon,province,city,district,adcode,citycode,address"  (fields after lon may be left off)
 * default "39.908692,116.397477,北京市,北京市,东城区,110101,010,北京市东城区东长安街"; a bare number
 * instead, e.g. "12", is reported as that error code with no fix. With setOnceLocation(true) one
 * report is made, else one every interval until stopLocation().
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private static final String DEFAULT_LOCATION = "39.908692,116.397477,北京市,北京市,东城区,110101,010,北京市东城区东长安街";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			if (option.isOnceLocation()) {
				started = false;
			} else {
				handler.postDelayed(this, option.getInterval());
			}
			if (listener != null) {
				listener.onLocationChanged(readLocation());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation readLocation() {
		String setting = System.getProperty("gzq.location", DEFAULT_LOCATION).trim();
		AMapLocation location = new AMapLocation("lbs");
		location.setTime(System.currentTimeMillis());
		if (setting.matches("\\d+")) {
			location.setErrorCode(Integer.parseInt(setting));
			return location;
		}
		String[] f = setting.split(",", 8);
		location.setLatitude(Double.parseDouble(f[0].trim()));
		location.setLongitude(Double.parseDouble(f[1].trim()));
		location.setAccuracy(30f);
		if (option.isNeedAddress()) {
			location.setAddress(field(f, 2), field(f, 3), field(f, 4), field(f, 5), field(f, 7));
			Bundle extras = new Bundle();
			extras.putString("citycode", field(f, 6));
			extras.putString("desc", field(f, 7));
			location.setExtras(extras);
		}
		return location;
	}

	private static String field(String[] fields, int i) {
		return i < fields.length ? fields[i].trim() : null;
	}
}
