package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's PopupOverlay: a popup layer of a MapView. The app creates one
 * but never shows a popup, so the stand-in has nothing to draw or click.
 */
public class PopupOverlay {

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}
}
