package com.torlavik.apk_framework.lib.gps;

/**
 * GPS定位条件
 */
public class CriteriaUtil {

}
