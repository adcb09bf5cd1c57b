package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKBusLineResult: the result of a bus line search. MKSearchListener names it in
 * a callback the app implements empty; the stand-in MKSearch never makes one.
 */
public class MKBusLineResult {
}
