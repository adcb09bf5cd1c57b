package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay: the app only declares fields of this type
 * and never creates one.
 */
public class MyLocationOverlay {
}
