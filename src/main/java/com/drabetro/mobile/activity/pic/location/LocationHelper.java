/*
 * Keeps one shared helper that asks the Tencent location manager for updates and stores the first
 * successful fix. startLocating must run before getLocation can return anything but null.
 */
package com.drabetro.mobile.activity.pic.location;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationHelper implements TencentLocationListener {

    private static LocationHelper instance;

    private TencentLocationRequest request;

    private TencentLocation location;

    private TencentLocationManager locationManager;

    private LocationHelper() {
        // Every request made by this helper reuses this one request object with a fixed request
        // level.
        this.request = TencentLocationRequest.create()
                .setRequestLevel(3);
    }

    public static LocationHelper getInstance() {
        if (instance == null)
            instance = new LocationHelper();
        return instance;
    }

    public TencentLocation getLocation() {
        return this.location;
    }

    public void startLocating(Context ctx) {
        try {
            locationManager = TencentLocationManager.getInstance(ctx);
            // The shared instance is registered as the listener, so callbacks update the object
            // that getLocation reads.
            locationManager.requestLocationUpdates(request, instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            // Only an ERROR_OK fix is stored, and updates then stop. Failed callbacks leave the
            // old value and keep updates running.
            instance.location = tencentLocation;
            locationManager.removeUpdates(instance);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
