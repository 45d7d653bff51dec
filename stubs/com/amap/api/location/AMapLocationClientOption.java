/*
 * Stand-in for com.amap.api.location.AMapLocationClientOption (AMap location SDK): the options the
 * app sets on a location client.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving
	}

	private boolean needAddress = true;
	private long interval = 2000;
	private boolean onceLocation;

	/** There is no radio to save: the mode changes nothing here. */
	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** There is no GPS to prefer: this changes nothing here. */
	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	boolean isNeedAddress() {
		return needAddress;
	}

	long getInterval() {
		return interval;
	}

	boolean isOnceLocation() {
		return onceLocation;
	}
}
