// Stand-in for Baidu location's LocationClientOption: how often to locate and whether to look up
// the address.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;
	private boolean needAddress;

	/** The stand-in always takes the best fix Android has, so the mode changes nothing. */
	public void setLocationMode(LocationMode mode) {
	}

	/** Coordinates are returned as Android gives them (WGS84); no conversion is done. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 means one fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	int getScanSpan() {
		return scanSpan;
	}

	boolean isNeedAddress() {
		return needAddress;
	}
}
