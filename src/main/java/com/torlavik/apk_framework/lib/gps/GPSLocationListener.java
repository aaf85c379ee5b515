package com.torlavik.apk_framework.lib.gps;

import android.location.Location;
import android.os.Bundle;

/**
 * GPS信息变化后回调处理接口
 *
 */
public interface GPSLocationListener {
	/**
	 * 信息更新的回调函数
	 * @param location		GPS当前的状态信息
	 */
	void UpdateLocation(Location location);
	
	/**
	 * GPS状态变化时的回调函数
	 * @param status	返回的状态, 具体定义请看{@link GPSProviderStatus}
	 */
	void UpdateGPSProviderStatus(int status);
	
	/**
	 * Raw per-provider status callback; provider, status and extras are passed as received.
	 */
	void UpdateStatus(String provider, int status, Bundle extras);
}
