package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult: the result of a walking route search. MKSearchListener names it in
 * a callback the app implements empty; the stand-in MKSearch never makes one.
 */
public class MKWalkingRouteResult {
}
