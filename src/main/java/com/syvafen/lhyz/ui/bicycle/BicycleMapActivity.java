/*
 * Shows bicycle locations from the static bikeList on a Baidu map, together with the user's
 * position, and fills a bottom panel when a bike marker is tapped. The user's position comes from
 * the "data" intent extra, which holds two comma-separated integers. When that extra is empty, it
 * comes from a LocationClient fix instead. Both paths post message 0 to the handler, which
 * rebuilds the overlays. Each bike's name, distance and address are joined with "#####" into the
 * marker title, and MyOverlay.onTap splits them back apart. BMapManager is initialized before
 * super.onCreate runs, and it is started, stopped and destroyed alongside the MapView in the
 * lifecycle methods.
 */
package com.syvafen.lhyz.ui.bicycle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.BicycleItem;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.widget.MarketToast;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 名称：BicycleMapActivity
 * 描述：地图展示所有要显示的自行车位置 
 * 类型：Android
 */
@SuppressLint("HandlerLeak")
public class BicycleMapActivity extends BaseActivity implements View.OnClickListener
{
	/** 地图控件 */
	private MapView mMapView;
	/** 地图控制器 */
	private MapController mMapController;
	/** 地图管理器 */
	private BMapManager mBMapManager;
	/** GeoPoint */
	private GeoPoint mPoint;
	/** 头部右边图片按钮 */
	private ImageView rightImageView;
	/**
	 * These bottom-panel views are filled by MyOverlay.onTap, and the panel starts hidden in
	 * initViews.
	 */
	private TextView TxtAdrress;
	private LinearLayout bottomLayout;
	private TextView txtName, txtDistance;
	/** 百度地图定位监听类 */
    private BDLocationListener mLocationListener = new MyLocationListener();
    /** 定位客户端 */
    private LocationClient mLocationClient;
    /** 自定义图层 */
    MyLocationOverlay myLocationOverlay = null;
    /** 声明 LocationData 对象 */
    LocationData locData = null;
    /** 覆盖物对象 */
    private MyOverlay mOverlay = null;
    /** 自行车列表 */
    public static ArrayList<BicycleItem> bikeList = new ArrayList<BicycleItem>();
    /** 消息Handler */
	private Handler handler = new Handler()
    {
        // Only what 0 is handled. It rebuilds the overlays from mPoint and bikeList and clears the
        // earlier ones first, so repeated posts do not stack markers.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
				//初始化覆盖物
            	case 0:
            		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ysh_near_location_myself), mMapView);
            		// With no bikes, only the user's marker is drawn, and only once mPoint is set;
            		// otherwise the map is left unchanged.
            		if (bikeList == null || bikeList.isEmpty())
            		{
            			if (mPoint != null) 
                		{
							mMapController.animateTo(mPoint, null);
							Drawable dra = getResources().getDrawable(R.drawable.publish_mylocation_icon);
							OverlayItem myItem = new OverlayItem(mPoint, "P", "point");
							myItem.setMarker(dra);
							OverItemT myOverlay = new OverItemT(null, mContext, mMapView);
							myOverlay.addItem(myItem);
							mMapView.getOverlays().clear();
                 			mMapView.getOverlays().add(myOverlay);
                			mMapView.refresh();
                		}
            		}else
            		{
            			new OverItemT(null, mContext, mMapView);
                		if (mPoint != null) 
                		{
							mMapController.animateTo(mPoint, null);
							Drawable dra = getResources().getDrawable(R.drawable.publish_mylocation_icon);
							OverlayItem myItem = new OverlayItem(mPoint, "P", "point");
							myItem.setMarker(dra);
							// The user's marker shares the bike overlay. Its title "P" has no
							// separator, so tapping it splits to ["P"] and onTap shows the name
							// "P" with empty distance and address.
							mOverlay.addItem(myItem);
                		}
                		
                		Drawable drawable = getResources().getDrawable(R.drawable.lhyz_bike_map_icon);
                		BicycleItem bItem;
                		int num = bikeList.size();
                		for (int i = 0; i < num; i++)
                		{
                			bItem = bikeList.get(i);
                			// Degrees are scaled to integer micro-degrees, and the cast truncates;
                			// for example, 31.2345678 becomes 31234567.
                			GeoPoint point = new GeoPoint((int)(bItem.lat * 1E6), (int)(bItem.lan * 1E6));
                			// Joining name, distance and address with "#####" lets onTap recover
                			// them with split.
                			OverlayItem item = new OverlayItem(point, bItem.name + "#####" + bItem.bikeDistance + "#####" + bItem.bikeAddr, "point");
                			item.setMarker(drawable);
                			mOverlay.addItem(item);
                		}
                		mMapView.getOverlays().clear();
                 		mMapView.getOverlays().add(mOverlay);
                        mMapView.refresh();
            		}
            		break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field is null on every new activity instance, so init runs each time onCreate runs.
        if (mBMapManager == null) {    
        	mBMapManager = new BMapManager(getApplicationContext());  
            /** 
             * 如果BMapManager没有初始化则初始化BMapManager 
             */    
        	mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());  
        }
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public void initViews() 
	{
		rightImageView =(ImageView) findViewById(R.id.common_title_right_imageview);
    	
    	//获取地图控件引用    
        mMapView = (MapView) findViewById(R.id.location_map_view);
        
        //获得mMapController的控制权   
        mMapController = mMapView.getController();
        
        //设置地图缩放级别
        mMapController.setZoom(16);
        
        //设置地图是否响应点击事件  .   
        mMapController.enableClick(true);
        
        //设置地图支持缩放   
        mMapView.setBuiltInZoomControls(true);
        
        CommonTitleUtil.initCommonTitle(this, getString(R.string.bicycle), R.drawable.lhyz_bike_list_icon, false, false);
		// When the extra is empty, the position comes from an asynchronous location fix instead of
		// the intent.
		String point = getIntent().getStringExtra("data");
		if (TextUtils.isEmpty(point))
		{
			//初始化自定义定位   
			mLocationClient = new LocationClient(getApplicationContext());
		    mLocationClient.registerLocationListener(mLocationListener);
		    //声明 LocationClientOption 对象
		    LocationClientOption option = new LocationClientOption();
		    option.setOpenGps(true);//是否打开GPS
		    // Fixes arrive as bd09ll latitude/longitude in degrees, which onReceiveLocation scales
		    // to micro-degrees.
		    option.setCoorType("bd09ll");//设置坐标系类型
		    mLocationClient.setLocOption(option);//设置 LocationClientOption
		    mLocationClient.start();//定位 SDK 客户端
		}else
		{
			// The extra must be "lat,lng" in micro-degrees, such as "31234567,121456789". A
			// missing comma throws ArrayIndexOutOfBoundsException, and a non-integer part throws
			// NumberFormatException.
			mPoint = new GeoPoint(Integer.valueOf(point.split("[,]")[0]), Integer.valueOf(point.split("[,]")[1]));
  			if (mPoint != null) 
  			{
  				// The overlay build runs 1000 ms later, and onDestroy removes this message if it
  				// is still pending.
  				handler.sendEmptyMessageDelayed(0, 1000L);
  			}
		}
		
		bottomLayout = (LinearLayout) findViewById(R.id.lhyz_bike_map_bottom);
		// The panel stays hidden until a bike marker is tapped.
		bottomLayout.setVisibility(View.GONE);
		txtName = (TextView) findViewById(R.id.lhyz_bike_map_addr_name);
		txtDistance = (TextView) findViewById(R.id.lhyz_bike_map_distance);
		TxtAdrress = (TextView) findViewById(R.id.lhyz_bike_map_address);
		createPaopao();
	}
	
	private PopupOverlay pop = null;
	/**
	 * Builds a PopupOverlay on mMapView whose click handler only logs the event.
	 */
	public void createPaopao() {
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}
	
	@Override
	public void bindListener()
	{
		rightImageView.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// The map and BMapManager pause with the activity, and onResume starts them again.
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
	protected void onDestroy() 
	{ 
		// mLocationClient exists only when no "data" extra was given.
		if (mLocationClient != null)
		{
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}
		// Removing pending message 0 prevents the overlay build from touching mMapView after it is
		// destroyed.
		handler.removeMessages(0);
		mMapView.destroy(); 
		if(mBMapManager != null) 
		{
			mBMapManager.destroy();
			// Nulling the field makes the null checks in onPause and onResume skip the manager.
			mBMapManager = null;
		}
		super.onDestroy(); 
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView keeps its own state in the same bundle, and onRestoreInstanceState reads it
		// back.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	public class MyLocationListener implements BDLocationListener 
	{
    	@Override
		public void onReceivePoi(BDLocation poiLocation) 
		{
			
				
		}
    	
        /**
         * 收到定位结果后记录当前位置并刷新覆盖物
         */
        @Override
		public void onReceiveLocation(BDLocation location) 
		{
        	if (location != null)
        	{
        		// Each fix replaces mPoint and posts message 0, so every fix rebuilds the overlays
        		// around the new position.
        		mPoint = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
        		if (mPoint != null)
        		{
        			handler.sendEmptyMessage(0);
        		}
        	}
		}
	}
    
    
	@Override
	public int getActivityLayout() {
		return R.layout.lhyz_bicycle_list_location_layout;
	}

	@Override
	public void initAdapter() {}

	@Override
	public void getBundle() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right title image acts as a back button.
		case R.id.common_title_right_imageview:// 返回
			finish();
			break;
		}
	}

    //实现 BMapManager 所需的 MKGeneralListener 接口 ，该接口用于接收一些地图服务相关的网络状态错误回调。
	private class MyGeneralListener implements MKGeneralListener {
        
        @Override
        public void onGetNetworkState(int iError) {
            // Only error code 2 produces a toast; other codes are ignored.
            if (iError == 2) {
                Toast.makeText(BicycleMapActivity.this.mContext, "网络异常，无法定位！", Toast.LENGTH_LONG)
                    .show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
        }
    }
	
    
    /**
     * This overlay has no default marker, so each item needs its own setMarker. Its onTap consumes
     * every tap and does nothing with it.
     */
    public class OverItemT extends ItemizedOverlay<OverlayItem> {

        public OverItemT(Drawable marker, Context context, MapView mapView) {
            super(marker, mapView);
        }
        
        @Override
		protected boolean onTap(int index) {
        	return true;
		}
    }
    
    /**
     * 覆盖物类
     * 描述：点击自行车覆盖物时在底部显示名称、距离和地址
     * 类型：Android
     */
    public class MyOverlay extends ItemizedOverlay
    {
    	public MyOverlay(Drawable defaultMarker, MapView mapView)
    	{
    		super(defaultMarker, mapView);
    	}
    	
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}
		
		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			// Fields are name, distance in metres and address. split drops trailing empty strings,
			// so "x#####5#####" yields two fields.
			String[] str = item.getTitle().split("#####");
			// With one or two fields, only the name is certain. Distance is added when present,
			// and the address then shows a placeholder.
			if (str.length > 0 && str.length < 3)
			{
				bottomLayout.setVisibility(View.VISIBLE);
				txtName.setText(str[0]);
				txtDistance.setText("");
				TxtAdrress.setText("");
				if (str.length >= 2)
				{
					// A distance that is not an integer string throws NumberFormatException here.
					int distance = Integer.valueOf(str[1]);
					if (distance < 1000)
					{
						txtDistance.setText(getString(R.string.lhyz_bike_distance, str[1]));
					}else
					{
						// For example, 1500 becomes 1.5, which formats as "1.50km".
						txtDistance.setText(new DecimalFormat("#.00").format((distance / 1000.0)) + "km");
					}
					TxtAdrress.setText("暂无地址");
				}
			}else if (str.length <= 0)
			{
				MarketToast.showToast(mContext, "自行车数据为空。");
			}else
			{
				// With three or more fields, the first three are shown and any extra ones are
				// ignored.
				bottomLayout.setVisibility(View.VISIBLE);
				txtName.setText(str[0]);
				int distance = Integer.valueOf(str[1]);
				if (distance < 1000)
				{
					txtDistance.setText(getString(R.string.lhyz_bike_distance, str[1]));
				}else
				{
					txtDistance.setText(new DecimalFormat("#.00").format((distance / 1000.0)) + "km");
				}
				TxtAdrress.setText(str[2]);
			}
            return true;
		}
    }
}
