/*
 * Starts car navigation to a destination point. If the map app package is installed, it is
 * launched through an androidamap route link; otherwise the fine-location permission is handled
 * through Permission.execute, whose executor opens a web navigation page in BaseActivity.
 */
package com.torlavik.apk_framework.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torlavik.apk_framework.base.BaseActivity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Device;
import com.torlavik.apk_framework.lib.Executor;
import com.torlavik.apk_framework.lib.Permission;
import com.torlavik.apk_framework.lib.ValidateType;

public class GaoDe {

    public static void route(final Activity activity,
                             final String slat, final String slon,
                             String dlat, String dlon) {
        if (Device.isInstallApp(activity, "com.autonavi.minimap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            String url = "androidamap://route?sourceApplication=" + G.getAppName();
            // The start point is added only when both coordinates pass the NULL check; otherwise
            // the link carries just the destination.
            if (!ValidateType.NULL.check(slat) && !ValidateType.NULL.check(slon)) {
                url += "&slat=" + slat + "&slon="+ slon;
            }
            url += "&dlat=" + dlat +"&dlon=" + dlon+"&dev=0&t=0";
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } else {
            Permission.execute(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new Executor() {
                @Override
                public void execute(){
                    String url = "https://uri.amap.com/navigation?";
                    if (!ValidateType.NULL.check(slat) && !ValidateType.NULL.check(slon)) {
                        // The web page takes each point as longitude then latitude, the reverse of
                        // the link's separate fields: slat 30 and slon 120 give from=120,30,起点.
                        url += "from=" + slon + "," + slat + ",起点";
                    }
                    url += "&to=" + dlon + "," + dlat + ",终点&mode=car";
                    BaseActivity.open(activity, "导航", url, null);
                }
            });
        }
    }
}
