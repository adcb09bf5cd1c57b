package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKTransitRouteResult: the result of a transit route search. MKSearchListener names it in
 * a callback the app implements empty; the stand-in MKSearch never makes one.
 */
public class MKTransitRouteResult {
}
