/*
 * Holds the framework's app settings: the app name, default font size, the activity classes for
 * the home, inner and normal windows, an optional debug home url, network addresses, the wxAppId
 * value and icon resource ids. The constructor fixes the name and the two window classes and
 * defaults the rest. Setters fill in the others, and the network and icon setters return this so
 * calls can be chained.
 */
package com.torlavik.apk_framework.data;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseNormalH5Activity;
import com.torlavik.apk_framework.lib.ValidateType;

public class Config {
    private String appName; //app名称
    private float normalFontSize;//普通窗口的字体大小
    protected Class<? extends BaseInnerH5Activity> homeActivityClass;//首页activity
    protected Class<? extends BaseInnerH5Activity> innerH5Activity; //内部窗口默认显示的activity
    protected Class<? extends BaseNormalH5Activity> normalH5Activity; //普通窗口默认显示的activity
    /**
     * Stays null unless the two-argument setHomeActivityClass gets a non-empty url;
     * G.getDebugHomeUrl returns it, and a non-null value makes BaseNormalH5Activity.getUrl append
     * an rm parameter.
     */
    private String debugHomeUrl = null;//调试首页地址
    private boolean showDebugBar;//是否显示调试栏
    /*************************************************网络****************************************************/
    private String baseApiUrl;//接口基地址
    private String serverIP;//服务器ip
    private int serverPort;//服务器端口号
    private String wxAppId;//微信appid
    /************************************************图片******************************************************/
    private int smallIcon;//小尺寸图标
    private int bigIcon;//大尺寸图标

    /**************************************************默认配置****************************************************/
    public Config(String appName, Class<? extends BaseInnerH5Activity> innerH5Activity, Class<? extends BaseNormalH5Activity> normalH5Activity) {
        this.appName = appName;
        this.innerH5Activity = innerH5Activity;
        this.normalH5Activity = normalH5Activity;
        this.normalFontSize = 16;
        this.showDebugBar = false;
    }

    public float getNormalFontSize() {
        return normalFontSize;
    }

    public Class<? extends BaseInnerH5Activity> getHomeActivityClass() {
        return homeActivityClass;
    }

    /**
     * A url that ValidateType.NULL finds empty is stored as null, so an empty string turns debug
     * mode off the same way null does.
     */
    public void setHomeActivityClass(Class<? extends BaseInnerH5Activity> homeActivityClass, String debugHomeUrl) {
        this.homeActivityClass = homeActivityClass;
        if (!ValidateType.NULL.check(debugHomeUrl))
            this.debugHomeUrl = debugHomeUrl;
        else
            this.debugHomeUrl = null;
    }

    public String getDebugHomeUrl() {
        return debugHomeUrl;
    }

    /**
     * Always clears debugHomeUrl, so calling this after the two-argument form drops any debug home
     * url.
     */
    public void setHomeActivityClass(Class<? extends BaseInnerH5Activity> homeActivityClass) {
        this.homeActivityClass = homeActivityClass;
        this.debugHomeUrl = null;
    }

    public void setNormalFontSize(float normalFontSize) {
        this.normalFontSize = normalFontSize;
    }

    public String getAppName() {
        return appName;
    }

    public boolean showDebugBar() {
        return showDebugBar;
    }

    public void showDebugBar(boolean showDebugBar) {
        this.showDebugBar = showDebugBar;
    }

    /**
     * Returns this so the network and icon setters chain, e.g.
     * config.setBaseApiUrl(u).setServerIP(ip).setBigIcon(id).
     */
    public Config setBaseApiUrl(String baseApiUrl) {
        this.baseApiUrl = baseApiUrl;
        return this;
    }

    public Config setServerIP(String serverIP) {
        this.serverIP = serverIP;
        return this;
    }

    public Config setServerPort(int serverPort) {
        this.serverPort = serverPort;
        return this;
    }

    public Config setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public Config setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
        return this;
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getBigIcon() {
        return bigIcon;
    }

    public Class<? extends BaseInnerH5Activity> getInnerH5Activity() {
        return innerH5Activity;
    }

    public Class<? extends BaseNormalH5Activity> getNormalH5Activity() {
        return normalH5Activity;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }
}
