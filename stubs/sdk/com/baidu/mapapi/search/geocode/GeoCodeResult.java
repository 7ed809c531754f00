// Stand-in for the Baidu search SDK's GeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;

    GeoCodeResult(Place place) {
        if (place != null) {
            error = ERRORNO.NO_ERROR;
            location = place.location;
        }
    }

    public LatLng getLocation() {
        return location;
    }
}
