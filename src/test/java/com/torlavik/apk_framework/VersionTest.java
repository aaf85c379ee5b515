/*
 * Covers version reporting, the update-check dialogs, queueing the APK download with
 * DownloadManager, and the completion receiver that opens the installer. checkVersion reports
 * whether an update is offered, and pressing its positive button queues a download only when the
 * storage grant is held. The queued id is kept both in UpdateBroadcastReceiver's static downloadId
 * and in SP under UpdateLoader.DOWNLOAD_APK_ID. A completion broadcast starts the installer only
 * when its id matches the static id, or the SP id once the static one is -1.
 */
package com.torlavik.apk_framework;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torlavik.apk_framework.broadcast_receiver.UpdateBroadcastReceiver;
import com.torlavik.apk_framework.h5.InnerBridge;
import com.torlavik.apk_framework.lib.UpdateLoader;
import com.torlavik.apk_framework.local.SP;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionTest extends PageTestBase {
    private static final String APK_URL = "http://127.0.0.1:9/app-2.0.apk";

    @Test
    public void versionIsTheManifestsName() {
        // The bridge reports the manifest's version name, "1.0" in this build.
        assertEquals("1.0", bridge(page()).getVersion());
    }

    @Test
    public void checkVersionAlertsOrOffersTheUpdate() {
        InnerBridge bridge = bridge(page());
        // The same version yields false and a plain notice dialog showing the current version.
        assertFalse(bridge.checkVersion(false, "1.0", 1, APK_URL));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("没有发现新版本,当前版本号:1.0", message.getText().toString());

        // A newer version yields true and an offer dialog that can be declined through its
        // negative button.
        assertTrue(bridge.checkVersion(false, "2.0", 2, APK_URL));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本: 2.0", shadowOf(offer).getMessage().toString());
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // A forced update hides the negative button, leaving only the update action.
        assertTrue(bridge.checkVersion(true, "2.0", 2, APK_URL));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void pressUpdate(Page page) {
        bridge(page).checkVersion(true, "2.0", 2, APK_URL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the caller checks
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateQueuesTheDownloadOnlyWithTheStorageGrant() {
        Page page = page();
        grant(false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pressUpdate(page);
        // Without the grant the click only asks for storage permission, and no download is queued.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        grant(true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pressUpdate(page);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        // Queueing records the DownloadManager id in the receiver's static field, which is used to
        // look the request up.
        long id = UpdateBroadcastReceiver.downloadId;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        assertEquals(Uri.parse(APK_URL), request.getUri());
        // The APK goes to Download/TestApp.apk in public external storage, as the destination
        // check below confirms.
        assertEquals("Download/TestApp.apk", UpdateBroadcastReceiver.getApkName());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TestApp.apk");
        assertEquals(Uri.fromFile(apk), request.getDestination());
        // The same id is stored in SP as a string, so a later process can still match the
        // completion broadcast.
        assertEquals(String.valueOf(id), SP.getString(UpdateLoader.DOWNLOAD_APK_ID));
    }

    private Intent complete(long id) {
        // Sends the completion broadcast and idles the main looper so the receiver runs. It then
        // returns whatever activity the receiver started from the application, or null if none was
        // started.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void completedDownloadStartsTheInstaller() {
        UpdateBroadcastReceiver.downloadId = 5;
        // Id 6 does not match the recorded 5, so nothing is started.
        assertNull(complete(6));
        Intent install = complete(5);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given a FileProvider content URI under the "external" root instead of a
        // file URI.
        assertEquals(Uri.parse("content://com.torlavik.apk_framework.provider/external/Download/TestApp.apk"), install.getData());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, outside any activity.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // After a restart of the process the id comes from SP.
        UpdateBroadcastReceiver.downloadId = -1;
        SP.set(UpdateLoader.DOWNLOAD_APK_ID, 7L);
        // Once the fallback is in use, 5 no longer matches, and only the SP id 7 opens the
        // installer.
        assertNull(complete(5));
        assertEquals(Intent.ACTION_VIEW, complete(7).getAction());
    }
}
