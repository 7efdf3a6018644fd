// Stand-in for a Google Maps marker: a view showing its icon and title, keeping its position and tag (View's tag);
// remove() takes it off the map.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class Marker extends TextView {
    private LatLng position;

    public Marker(Context context, MarkerOptions options) {
        super(context);
        position = options.position;
        setText(options.title);
        setCompoundDrawablesWithIntrinsicBounds(options.icon.resourceId, 0, 0, 0);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
