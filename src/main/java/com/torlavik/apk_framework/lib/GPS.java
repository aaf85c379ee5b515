/*
 * Singleton wrapper that requests coarse and fine location permission, starts a GPSLocationManager
 * with an inner listener, and keeps the latest fix as a "longitude,latitude" string. Build creates
 * the instance once and returns that same instance afterwards, even when given a different
 * Activity. The public constructor also starts tracking, so calling it directly bypasses the
 * shared instance. getLocation returns null until the first non-null Location arrives.
 */
package com.torlavik.apk_framework.lib;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.fastaccess.permission.base.PermissionHelper;
import com.torlavik.apk_framework.lib.gps.GPSLocationListener;
import com.torlavik.apk_framework.lib.gps.GPSLocationManager;

/**
 * GPS使用类
 * @ClassName: GPS
 * 
 */
public class GPS {
	/**
	 * Shared instance set by the first Build call and never reset here.
	 */
	private static GPS instance;
    private GPSLocationManager gpsLocationManager;
    Activity activity;
    private static final String[] MULTI_PERMISSIONS = { Manifest.permission.ACCESS_COARSE_LOCATION ,Manifest.permission.ACCESS_FINE_LOCATION};
    PermissionHelper mPermissionHelper;
    /**
     * Latest fix in "longitude,latitude" order, e.g. "10.75,59.91"; written only by MyListener.
     */
    String loc;
    
    /**
     * 构建GPS对象
     * @param activity
     * @return
     */
    public static  GPS Build(Activity activity){
    	if(instance != null) return instance;
    	instance = new GPS(activity);
    	return instance;
    }
	public GPS(Activity activity) {
        this.activity = activity;
        gpsLocationManager = GPSLocationManager.getInstances(activity);
        checkPermissions();
    	gpsLocationManager.start(new MyListener());
    }
    
    /**
     * 获得经纬度：数据格式为“经度,纬度”
     * @return 当前获得的经纬度，字符串
     */
    public String getLocation() {
    	return loc;
    }

    private void checkPermissions() {
    	mPermissionHelper =PermissionHelper.getInstance(activity);
    	mPermissionHelper.request(MULTI_PERMISSIONS);
    }
    class MyListener implements GPSLocationListener{
		public void UpdateLocation(Location location) {
			if (location != null) {
	              loc = location.getLongitude() + "," + location.getLatitude();
		     } 
		}
		public void UpdateStatus(String provider, int status, Bundle extras) {
			// A toast appears only when the provider name is "gps".
			if ("gps".equals(provider)) 
                Toast.makeText(activity, "定位类型：" + provider, Toast.LENGTH_SHORT).show();
		}
		public void UpdateGPSProviderStatus(int gpsStatus) {
			switch (gpsStatus) {
                default:
                    break;
            }
		}
		
		
	}
}
