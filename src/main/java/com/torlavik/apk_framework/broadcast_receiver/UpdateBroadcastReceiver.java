package com.torlavik.apk_framework.broadcast_receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Format;
import com.torlavik.apk_framework.lib.UpdateLoader;
import com.torlavik.apk_framework.lib.UriBuilder;
import com.torlavik.apk_framework.local.SP;

import java.io.File;

/**
 * Hears DownloadManager's download-complete broadcast and, for the APK that UpdateLoader queued,
 * starts the installer.
 */
public class UpdateBroadcastReceiver extends BroadcastReceiver {
    // UpdateLoader 加入下载队列的ID, -1 为无
    public static long downloadId = -1;

    /**
     * "<public folder>/<file>.apk", split at its one "/" by UpdateLoader.
     */
    public static String getApkName() {
        // With the app name "Demo" this is "Download/Demo.apk".
        return Environment.DIRECTORY_DOWNLOADS + "/" + G.getAppName() + ".apk";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the broadcast carries no id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // After a restart of the process the id is read back from SP.
        long expected = downloadId != -1 ? downloadId : Format.parseLong(SP.getString(UpdateLoader.DOWNLOAD_APK_ID), -1);
        // A broadcast for any other download, or one without an id, is ignored.
        if (id == -1 || id != expected) {
            return;
        }
        // The same path under the external storage root that UpdateLoader downloads to.
        File apk = new File(Environment.getExternalStorageDirectory(), getApkName());
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(UriBuilder.build(context, install, apk), "application/vnd.android.package-archive");
        // Needed because a receiver's context is not an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }
}
