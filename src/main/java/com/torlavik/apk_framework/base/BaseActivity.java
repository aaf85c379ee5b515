package com.torlavik.apk_framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.UpdateLoader;

/**
 * Base of every screen of the library. It is an OnPermissionCallback because PermissionHelper,
 * which GPS asks for the location grants, takes only such activities; the answers need nothing
 * more, as each feature checks its grant again when it runs.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnPermissionCallback {

    /**
     * Opens a plain web page in the Config's normal H5 activity.
     */
    public static void open(Activity activity, String title, String url, String data) {
        // Unlike the inner activity's open, this starts G's normal H5 activity, so the page gets
        // no InnerBridge.
        activity.startActivity(pageIntent(activity, G.getNormalH5Activity(), title, url, data));
    }

    /**
     * The intent of a page activity, with the extras BaseNormalH5Activity reads.
     */
    static Intent pageIntent(Context context, Class<?> page, String title, String url, String data) {
        // A null title, url or data is stored as a null extra and read back as null.
        Intent intent = new Intent(context, page);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Only queues the download; the installer starts later, from UpdateBroadcastReceiver, when
     * DownloadManager reports it done.
     */
    public void downloadApk(String url) {
        UpdateLoader.getInstance().toUpdate(this, url);
    }

    /**
     * Left empty on purpose; a subclass overrides only the answers it acts on.
     */
    @Override
    public void onPermissionGranted(String[] permissionName) {
    }

    @Override
    public void onPermissionDeclined(String[] permissionName) {
    }

    @Override
    public void onPermissionPreGranted(String permissionsName) {
    }

    @Override
    public void onPermissionNeedExplanation(String permissionName) {
    }

    @Override
    public void onPermissionReallyDeclined(String permissionName) {
    }

    @Override
    public void onNoPermissionNeeded() {
    }
}
