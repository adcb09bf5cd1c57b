package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKSearchListener: the answers of MKSearch. The stand-in
 * MKSearch only answers reverse geocoding (onGetAddrResult).
 */
public interface MKSearchListener {

	void onGetAddrResult(MKAddrInfo addrInfo, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
}
