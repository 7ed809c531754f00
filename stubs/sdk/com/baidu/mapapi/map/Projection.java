// Stand-in for the Baidu map SDK's Projection: Web Mercator, the target at the view's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final double world, centreX, centreY, width, height;

    Projection(MapStatus status, int width, int height) {
        world = 256 * Math.pow(2, status.zoom);
        centreX = x(status.target.longitude);
        centreY = y(status.target.latitude);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point.longitude) - centreX + width / 2),
                (int) Math.round(y(point.latitude) - centreY + height / 2));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double screenX, double screenY) {
        double x = centreX + screenX - width / 2;
        double y = centreY + screenY - height / 2;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * world;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
