/*
 * Robolectric tests of location as a page sees it through InnerBridge.GPS, and of
 * GPSLocationManager's provider events, on a ShadowLocationManager. Before each test the instance
 * fields of GPS and GPSLocationManager are cleared by reflection, so no state from an earlier test
 * carries over. fix builds a complete GPS location, and report moves the main looper's clock
 * forward before delivering a fix, then runs the posted callbacks.
 */
package com.torlavik.apk_framework;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.torlavik.apk_framework.h5.InnerBridge;
import com.torlavik.apk_framework.lib.GPS;
import com.torlavik.apk_framework.lib.gps.GPSLocationListener;
import com.torlavik.apk_framework.lib.gps.GPSLocationManager;
import com.torlavik.apk_framework.lib.gps.GPSProviderStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GPSTest extends PageTestBase {
    private ShadowLocationManager gps;

    /** Each test is a fresh process: GPS and its manager are one per app. */
    @Before
    public void freshProcess() throws Exception {
        // Both classes must keep a static field named "instance", or this lookup throws
        // NoSuchFieldException.
        for (Class<?> cls : new Class<?>[]{GPS.class, GPSLocationManager.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The shadow of the app's LocationManager lets the tests set the last fix, deliver fixes
        // and switch the provider.
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        // Both timestamps are set so the location counts as complete.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The device reports a fix, a second after the last one (updates are asked for each second). */
    private void report(Location location) {
        // Two seconds pass, more than the one-second minimum interval, so the new fix is not held
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fix is stamped again after the clock moved, so it carries the new time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        // Running the main looper delivers the fix before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsGivesTheLatestFixAsLongitudeLatitude() {
        grant(true, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(116.25, 39.5));
        InnerBridge bridge = bridge(page());
        // The last known fix shows up at once, formatted as "longitude,latitude".
        assertEquals("116.25,39.5", bridge.GPS());
        report(fix(121.5, 31.25));
        assertEquals("121.5,31.25", bridge.GPS());
        report(fix(113.25, 23.125));
        assertEquals("113.25,23.125", bridge.GPS());
    }

    @Test
    public void withoutAFixOrTheGrantThereIsNoLocation() {
        // Not granted: the device's default here.
        Page page = page();
        // With no grant there is no location, and the page asks for the fine location grant.
        assertNull(bridge(page).GPS());
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void providerSwitchedOffAndOnReachesTheListener() {
        final List<Integer> statuses = new ArrayList<>();
        // The manager is started directly here, not through a page.
        GPSLocationManager.getInstances(app).start(new GPSLocationListener() {
            @Override
            public void UpdateLocation(Location location) {
            }

            @Override
            public void UpdateGPSProviderStatus(int status) {
                statuses.add(status);
            }

            @Override
            public void UpdateStatus(String provider, int status, Bundle extras) {
            }
        });
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The statuses arrive in the order the provider was switched: disabled, then enabled.
        assertEquals(Arrays.asList(GPSProviderStatus.GPS_DISABLED, GPSProviderStatus.GPS_ENABLED), statuses);
    }
}
