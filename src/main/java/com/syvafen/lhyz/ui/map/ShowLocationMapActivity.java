/*
 * Shows a single location on a map with a marker. The point comes from a "latE6,lonE6" string in
 * the "data" extra or, when that is empty, from the device location client; both paths set mPoint
 * and post message 0, whose handler moves the map there and redraws the marker overlay. The map
 * view and the manager are paused, resumed and destroyed along with the activity.
 */
package com.syvafen.lhyz.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

@SuppressLint("HandlerLeak")
public class ShowLocationMapActivity extends BaseActivity implements View.OnClickListener{
	private MapView mMapView;
	private LocationClient mLocationClient;
	/**
	 * Created at field initialisation, so the same listener instance is both registered and later
	 * unregistered.
	 */
	private BDLocationListener mLocationListener = new MyLocationListener();
	private GeoPoint mPoint;
	private MapController mMapController;

	MyLocationOverlay myLocationOverlay = null;
	LocationData locData = null;
	private BMapManager mBMapManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(getApplicationContext());
			// Initialised before super.onCreate inflates the layout and runs initViews and
			// bindListener, which it does once.
			mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public int getActivityLayout() {
		return R.layout.show_location_map_activity;
	}

	@Override
	public void initViews() {
		mMapView = (MapView) findViewById(R.id.show_location_map_view);
		mMapController = mMapView.getController();
		mMapController.setZoom(16);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		
		CommonTitleUtil.initCommonTitle(this, "地理位置信息", null, false, true);
		String point = getIntent().getStringExtra("data");
		if(TextUtils.isEmpty(point)) {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(mLocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		} else {
			// Latitude then longitude in microdegrees, split at the comma, e.g.
			// "39915000,116404000" gives GeoPoint(39915000, 116404000).
			mPoint = new GeoPoint(Integer.valueOf(point.split("[,]")[0]), Integer.valueOf(point.split("[,]")[1]));
			if(mPoint != null) {
				// A given point is drawn one second after creation rather than at once.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	@Override
	public void bindListener() {
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapManager != null) {
			// Start and stop mirror each other across onResume and onPause, each following the map
			// view's own call.
			mBMapManager.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}
		// Drops a still-pending delayed draw so it cannot run against the map view destroyed
		// below.
		handler.removeCallbacksAndMessages(null);
		mMapView.destroy();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Overlay built with a null default drawable, so each item is given its own marker before it
	 * is added.
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		public OverItemT(Drawable drawable, Context context, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// Returning true marks a tap on an item as handled, with no further action.
			return true;
		}
	}

	private class MyGeneralListener implements MKGeneralListener {
		/**
		 * Any other network state code is ignored, as are permission results.
		 */
		public void onGetNetworkState(int iError) {
			// 2: network connection error
			if (iError == 2) {
				Toast.makeText(mContext, "网络异常，无法定位！", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Degrees are scaled to microdegrees and truncated, e.g. longitude 116.4040007
				// becomes 116404000.
				mPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				if(mPoint != null) {
					// The client is never stopped here, so each later fix posts message 0 again
					// and moves both the map and the marker.
					handler.sendEmptyMessage(0);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 0:
				if(mPoint != null) {
					// Pans with animation to the point, then builds a fresh overlay holding one
					// marker item.
					mMapController.animateTo(mPoint, null);
		            Drawable mark= getResources().getDrawable(R.drawable.ysh_near_location_myself);
		            OverlayItem item = new OverlayItem(mPoint, "P","point");
		            item.setMarker(mark);
		            OverItemT overitem = new OverItemT(null,mContext, mMapView);
		            overitem.addItem(item);
		            // Clearing first means repeated messages replace the marker rather than
		            // stacking copies on the map.
		            mMapView.getOverlays().clear();
		            mMapView.getOverlays().add(overitem);
		            // Redraws the map so the new overlay list is shown.
		            mMapView.refresh();
				}
				break;
			}
		}
	};

}
