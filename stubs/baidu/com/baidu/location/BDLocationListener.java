/* Stand-in for the Baidu location SDK (com.baidu.location), reduced to what this app calls. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
