/*
 * Carport as the map answer gives it, with public fields a JSON parser can fill and plain getters
 * over them.
 */
package com.bratanor.liewei.net.response;

public class RentMapResponse {
    public String id;
    public String location_name;
    public double lat;
    public double lng;
    /**
     * unit_type picks the price unit in UIUtils: 1 hour, 2 day, any other value month.
     */
    public int unit_type;
    public String amount;
    /**
     * share_type 1 means shared; any other value is a whole rent.
     */
    public int share_type;
    public String mobile;
    public String update_time;

    public String getId() {
        return id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getUnit_type() {
        return unit_type;
    }

    public String getAmount() {
        return amount;
    }

    public int getShare_type() {
        return share_type;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
