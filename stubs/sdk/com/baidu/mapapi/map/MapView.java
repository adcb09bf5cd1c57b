/*
 * Draws no map tiles, only a plain background with the markers, and handles only panning and taps
 * with no pinch zoom, unlike the Baidu SDK's MapView, which draws the map and zooms by gesture.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain view that keeps a centre, a zoom level and
 * overlays, draws a plain background with each overlay item's marker (or a dot) at its projected
 * point, pans when dragged, and passes a tap near an item to that overlay's onTap.
 */
public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickEnabled = true;
	private final MapController controller = new MapController(this);
	private final List<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return controller;
	}

	public List<ItemizedOverlay<?>> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** 本替身不绘制缩放按钮 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("map_view_center_lat", center.getLatitudeE6());
		outState.putInt("map_view_center_lng", center.getLongitudeE6());
		outState.putInt("map_view_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("map_view_zoom")) {
			center = new GeoPoint(savedInstanceState.getInt("map_view_center_lat"),
					savedInstanceState.getInt("map_view_center_lng"));
			zoom = savedInstanceState.getInt("map_view_zoom");
			invalidate();
		}
	}

	/** 每个 E6 单位对应的像素数：第 zoom 级整个经度圈宽 256×2^zoom 像素 */
	private double pixelsPerE6() {
		// The scale is the same for latitude and longitude, with no Mercator stretch as on the
		// Baidu map, so markers far from the equator sit closer together vertically; at zoom 12
		// one degree is 256 × 4096 / 360 ≈ 2913 px in both directions.
		return 256.0 * Math.pow(2, zoom) / 360.0 / 1E6;
	}

	private float toX(GeoPoint p) {
		return (float) (getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6());
	}

	private float toY(GeoPoint p) {
		return (float) (getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6());
	}

	private GeoPoint fromPixels(float x, float y) {
		double lat = center.getLatitudeE6() - (y - getHeight() / 2.0) / pixelsPerE6();
		double lng = center.getLongitudeE6() + (x - getWidth() / 2.0) / pixelsPerE6();
		lat = Math.max(-90E6, Math.min(90E6, lat));
		lng = ((lng + 180E6) % 360E6 + 360E6) % 360E6 - 180E6;
		return new GeoPoint((int) lat, (int) lng);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEA, 0xE6, 0xDC));
		float radius = 6 * getResources().getDisplayMetrics().density;
		dotPaint.setColor(Color.rgb(0xE0, 0x30, 0x30));
		for (ItemizedOverlay<?> overlay : overlays) {
			for (OverlayItem item : overlay.items) {
				int x = (int) toX(item.point);
				int y = (int) toY(item.point);
				Drawable marker = item.marker != null ? item.marker : overlay.defaultMarker;
				if (marker != null && marker.getIntrinsicWidth() > 0 && marker.getIntrinsicHeight() > 0) {
					int w = marker.getIntrinsicWidth();
					marker.setBounds(x - w / 2, y - marker.getIntrinsicHeight(), x + w - w / 2, y);
					marker.draw(canvas);
				} else {
					canvas.drawCircle(x, y, radius, dotPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
				dragged = true;
			}
			if (dragged) {
				// 拖动地图：中心点向手指移动的反方向移动
				center = fromPixels(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged && clickEnabled) {
				tap(x, y);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 点击：最上层覆盖物中离点击处最近（24dp 以内）的项目收到 onTap(index)，否则各覆盖物收到 onTap(point, this) */
	private void tap(float x, float y) {
		float reach = 24 * getResources().getDisplayMetrics().density;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			ItemizedOverlay<?> overlay = overlays.get(i);
			int nearest = -1;
			double best = reach;
			for (int j = 0; j < overlay.items.size(); j++) {
				OverlayItem item = overlay.items.get(j);
				double d = Math.hypot(toX(item.point) - x, toY(item.point) - y);
				if (d <= best) {
					best = d;
					nearest = j;
				}
			}
			if (nearest >= 0 && overlay.onTap(nearest)) {
				return;
			}
		}
		GeoPoint point = fromPixels(x, y);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(point, this)) {
				return;
			}
		}
	}
}
