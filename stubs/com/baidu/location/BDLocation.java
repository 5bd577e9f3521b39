// Stand-in for Baidu location's BDLocation: one location fix with its address.
package com.baidu.location;

public class BDLocation {
	/** Fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be made (no provider had a location). */
	public static final int TypeCriteriaException = 62;
	/** Fix from the network (or another non-GPS) provider. */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;

	BDLocation(int locType, double latitude, double longitude, String addrStr, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Full address, "" when unknown. */
	public String getAddrStr() {
		return addrStr;
	}

	/** City, "" when unknown. */
	public String getCity() {
		return city;
	}
}
