// Stand-in for the Baidu location SDK's LocationClient: the device's GPS fix every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private BDLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // With no GPS fix nothing is reported; Baidu's client still calls back, with an error
            // location type.
            if (fix != null) {
                listener.onReceiveLocation(new BDLocation(fix));
            }
            // Any positive span repeats here; Baidu's client locates only once below 1000 ms.
            if (option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    // Keeps the GPS on; each report reads its latest fix.
    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gps, Looper.getMainLooper());
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
        manager.removeUpdates(gps);
    }
}
