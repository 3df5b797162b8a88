/* Stand-in for the Baidu location SDK (com.baidu.location), reduced to what this app calls. */
package com.baidu.location;

/** One location result. Without a fix, getTime() is null and both coordinates are 0. */
public class BDLocation {
	double longitude;
	double latitude;
	String time;

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/** The fix time as "yyyy-MM-dd HH:mm:ss", or null without a fix. */
	public String getTime() {
		return time;
	}
}
