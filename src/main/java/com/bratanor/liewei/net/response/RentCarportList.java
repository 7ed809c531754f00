/*
 * List-row form of a carport: the map fields of RentMapResponse plus owner identity, carport type,
 * head picture, read count and a distance text.
 */
package com.bratanor.liewei.net.response;

public class RentCarportList extends RentMapResponse {
    public int identity;
    public int carport_type;
    public String head_pic;
    public int read_times;
    public String distance;

    public int getIdentity() {
        return identity;
    }

    public int getCarport_type() {
        return carport_type;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public int getRead_times() {
        return read_times;
    }

    public String getDistance() {
        return distance;
    }
}
