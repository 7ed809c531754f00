// Stand-in for the Baidu search SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    /**
     * The Baidu SDK's AddressComponent also has province and district fields.
     */
    public static class AddressComponent {
        public String city, street, streetNumber;
    }

    private AddressComponent detail;

    ReverseGeoCodeResult(Place place) {
        if (place != null) {
            error = ERRORNO.NO_ERROR;
            detail = place;
        }
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }
}
