/*
 * Map view that reports its current centre to one registered GetCenterPoint listener on every
 * touch event it receives.
 */
package com.syvafen.lhyz.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationMapView extends MapView{
	private GetCenterPoint getCenterPoint;
	public LocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationMapView(Context context) {
		super(context);
	}

	public LocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public interface GetCenterPoint {
		public void getLocation(GeoPoint point);
	}
	
	public boolean onTouchEvent (MotionEvent event) {
		// Read before super handles the event, so it is the centre as it stood before this event's
		// pan.
		GeoPoint point = this.getMapCenter();
		if(getCenterPoint != null) {
			getCenterPoint.getLocation(point);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the reporting.
	 */
	public void setGetCenterPoint(GetCenterPoint getCenterPoint) {
		this.getCenterPoint = getCenterPoint;
	}
	
}
