/*
 * Starts an APK download through the system DownloadManager. Without external storage permission,
 * toUpdate only requests it, with request code 8001, and returns, so it must be called again after
 * a grant. Otherwise it deletes any earlier file at the target path, queues a download shown in
 * the notification bar, and stores the returned id in UpdateBroadcastReceiver.downloadId and
 * through SP under DOWNLOAD_APK_ID.
 */
package com.torlavik.apk_framework.lib;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.webkit.MimeTypeMap;

import com.torlavik.apk_framework.broadcast_receiver.UpdateBroadcastReceiver;
import com.torlavik.apk_framework.local.SP;

import java.io.File;

@SuppressWarnings({"ConstantConditions", "JavaDoc"})
public class UpdateLoader {

    public static final String DOWNLOAD_APK_ID = "DOWNLOAD_APK_ID";

    boolean isToast = false;

    /**
     * 私有化构造函数
     */
    private UpdateLoader() {}

    /**
     * 创建更新加载器
     * @param isToast boolean
     * @return UpdateLoader
     */
    public static UpdateLoader getInstance(boolean isToast) {
        // Each call builds a new loader; there is no shared instance.
        UpdateLoader manager = new UpdateLoader();
        manager.isToast = isToast;
        return manager;
    }

    /**
     * 获取当前对象
     *
     * @return UpdateLoader
     */
    public static UpdateLoader getInstance() {
        return getInstance(false);
    }

    /**
     * 去通知栏下载软件
     *
     * @param downLoadUrl String
     */
    public void toUpdate(Context context, String downLoadUrl){
        if(!Device.hasExternalStoragePermission(context)){
            // The context must be an Activity here, or the cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8001);
        }
        else{
            // This path is the external storage root plus getApkName(). When getApkName() is one
            // directory and one file name, it is the same file that the public-directory
            // destination below writes to.
            String apkPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(UpdateBroadcastReceiver.getApkName()).toString();
            File file = new File(apkPath);
            if(file != null && file.exists()){
                file.delete();
            }
            Uri uri = Uri.parse(downLoadUrl);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            //设置文件类型
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downLoadUrl));
            request.setMimeType(mimeString);
            //在通知栏中显示，下载完成后仍然显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle("下载中…");
            request.setVisibleInDownloadsUi(true);
            //设置下载的路径
            String [] paths = UpdateBroadcastReceiver.getApkName().split("/");
            // getApkName() must hold a slash: without one, paths[1] throws
            // ArrayIndexOutOfBoundsException, and any segments after the second are dropped.
            request.setDestinationInExternalPublicDir(paths[0], paths[1]);
            //加入下载队列并保存下载ID
            UpdateBroadcastReceiver.downloadId = manager.enqueue(request);
            SP.set(DOWNLOAD_APK_ID, UpdateBroadcastReceiver.downloadId);
        }
    }

}
