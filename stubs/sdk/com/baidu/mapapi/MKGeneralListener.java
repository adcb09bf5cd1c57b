package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKGeneralListener: network and key-permission errors of the map
 * service. The stand-in service needs neither, so it never calls it.
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
