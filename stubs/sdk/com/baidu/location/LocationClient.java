/*
 * Reports the position Android last knew instead of taking a fresh fix through Baidu's location
 * service, and passes Android's coordinates on unconverted whatever coordinate type the option
 * names, where the Baidu SDK returns them in that type.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's LocationClient: start() reports, on the main thread, the
 * position Android's LocationManager last knew (GPS provider first, then network), with an
 * address from Geocoder or, when Geocoder has none, a text made from the coordinates. When
 * Android knows no position it reports a location without a fix.
 */
public class LocationClient {
	/** 定位结果类型：GPS 定位、网络定位、无法定位 */
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NETWORK = 161;
	private static final int TYPE_NO_FIX = 62;

	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		int type = TYPE_GPS;
		Location fix = null;
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				type = TYPE_NETWORK;
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return new BDLocation(TYPE_NO_FIX, Double.MIN_VALUE, Double.MIN_VALUE, null, null, null, null);
		}
		double lat = fix.getLatitude();
		double lng = fix.getLongitude();
		Address address = null;
		try {
			List<Address> list = new Geocoder(mContext).getFromLocation(lat, lng, 1);
			if (list != null && !list.isEmpty()) {
				address = list.get(0);
			}
		} catch (IOException e) {
			address = null;
		}
		String text = String.format(Locale.US, "%.6f, %.6f", lat, lng);
		if (address == null) {
			return new BDLocation(type, lat, lng, text, null, null, null);
		}
		if (address.getMaxAddressLineIndex() >= 0) {
			text = address.getAddressLine(0);
		}
		return new BDLocation(type, lat, lng, text, address.getLocality(), address.getSubLocality(),
				address.getThoroughfare());
	}
}
