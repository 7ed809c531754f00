// Stand-in for the Baidu map SDK's Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final MapView view;
    private final MarkerOptions options;

    Marker(MapView view, MarkerOptions options) {
        this.view = view;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public int getPeriod() {
        return options.period;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        view.invalidate();
    }
}
