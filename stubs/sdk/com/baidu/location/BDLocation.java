package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix made by the stand-in LocationClient.
 * A location without a fix has latitude and longitude Double.MIN_VALUE and no address.
 */
public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;
	private final String district;
	private final String street;

	BDLocation(int locType, double latitude, double longitude, String addrStr, String city,
			String district, String street) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	/** 定位结果类型，见 LocationClient 中的取值 */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
