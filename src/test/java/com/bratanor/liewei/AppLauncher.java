package com.bratanor.liewei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.ParkServer;

/**
 * The host's part of the start (README): the server stand-in, a device location, then the app
 * from its manifest; prints the screen's texts and the markers' labels, saves target/screen.png.
 * Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Points the app at the server stand-in and gives the device a GPS fix at 武林广场.
     */
    static void host(Context context) throws Exception {
        // As in a new process: the statics outlive a test, and a map centre left over would be
        // queried before the first fix.
        RentMapFragment.mCenterLatLng = null;
        System.setProperty(NetworkHelper.SERVER_SETTING, ParkServer.start());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2723);
        fix.setLongitude(120.1637);
        fix.setAccuracy(20);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Starts the launcher activity that the manifest names.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Context context) throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.rent_map_view)).getMap();
    }

    static String label(Marker marker) {
        return ((TextView) marker.getIcon().getView().findViewById(R.id.tv_money)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        host(context);
        final Activity activity = launch(context).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map(activity).getMarkers().isEmpty();
            }
        });
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        for (Marker marker : map(activity).getMarkers()) {
            System.out.println("marker " + marker.getPosition().latitude + "," + marker.getPosition().longitude + ": " + label(marker));
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
