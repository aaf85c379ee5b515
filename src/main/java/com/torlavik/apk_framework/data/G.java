/*
 * Keeps the application context and Config in static fields so framework code can reach them
 * without passing them around. init must run before the getters: until then the guarded getters
 * log through Debug and return null or false, while getDebugHomeUrl returns null silently. Getters
 * that take no argument mostly forward to the stored Config, so later changes to that same Config
 * object show through.
 */
package com.torlavik.apk_framework.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseNormalH5Activity;
import com.torlavik.apk_framework.lib.Debug;

import java.io.File;

public class G {
    public static final int EXIT = 100;
    private static Context context;
    private static SharedPreferences sp;
    private static boolean isInited = false;
    private static Config config;

    /**
     * Stores the references as given and sets isInited last; nothing resets the flag, so a second
     * call just replaces the context and config.
     */
    public static void init(Context _context, Config _config) {
        context = _context;
        config = _config;
        isInited = true;
    }

    public static boolean isInited() {
        return isInited;
    }

    public static String getAppName() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getAppName();
    }

    public static Context getContext() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return context;
    }

    public static String getPacketName() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return context.getPackageName();
    }

    /**
     * Joins with a dot, e.g. sub ui under package p gives p.ui; before init the prefix is the text
     * null.
     */
    public static String getPacketName(String subPacketName) {
        return getPacketName() + "." + subPacketName;
    }

    public static String getWxAppID() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getWxAppId();
    }

    public static boolean showDebugBar() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return false;
        }
        return config.showDebugBar();
    }

    public static String getDebugHomeUrl() {
        // Debug.log asks this, so it does not log here.
        if (!isInited) {
            return null;
        }
        return config.getDebugHomeUrl();
    }

    public static Class<? extends BaseInnerH5Activity> getInnerH5Activity() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getInnerH5Activity();
    }

    public static Class<? extends BaseInnerH5Activity> getHomeActivityClass() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getHomeActivityClass();
    }

    public static Class<? extends BaseNormalH5Activity> getNormalH5Activity() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getNormalH5Activity();
    }

    public static Config getConfig() {
        if (!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config;
    }

    /**
     * Builds <external storage>/Android/data/<package>/cache/upload/ with a trailing slash,
     * creating the directories when missing before returning the path.
     */
    public static String getCachePath() {
        String sRootPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPacketName() + "/cache";
        String sPath = String.format("%s/upload/", sRootPath);
        File oFile = new File(sPath);
        if (!oFile.exists())
            oFile.mkdirs();
        return sPath;
    }

    public static String getCachePath(String fileName) {
        // No separator is added because the directory path already ends in a slash, e.g. a.jpg
        // gives .../cache/upload/a.jpg.
        return String.format("%s%s", getCachePath(), fileName);
    }
}
