/*
 * Formats the straight-line distance between two map points as a short label.
 */
package com.bratanor.liewei.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class LocationUtils {

    // Metres under 1 km, else km with one decimal.
    public static String Mapdistance(LatLng from, LatLng to) {
        double distance = DistanceUtil.getDistance(from, to);
        // For example, 999.7 m truncates to "999m", and 1234 m gives "1.2km".
        return distance < 1000 ? (int) distance + "m" : String.format("%.1fkm", distance / 1000);
    }
}
