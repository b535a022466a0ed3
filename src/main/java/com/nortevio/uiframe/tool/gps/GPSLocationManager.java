/*
 * Keeps one process-wide holder of the system location service that forwards GPS provider events
 * to a single GPSLocationListener. start stores the listener and, once fine location permission is
 * granted, reports the last known fix at once and then registers for updates; stop unregisters and
 * drops the listener. Provider status codes are passed on both raw and mapped to GPSProviderStatus
 * values, and provider enable and disable events become their own status values.
 */
package com.nortevio.uiframe.tool.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * One shared instance passes GPS provider updates on to a GPSLocationListener.
 */
public class GPSLocationManager {

    /**
     * Created lazily by getInstance with no synchronization; once it exists, later calls return it
     * and ignore their context.
     */
    private static GPSLocationManager instance;

    private Context context;
    private LocationManager locationManager;
    private GPSLocationListener gpsLocationListener;

    private GPSLocationManager(Context context) {
        // The application context is kept instead of the caller's, so the shared instance does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GPSLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GPSLocationManager(context);
        }
        return instance;
    }

    /**
     * Does nothing while the location permission is missing. Updates arrive on the main thread.
     */
    public void start(GPSLocationListener listener) {
        // The listener is stored even when permission is missing, so it receives nothing until
        // start is called again with permission granted.
        gpsLocationListener = listener;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            // A cached fix is delivered before registering, so the caller gets a position without
            // waiting for the first update.
            gpsLocationListener.UpdateLocation(last);
        }
        // Minimum interval 1000 ms and minimum distance 0 m, so fixes are passed on at most about
        // once a second however little the device moves.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener, Looper.getMainLooper());
    }

    /**
     * Stops the updates that start asked for and lets go of their listener.
     */
    public void stop() {
        locationManager.removeUpdates(mLocationListener);
        gpsLocationListener = null;
    }

    /**
     * Each callback reads gpsLocationListener when it runs, so a listener replaced by a later
     * start receives the following events.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            gpsLocationListener.UpdateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // The raw status goes out first, then its mapped GPSProviderStatus; a code outside the
            // three handled ones gets only the raw call.
            gpsLocationListener.UpdateStatus(provider, status, extras);
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    gpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_OUT_OF_SERVICE);
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    gpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE);
                    break;
                case LocationProvider.AVAILABLE:
                    gpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_AVAILABLE);
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            gpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
        }

        @Override
        public void onProviderDisabled(String provider) {
            gpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
        }
    };
}
