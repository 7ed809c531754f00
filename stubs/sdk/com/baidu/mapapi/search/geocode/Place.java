// Stand-in for the Baidu geocoding server's data: the place table baidu-places.csv.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class Place extends ReverseGeoCodeResult.AddressComponent {
    private static final List<Place> PLACES = load();

    public final String name;
    public final LatLng location;

    private Place(String[] row) {
        name = row[0];
        city = row[1];
        street = row[2];
        streetNumber = row[3];
        location = new LatLng(Double.parseDouble(row[4]), Double.parseDouble(row[5]));
    }

    // The nearest place within range metres, or null.
    public static Place nearest(LatLng point, double range) {
        Place best = null;
        for (Place place : PLACES) {
            double distance = DistanceUtil.getDistance(point, place.location);
            if (distance <= range) {
                best = place;
                range = distance;
            }
        }
        return best;
    }

    // The first place whose name or address holds the text, or null.
    static Place find(String text) {
        for (Place place : PLACES) {
            if (place.name.contains(text) || (place.city + place.street + place.streetNumber).contains(text)) {
                return place;
            }
        }
        return null;
    }

    private static List<Place> load() {
        List<Place> places = new ArrayList<>();
        Scanner scanner = new Scanner(Place.class.getResourceAsStream("/baidu-places.csv"), "UTF-8");
        scanner.nextLine(); // the header
        while (scanner.hasNextLine()) {
            places.add(new Place(scanner.nextLine().split(",")));
        }
        return places;
    }
}
