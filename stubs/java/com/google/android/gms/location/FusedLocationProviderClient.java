// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient:
// hands each request on to the platform's LocationManager, the priority picking the provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners =
            new HashMap<LocationCallback, LocationListener>();

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request,
            final LocationCallback callback, Looper looper) {
        String provider;
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (request.priority == LocationRequest.PRIORITY_NO_POWER) {
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        LocationListener listener = listeners.get(callback);
        if (listener == null) {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(location));
                }
            };
        }
        // A missing provider fails the task here; the Play services client picks among providers
        // itself.
        try {
            locationManager.requestLocationUpdates(provider, request.interval,
                    request.smallestDisplacement, listener, looper);
        } catch (IllegalArgumentException e) {
            // The device has no such provider.
            return new Task<Void>(null, e);
        }
        listeners.put(callback, listener);
        return new Task<Void>(null, null);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
