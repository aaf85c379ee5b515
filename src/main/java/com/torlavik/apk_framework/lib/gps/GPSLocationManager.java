/*
 * A single instance built on the application context registers itself with the system for
 * GPS-provider updates and forwards each callback to one GPSLocationListener. start swaps the
 * listener, first reports the last known fix and then asks for updates. Provider on and off events
 * are passed on only for the GPS provider, turned into GPSProviderStatus values.
 */
package com.torlavik.apk_framework.lib.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.torlavik.apk_framework.lib.Debug;

/**
 * One per app: passes the GPS provider's updates from the system LocationManager on to a
 * GPSLocationListener.
 */
public class GPSLocationManager implements LocationListener {
    /**
     * In milliseconds: at most one update per second.
     */
    private static final long MIN_TIME = 1000;      // 最短更新间隔
    /**
     * Zero metres, so updates come on time even when the device has not moved.
     */
    private static final float MIN_DISTANCE = 0;    // 最短更新距离

    /**
     * Shared by every caller; getInstances is synchronized so two threads cannot each create one.
     */
    private static GPSLocationManager instance;
    private LocationManager locationManager;
    private GPSLocationListener listener;

    private GPSLocationManager(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GPSLocationManager getInstances(Context context) {
        if (instance == null) {
            instance = new GPSLocationManager(context);
        }
        return instance;
    }

    /**
     * The listener replaces any earlier one; it hears the last known location first, when there
     * is one. Without the location grant nothing is reported.
     */
    public void start(GPSLocationListener listener) {
        this.listener = listener;
        try {
            // Removing first means calling start again leaves one registration instead of two.
            locationManager.removeUpdates(this);
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                listener.UpdateLocation(last);
            }
            // Without a Looper argument the updates are delivered on the calling thread's Looper,
            // so start must be called from a thread that has one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
        } catch (SecurityException e) {
            // A missing location grant throws SecurityException here; the new listener is still
            // kept but hears nothing.
            Debug.log(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.UpdateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        listener.UpdateStatus(provider, status, extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Other providers switching on or off are ignored.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            listener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            listener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
        }
    }
}
