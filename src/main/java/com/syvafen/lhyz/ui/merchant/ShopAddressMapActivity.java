/*
 * Shows one point on a Baidu map. onCreate starts BMapManager before the base class inflates the
 * MapView, getBundle reads the intent extras, and initAdapter either marks the given coordinates
 * or starts a LocationClient whose first non-null fix is marked instead. showMarker is the single
 * path that draws on the map and replaces any earlier overlay. The lifecycle methods pass pause,
 * resume, destroy and state saving on to the MapView, the BMapManager and, when started, the
 * LocationClient.
 */
package com.syvafen.lhyz.ui.merchant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

/**
 * 商家或公共自行车站点的地图位置：在 "data"（"纬度E6,经度E6"）处标记，标题为 "titleName"；
 * 没有坐标时标记本机定位的位置。"flag" 为 "merchant" 或 "bicycle"，决定标记的图标。
 * 与 ui.map.ShowLocationMapActivity 是同一个界面，本类是完整的那个。
 */
public class ShopAddressMapActivity extends BaseActivity {

	private MapView mMapView;

	private MapController mMapController;

	private BMapManager mBMapManager;

	private LocationClient mLocationClient;

	/** 来源："merchant" 商家，"bicycle" 公共自行车 */
	private String flag;

	/** 标题（商家或站点名称） */
	private String titleName;

	/** 坐标 "纬度E6,经度E6" */
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 地图管理器要在布局中的 MapView 创建之前初始化
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(getApplicationContext());
			mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
		}
		// super.onCreate is what sets the content view, so it must come after the manager is
		// initialised.
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.show_location_map_activity;
	}

	@Override
	public void getBundle() {
		flag = getIntent().getStringExtra("flag");
		titleName = getIntent().getStringExtra("titleName");
		data = getIntent().getStringExtra("data");
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, TextUtils.isEmpty(titleName) ? "地理位置信息" : titleName, null,
				false, true);
		mMapView = (MapView) findViewById(R.id.show_location_map_view);
		mMapController = mMapView.getController();
		// Zoom level 16 is set before any point is shown, so every marker appears at that level.
		mMapController.setZoom(16);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void initAdapter() {
		if (!TextUtils.isEmpty(data)) {
			// Both parts must be integer text in millionths of a degree; for example,
			// "30274000,120155000" gives GeoPoint(30274000, 120155000).
			String[] latLng = data.split("[,]");
			// Only "bicycle" selects the bike icon; "merchant", any other value or a missing flag
			// uses location_icon.
			showMarker(new GeoPoint(Integer.valueOf(latLng[0]), Integer.valueOf(latLng[1])),
					"bicycle".equals(flag) ? R.drawable.lhyz_bike_map_icon : R.drawable.location_icon);
		} else {
			// 没有坐标时定位本机
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(new MyLocationListener());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// bd09ll asks for latitude and longitude in Baidu's own coordinate system, the one the
			// map's GeoPoint uses.
			option.setCoorType("bd09ll");
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	}

	/**
	 * 地图移到该点并只留这一个标记
	 */
	private void showMarker(GeoPoint point, int markerRes) {
		mMapController.animateTo(point, null);
		Drawable mark = getResources().getDrawable(markerRes);
		OverlayItem item = new OverlayItem(point, TextUtils.isEmpty(titleName) ? "P" : titleName, "point");
		item.setMarker(mark);
		// A null default drawable is enough here because the item carries its own marker from
		// setMarker.
		MarkerOverlay overlay = new MarkerOverlay(null, mContext, mMapView);
		overlay.addItem(item);
		// Clearing first leaves only this overlay, so a later point replaces the earlier marker.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(overlay);
		// refresh redraws the map with the new overlay.
		mMapView.refresh();
	}

	@Override
	protected void onPause() {
		// Pausing the view and stopping the manager here pairs with the restart in onResume.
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
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// The map view is destroyed before the manager behind it, and the manager field is then
		// cleared.
		mMapView.destroy();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view save its own state across recreation; onRestoreInstanceState reads it
		// back.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 标记图层，点击标记时不做处理
	 */
	private class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
		public MarkerOverlay(Drawable drawable, Context context, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// Returning true marks the tap as handled, so tapping the marker does nothing further.
			return true;
		}
	}

	private class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误
			if (iError == 2) {
				Toast.makeText(mContext, "网络异常，无法定位！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	/**
	 * 定位结果：标记本机位置，定位一次即停止
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Stopping on the first non-null result makes this a one-shot fix; a null result
				// keeps the client running.
				mLocationClient.stop();
				// Degrees are scaled by a million into GeoPoint's integers; for example, latitude
				// 30.274 becomes 30274000, and the cast truncates rather than rounds.
				showMarker(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)),
						R.drawable.ysh_near_location_myself);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
