// Stand-in for Google Play services' com.google.android.gms.location.LocationCallback.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult locationResult);
}
