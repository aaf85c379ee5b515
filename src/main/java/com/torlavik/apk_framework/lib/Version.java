/*
 * Reads the installed app's version name and code and offers an update prompt. build() fills a
 * Version for the activity's own package, or returns null when the package lookup fails, so
 * callers must check for null. updateVersion compares the stored code with an offered one. When
 * the offered code is higher, it shows a dialog whose update button passes the download URL to the
 * activity's downloadApk.
 */
package com.torlavik.apk_framework.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torlavik.apk_framework.base.BaseActivity;
import com.torlavik.apk_framework.widget.Dialog;

public class Version {
    private BaseActivity activity;
    private String name;
    private int code;

    public static Version build(BaseActivity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), 0);
            return new Version(activity, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Version(BaseActivity activity, String name, int code) {
        this.activity = activity;
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public boolean updateVersion(boolean force_update, String new_name, int new_code, final String download_file_url) {
        // An equal or lower new_code only shows an alert and returns false, with no update dialog;
        // for example, installed 5 and offered 5 gives false.
        if (this.code >= new_code) {
            Dialog.alert(activity, "没有发现新版本,当前版本号:" + new_name);
            return false;
        }
        //创建Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage("发现新版本: " + new_name)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.downloadApk(download_file_url);
                    }
                });

        // A forced update has no cancel button and cannot be dismissed, so the only way on is the
        // update action.
        builder.setCancelable(!force_update);
        if (!force_update) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();

        // True means the dialog was shown, not that the user chose to update.
        return true;
    }
}
