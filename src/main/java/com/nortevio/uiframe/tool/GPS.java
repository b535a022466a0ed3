package com.nortevio.uiframe.tool;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.fastaccess.permission.base.PermissionHelper;
import com.nortevio.uiframe.tool.gps.GPSLocationListener;
import com.nortevio.uiframe.tool.gps.GPSLocationManager;

/**
 * One shared instance holds the latest location as text.
 */
public class GPS {

    private GPSLocationManager gpsLocationManager;
    Activity activity;
    PermissionHelper mPermissionHelper;
    String loc;

    private static GPS instance;

    public GPS(Activity activity) {
        this.activity = activity;
        gpsLocationManager = GPSLocationManager.getInstance(activity);
        checkPermissions();
        // Updates start right after the permission request, without waiting for the user's answer.
        gpsLocationManager.start(new MyListener());
    }

    /**
     * The first call creates the instance. Later calls return it and ignore their activity
     * argument, until release is called for the Activity that built it.
     */
    public static GPS Build(Activity activity) {
        if (instance != null)
            return instance;
        instance = new GPS(activity);
        return instance;
    }

    /**
     * When the given Activity built the shared instance, stops its updates and drops it, so the
     * next Build starts again with a live Activity.
     */
    public static void release(Activity activity) {
        if (instance != null && instance.activity == activity) {
            instance.gpsLocationManager.stop();
            instance = null;
        }
    }

    public String getLocation() {
        // Null until the first fix arrives.
        return loc;
    }

    class MyListener implements GPSLocationListener {
        @Override
        public void UpdateLocation(Location location) {
            //gps定位结果回调
            if (location != null) {
                // Longitude first, e.g. "116.4,39.9".
                loc = "" + location.getLongitude() + "," + location.getLatitude();
            }
        }

        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {
            //gps定位状态回调
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                // Uses the full name because this package's Toast class takes the short name.
                android.widget.Toast.makeText(activity, "定位类型：" + provider, android.widget.Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {
            //gps可用的回调
            switch (gpsStatus) {
                // All provider status values are ignored.
                default:
                    break;
            }
        }
    }

    //检查所需权限
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private void checkPermissions() {
        mPermissionHelper = PermissionHelper.getInstance(activity);
        //请求多个权限(非连续请求)
        mPermissionHelper.request(MULTI_PERMISSIONS);
    }

}
