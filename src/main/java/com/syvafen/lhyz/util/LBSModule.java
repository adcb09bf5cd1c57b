/*
 * Wraps a Baidu LocationClient and starts it as soon as the object is built. The client asks for a
 * position every five seconds, in bd09ll coordinates and with the full address. The listener below
 * ignores fixes that lack a latitude or an address string. The first fix with an address is copied
 * into GlobalVariable and announced by sending message 1 to the caller's Handler, and the listener
 * then stops the client. destroy() unregisters the listener and drops the client.
 */
package com.syvafen.lhyz.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syvafen.lhyz.logic.global.GlobalVariable;

/**
 * 功能：LBS定位模块</br>
 */
@SuppressLint("HandlerLeak")
public class LBSModule {
    private LocationClient mLocationClient = null;
    /**
     * Holds the same value as Double.MIN_VALUE, which the listener compares latitude against.
     */
    private static final double GPS_FLITER_FILED = 4.9E-324;
    private Handler handler;
    
    /**
     * The client is configured and started inside the constructor, so the handler must already be
     * able to receive message 1 before construction.
     */
    public LBSModule(Context c, Handler h) {
        handler = h;
        mLocationClient = new LocationClient(c);
      	mLocationClient.registerLocationListener(BDLocationListenerEx);
      	
        LocationClientOption bOption = new LocationClientOption();
        bOption.setCoorType("bd09ll");
        bOption.setPriority(2);
        bOption.setAddrType("all");
        bOption.setServiceName("com.baidu.location.service_v2.9");
        bOption.setProdName("FXZ");// 设置产品线名称
        // 5000 ms between fixes; because the listener stops the client after the first usable
        // address, repeats only happen while fixes keep arriving without one.
        bOption.setScanSpan(5000);// 设置定位间隔
        
        mLocationClient.setLocOption(bOption);
        startLocation();
    }
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it even though it is declared below.
     */
    private BDLocationListener BDLocationListenerEx = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location, or a latitude equal to Double.MIN_VALUE, is treated as no fix;
            // returning leaves the client running so the next scan can try again.
            if (null == location || location.getLatitude() == Double.MIN_VALUE) {
                return;
            }
            
            String city=location.getCity();
            String district=location.getDistrict();
            String street=location.getStreet();
            
            if (TextUtils.isEmpty(location.getAddrStr())) {
                return;
            } else {
                // The fallback city only feeds the log line below and is never stored.
                if(TextUtils.isEmpty(city)){
                    city="扬州市";
                }
                // The globals are written before the message is sent, so the handler reads the new
                // address and coordinates.
                GlobalVariable.GPS_ADDRESS_DETAILE=location.getAddrStr();
                GlobalVariable.GPS_LONGITUDE=location.getLongitude();
                GlobalVariable.GPS_LATITUDE=location.getLatitude();
                handler.sendEmptyMessage(1);
                LogX.getInstance().d("GPS-->LBSModule", "地址->"+GlobalVariable.GPS_ADDRESS_DETAILE+" city->"+city+" street->"+street+" district->"+district);
                // Stopping here makes each start a one-shot lookup; call startLocation again to
                // get a fresh fix.
                stopLocation();
            }
        }
        
        @Override
        public void onReceivePoi(BDLocation poiLocation) {}
    };
    
    public void stopLocation(){
        if(mLocationClient!=null){
            mLocationClient.stop();
        }
    }
    
    public void startLocation() {
        mLocationClient.start();
    }
    
    public void destroy() {
        // When isStarted() is false nothing is released: the listener stays registered and the
        // field keeps the client.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(BDLocationListenerEx);
            mLocationClient.stop();
            mLocationClient=null;
        }
    }
}
