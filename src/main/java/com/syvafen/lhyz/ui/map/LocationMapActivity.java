/*
 * Lets the user pick a place on a map and returns it to the calling activity. The starting point
 * comes from a "latE6,lonE6" string in the "data" extra or, when that is empty, from one device
 * location fix; either way the map is centred there and reverse geocoded. Each touch on the
 * LocationMapView reports the map centre back through getLocation, which starts another reverse
 * geocode. Geocode results update mPoint and mAddress in the search callback and reach the address
 * label through the handler, and the title's right button returns both with result code 10000.
 */
package com.syvafen.lhyz.ui.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

@SuppressLint("HandlerLeak")
public class LocationMapActivity extends BaseActivity implements
		LocationMapView.GetCenterPoint, View.OnClickListener {
	private LocationMapView mMapView;
	private LocationClient mLocationClient;
	private ImageView mCenterImg;
	private TextView mAddressTextView;
	private BDLocationListener mLocationListener = new MyLocationListener();
	private MKSearch mkSerach;
	/**
	 * Last chosen point in microdegrees; it stays null until a fix, a parsed "data" point or a
	 * geocode result arrives, and while null it is left out of the returned intent.
	 */
	private GeoPoint mPoint;
	private RelativeLayout rightView;
	/**
	 * Starts empty, so confirming before any geocode succeeds returns an empty address.
	 */
	private String mAddress = "";
	private MapController mMapController;

	MyLocationOverlay myLocationOverlay = null;
	LocationData locData = null;
	private BMapManager mBMapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The manager is created before super.onCreate because initViews hands it to
		// MKSearch.init.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(getApplicationContext());
			mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public int getActivityLayout() {
		return R.layout.location_map_activity;
	}

	@Override
	public void initViews() {
		mMapView = (LocationMapView) findViewById(R.id.location_map_view);
		mMapController = mMapView.getController();
		mMapController.setZoom(16);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		CommonTitleUtil.initCommonTitle(this, "地图定位", "确定", false, false);
		mCenterImg = (ImageView) findViewById(R.id.location_center_img);
		rightView = (RelativeLayout) findViewById(R.id.common_title_right);
		mAddressTextView = (TextView) findViewById(R.id.location_address_tv);
		mkSerach = new MKSearch();
		mkSerach.init(mBMapManager, new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
				// A failed or empty lookup is dropped, so mPoint and mAddress keep their earlier
				// values and the label keeps its last text.
				if (error != 0 || addrInfo == null) {
					return;
				}
				mPoint = addrInfo.geoPt;
				mAddress = addrInfo.strAddr;
				// The address goes to the handler as message 1 rather than being set here, so the
				// label is changed on the main thread, where the handler was created.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = addrInfo.strAddr;
				handler.sendMessage(msg);
			}
		});
		// Expected as latitude and longitude in microdegrees joined by a comma, e.g.
		// "39915000,116404000" gives GeoPoint(39915000, 116404000); the same form is returned in
		// the "point" extra.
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
			// A string that does not split into two integers is swallowed here and leaves mPoint
			// null, so the map is neither centred nor geocoded, and no device fix is requested
			// either.
			try {
				mPoint = new GeoPoint(Integer.valueOf(point.split("[,]")[0]), Integer.valueOf(point.split("[,]")[1]));
			} catch (Exception e) {
			}

			if(mPoint != null) {
				mMapController.setCenter(mPoint);
				mkSerach.reverseGeocode(mPoint);
				// Message 0 carries no address, so the label shows the waiting text until
				// onGetAddrResult posts message 1.
				handler.sendEmptyMessage(0);
			}
		}

		mMapView.refresh();
	}

	@Override
	public void bindListener() {
		mMapView.setGetCenterPoint(this);
		rightView.setOnClickListener(this);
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
			mBMapManager.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The client only exists when no "data" point was given, hence the null check.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}
		mMapView.destroy();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_right:
			Intent intent = new Intent();
			intent.putExtra("address", mAddress);
			if(mPoint != null) {
				// Same "latE6,lonE6" form as the incoming "data" extra, so a returned point can be
				// passed back in to reopen the map there.
				intent.putExtra("point", mPoint.getLatitudeE6() + "," + mPoint.getLongitudeE6());
			}
			setResult(10000, intent);
			finish();
			break;
		}
	}

	@Override
	public void getLocation(GeoPoint point) {
		// The point is the centre read at touch time; the label is reset to the waiting text at
		// once and filled in when the geocode answers.
		mkSerach.reverseGeocode(point);
		handler.sendEmptyMessage(1);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Degrees are scaled to microdegrees and truncated, e.g. latitude 39.9150009
				// becomes 39915000.
				mPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				if(mPoint != null) {
					mMapController.setCenter(mPoint);
					mkSerach.reverseGeocode(mPoint);
					// The client is stopped after the first usable fix, so later device movement
					// does not pull the map away from where the user drags it.
					mLocationClient.stop();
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

	private class MyGeneralListener implements MKGeneralListener {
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

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Message 0 also reveals the centre pin and the label, which is posted only once a
			// start point is known.
			case 0:
				mCenterImg.setVisibility(View.VISIBLE);
				mAddressTextView.setVisibility(View.VISIBLE);

				String addresss = (String) message.obj;
				if(TextUtils.isEmpty(addresss)) {
					mAddressTextView.setText("获取定位信息中...");
				} else {
					mAddressTextView.setText(addresss);
				}
				break;
			case 1:
				String address = (String) message.obj;
				if(TextUtils.isEmpty(address)) {
					mAddressTextView.setText("获取定位信息中...");
				} else {
					mAddressTextView.setText(address);
				}
				break;
			}
		}
	};
}
