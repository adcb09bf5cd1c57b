package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult: the result of a driving route search. MKSearchListener names it in
 * a callback the app implements empty; the stand-in MKSearch never makes one.
 */
public class MKDrivingRouteResult {
}
