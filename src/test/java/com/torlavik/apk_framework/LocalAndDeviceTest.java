/*
 * Exercises the framework's static helpers against Robolectric's device. SP serves as key-value
 * storage, Device reports network state, installed packages and the storage grant, Cache sizes and
 * clears the cache directories, and CloseableHandle closes streams quietly. Each check relies on
 * PageTestBase having run G.init and marked the network as connected before the test body runs.
 */
package com.torlavik.apk_framework;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torlavik.apk_framework.lib.Cache;
import com.torlavik.apk_framework.lib.CloseableHandle;
import com.torlavik.apk_framework.lib.Device;
import com.torlavik.apk_framework.local.SP;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalAndDeviceTest extends PageTestBase {

    @Test
    public void spKeepsTextAndNumbersUntilRemoved() {
        assertNull(SP.getString("k"));
        assertEquals("d", SP.getString("k", "d"));
        // A long is stored so that getString returns its decimal text, here "42".
        SP.set("k", 42L);
        assertEquals("42", SP.getString("k"));
        SP.set("k", "v");
        assertEquals("v", SP.getString("k", "d"));
        SP.remove("k");
        assertEquals("d", SP.getString("k", "d"));
    }

    @Test
    public void deviceTellsNetworkAppsAndTheStorageGrant() {
        assertTrue(Device.isNetworkAvailable(app));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network that is present but disconnected counts as unavailable, and so does
        // having no active network at all.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Device.isNetworkAvailable(app));
        network(false);
        assertFalse(Device.isNetworkAvailable(app));

        // The app's own package is installed under Robolectric. The map app's package is not,
        // unless a test installs it.
        assertTrue(Device.isInstallApp(app, app.getPackageName()));
        assertFalse(Device.isInstallApp(app, "com.autonavi.minimap"));

        grant(false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(Device.hasExternalStoragePermission(app));
        grant(true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(Device.hasExternalStoragePermission(app));
    }

    @Test
    public void cacheCountsNestedFilesInMegabytesFromOneMegabyte() throws Exception {
        Cache.clearAll(app);
        // A single 1 MiB file two folders down is counted through the nesting and reported as
        // "1.00MB", the size at which the unit changes from KB to MB.
        File dir = new File(app.getCacheDir(), "a/b");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "big.bin"))) {
            out.write(new byte[1024 * 1024]);
        }
        assertEquals("1.00MB", Cache.getTotalSize(app));
        Cache.clearAll(app);
        // clearAll removes subdirectories, not just the files directly in the cache directory.
        assertFalse(new File(app.getCacheDir(), "a").exists());
    }

    @Test
    public void closeableHandlePassesOverNullAndFailures() {
        // Neither a null argument nor an IOException from close may escape. The third stream
        // proves close is really called.
        CloseableHandle.close(null);
        CloseableHandle.close(new Closeable() {
            @Override
            public void close() throws IOException {
                throw new IOException("broken");
            }
        });
        final boolean[] closed = {false};
        CloseableHandle.close(new ByteArrayInputStream(new byte[0]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        assertTrue(closed[0]);
    }
}
