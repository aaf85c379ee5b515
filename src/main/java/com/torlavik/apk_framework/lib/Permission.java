/*
 * Checks and requests Android runtime permissions for the package whose name G.getPacketName()
 * returns. request asks the system once, with REQUEST_CODE, for only the permissions not yet
 * granted. execute runs its Executor only when nothing had to be asked, so after a grant the
 * caller must handle the result and call again.
 */
package com.torlavik.apk_framework.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.torlavik.apk_framework.data.G;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /**
     * Handed to ActivityCompat.requestPermissions, and comes back to the activity's permission
     * result callback.
     */
    public final static int REQUEST_CODE = 2005;

    public static boolean check(Activity activity, String permission)
    {
        Log.d("packetname", G.getPacketName());
        PackageManager pm = activity.getPackageManager();
        return pm.checkPermission(permission, G.getPacketName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean check(Activity activity, String[] permission)
    {
        // A null or empty array counts as all granted.
        if (permission != null)
        {
            for (int i=0; i<permission.length; i++)
            {
                if (!check(activity, permission[i]))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 请求尚未授权的权限，请求码为 REQUEST_CODE
     * @param activity
     * @param permission
     * @return 全部已授权时返回 true
     */
    public static boolean request(Activity activity, String[] permission)
    {
        if (permission != null)
        {
            List<String> noGranteds = new ArrayList<String>();
            for (int i=0; i<permission.length; i++)
            {
                if (!check(activity, permission[i])) {
                    noGranteds.add(permission[i]);
                }
            }
            // The request dialog is asynchronous, so false is returned at once, before the user
            // answers.
            if (noGranteds.size() >= 1) {
                String [] permissionsToRequest = new String[noGranteds.size()];
                for (int i=0; i<permissionsToRequest.length; i++) {
                    permissionsToRequest[i] = noGranteds.get(i);
                }
                ActivityCompat.requestPermissions(activity, permissionsToRequest, REQUEST_CODE);
                return false;
            } 
        }
        return true;
    }
    
    /**
     * 权限认证后执行外部传值
     *
     * @param activity
     * @param permission
     * @param executor
     */
    public static void execute(Activity activity, String[] permission, Executor executor) {
        if (request(activity, permission)) {
            executor.execute();
        }
    }
    
}
