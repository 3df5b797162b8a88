/* Stand-in for the Baidu location SDK (com.baidu.location), reduced to what this app calls. */
package com.baidu.location;

/** The options are accepted and not used: LocationClient always reads GPS, then network. */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}
}
