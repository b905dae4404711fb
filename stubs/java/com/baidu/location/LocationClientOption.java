/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, not served by any registry).
 * Only the address flag changes what the stand-in client does; the coordinates are the device's (WGS84).
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * Ignored here; Baidu's client converts fixes into the requested coordinate type.
	 */
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean need) {
		mNeedAddress = need;
	}

	public void setNeedDeviceDirect(boolean need) {
	}
}
