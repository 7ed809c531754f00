// Stand-in for the Baidu location SDK's BDLocation: a fix and its nearest place.
package com.baidu.location;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.Place;

public class BDLocation extends Location {
    private final Place place;

    BDLocation(Location fix) {
        super(fix);
        // The address comes from the nearest listed place at any distance; Baidu's client fills it
        // only after setIsNeedAddress(true).
        place = Place.nearest(new LatLng(getLatitude(), getLongitude()), Double.MAX_VALUE);
    }

    public float getRadius() {
        return getAccuracy();
    }

    public float getDirection() {
        return getBearing();
    }

    public String getCity() {
        return place.city;
    }

    public String getStreet() {
        return place.street;
    }
}
