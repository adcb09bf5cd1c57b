package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: LocationClient calls onReceiveLocation on the
 * main thread with each fix (or with a no-fix location).
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
