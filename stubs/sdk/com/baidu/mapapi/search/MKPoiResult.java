package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKPoiResult: the result of a place search. MKSearchListener names it in
 * a callback the app implements empty; the stand-in MKSearch never makes one.
 */
public class MKPoiResult {
}
