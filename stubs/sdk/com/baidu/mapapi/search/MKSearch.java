package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's MKSearch: reverseGeocode answers the listener's
 * onGetAddrResult on the main thread with the point and its address, from Android's Geocoder
 * when it has one, else a text made from the coordinates.
 */
public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.mContext = manager.getContext();
		this.listener = listener;
		return true;
	}

	/** 反向地理编码，返回 0 表示已发起 */
	public int reverseGeocode(final GeoPoint point) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = new MKAddrInfo();
				info.geoPt = point;
				info.strAddr = addressOf(point);
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	private String addressOf(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1E6;
		double lng = point.getLongitudeE6() / 1E6;
		try {
			List<Address> list = new Geocoder(mContext).getFromLocation(lat, lng, 1);
			if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
				return list.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
		}
		return String.format(Locale.US, "%.6f, %.6f", lat, lng);
	}
}
