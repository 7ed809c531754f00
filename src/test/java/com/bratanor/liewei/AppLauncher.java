/*
 * Test harness shared by the screen tests. host points the app at the stub server and feeds a GPS
 * fix, and launch starts whichever activity the manifest marks as the launcher. waitFor, idle, map
 * and label let tests drive the main looper and read the map. Tests call host before launch.
 */
package com.bratanor.liewei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bratanor.liewei.fragment.RentMapFragment;
import com.bratanor.liewei.http.NetworkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.server.ParkServer;

/**
 * The start (README), the host's part: the server stand-in, a GPS fix, the app from its
 * manifest; prints the texts and marker labels. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    static void host(Context context) throws Exception {
        // Points NetworkHelper's setting at the address ParkServer.start returns, then loads the
        // server's data.
        System.setProperty(NetworkHelper.SERVER_SETTING, ParkServer.start());
        ParkServer.load();
        // As in a new process: statics outlive a test, and an old map centre would be queried.
        RentMapFragment.mCenterLatLng = null;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2723);
        fix.setLongitude(120.1637);
        // Simulating the fix sets the last known GPS location and notifies any registered
        // listeners.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Context context) throws Exception {
        // The class name comes from the launcher intent, so the app's manifest decides which
        // activity the tests get.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    // Runs the main looper until the condition holds, ten seconds at most.
    static void waitFor(BooleanSupplier condition) {
        // Each round idles 20 ms of looper time and sleeps 20 ms of real time, so 500 rounds make
        // ten seconds; on timeout it returns quietly and the caller's assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(20_000_000);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.rent_map_view)).getMap();
    }

    static String label(Marker marker) {
        // A marker's price label is the tv_money text inside the view its icon was built from.
        return ((TextView) marker.getIcon().getView().findViewById(R.id.tv_money)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        host(RuntimeEnvironment.getApplication());
        Activity activity = launch(RuntimeEnvironment.getApplication()).get();
        waitFor(() -> !map(activity).getMarkers().isEmpty());
        printTexts(activity.getWindow().getDecorView());
        for (Marker marker : map(activity).getMarkers()) {
            System.out.println("marker: " + label(marker));
        }
    }

    private static void printTexts(View view) {
        // A depth-first walk that prints shown, non-empty texts; the loop runs only for view
        // groups.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
