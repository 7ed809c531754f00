// Stand-in for the Baidu location SDK's BDLocation: a device fix with the nearest place's city and street.
package com.baidu.location;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.Place;

public class BDLocation {
    private final Location fix;
    private final Place place;

    BDLocation(Location fix) {
        this.fix = fix;
        place = Place.nearest(new LatLng(fix.getLatitude(), fix.getLongitude()), Double.MAX_VALUE);
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public float getRadius() {
        return fix.getAccuracy();
    }

    public float getDirection() {
        return fix.getBearing();
    }

    public String getCity() {
        return place.city;
    }

    public String getStreet() {
        return place.street;
    }
}
