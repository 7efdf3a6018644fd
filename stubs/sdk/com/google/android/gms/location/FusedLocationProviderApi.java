// Stand-in for the fused location provider: reads the device's position through Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        // The first enabled provider's cached fix wins, not the fused provider's best recent one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
        callback.listener = listener;
        for (String provider : manager.getProviders(true)) {
            // Each enabled provider reports separately, with no priority applied.
            manager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        if (callback.listener != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(callback.listener);
        }
    }
}
