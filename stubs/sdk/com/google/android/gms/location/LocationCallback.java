// Stand-in for the fused location callback: receives each position update; keeps the listener it was registered with.
package com.google.android.gms.location;

import android.location.LocationListener;

public abstract class LocationCallback {
    LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }
}
