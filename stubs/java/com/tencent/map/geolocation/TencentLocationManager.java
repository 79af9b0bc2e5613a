// Stands in for the Tencent location SDK's TencentLocationManager: hands the request on to
// Android's LocationManager (every enabled provider but the passive one) and passes the fixes on, on the main thread.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final LocationManager locationManager;
    private final HashMap<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null)
            instance = new TencentLocationManager(context);
        return instance;
    }

    /** 0 when the request went to at least one provider, 1 when none is enabled. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        listeners.put(listener, forward);
        int providers = 0;
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider))
                continue; // it repeats the other providers' fixes
            locationManager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
            providers++;
        }
        return providers > 0 ? 0 : 1;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null)
            locationManager.removeUpdates(forward);
    }

    /**
     * Fix exposes no position or address, while the real SDK's TencentLocation has getters such as
     * getLatitude, getLongitude and getAddress.
     */
    private static class Fix implements TencentLocation {
        final Location location;

        Fix(Location location) {
            this.location = location;
        }
    }
}
