package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKAddrInfo: the answer of MKSearch.reverseGeocode, the point
 * asked for and its address text.
 */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
}
