/*
 * Declares five consecutive int status codes, 0 through 4, each derived from GPS_ENABLED, which
 * the GPS listener's provider-status callback refers to.
 */
package com.torlavik.apk_framework.lib.gps;

/**
 * GPS状态定义
 * <p>
 * GPS_ENABLED		定位开启<br>
 * GPS_DISABLED		定位关闭<br>
 * GPS_OUT_OF_SERVICE
 *
 */
public class GPSProviderStatus {

	public static final int GPS_ENABLED = 0;
	public static final int GPS_DISABLED = GPS_ENABLED+1;
	public static final int GPS_OUT_OF_SERVICE = GPS_ENABLED+2;
	public static final int GPS_TEMPORARILY_UNAVAILABLE = GPS_ENABLED+3;
	public static final int GPS_AVAILABLE = GPS_ENABLED+4;
}
