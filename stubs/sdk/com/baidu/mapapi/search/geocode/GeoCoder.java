// Stand-in for the Baidu geocoding server (GeoCoder): answers from the place table.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A point more than 500 metres from every listed place gives RESULT_NOT_FOUND;
                // Baidu's server answers for any point.
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(Place.nearest(option.location, 500)));
            }
        });
    }

    public void geocode(final GeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetGeoCodeResult(new GeoCodeResult(Place.find(option.address)));
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
