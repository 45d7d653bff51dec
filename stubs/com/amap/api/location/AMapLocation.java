/*
 * Stand-in for com.amap.api.location.AMapLocation (AMap location SDK): a position fix with its
 * address parts, or an error code when there is no fix. Latitude, longitude, accuracy, provider,
 * time and extras ("citycode", "desc") are those of android.location.Location.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public static final int LOCATION_SUCCESS = 0;

	private int errorCode = LOCATION_SUCCESS;
	private String province;
	private String city;
	private String district;
	private String adCode;
	private String address;

	public AMapLocation(String provider) {
		super(provider);
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	void setAddress(String province, String city, String district, String adCode, String address) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.adCode = adCode;
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}
}
