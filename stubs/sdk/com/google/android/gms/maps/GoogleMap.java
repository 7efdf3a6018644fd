// Stand-in for the Google Maps map: keeps the camera and adds each marker to its MapView as a clickable view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final MapView view;
    private OnMarkerClickListener onMarkerClickListener;
    private CameraPosition cameraPosition;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(view.getContext(), options);
        marker.setOnClickListener(v -> {
            // Its return is ignored, where the library, on false, centers the camera and shows the
            // info window.
            if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(marker);
        });
        view.addView(marker);
        return marker;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
