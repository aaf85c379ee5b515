/*
 * Calls InnerBridge's methods directly, as page script would, and reads the effects back from
 * Robolectric's shadows: dialogs, toasts, the status bar colour, started intents, permission
 * requests and the URLs loaded into the WebView. Each test opens fresh Pages through PageTestBase,
 * so every call shares the app, Config and grants set up there. Local data and cache files outlive
 * a single page, and two tests rely on that. Tests that click dialog buttons idle the main looper
 * before checking, because the click's effect is handed to it.
 */
package com.torlavik.apk_framework;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlavik.apk_framework.h5.InnerBridge;
import com.torlavik.apk_framework.widget.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InnerBridgeTest extends PageTestBase {

    /**
     * Reads the body text from the dialog's standard message view, which the support AlertDialog
     * uses.
     */
    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Robolectric records a permission request as a started activity with the request-permissions
     * action. getNextStartedActivity takes entries off a queue, so the second call returning null
     * proves nothing else was started, such as a call or a navigation intent.
     */
    private static void assertOnlyPermissionAsked(Page page) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void alertAndToasts() {
        InnerBridge bridge = bridge(page());
        bridge.alert("你好");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你好", message(dialog));

        bridge.toast("one");
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        bridge.toast("two", Toast.LENGTH_SHORT);
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        // A duration of 5000 is neither the short nor the long constant. The test expects no toast
        // for it, so the latest text stays "two" and the count stays at 2.
        bridge.toast("three", 5000);
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void openDialogLoadsTheUrl() {
        bridge(page()).openDialog("https://example.test/d.html");
        // The dialog's layout holds a WebView under webview_h5, and that WebView must have been
        // handed the given URL.
        WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview_h5);
        assertEquals("https://example.test/d.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageSettings() {
        Page page = page();
        InnerBridge bridge = bridge(page);
        bridge.barColor("#00FF00");
        assertEquals(Color.GREEN, page.getWindow().getStatusBarColor());
        assertFalse(bridge.isDebug());
        // The bridge was made before this call, so isDebug reads the shared Config each time it is
        // called. Setting a debug home URL is what turns it on.
        config.setHomeActivityClass(Home.class, "file:///android_asset/debug.html");
        assertTrue(bridge.isDebug());
        // Api names map to paths: with the base URL from PageTestBase, "user.login" becomes
        // "user/login.html", the dot turned into a slash and ".html" added.
        assertEquals("http://127.0.0.1:9/user/login.html", bridge.getApiUrl("user.login"));
        assertEquals(page.getResources().getDisplayMetrics().density, bridge.getDpi(), 0);
        // getMacAddress is expected to return the device's ANDROID_ID setting, so the test writes
        // one first.
        Settings.Secure.putString(page.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", bridge.getMacAddress());
    }

    @Test
    public void localDataLastsAcrossPages() {
        // Data set through one page's bridge must be readable through another page's bridge, so it
        // lives beyond a single activity.
        bridge(page()).setLocalData("k", "v");
        InnerBridge second = bridge(page());
        assertEquals("v", second.getLocalData("k"));
        second.removeLocalData("k");
        assertNull(bridge(page()).getLocalData("k"));
    }

    @Test
    public void cacheSizeGrowsAndIsCleared() throws Exception {
        Page page = page();
        InnerBridge bridge = bridge(page);
        // Clearing first makes the size start from zero, whatever is already in the cache
        // directories.
        bridge.removeLocalDeviceCache();
        assertEquals("0.00KB", bridge.getDeviceCacheSize());
        // Files in a subfolder of the internal cache and in the external cache both count. 2048 +
        // 1024 bytes is 3072, shown as "3.00KB": two decimals, 1024 bytes to a KB.
        File dir = new File(page.getCacheDir(), "pages");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.bin"))) {
            out.write(new byte[2048]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(page.getExternalCacheDir(), "b.bin"))) {
            out.write(new byte[1024]);
        }
        assertEquals("3.00KB", bridge.getDeviceCacheSize());
        bridge.removeLocalDeviceCache();
        assertEquals("0.00KB", bridge.getDeviceCacheSize());
        // Clearing empties the cache but keeps the cache directory itself.
        assertTrue(page.getCacheDir().exists());
    }

    @Test
    public void datePickerSetsThePageDate() {
        Page page = page();
        // The month is zero-based, as in DatePicker, so 4 is the fifth month.
        bridge(page).showDatePickerDialog(2020, 4, 15);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2020, dialog.getDatePicker().getYear());
        assertEquals(4, dialog.getDatePicker().getMonth());
        assertEquals(15, dialog.getDatePicker().getDayOfMonth());
        dialog.getDatePicker().updateDate(2021, 0, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's result reaches the page through the main looper. The date goes to
        // setDate unchanged, the month still zero-based.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:(setDate)(2021,0,2)", lastUrl(page));
    }

    @Test
    public void telephoneCallsOnlyWithTheGrant() {
        Page page = page();
        // Denying takes CALL_PHONE out of both the granted and the listed permissions; see
        // PageTestBase.grant.
        grant(false, Manifest.permission.CALL_PHONE);
        bridge(page).telephone("10086");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        assertOnlyPermissionAsked(page);

        // With the grant, the same call starts ACTION_CALL on a tel: URI built from the number.
        grant(true, Manifest.permission.CALL_PHONE);
        bridge(page).telephone("10086");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }

    @Test
    public void navigateWithoutTheMapAppOpensTheWebNavigation() {
        Page page = page();
        grant(false, Manifest.permission.ACCESS_FINE_LOCATION);
        // Navigation needs fine location, so without it only the request is made.
        bridge(page).navigate("39.9", "116.4");
        assertOnlyPermissionAsked(page);

        grant(true, Manifest.permission.ACCESS_FINE_LOCATION);
        bridge(page).navigate("39.9", "116.4");
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebPage.class.getName(), web.getComponent().getClassName());
        // Without the map app, the web route opens in WebPage. The destination is given longitude
        // first, then latitude, in car mode.
        assertEquals("https://uri.amap.com/navigation?&to=116.4,39.9,终点&mode=car", web.getStringExtra("url"));
    }

    @Test
    public void navigateWithTheMapAppStartsIt() {
        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        // With the map app's package installed, the bridge starts that app directly. The route URI
        // carries the app name from Config as the source, plus the latitude and longitude as
        // passed.
        shadowOf(app.getPackageManager()).installPackage(map);
        Page page = page();
        bridge(page).navigate("39.9", "116.4");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertEquals("androidamap://route?sourceApplication=TestApp&dlat=39.9&dlon=116.4&dev=0&t=0",
                intent.getDataString());
    }

    @Test
    public void settingDialogOpensLocationSettingsOrCloses() {
        Page page = page();
        // showSettingDlg is a static helper, not a bridge call. Its positive button opens location
        // settings for a result; its negative button only dismisses the dialog.
        Dialog.showSettingDlg(page, "请打开定位");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请打开定位", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        Dialog.showSettingDlg(page, "请打开定位");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
